/*
 * Holds one resource record as plain mutable state. Each private field is set and read back
 * through its own accessor pair, with no validation and no links between fields. The one exception
 * is the creator's real name: it is stored raw and only passed through NameFormatter when read.
 * Because the class is Serializable, an instance can be passed whole between components, and every
 * field type here is a String or a primitive. The numeric scores are kept as float, so they carry
 * float precision even where a getter widens them.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots.bean;

import cn.edu.pellazo.aicfe.goots.utils.NameFormatter;

import java.io.Serializable;

public class GootsResourcesBean implements Serializable {
    private String id;
    private String asset_id;

    private String asset_type;
    private String course;
    private String cover;
    private String no_course_type;

    /**
     * Primitive fields default to 0, 0f or false, so an unset score, count or flag cannot be told
     * apart from a real zero or false.
     */
    private float  evaluate;
    private float    weighted_point;
    private  String  favorite_id;
    private   String     preview;
    private  String      source_file_name;

    private  String   resource_type;
    private  String   is_deleted;
    private  String   origin;
    private  String   url;

    private int   play_count;

    private String    introduction;
    private  String    edu_period;
    private  String  title;

    private String   extension;
    private String   creator_id;

    private String  sold_out;
    private String   creator_real_name;
    /**
     * There are two independent excellence flags, is_excellent and excellent, each with its own
     * getter and setter. Setting one never changes the other, so they can disagree, and code that
     * reads one must not assume the other matches.
     */
    private boolean  is_excellent;
    private boolean    excellent;

    private boolean is_valid;

    private boolean      top;

    public String getAsset_id() {
        return asset_id;
    }

    public String getAsset_type() {
        return asset_type;
    }

    public String getCourse() {
        return course;
    }

    public String getCover() {
        return cover;
    }

    public String getCreator_id() {
        return creator_id;
    }

    /**
     * Formats on every read rather than in the setter. The field therefore keeps exactly what was
     * set, and repeated calls apply NameFormatter.format to the raw value, never to an already
     * formatted one. A null field is handed to the formatter as is.
     */
    public String getCreator_real_name() {
        return NameFormatter.format(creator_real_name);
    }

    public String getEdu_period() {
        return edu_period;
    }

    /**
     * Returns the float field widened to double, and the widening keeps the float's exact value.
     * For example, setEvaluate(4.7f) reads back as about 4.699999809, not 4.7.
     */
    public double getEvaluate() {
        return evaluate;
    }

    public String getExtension() {
        return extension;
    }

    public String getFavorite_id() {
        return favorite_id;
    }

    public String getId() {
        return id;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getIs_deleted() {
        return is_deleted;
    }

    public String getNo_course_type() {
        return no_course_type;
    }

    public String getOrigin() {
        return origin;
    }

    public int getPlay_count() {
        return play_count;
    }

    public String getPreview() {
        return preview;
    }

    public String getResource_type() {
        return resource_type;
    }

    public String getSold_out() {
        return sold_out;
    }

    public String getSource_file_name() {
        return source_file_name;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Unlike getEvaluate, this score is returned as float without widening.
     */
    public float getWeighted_point() {
        return weighted_point;
    }

    /**
     * Reads only the excellent field; isIs_excellent reads the other flag.
     */
    public boolean isExcellent() {
        return excellent;
    }

    public boolean isIs_excellent() {
        return is_excellent;
    }

    public boolean isIs_valid() {
        return is_valid;
    }

    public boolean isTop() {
        return top;
    }

    public void setAsset_id(String asset_id) {
        this.asset_id = asset_id;
    }

    public void setAsset_type(String asset_type) {
        this.asset_type = asset_type;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCreator_id(String creator_id) {
        this.creator_id = creator_id;
    }

    public void setCreator_real_name(String creator_real_name) {
        this.creator_real_name = creator_real_name;
    }

    public void setEdu_period(String edu_period) {
        this.edu_period = edu_period;
    }

    public void setEvaluate(float evaluate) {
        this.evaluate = evaluate;
    }

    public void setExcellent(boolean excellent) {
        this.excellent = excellent;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setFavorite_id(String favorite_id) {
        this.favorite_id = favorite_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setIs_deleted(String is_deleted) {
        this.is_deleted = is_deleted;
    }

    public void setIs_excellent(boolean is_excellent) {
        this.is_excellent = is_excellent;
    }

    public void setIs_valid(boolean is_valid) {
        this.is_valid = is_valid;
    }

    public void setNo_course_type(String no_course_type) {
        this.no_course_type = no_course_type;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setPlay_count(int play_count) {
        this.play_count = play_count;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setResource_type(String resource_type) {
        this.resource_type = resource_type;
    }

    public void setSold_out(String sold_out) {
        this.sold_out = sold_out;
    }

    public void setSource_file_name(String source_file_name) {
        this.source_file_name = source_file_name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWeighted_point(float weighted_point) {
        this.weighted_point = weighted_point;
    }
}
