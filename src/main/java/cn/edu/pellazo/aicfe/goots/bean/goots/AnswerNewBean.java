/*
 * Holds one question record (its asker, course, status values, tags, attachments and the answer
 * accepted for it) as a mutable Serializable bean. The outer class is built through a single
 * all-fields constructor and then read or changed field by field through getters and setters. The
 * nested Tags and AcceptedAnswer types start empty and are filled through setters. Field and
 * accessor names keep their underscores, so JavaBeans introspection sees properties such as
 * ask_user_id. Only one accessor does more than return its field: the accepted answer's user name
 * passes through NameFormatter each time it is read.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots;

import cn.edu.pellazo.aicfe.goots.utils.NameFormatter;

import java.io.Serializable;
import java.util.List;

/**
 * Declares no no-argument constructor, so every instance comes from the 29-parameter constructor.
 * Java serialization of an instance works only if every referenced object is itself serializable,
 * including the list elements and the Object-typed fields.
 */
public class AnswerNewBean implements Serializable {

    private String question_id;
    private String ask_user_id;
    private String ask_user_name;
    private String title;
    private String content;
    private String course;
    private String status;
    private String grade;
    private String school_name;
    private String create_date;
    private String target_range;
    /**
     * Typed as Object rather than a specific type, like the other Object fields here, so any value
     * may be stored and a reader must check its runtime type before casting.
     */
    private Object assign_teacher_id;
    private Object assign_teacher_name;
    private AcceptedAnswer accepted_answer;
    /**
     * Kept as an int rather than a boolean, so it holds whatever number the constructor or setter
     * is given. is_reminded, is_top and is_high_quality follow the same pattern.
     */
    private int is_del;
    private String edu_period;
    private Object delete_date;
    private Object delete_reason;
    private int is_reminded;
    private int is_top;
    private int is_high_quality;
    private String question_type;
    private Object question_level;
    /**
     * The only boolean in the outer class. Its getter is named isIs_collection, which gives the
     * bean property name is_collection.
     */
    private boolean is_collection;
    private Object favorite_id;
    /**
     * Stored with its element type, but getAttachments hands it back as List<?>, so a reader sees
     * the elements only as Object unless it casts.
     */
    private List<AttachmentModel> attachments;
    /**
     * Declared as List<?>, so the constructor and setter accept a list of any element type, and
     * nothing in this class checks what the elements are.
     */
    private List<?> answers;
    private List<Tags> tags;
    private List<?> question_tags;

