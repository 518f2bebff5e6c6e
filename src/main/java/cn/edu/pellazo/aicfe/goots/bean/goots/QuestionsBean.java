/*
 * Holds a question list response: the question items, a total count and a waiting count, shaped
 * like the sample JSON in the field comment. The accessors only store and return values.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots;

import java.io.Serializable;
import java.util.List;

public class QuestionsBean implements Serializable{

    /**
     * items : [{"answer_number":1,"course":{"course_type":"base","subject":"english"},"education":{"level":"senior","stage":"high"},"id":"3ddcf59be0144f6fb991b6abaceff80f","is_de1":0,"is_read":1,"publish_time":"2017-10-12 19:00","reply_number":1,"status":"answering","teacher":{"id":"d7fb82e651c845a3bbd60ea84a2f88d6"},"title":"第四章节四哈哈"}]
     * total : 1
     * waiting_count : 0
     */
    private List<QuestionItemBean> items;
    /**
     * Stored as received and never checked against items.size(); in the sample both are 1.
     */
    private int total;
    private int waiting_count;

    public List<QuestionItemBean> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }

    /**
     * The accessor pair uses camel case while the field keeps the key's snake_case spelling.
     */
    public int getWaitingCount() {
        return waiting_count;
    }

    public void setItems(List<QuestionItemBean> items) {
        this.items = items;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setWaitingCount(int waitingCount) {
        this.waiting_count = waitingCount;
    }
}
