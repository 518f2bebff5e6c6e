/*
 * Holds textbook data as plain getter/setter beans with no logic of their own. The outer class is
 * one teaching-material record: id, code, name, course, grade, education period, version and area.
 * The nested ClassBookChapter is one chapter-level entry. It repeats most of those material fields
 * and adds textbook, chapter, ability, knowledge and container ids, a MaterialBean reference and a
 * list of chapter ids. Each field is reached only through its own getter and setter, and nothing
 * is validated. Both classes implement Serializable.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import cn.edu.pellazo.aicfe.goots.bean.MaterialBean;

import java.io.Serializable;
import java.util.List;

/**
 * No field is checked, trimmed or defaulted, so each getter returns null until its setter has been
 * called.
 */
public class RoleMaterialBean implements Serializable {

    private String id;

    /**
     * The material code and name are stored separately and never derived from each other, so
     * callers must set both to keep them consistent.
     */
    private String teaching_material_code;

    private String teaching_material_name;

    private String course;

    private String grade;

    private String edu_period;

    private String version;

    /**
     * ClassBookChapter has no counterpart for this field, though it repeats the other material
     * fields, so copying a material into a chapter drops the area code.
     */
    private String area_code;

    public String getArea_code() {
        return area_code;
    }

    public String getCourse() {
        return course;
    }

    public String getEdu_period() {
        return edu_period;
    }

    public String getGrade() {
        return grade;
    }

    public String getId() {
        return id;
    }

    public String getTeaching_material_code() {
        return teaching_material_code;
    }

    public String getTeaching_material_name() {
        return teaching_material_name;
    }

    public String getVersion() {
        return version;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setEdu_period(String edu_period) {
        this.edu_period = edu_period;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTeaching_material_code(String teaching_material_code) {
        this.teaching_material_code = teaching_material_code;
    }

    public void setTeaching_material_name(String teaching_material_name) {
        this.teaching_material_name = teaching_material_name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 单个课本的章级
     */
    public static class ClassBookChapter implements Serializable {

        /**
         * Being a static nested class, ClassBookChapter holds no reference to a RoleMaterialBean
         * instance, so it can be created and serialized without one.
         */
        private String textbook_id;

        private String textbook_name;

        private String chapterId;

        private String chapterName;

        private String abilityId;

        private String teaching_material_code;

        private String teaching_material_name;

        private String course;

        private String grade;

        private String edu_period;

        /**
         * verion is reached only through getVerion and setVerion; the outer class names its field
         * version, so any copy that matches by name does not carry this value across.
         */
        private String verion;

        private String child_verion;

        /**
         * Default Java serialization of a chapter also writes this reference, so a non-null value
         * must be Serializable or writeObject throws NotSerializableException.
         */
        private MaterialBean materialBean;

        private String title;

        private String knowledgeId;

        private String knowledgeName;

        private String containerId;

        /**
         * This list is set independently of the single chapterId, and nothing in the class keeps
         * the two in step.
         */
        private List<String> chapterIds;


        public String getAbilityId() {
            return abilityId;
        }

        public String getChapterId() {
            return chapterId;
        }

        /**
         * Returns the stored list itself, not a copy, so changes the caller makes to it change
         * this bean.
         */
        public List<String> getChapterIds() {
            return chapterIds;
        }

        public String getChapterName() {
            return chapterName;
        }

        public String getChild_verion() {
            return child_verion;
        }

        public String getContainerId() {
            return containerId;
        }

        public String getCourse() {
            return course;
        }

        public String getEdu_period() {
            return edu_period;
        }

        public String getGrade() {
            return grade;
        }

        public String getKnowledgeId() {
            return knowledgeId;
        }

        public String getKnowledgeName() {
            return knowledgeName;
        }

        public MaterialBean getMaterialBean() {
            return materialBean;
        }

        public String getTeaching_material_code() {
            return teaching_material_code;
        }

        public String getTeaching_material_name() {
            return teaching_material_name;
        }

        public String getTextbook_id() {
            return textbook_id;
        }

        public String getTextbook_name() {
            return textbook_name;
        }

        public String getTitle() {
            return title;
        }

        public String getVerion() {
            return verion;
        }

        public void setAbilityId(String abilityId) {
            this.abilityId = abilityId;
        }

        public void setChapterId(String chapterId) {
            this.chapterId = chapterId;
        }

        /**
         * Stores the caller's list reference as given, including null, so later edits to that list
         * show through getChapterIds.
         */
        public void setChapterIds(List<String> chapterIds) {
            this.chapterIds = chapterIds;
        }

        public void setChapterName(String chapterName) {
            this.chapterName = chapterName;
        }

        public void setChild_verion(String child_verion) {
            this.child_verion = child_verion;
        }

        public void setContainerId(String containerId) {
            this.containerId = containerId;
        }

        public void setCourse(String course) {
            this.course = course;
        }

        public void setEdu_period(String edu_period) {
            this.edu_period = edu_period;
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }

        public void setKnowledgeId(String knowledgeId) {
            this.knowledgeId = knowledgeId;
        }

        public void setKnowledgeName(String knowledgeName) {
            this.knowledgeName = knowledgeName;
        }

        public void setMaterialBean(MaterialBean materialBean) {
            this.materialBean = materialBean;
        }

        public void setTeaching_material_code(String teaching_material_code) {
            this.teaching_material_code = teaching_material_code;
        }

        public void setTeaching_material_name(String teaching_material_name) {
            this.teaching_material_name = teaching_material_name;
        }

        public void setTextbook_id(String textbook_id) {
            this.textbook_id = textbook_id;
        }

        public void setTextbook_name(String textbook_name) {
            this.textbook_name = textbook_name;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setVerion(String verion) {
            this.verion = verion;
        }
    }
}
