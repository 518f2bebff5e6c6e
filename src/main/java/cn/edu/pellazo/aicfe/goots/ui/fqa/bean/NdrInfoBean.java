/*
 * Request parameters for a textbook search. The defaults ask for the first 100 results, with TAGS
 * included, in zh-CN, sorted by create_time ascending. Only the filter is set by callers.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import java.io.Serializable;

/**
 * 国家数字资源教材搜索的请求参数
 */
public class NdrInfoBean implements Serializable {
    private String filter;
    private String include = "TAGS";
    private String language = "zh-CN";
    /**
     * Together with offset 0, this asks for items 0 to 99 of the result list.
     */
    private int limit = 100;
    private int offset = 0;
    private String order = "create_time ASC";
    private boolean special_character_enable = true;

    public String getInclude() {
        return include;
    }

    public String getLanguage() {
        return language;
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }

    public String getOrder() {
        return order;
    }

    public boolean isSpecial_character_enable() {
        return special_character_enable;
    }

    /**
     * The filter is the only value callers change; every other field keeps its default.
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }
}
