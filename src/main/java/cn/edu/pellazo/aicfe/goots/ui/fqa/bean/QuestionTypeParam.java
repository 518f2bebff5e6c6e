/*
 * Code and name pair describing a question type. It is filled through setters and defines no
 * getters.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import java.io.Serializable;

/**
 * 问题类型（提交时转成 json）
 */
public class QuestionTypeParam implements Serializable {
    private String code;
    private String name;

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }
}
