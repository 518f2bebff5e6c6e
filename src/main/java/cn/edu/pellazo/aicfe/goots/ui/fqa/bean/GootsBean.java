/*
 * Holds one resource record for display: a flat set of descriptive values plus three nested lists,
 * which are catalog entries, discussions and standards, with each standard carrying its own list
 * of tags. Each value is reached through a getter and setter pair that reads or writes the field
 * directly, with no validation, copying or derived state, so a reader sees exactly what a mapper
 * or caller last stored. Fields never set keep Java defaults: null for strings, objects and lists,
 * 0 or 0.0 for numbers, and false for is_excellent. The class and every nested type implement
 * Serializable, so Java serialization can write the whole record, lists included, provided the
 * list and Object values stored in it are serializable too.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import java.io.Serializable;
import java.util.List;

/**
 * GootsBean主要应用于Goots页面信息显示
 */
public class GootsBean implements Serializable {

    /**
     * Field names are written in snake_case and carry no mapping annotations, so a JSON mapper
     * using default field naming binds each key of the same spelling straight to its field.
     */
    private String asset_type;
    private String audit_status;
    /**
     * A primitive double, so a record with no rating reads as 0.0 and cannot be told apart from a
     * real average of zero.
     */
    private double avg_evaluate;
    private String course;
    /**
     * Typed as Object, like gehua_asset_id, grade, study_materials, tchs_one_subject and
     * tchs_two_subject, so it takes whatever structure the source holds; with Gson a JSON object
     * becomes a Map, an array a List and a number a Double, so callers must check the runtime type
     * before casting.
     */
    private Object coursewares;
    private String cover;
    private String cover_type;
    private String create_by;
    /**
     * Kept as the raw string and never parsed, so comparing or sorting by date is left to callers,
     * and a malformed value passes through unchanged, as with update_date.
     */
    private String create_date;
    private String curriculum_criteria;
    private String edu_period;
    private String extension;
    private Object gehua_asset_id;
    private Object grade;
    private String id;
    /**
     * A primitive boolean defaulting to false; its getter is isIs_excellent, formed by putting the
     * boolean "is" prefix in front of the field name.
     */
    private boolean is_excellent;
    private String jurisdiction;
    private String no_course_type;
    private String origin;
    /**
     * An int, so a count above 2,147,483,647 does not fit; like recipe_level and status, it reads
     * as 0 when never set.
     */
    private int play_count;
    private String preview;
    private int recipe_level;
    private String source_file_name;
    private int status;
    private Object study_materials;
    private Object tchs_one_subject;
    private Object tchs_two_subject;
    private String title;
    private String update_by;
    private String update_date;
    /**
     * The three lists start as null rather than empty, so code iterating catalog, discussions or
     * standards must check for null first.
     */
    private List<Catalog> catalog;
    private List<Discussions> discussions;
    private List<Standards> standards;

    public String getAsset_type() {
        return asset_type;
    }

    public String getAudit_status() {
        return audit_status;
    }

    public double getAvg_evaluate() {
        return avg_evaluate;
    }

    /**
     * Returns the stored list itself rather than a copy, so adding or removing entries through the
     * result changes this bean.
     */
    public List<Catalog> getCatalog() {
        return catalog;
    }

    public String getCourse() {
        return course;
    }

