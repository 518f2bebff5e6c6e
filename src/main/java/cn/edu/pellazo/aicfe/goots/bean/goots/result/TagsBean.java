/*
 * Tag that can hold nested child tags of the same type. Its static helpers build ability tags from
 * a level code of A, B or C.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots.result;

import java.io.Serializable;
import java.util.List;

/**
 * AI 搜索匹配到的标签（课程、知识点或能力）
 */
public class TagsBean implements Serializable {
    private String ability;
    private String biz_code;
    private String code;
    private String description;
    private String name;
    private String parent_code;
    private List<TagsBean> children;

    /**
     * 能力水平 A/B/C 的名称
     */
    public static String getAbilityTagName(String course, String code) {
        // Constant-first comparisons accept a null code. Any code other than A, B or C, null
        // included, yields an empty name.
        if ("A".equals(code)) {
            return "学习理解";
        } else if ("B".equals(code)) {
            return "应用实践";
        } else if ("C".equals(code)) {
            return "迁移创新";
        }
        return "";
    }

    /**
     * 构造课程 course 下能力水平为 code 的能力标签
     */
    public static TagsBean getAbilityTagsBean(String course, String code) {
        // Copies the level into ability, biz_code and code, and uses the level name as both name
        // and description; parent_code and children stay null. For example, code "D" gives a tag
        // whose name and description are both empty.
        TagsBean bean = new TagsBean();
        bean.ability = code;
        bean.biz_code = code;
        bean.code = code;
        bean.name = getAbilityTagName(course, code);
        bean.description = bean.name;
        return bean;
    }

    public String getAbility() {
        return ability;
    }

    public String getBiz_code() {
        return biz_code;
    }

    public List<TagsBean> getChildren() {
        return children;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getParent_code() {
        return parent_code;
    }
}
