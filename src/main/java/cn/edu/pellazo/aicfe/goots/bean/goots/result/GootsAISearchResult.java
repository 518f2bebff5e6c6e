/*
 * Carries one AI search match result: a course, nested level code and name lists, and per-entry
 * match types, tags and match statuses. The constants give the expected match type strings and
 * status codes. The class itself never compares against them; they are shared values for other
 * code to test these lists against.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots.result;

import java.util.List;

public class GootsAISearchResult {
    public static final String MATCH_TYPE_KNOWLEDGE = "knowledge";
    public static final String MATCH_TYPE_ABILITY = "ability";
    public static final String MATCH_TYPE_INDICATOR = "indicator";
    public static final String MATCH_TYPE_COURSE = "course";
    public static final int MATCH_STATUS_MISMATCH = 0;//不匹配
    public static final int MATCH_STATUS_PARTIAL_MATCH = 1;//部分匹配
    public static final int MATCH_STATUS_PERFECT_MATCH = 2;//完全匹配

    private String course;
    /**
     * Each inner list is one path of strings. levels and level_names are separate lists, and
     * nothing here keeps them the same length or aligned.
     */
    private List<List<String>> levels;
    private List<List<String>> level_names;
    /**
     * Nothing checks that entries are among the four MATCH_TYPE constants, so any string is stored
     * as given.
     */
    private List<String> match_type;
    private List<TagsBean> tags;
    /**
     * The elements are boxed Integer, so unboxing a null entry for a comparison with a
     * MATCH_STATUS constant throws NullPointerException.
     */
    private List<Integer> match_status;

    public String getCourse() {
        return course;
    }

    public List<List<String>> getLevel_names() {
        return level_names;
    }

    public List<List<String>> getLevels() {
        return levels;
    }

    public List<Integer> getMatch_status() {
        return match_status;
    }

    public List<String> getMatch_type() {
        return match_type;
    }

    public List<TagsBean> getTags() {
        return tags;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setLevel_names(List<List<String>> level_names) {
        this.level_names = level_names;
    }

    public void setLevels(List<List<String>> levels) {
        this.levels = levels;
    }

    public void setMatch_status(List<Integer> match_status) {
        this.match_status = match_status;
    }

    public void setMatch_type(List<String> match_type) {
        this.match_type = match_type;
    }

    public void setTags(List<TagsBean> tags) {
        this.tags = tags;
    }

}
