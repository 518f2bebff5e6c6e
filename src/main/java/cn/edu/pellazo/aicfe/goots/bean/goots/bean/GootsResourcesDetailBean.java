/*
 * Holds the detail record of one resource as plain mutable data: top-level fields for the record
 * itself, a list of StandardsBean entries that each carry weighted TagsBean pairs, and a list of
 * CatalogBean entries that each describe one asset. There is no logic beyond getters and setters.
 * Each field starts at its Java default and changes only through its setter. Callers fill the
 * fields by setter and then read them back by getter in any order. Field and accessor names keep
 * underscores, so JavaBean property names match the field names exactly, such as asset_type.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Marked Serializable with no serialVersionUID declared, so Java serialization derives the version
 * from the class shape. Adding, removing or retyping a field changes that version.
 */
public class GootsResourcesDetailBean implements Serializable {

    private String id;
    private String title;
    private String asset_type;
    private String edu_period;
    private String course;
    private String cover;
    private String origin;
    private String preview;
    /**
     * Stays 0 until setStatus is called, so an unset status cannot be told apart from a status of
     * 0.
     */
    private int status;
    private String cover_type;
    private String create_by;
    /**
     * Dates are kept as the raw strings given to the setters. Nothing here parses or checks their
     * format, and the two dates are never compared.
     */
    private String create_date;
    private String extension;
    /**
     * Typed as Object, so any value is stored as given. Callers must check its runtime type before
     * casting.
     */
    private Object curriculum_criteria;
    private String no_course_type;
    private String update_by;
    private String update_date;
    private Object grade;
    private Object gehua_asset_id;
    private Object discussions;
    /**
     * These primitives read as 0, 0.0 and false until set. A record with no plays, a zero average
     * and not excellent looks the same as one never filled.
     */
    private int play_count;
    private double avg_evaluate;
    private boolean is_excellent;
    /**
     * Both lists are null until their setters run, so the getters can return null. Callers must
     * guard before iterating.
     */
    private List<StandardsBean> standards;
    private List<CatalogBean> catalog;

    public String getAsset_type() {
        return asset_type;
    }

    public double getAvg_evaluate() {
        return avg_evaluate;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to or clearing the result changes this
     * bean's catalog.
     */
    public List<CatalogBean> getCatalog() {
        return catalog;
    }

    public String getCourse() {
        return course;
    }

    public String getCover() {
        return cover;
    }

    public String getCover_type() {
        return cover_type;
    }

    public String getCreate_by() {
        return create_by;
    }

    public String getCreate_date() {
        return create_date;
    }

    public Object getCurriculum_criteria() {
        return curriculum_criteria;
    }

    public Object getDiscussions() {
        return discussions;
    }

    public String getEdu_period() {
        return edu_period;
    }

    public String getExtension() {
        return extension;
    }

    public Object getGehua_asset_id() {
        return gehua_asset_id;
    }

    public Object getGrade() {
        return grade;
    }

    public String getId() {
        return id;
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

    public List<StandardsBean> getStandards() {
        return standards;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdate_by() {
        return update_by;
    }

    public String getUpdate_date() {
        return update_date;
    }

    /**
     * The field name already starts with is_, so the boolean getter prefix gives isIs_excellent.
     * Under JavaBean rules the property is named is_excellent, which matches the field.
     */
    public boolean isIs_excellent() {
        return is_excellent;
    }

    public void setAsset_type(String asset_type) {
        this.asset_type = asset_type;
    }

    public void setAvg_evaluate(double avg_evaluate) {
        this.avg_evaluate = avg_evaluate;
    }

    public void setCatalog(List<CatalogBean> catalog) {
        this.catalog = catalog;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCover_type(String cover_type) {
        this.cover_type = cover_type;
    }

    public void setCreate_by(String create_by) {
        this.create_by = create_by;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public void setCurriculum_criteria(Object curriculum_criteria) {
        this.curriculum_criteria = curriculum_criteria;
    }

    public void setDiscussions(Object discussions) {
        this.discussions = discussions;
    }

    public void setEdu_period(String edu_period) {
        this.edu_period = edu_period;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setGehua_asset_id(Object gehua_asset_id) {
        this.gehua_asset_id = gehua_asset_id;
    }

    public void setGrade(Object grade) {
        this.grade = grade;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Plain assignment: there is no check or derived state, and the last value set wins.
     */
    public void setIs_excellent(boolean is_excellent) {
        this.is_excellent = is_excellent;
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

    public void setStandards(List<StandardsBean> standards) {
        this.standards = standards;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdate_by(String update_by) {
        this.update_by = update_by;
    }

    public void setUpdate_date(String update_date) {
        this.update_date = update_date;
    }

    /**
     * One standard entry: a weight and the tags that go with it. Unlike the outer class it does
     * not implement Serializable.
     */
    public static class StandardsBean {

        /**
         * Stored as given, with no range check. A negative or zero weight is kept unchanged, and
         * this class never combines weights.
         */
        private int resource_weight;
        private List<TagsBean> tags;

        public int getResource_weight() {
            return resource_weight;
        }

        /**
         * Returns the stored tag list, null until setTags is called.
         */
        public List<TagsBean> getTags() {
            return tags;
        }

        public void setResource_weight(int resource_weight) {
            this.resource_weight = resource_weight;
        }

        public void setTags(List<TagsBean> tags) {
            this.tags = tags;
        }

        /**
         * One code and type pair as two strings. Neither value is checked, so duplicate or empty
         * pairs are stored as they come.
         */
        public static class TagsBean {

            private String tag_code;
            private String tag_type;

            public String getTag_code() {
                return tag_code;
            }

            public String getTag_type() {
                return tag_type;
            }

            public void setTag_code(String tag_code) {
                this.tag_code = tag_code;
            }

            public void setTag_type(String tag_type) {
                this.tag_type = tag_type;
            }
        }
    }

    /**
     * One asset in the catalog. It has its own cover, origin, preview, status and title, separate
     * from the same-named fields of the outer record, and setting one never changes the other.
     */
    public static class CatalogBean {

        private String asset_id;
        private String cover;
        /**
         * Kept as a string. No conversion to a number or time unit happens here, so its unit is
         * whatever the caller supplies.
         */
        private String duration;
        private String origin;
        /**
         * Typed as Object, like several outer fields, so it can hold a number, a string or null.
         * Readers must check its type before use.
         */
        private Object page_count;
        private String preview;
        /**
         * A 32-bit int, so values above 2,147,483,647 cannot be stored. The value is set directly,
         * not computed from any other field.
         */
        private int size;
        private int status;
        private String title;
        private String type;
        /**
         * Stored as an unchecked string. This class never builds, resolves or validates it.
         */
        private String url;

        public String getAsset_id() {
            return asset_id;
        }

        public String getCover() {
            return cover;
        }

        public String getDuration() {
            return duration;
        }

        public String getOrigin() {
            return origin;
        }

        public Object getPage_count() {
            return page_count;
        }

        public String getPreview() {
            return preview;
        }

        public int getSize() {
            return size;
        }

        public int getStatus() {
            return status;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public void setAsset_id(String asset_id) {
            this.asset_id = asset_id;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public void setOrigin(String origin) {
            this.origin = origin;
        }

        public void setPage_count(Object page_count) {
            this.page_count = page_count;
        }

        public void setPreview(String preview) {
            this.preview = preview;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
