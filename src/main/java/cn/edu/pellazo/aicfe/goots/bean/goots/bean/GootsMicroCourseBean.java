/*
 * Holds one micro-course resource record as a plain getter/setter bean. Its field names repeat,
 * character for character, the keys of the sample record in the comment below, so anything that
 * fills or reads the bean by key name depends on that spelling. The outer object carries scalar
 * facts about the course and a set of nested beans: a content item, a unit test, and lists of
 * coursewares, study materials, discussions and standards with their tags. The catalog list
 * borrows its element type from GootsResourcesDetailBean. No method does more than store or return
 * a field, so there is no validation, computed value or required call order, and each getter
 * returns the very reference its setter stored.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots.bean;

import java.io.Serializable;
import java.util.List;

public class GootsMicroCourseBean implements Serializable {

    /**
     * auto_public : true
     * catalog : [{"catalog":[],"preview":{"assets":[{"id":"94cac670df8d4226b53cf44a309aa8e2","poster":null,"preview":"187169310small.mp4"}],"content":"","life_count":0,"title":"不和谐"}]
     * content : {"asset_id":"94cac670df8d4226b53cf44a309aa8e2","duration":"00:12","page_count":null,"preview":"187169310small.mp4","size":1154849,"status":1,"title":"187169310small.mp4","type":"video"}
     * course : math
     * coursewares : [{"id":"ba98274a5e72475693d8342e1aa34b3f","progress":90,"size":6458301,"source_file_name":"六年级希望杯真题","url":"/GeHuaAsset/ba98274a5e72475693d8342e1aa34b3f.docx"},{"id":"6de2195f556b4cc48dcc695830c6ddf7","progress":0,"size":1175985,"source_file_name":"希望杯真题","url":"/GeHuaAsset/6de2195f556b4cc48dcc695830c6ddf7.pdf"}]
     * create_by : 8f523ac722454b59a0b50ed0a3ebd0e6
     * create_date : 2017-08-10T23:42:47.312531
     * creator_type : teacher
     * curriculum_criteria : {"resource_weight":{"recommend":0,"recommend_time":null,"shuffle":4},"tags":[]}
     * discussions : [{"id":null,"title":null}]
     * edu_period : primary
     * gehua_asset_id : null
     * id : b2937894a18449c1b276ad6151a4c66c
     * introduction : ✁˙å¯∂ƒ√∫∫ç¬µ√µ˙∫
     * is_excellent : false
     * jurisdiction : private
     * play_count : 0
     * questions : []
     * resource_type : goots_micro_course
     * source_file_name : 187169310small.mp4
     * standards : [{"resource_weight":null,"tags":[{"tag_code":"2A","tag_type":"EDU_STAGE"},{"tag_code":"C403","tag_type":"CLASS_GRADE"},{"tag_code":"N02","tag_type":"OUTLINE"},{"tag_code":"N0202","tag_type":"OUTLINE"}]}]
     * status : public
     * study_materials : [{"id":"01e4536dfcf748c8be820b59c33a4b8d","progress":70,"size":14539,"source_file_name":"希望杯六年级资料(1).doc","url":"/GeHuaAsset/01e4536dfcf748c8be820b59c33a4b8d.doc"}]
     * tags : null
     * title : 不和谐
     * unit_test : {"id":"3d5945baf6bc4e9ba7a9e68f843eab6a","paper_id":"3d5945baf6bc4e9ba7a9e68f843eab6a","title":"这里你只取了客观题,至于主观题的解析,如何编写作答答案,得要客户自己做一下,具体详情详见还没写注释...傻我明天写注释,睡觉"}
     * update_date : 2017-08-11T00:58:48.099877
     * votes : null
     */

    private boolean auto_public;
    /**
     * A single nested object rather than a list. It stays null until setContent is called, so
     * callers must check it before reading duration, size or preview through it.
     */
    private ContentBean content;
    private String course;
    private String create_by;
    /**
     * Both timestamps are kept as raw strings and never parsed here. Any ordering done by
     * comparing them is textual, so it only works while every value keeps the same fixed-width
     * layout shown in the sample.
     */
    private String create_date;
    private String creator_type;
    /**
     * Several fields in this class are typed Object because the sample only showed them as null or
     * as a loosely shaped map. Code reading them must test the runtime type before casting, and
     * null is a normal value.
     */
    private Object curriculum_criteria;
    private String edu_period;
    private Object gehua_asset_id;
    private String id;
    private String introduction;
    /**
     * Primitive fields such as this flag and play_count cannot be null. When a record omits them
     * they keep the Java defaults, false and 0, so an absent value cannot be told apart from an
     * explicit false or zero.
     */
    private boolean is_excellent;
    private String jurisdiction;
    private int play_count;
    private String resource_type;
    private String source_file_name;
    private String status;
    private Object tags;
    private String title;
    private UnitTestBean unit_test;
    private String update_date;
    private Object votes;
    /**
     * The element type belongs to GootsResourcesDetailBean. Changing CatalogBean there changes
     * what this list accepts and exposes as well.
     */
    private List<GootsResourcesDetailBean.CatalogBean> catalog;
    /**
     * The wildcard leaves the element type open, and the sample list is empty. Elements can only
     * be read as Object, and nothing can be added through this type without an unchecked cast.
     */
    private List<?> questions;
    private List<CoursewaresBean> coursewares;
    private List<DiscussionsBean> discussions;
    private List<StandardsBean> standards;
    private List<StudyMaterialsBean> study_materials;

    /**
     * Like every list getter here, this returns the stored list itself, not a copy. Adding or
     * removing elements through the result changes this bean's state, and the result is null if no
     * list was set.
     */
    public List<GootsResourcesDetailBean.CatalogBean> getCatalog() {
        return catalog;
    }

    public ContentBean getContent() {
        return content;
    }

    public String getCourse() {
        return course;
    }

    public List<CoursewaresBean> getCoursewares() {
        return coursewares;
    }

    public String getCreate_by() {
        return create_by;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getCreator_type() {
        return creator_type;
    }

    public Object getCurriculum_criteria() {
        return curriculum_criteria;
    }

    public List<DiscussionsBean> getDiscussions() {
        return discussions;
    }

    public String getEdu_period() {
        return edu_period;
    }

    public Object getGehua_asset_id() {
        return gehua_asset_id;
    }

    public String getId() {
        return id;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getJurisdiction() {
        return jurisdiction;
    }

    public int getPlay_count() {
        return play_count;
    }

    public List<?> getQuestions() {
        return questions;
    }

    public String getResource_type() {
        return resource_type;
    }

    public String getSource_file_name() {
        return source_file_name;
    }

    public List<StandardsBean> getStandards() {
        return standards;
    }

    public String getStatus() {
        return status;
    }

    public List<StudyMaterialsBean> getStudy_materials() {
        return study_materials;
    }

    public Object getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public UnitTestBean getUnit_test() {
        return unit_test;
    }

    public String getUpdate_date() {
        return update_date;
    }

    public Object getVotes() {
        return votes;
    }

    /**
     * The boolean getters use the is prefix, which JavaBeans introspection needs in order to
     * report the property names auto_public and is_excellent. Renaming either accessor would
     * change the property name that name-based tools see.
     */
    public boolean isAuto_public() {
        return auto_public;
    }

    /**
     * The doubled prefix comes from putting is in front of a field that already starts with is_.
     * By bean rules, stripping the accessor prefix still yields the property is_excellent, which
     * matches the field and the sample key.
     */
    public boolean isIs_excellent() {
        return is_excellent;
    }

    public void setAuto_public(boolean auto_public) {
        this.auto_public = auto_public;
    }

    /**
     * Setters keep the argument as given: there is no copy, no null check and no check that
     * elements are non-null. A caller that keeps and later changes the list changes this bean too.
     */
    public void setCatalog(List<GootsResourcesDetailBean.CatalogBean> catalog) {
        this.catalog = catalog;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setCoursewares(List<CoursewaresBean> coursewares) {
        this.coursewares = coursewares;
    }

    public void setCreate_by(String create_by) {
        this.create_by = create_by;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public void setCreator_type(String creator_type) {
        this.creator_type = creator_type;
    }

    public void setCurriculum_criteria(Object curriculum_criteria) {
        this.curriculum_criteria = curriculum_criteria;
    }

    public void setDiscussions(List<DiscussionsBean> discussions) {
        this.discussions = discussions;
    }

    public void setEdu_period(String edu_period) {
        this.edu_period = edu_period;
    }

    public void setGehua_asset_id(Object gehua_asset_id) {
        this.gehua_asset_id = gehua_asset_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setIs_excellent(boolean is_excellent) {
        this.is_excellent = is_excellent;
    }

    public void setJurisdiction(String jurisdiction) {
        this.jurisdiction = jurisdiction;
    }

    public void setPlay_count(int play_count) {
        this.play_count = play_count;
    }

    public void setQuestions(List<?> questions) {
        this.questions = questions;
    }

    public void setResource_type(String resource_type) {
        this.resource_type = resource_type;
    }

    public void setSource_file_name(String source_file_name) {
        this.source_file_name = source_file_name;
    }

    public void setStandards(List<StandardsBean> standards) {
        this.standards = standards;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStudy_materials(List<StudyMaterialsBean> study_materials) {
        this.study_materials = study_materials;
    }

    public void setTags(Object tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnit_test(UnitTestBean unit_test) {
        this.unit_test = unit_test;
    }

    public void setUpdate_date(String update_date) {
        this.update_date = update_date;
    }

    public void setVotes(Object votes) {
        this.votes = votes;
    }

    /**
     * Describes the single playable or viewable asset behind the course. It shares its title and
     * preview values with the outer record in the sample, but nothing here keeps the two in step.
     */
    public static class ContentBean {
        /**
         * asset_id : 94cac670df8d4226b53cf44a309aa8e2
         * cover :
         * duration : 00:12
         * origin :
         * page_count : null
         * preview : 187169310small.mp4
         * size : 1154849
         * status : 1
         * title : 187169310small.mp4
         * type : video
         */

        private String asset_id;
        private String cover;
        /**
         * Kept as the display string from the record, two digit groups separated by a colon in the
         * sample. No arithmetic is possible on it without parsing.
         */
        private String duration;
        private String origin;
        /**
         * Typed Object because the sample showed only null. A document-type asset might carry a
         * number here, so read it with a type check.
         */
        private Object page_count;
        private String preview;
        /**
         * Stored as an int, so the largest byte count it can hold is 2147483647. The sample value
         * 1154849 fits comfortably, as do the courseware and study material sizes.
         */
        private int size;
        /**
         * This status is a number, while the outer record's status field is a String. The two are
         * separate values and cannot be compared directly.
         */
        private int status;
        private String title;
        private String type;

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
    }

    /**
     * Holds a reference to a test paper. In the sample, id and paper_id carry the same value, but
     * they are independent fields and nothing here enforces that they match.
     */
    public static class UnitTestBean {
        /**
         * id : 3d5945baf6bc4e9ba7a9e68f843eab6a
         * paper_id : 3d5945baf6bc4e9ba7a9e68f843eab6a
         * title : 这里你只取了客观题,至于主观题的解析,如何编写作答答案,得要客户自己做一下,具体详情详见还没写注释...傻我明天写注释,睡觉
         */

        private String id;
        private String paper_id;
        private String title;

        public String getId() {
            return id;
        }

        public String getPaper_id() {
            return paper_id;
        }

        public String getTitle() {
            return title;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setPaper_id(String paper_id) {
            this.paper_id = paper_id;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Each entry names a downloadable file by id, display name and a relative url. Nothing in this
     * class resolves the url against a host, so callers must build the full address themselves.
     */
    public static class CoursewaresBean {
        /**
         * id : ba98274a5e72475693d8342e1aa34b3f
         * progress : 90
         * size : 6458301
         * source_file_name : 六年级希望杯真题
         * url : /GeHuaAsset/ba98274a5e72475693d8342e1aa34b3f.docx
         */

        private String id;
        /**
         * Accepted as any int with no range check. The sample values 90 and 0 suggest a bounded
         * scale, but any clamping has to be done by the caller.
         */
        private int progress;
        private int size;
        private String source_file_name;
        private String url;

        public String getId() {
            return id;
        }

        public int getProgress() {
            return progress;
        }

        public int getSize() {
            return size;
        }

        public String getSource_file_name() {
            return source_file_name;
        }

        public String getUrl() {
            return url;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void setSource_file_name(String source_file_name) {
            this.source_file_name = source_file_name;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * The sample shows an entry whose id and title are both null, so a list can contain
     * placeholder entries. Code must not assume a non-null id for every discussion.
     */
    public static class DiscussionsBean {
        /**
         * id : null
         * title : null
         */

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
     * Has the same five fields as CoursewaresBean but is a separate type, so instances cannot be
     * passed where the other is expected without copying field by field.
     */
    public static class StudyMaterialsBean {
        /**
         * id : 01e4536dfcf748c8be820b59c33a4b8d
         * progress : 70
         * size : 14539
         * source_file_name : 希望杯六年级资料(1).doc
         * url : /GeHuaAsset/01e4536dfcf748c8be820b59c33a4b8d.doc
         */

        private String id;
        private int progress;
        private int size;
        private String source_file_name;
        private String url;

        public String getId() {
            return id;
        }

        public int getProgress() {
            return progress;
        }

        public int getSize() {
            return size;
        }

        public String getSource_file_name() {
            return source_file_name;
        }

        public String getUrl() {
            return url;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void setSource_file_name(String source_file_name) {
            this.source_file_name = source_file_name;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public static class StandardsBean {
        /**
         * resource_weight : null
         * tags : [{"tag_code":"2A","tag_type":"EDU_STAGE"},{"tag_code":"C403","tag_type":"CLASS_GRADE"},{"tag_code":"N02","tag_type":"OUTLINE"},{"tag_code":"N0202","tag_type":"OUTLINE"}]
         */

        private Object resource_weight;
        /**
         * Each standard carries a list of code and type pairs. The sample shows a null resource
         * weight alongside a populated tags list, so one can be empty while the other is present.
         */
        private List<TagsBean> tags;

        public Object getResource_weight() {
            return resource_weight;
        }

        public List<TagsBean> getTags() {
            return tags;
        }

        public void setResource_weight(Object resource_weight) {
            this.resource_weight = resource_weight;
        }

        public void setTags(List<TagsBean> tags) {
            this.tags = tags;
        }

        /**
         * A plain pair of strings. The sample list repeats tag_type OUTLINE with two different
         * codes, so a lookup by type must expect several matches, not one.
         */
        public static class TagsBean {
            /**
             * tag_code : 2A
             * tag_type : EDU_STAGE
             */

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