    public Object getCoursewares() {
        return coursewares;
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

    public String getCurriculum_criteria() {
        return curriculum_criteria;
    }

    public List<Discussions> getDiscussions() {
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

    public String getJurisdiction() {
        return jurisdiction;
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

    public int getRecipe_level() {
        return recipe_level;
    }

    public String getSource_file_name() {
        return source_file_name;
    }

    /**
     * The returned standards each hold their own tag list, so reaching a tag code takes two
     * levels: getStandards(), then getTags() on each element.
     */
    public List<Standards> getStandards() {
        return standards;
    }

    public int getStatus() {
        return status;
    }

    public Object getStudy_materials() {
        return study_materials;
    }

    public Object getTchs_one_subject() {
        return tchs_one_subject;
    }

    public Object getTchs_two_subject() {
        return tchs_two_subject;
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
     * Reads is_excellent; false both when the source said false and when the value was never set.
     */
    public boolean isIs_excellent() {
        return is_excellent;
    }

    public void setAsset_type(String asset_type) {
        this.asset_type = asset_type;
    }

    public void setAudit_status(String audit_status) {
        this.audit_status = audit_status;
    }

    public void setAvg_evaluate(double avg_evaluate) {
        this.avg_evaluate = avg_evaluate;
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show up
     * here too, as they do for setDiscussions and setStandards.
     */
    public void setCatalog(List<Catalog> catalog) {
        this.catalog = catalog;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setCoursewares(Object coursewares) {
        this.coursewares = coursewares;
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

    public void setCurriculum_criteria(String curriculum_criteria) {
        this.curriculum_criteria = curriculum_criteria;
    }

    public void setDiscussions(List<Discussions> discussions) {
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

    public void setIs_excellent(boolean is_excellent) {
        this.is_excellent = is_excellent;
    }

    public void setJurisdiction(String jurisdiction) {
        this.jurisdiction = jurisdiction;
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

    public void setRecipe_level(int recipe_level) {
        this.recipe_level = recipe_level;
    }

    public void setSource_file_name(String source_file_name) {
        this.source_file_name = source_file_name;
    }

    public void setStandards(List<Standards> standards) {
        this.standards = standards;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStudy_materials(Object study_materials) {
        this.study_materials = study_materials;
    }

    public void setTchs_one_subject(Object tchs_one_subject) {
        this.tchs_one_subject = tchs_one_subject;
    }

    public void setTchs_two_subject(Object tchs_two_subject) {
        this.tchs_two_subject = tchs_two_subject;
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
     * One entry of the catalog list; being a static nested class, it can be created as new
     * GootsBean.Catalog() without any enclosing GootsBean instance.
     */
    public static class Catalog implements Serializable {

        private String asset_id;
        private String cover;
        /**
         * Typed as Object, unlike the int page_count and size beside it, so its runtime type
         * depends on the source data and must be checked before use.
         */
        private Object duration;
        private String origin;
        /**
         * page_count, size and status are primitive ints that read as 0 when absent, so a zero
         * page count may mean either "none" or "not supplied".
         */
        private int page_count;
        private String preview;
        private int size;
        private int status;
        private String title;
        private String type;

        public String getAsset_id() {
            return asset_id;
        }

        public String getCover() {
            return cover;
        }

        public Object getDuration() {
            return duration;
        }

        public String getOrigin() {
            return origin;
        }

        public int getPage_count() {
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

        public void setAsset_id(String asset_id) {
            this.asset_id = asset_id;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setDuration(Object duration) {
            this.duration = duration;
        }

        public void setOrigin(String origin) {
            this.origin = origin;
        }

        public void setPage_count(int page_count) {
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
    }

    /**
     * A minimal pair of id and title for each entry in the discussions list, both null until set.
     */
    public static class Discussions implements Serializable {

        private String id;
        private String title;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Each standard pairs an education period and a weight with its own list of Tags, which gives
     * the nesting GootsBean, then standards, then tags.
     */
    public static class Standards implements Serializable {

        private String edu_period;
        /**
         * A primitive int, so an unset weight reads as 0; no range is enforced.
         */
        private int resource_weight;
        private List<Tags> tags;

        public String getEdu_period() {
            return edu_period;
        }

        public int getResource_weight() {
            return resource_weight;
        }

        /**
         * Returns the stored tag list directly; it is null until setTags is called.
         */
        public List<Tags> getTags() {
            return tags;
        }

        public void setEdu_period(String edu_period) {
            this.edu_period = edu_period;
        }

        public void setResource_weight(int resource_weight) {
            this.resource_weight = resource_weight;
        }

        public void setTags(List<Tags> tags) {
            this.tags = tags;
        }

        /**
         * Nested inside Standards, so code outside refers to it as GootsBean.Standards.Tags; it
         * holds a code and a type as two plain strings with no checks.
         */
        public static class Tags implements Serializable {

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
}
