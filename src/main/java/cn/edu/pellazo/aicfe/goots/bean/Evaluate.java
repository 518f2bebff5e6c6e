/*
 * Describes one question in an evaluation form: which question it is, whether it shows single or
 * multiple choice buttons, whether an answer is required, its title text, its options, and a
 * free-text "other" answer with a length limit. The constructor fixes the question, its button
 * kind and whether it is required. The option list, title, hint and other text are filled in
 * afterward through setters.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import android.text.SpannableString;

import java.util.List;

/**
 * The button constants (1 and 2) go with buttonType, and the TYPE_EVALUATE_ codes go with type.
 * Their numbers overlap, so TYPE_CHECKBOX equals TYPE_EVALUATE_HARVEST, and a value only has
 * meaning next to the field it came from. TYPE_OTHER and TYPE_EVALUATE_FEEDBACK_NO are strings,
 * not codes.
 */
public class Evaluate {

    /**
     * 单选框
     */
    public static final int TYPE_RADIO_BUTTON = 1;

    /**
     * 多选框
     */
    public static final int TYPE_CHECKBOX = 2;
    /**
     * 教学解决问题的收获评价
     */
    public static final int TYPE_EVALUATE_HARVEST = 2;

    /**
     * 课前教案准备评价
     */
    public static final int TYPE_EVALUATE_SOLVE = 1;

    /**
     * 课中教案风格评价
     */
    public static final int TYPE_EVALUATE_STYLE = 3;

    /**
     * 整体验收评分
     */
    public static final int TYPE_EVALUATE_SCORE = 4;

    /**
     * 其他
     */
    public static final String TYPE_OTHER = "其他";

    /**
     * 提交信息
     */
    public static final int TYPE_EVALUATE_FEEDBACK = 5;


    /**
     * 无异常
     */
    public static final String TYPE_EVALUATE_FEEDBACK_NO = "无异常";


    /**
     * 直播级别
     */
    public static final int TYPE_EVALUATE_LIVE_LEVEL = 6;
    /**
     * 直播问题解决方案
     */
    public static final int TYPE_EVALUATE_LIVE_SOLVE = 7;
    /**
     * 直播退出方式
     */
    public static final int TYPE_EVALUATE_LIVE_EXIT = 9;
    /**
     * 直播风格
     */
    public static final int TYPE_EVALUATE_LIVE_STYLE = 8;

    /**
     * 师生互动
     */
    public static final int TYPE_EVALUATE_LIVE = 10;

    /**
     * 课堂效率
     */
    public static final int TYPE_EVALUATE_EFFICIENCY = 11;
    /**
     * 知识点推荐
     */
    public static final int TYPE_EVALUATE_RECOMMEND = 12;
    /**
     * 现场情况
     */
    public static final int TYPE_EVALUATE_LIVE_SITUATION = 13;
    /**
     * Starts at 500 for every instance and changes only through setMaxLength; nothing in this
     * class checks other against it.
     */
    private int maxLength = 500;
    private boolean isChecked;
    private int type;
    private int buttonType;
    private int hintRes;
    /**
     * Holds styled Android text and stays null until setTitleEvaluate runs, because the
     * constructor leaves it unset.
     */
    private SpannableString titleEvaluate;
    /**
     * Null until set; the getter returns this same list, so a caller that edits it changes this
     * question's options.
     */
    private List<EvaluateContent> lstEvaluateContent;
    private String other;
    private boolean mustFill;

    public Evaluate(int type, int buttonType, boolean mustFill) {
        this.type = type;
        this.buttonType = buttonType;
        this.mustFill = mustFill;
    }

    public int getButtonType() {
        return buttonType;
    }

    public int getHintRes() {
        return hintRes;
    }

    public List<EvaluateContent> getLstEvaluateContent() {
        return lstEvaluateContent;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public String getOther() {
        return other;
    }

    public SpannableString getTitleEvaluate() {
        return titleEvaluate;
    }

    public int getType() {
        return type;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isMustFill() {
        return mustFill;
    }

    public void setButtonType(int buttonType) {
        this.buttonType = buttonType;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setHintRes(int hintRes) {
        this.hintRes = hintRes;
    }

    public void setLstEvaluateContent(List<EvaluateContent> lstEvaluateContent) {
        this.lstEvaluateContent = lstEvaluateContent;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setMustFill(boolean mustFill) {
        this.mustFill = mustFill;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public void setTitleEvaluate(SpannableString titleEvaluate) {
        this.titleEvaluate = titleEvaluate;
    }

    public void setType(int type) {
        this.type = type;
    }
}
