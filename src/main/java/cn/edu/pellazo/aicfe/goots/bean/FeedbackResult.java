/*
 * Extends BaseResult with one feedback flag, which reads false until set.
 */
package cn.edu.pellazo.aicfe.goots.bean;

public class FeedbackResult extends BaseResult {
    private boolean feedback;

    public boolean isFeedback() {
        return feedback;
    }

    public void setFeedback(boolean feedback) {
        this.feedback = feedback;
    }
}
