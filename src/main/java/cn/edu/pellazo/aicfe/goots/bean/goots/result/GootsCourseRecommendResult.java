/*
 * Holds a page of course recommendations: a total count and a list of ItemsBean entries. Two
 * ItemsBean getters fill an empty field from a fallback field when they are read, and they write
 * that value back into the bean.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots.result;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class GootsCourseRecommendResult implements Serializable {

    /**
     * total is a separate field, not derived from items, so it can differ from items.size().
     */
    private int total;
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public static class ItemsBean {

        private String cover_img;
        private String name;
        private String lesson_id;
        private String live_lesson_id;
        private String teacher_id;

        private String title;

        public String getCover_img() {
            return cover_img;
        }

        /**
         * If lesson_id is null or "" and live_lesson_id is not, copies live_lesson_id into
         * lesson_id and returns it. For example, with lesson_id null and live_lesson_id "L7" it
         * returns "L7", and the field now holds "L7" for later reads. If both are empty, the
         * original null or "" is returned.
         */
        public  String  getLesson_id(){
            if (TextUtils.isEmpty(lesson_id) && !TextUtils.isEmpty(live_lesson_id)) {
                lesson_id = live_lesson_id;
            }
            return lesson_id;
        }

        public String getLive_lesson_id() {
            return live_lesson_id;
        }

        /**
         * Uses the same fallback as getLesson_id, copying title into name. Once the copy is made,
         * a later setTitle no longer changes what getName returns.
         */
        public String getName() {
            if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(title)) {
                name = title;
            }
            return name;
        }

        public String getTeacher_id() {
            return teacher_id;
        }

        public String getTitle() {
            return title;
        }

        public void setCover_img(String cover_img) {
            this.cover_img = cover_img;
        }

        public void setLesson_id(String lesson_id) {
            this.lesson_id = lesson_id;
        }

        public void setLive_lesson_id(String live_lesson_id) {
            this.live_lesson_id = live_lesson_id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setTeacher_id(String teacher_id) {
            this.teacher_id = teacher_id;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
