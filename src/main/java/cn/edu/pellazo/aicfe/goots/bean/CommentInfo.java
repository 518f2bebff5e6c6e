/*
 * Plain holder for an internal comment: student level, score and attitude as ints, and comment and
 * question point as strings. Its comment, question_point, student_score and student_attitude names
 * match fields in CoachHistoryInfo, but nothing here copies values between the two. It is not
 * Serializable, and each int reads 0 until set.
 */
package cn.edu.pellazo.aicfe.goots.bean;

/**
 * 内部评论
 */

public class CommentInfo {

    private int student_level;
    private String comment;
    private String question_point;
    private int student_score;
    private int student_attitude;

    public String getComment() {
        return comment;
    }

    public String getQuestion_point() {
        return question_point;
    }

    public int getStudent_attitude() {
        return student_attitude;
    }

    public int getStudent_level() {
        return student_level;
    }

    public int getStudent_score() {
        return student_score;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setQuestion_point(String question_point) {
        this.question_point = question_point;
    }

    public void setStudent_attitude(int student_attitude) {
        this.student_attitude = student_attitude;
    }

    public void setStudent_level(int student_level) {
        this.student_level = student_level;
    }

    public void setStudent_score(int student_score) {
        this.student_score = student_score;
    }
}
