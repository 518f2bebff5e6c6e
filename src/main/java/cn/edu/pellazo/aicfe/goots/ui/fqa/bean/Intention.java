/*
 * Carries one entry of the intention list: a concept, a skill, a school stage and a subject, plus
 * the question title and content, all as plain strings behind direct getters and setters with no
 * checks or derived values.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import java.io.Serializable;

/**
 * 意向列表信息
 */
public class Intention implements Serializable {
    /**
     * "concept_id":"wda7wg",
     * "concept_name":""
     * "section":"小学",
     * "subject":"语文",
     * "question_title":"李白 闺怨",
     * "ability_id":"9sation",
     * "question_content":"查看"
     */

    private String concept_id;//概念id
    /**
     * Every field defaults to null until set, and the getters return that null unchanged, so
     * display code must guard against it.
     */
    private String concept_name;//概念名称
    private String section;//学段
    private String subject;//学科
    private String question_title;//标题
    private String ability_id;//技能id
    private String question_content;//问题内容

    /**
     * Getters and setters are listed alphabetically, not in field order; each one touches only its
     * own field.
     */
    public String getAbility_id() {
        return ability_id;
    }

    public String getConcept_id() {
        return concept_id;
    }

    public String getConcept_name() {
        return concept_name;
    }

    public String getQuestion_content() {
        return question_content;
    }

    public String getQuestion_title() {
        return question_title;
    }

    public String getSection() {
        return section;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * Setters accept any string, including null, and store it as given with no trimming or
     * validation.
     */
    public void setAbility_id(String ability_id) {
        this.ability_id = ability_id;
    }

    public void setConcept_id(String concept_id) {
        this.concept_id = concept_id;
    }

    public void setConcept_name(String concept_name) {
        this.concept_name = concept_name;
    }

    public void setQuestion_content(String question_content) {
        this.question_content = question_content;
    }

    public void setQuestion_title(String question_title) {
        this.question_title = question_title;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