    /**
     * Assigns each argument straight to its field. The passed lists and objects are stored by
     * reference rather than copied, so later changes to those lists show through this bean. The
     * parameter order differs from the field order: ask_user_name comes seventh, after status.
     * With so many adjacent String parameters, a swapped argument still compiles.
     */
    public AnswerNewBean(String question_id, String ask_user_id, String title, String content, String course, String status, String ask_user_name, String grade, String school_name, String create_date, String target_range, Object assign_teacher_id, Object assign_teacher_name, AcceptedAnswer accepted_answer, int is_del, String edu_period, Object delete_date, Object delete_reason, int is_reminded, int is_top, int is_high_quality, String question_type, Object question_level, boolean is_collection, Object favorite_id, List<AttachmentModel> attachments, List<?> answers, List<Tags> tags, List<?> question_tags) {
        this.question_id = question_id;
        this.ask_user_id = ask_user_id;
        this.title = title;
        this.content = content;
        this.course = course;
        this.status = status;
        this.ask_user_name = ask_user_name;
        this.grade = grade;
        this.school_name = school_name;
        this.create_date = create_date;
        this.target_range = target_range;
        this.assign_teacher_id = assign_teacher_id;
        this.assign_teacher_name = assign_teacher_name;
        this.accepted_answer = accepted_answer;
        this.is_del = is_del;
        this.edu_period = edu_period;
        this.delete_date = delete_date;
        this.delete_reason = delete_reason;
        this.is_reminded = is_reminded;
        this.is_top = is_top;
        this.is_high_quality = is_high_quality;
        this.question_type = question_type;
        this.question_level = question_level;
        this.is_collection = is_collection;
        this.favorite_id = favorite_id;
        this.attachments = attachments;
        this.answers = answers;
        this.tags = tags;
        this.question_tags = question_tags;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public String getAsk_user_id() {
        return ask_user_id;
    }

    public void setAsk_user_id(String ask_user_id) {
        this.ask_user_id = ask_user_id;
    }

    public String getAsk_user_name() {
        return ask_user_name;
    }

    public void setAsk_user_name(String ask_user_name) {
        this.ask_user_name = ask_user_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getTarget_range() {
        return target_range;
    }

    public void setTarget_range(String target_range) {
        this.target_range = target_range;
    }

    /**
     * Returns the stored Object unchanged, with no conversion. A caller that needs the id as text
     * must check its runtime type first.
     */
    public Object getAssign_teacher_id() {
        return assign_teacher_id;
    }

    public void setAssign_teacher_id(Object assign_teacher_id) {
        this.assign_teacher_id = assign_teacher_id;
    }

    public Object getAssign_teacher_name() {
        return assign_teacher_name;
    }

    public void setAssign_teacher_name(Object assign_teacher_name) {
        this.assign_teacher_name = assign_teacher_name;
    }

    public AcceptedAnswer getAccepted_answer() {
        return accepted_answer;
    }

    public void setAccepted_answer(AcceptedAnswer accepted_answer) {
        this.accepted_answer = accepted_answer;
    }

    /**
     * Returns the raw int exactly as given. This class gives no meaning to particular values, so
     * 0, 1 or any other number passes through unchanged.
     */
    public int getIs_del() {
        return is_del;
    }

    public void setIs_del(int is_del) {
        this.is_del = is_del;
    }

    public String getEdu_period() {
        return edu_period;
    }

    public void setEdu_period(String edu_period) {
        this.edu_period = edu_period;
    }

    public Object getDelete_date() {
        return delete_date;
    }

    public void setDelete_date(Object delete_date) {
        this.delete_date = delete_date;
    }

    public Object getDelete_reason() {
        return delete_reason;
    }

    public void setDelete_reason(Object delete_reason) {
        this.delete_reason = delete_reason;
    }

    public int getIs_reminded() {
        return is_reminded;
    }

    public void setIs_reminded(int is_reminded) {
        this.is_reminded = is_reminded;
    }

    public int getIs_top() {
        return is_top;
    }

    public void setIs_top(int is_top) {
        this.is_top = is_top;
    }

    public int getIs_high_quality() {
        return is_high_quality;
    }

    public void setIs_high_quality(int is_high_quality) {
        this.is_high_quality = is_high_quality;
    }

    public String getQuestion_type() {
        return question_type;
    }

    public void setQuestion_type(String question_type) {
        this.question_type = question_type;
    }

    public Object getQuestion_level() {
        return question_level;
    }

    public void setQuestion_level(Object question_level) {
        this.question_level = question_level;
    }

    public boolean isIs_collection() {
        return is_collection;
    }

    public void setIs_collection(boolean is_collection) {
        this.is_collection = is_collection;
    }

    public Object getFavorite_id() {
        return favorite_id;
    }

    public void setFavorite_id(Object favorite_id) {
        this.favorite_id = favorite_id;
    }

    /**
     * Returns the same list that was set, widened to List<?>. The wildcard lets callers add only
     * null at compile time, but the underlying list is still shared with whoever supplied it.
     */
    public List<?> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<AttachmentModel> attachments) {
        this.attachments = attachments;
    }

    public List<?> getAnswers() {
        return answers;
    }

    public void setAnswers(List<?> answers) {
        this.answers = answers;
    }

    public List<Tags> getTags() {
        return tags;
    }

    /**
     * Stores the caller's list without copying, so later edits to that list change the tags this
     * bean reports and prints.
     */
    public void setTags(List<Tags> tags) {
        this.tags = tags;
    }

    public List<?> getQuestion_tags() {
        return question_tags;
    }

    public void setQuestion_tags(List<?> question_tags) {
        this.question_tags = question_tags;
    }

    @Override
    public String toString() {
        // Builds one line from every field. String fields are wrapped in single quotes, while
        // Object, number, boolean and list fields are not, so a null title prints as title='null'
        // and a null delete_date as delete_date=null. The accepted answer and the Tags elements
        // print through Object.toString, because neither nested class overrides it. The whole
        // content text is included, however long.
        return "AnswerNewBean{" +
                " question_id='" + question_id + '\'' +
                ", ask_user_id='" + ask_user_id + '\'' +
                ", ask_user_name='" + ask_user_name + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", course='" + course + '\'' +
                ", status='" + status + '\'' +
                ", grade='" + grade + '\'' +
                ", school_name='" + school_name + '\'' +
                ", create_date='" + create_date + '\'' +
                ", target_range='" + target_range + '\'' +
                ", assign_teacher_id=" + assign_teacher_id +
                ", assign_teacher_name=" + assign_teacher_name +
                ", accepted_answer=" + accepted_answer +
                ", is_del=" + is_del +
                ", edu_period='" + edu_period + '\'' +
                ", delete_date=" + delete_date +
                ", delete_reason=" + delete_reason +
                ", is_reminded=" + is_reminded +
                ", is_top=" + is_top +
                ", is_high_quality=" + is_high_quality +
                ", question_type='" + question_type + '\'' +
                ", question_level=" + question_level +
                ", is_collection=" + is_collection +
                ", favorite_id=" + favorite_id +
                ", attachments=" + attachments +
                ", answers=" + answers +
                ", tags=" + tags +
                ", question_tags=" + question_tags +
                '}';
    }

    /**
     * Carries one tag of a question. It declares no constructor, so it is created empty and filled
     * through setters. Because it is static, it needs no enclosing AnswerNewBean instance.
     */
    public static class Tags implements Serializable {

        /**
         * Both identifiers here are Object, so their runtime type depends entirely on what the
         * setters were given.
         */
        private Object answer_id;
        private Object id;
        private String knowledge_code;

        public Object getAnswer_id() {
            return answer_id;
        }

        public void setAnswer_id(Object answer_id) {
            this.answer_id = answer_id;
        }

        public Object getId() {
            return id;
        }

        public void setId(Object id) {
            this.id = id;
        }

        public String getKnowledge_code() {
            return knowledge_code;
        }

        public void setKnowledge_code(String knowledge_code) {
            this.knowledge_code = knowledge_code;
        }
    }

    /**
     * Holds the answer referenced from the outer accepted_answer field. Like Tags, it is static,
     * has only the default constructor and is filled through setters, so any field never set stays
     * null, 0 or false.
     */
    public static class AcceptedAnswer implements Serializable {

        private String answer_id;
        private String answer_user;
        private String answer_user_name;
        private String school_name;
        /**
         * Object here, although the outer class keeps grade as a String, so the two grades cannot
         * be compared without first checking this one's type.
         */
        private Object grade;
        /**
         * Counts and flags in this class are plain ints that read 0 until a setter runs, because
         * no constructor assigns them.
         */
        private int teach_years;
        private String role;
        private String professional_title;
        private String content;
        private String answer_idea;
        private Object answer_level;
        private Object voice_file;
        private int is_complain;
        private String create_date;
        private Object answer_type;
        /**
         * A plain Object, unlike the outer class's List<Tags>, so it is not tied to the Tags type
         * or to any list shape.
         */
        private Object tags;
        /**
         * The three counts are set independently. Nothing here keeps comment_count in step with
         * any list, or support_count and oppose_count with is_supported and is_opposed.
         */
        private int comment_count;
        private int support_count;
        private int oppose_count;
        private int is_supported;
        private int is_opposed;
        private int is_accepted;
        private int is_reminded;
        private Object delete_date;
        private Object delete_reason;
        /**
         * Two separate booleans: isCollection reads collection, and isIs_collection reads
         * is_collection. Setting one leaves the other unchanged, so they can disagree.
         */
        private boolean collection;
        private boolean is_collection;
        /**
         * Declared and set as a String, while the outer class's favorite_id is an Object.
         * getFavorite_id returns it widened to Object.
         */
        private String favorite_id;
        /**
         * The three lists are typed here, but their getters return List<?>, so the element types
         * show only in the setters' signatures.
         */
        private List<AttachmentBean> attachments;
        private List<AnswerExpandResouceResp> expand_resources;
        private List<ResourcePackageBaseInfo> recomend_resources;

        public String getAnswer_id() {
            return answer_id;
        }

        public void setAnswer_id(String answer_id) {
            this.answer_id = answer_id;
        }

        public String getAnswer_user() {
            return answer_user;
        }

        public void setAnswer_user(String answer_user) {
            this.answer_user = answer_user;
        }

        public String getAnswer_user_name() {
            // Returns NameFormatter.format applied to the stored name on every call, never the raw
            // field. The setter stores the name unformatted, so a value read back may differ from
            // the value set. Any code that reads through this getter, such as a bean-based
            // serializer, sees the formatted form.
            return NameFormatter.format(answer_user_name);
        }

        public void setAnswer_user_name(String answer_user_name) {
            this.answer_user_name = answer_user_name;
        }

        public String getSchool_name() {
            return school_name;
        }

        public void setSchool_name(String school_name) {
            this.school_name = school_name;
        }

        public Object getGrade() {
            return grade;
        }

        public void setGrade(Object grade) {
            this.grade = grade;
        }

        public int getTeach_years() {
            return teach_years;
        }

        public void setTeach_years(int teach_years) {
            this.teach_years = teach_years;
        }

        public String getRole() {
            return role;
        }

        public void setRole(String role) {
            this.role = role;
        }

        public String getProfessional_title() {
            return professional_title;
        }

        public void setProfessional_title(String professional_title) {
            this.professional_title = professional_title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getAnswer_idea() {
            return answer_idea;
        }

        public void setAnswer_idea(String answer_idea) {
            this.answer_idea = answer_idea;
        }

        public Object getAnswer_level() {
            return answer_level;
        }

        public void setAnswer_level(Object answer_level) {
            this.answer_level = answer_level;
        }

        public Object getVoice_file() {
            return voice_file;
        }

        public void setVoice_file(Object voice_file) {
            this.voice_file = voice_file;
        }

        public int getIs_complain() {
            return is_complain;
        }

        public void setIs_complain(int is_complain) {
            this.is_complain = is_complain;
        }

        public String getCreate_date() {
            return create_date;
        }

        public void setCreate_date(String create_date) {
            this.create_date = create_date;
        }

        public Object getAnswer_type() {
            return answer_type;
        }

        public void setAnswer_type(Object answer_type) {
            this.answer_type = answer_type;
        }

        public Object getTags() {
            return tags;
        }

        public void setTags(Object tags) {
            this.tags = tags;
        }

        public int getComment_count() {
            return comment_count;
        }

        public void setComment_count(int comment_count) {
            this.comment_count = comment_count;
        }

        public int getSupport_count() {
            return support_count;
        }

        public void setSupport_count(int support_count) {
            this.support_count = support_count;
        }

        public int getOppose_count() {
            return oppose_count;
        }

        public void setOppose_count(int oppose_count) {
            this.oppose_count = oppose_count;
        }

        public int getIs_supported() {
            return is_supported;
        }

        public void setIs_supported(int is_supported) {
            this.is_supported = is_supported;
        }

        public int getIs_opposed() {
            return is_opposed;
        }

        public void setIs_opposed(int is_opposed) {
            this.is_opposed = is_opposed;
        }

        public int getIs_accepted() {
            return is_accepted;
        }

        public void setIs_accepted(int is_accepted) {
            this.is_accepted = is_accepted;
        }

        public int getIs_reminded() {
            return is_reminded;
        }

        public void setIs_reminded(int is_reminded) {
            this.is_reminded = is_reminded;
        }

        public Object getDelete_date() {
            return delete_date;
        }

        public void setDelete_date(Object delete_date) {
            this.delete_date = delete_date;
        }

        public Object getDelete_reason() {
            return delete_reason;
        }

        public void setDelete_reason(Object delete_reason) {
            this.delete_reason = delete_reason;
        }

        /**
         * Reads only the collection field. Whatever setIs_collection stores has no effect here.
         */
        public boolean isCollection() {
            return collection;
        }

        public void setCollection(boolean collection) {
            this.collection = collection;
        }

        public boolean isIs_collection() {
            return is_collection;
        }

        public void setIs_collection(boolean is_collection) {
            this.is_collection = is_collection;
        }

        /**
         * Returns the String field widened to Object, so a caller must cast it back before using
         * it as text.
         */
        public Object getFavorite_id() {
            return favorite_id;
        }

        public void setFavorite_id(String favorite_id) {
            this.favorite_id = favorite_id;
        }

        /**
         * Hands back the stored list itself as List<?>, or null if setAttachments was never
         * called, since no constructor initialises it.
         */
        public List<?> getAttachments() {
            return attachments;
        }

        public void setAttachments(List<AttachmentBean> attachments) {
            this.attachments = attachments;
        }

        public List<?> getExpand_resources() {
            return expand_resources;
        }

        public void setExpand_resources(List<AnswerExpandResouceResp> expand_resources) {
            this.expand_resources = expand_resources;
        }

        /**
         * Returns the list passed to setRecomend_resources, or null if that setter was never
         * called. Its elements are visible only as Object without a cast.
         */
        public List<?> getRecomend_resources() {
            return recomend_resources;
        }

        public void setRecomend_resources(List<ResourcePackageBaseInfo> recomend_resources) {
            this.recomend_resources = recomend_resources;
        }


    }

}
