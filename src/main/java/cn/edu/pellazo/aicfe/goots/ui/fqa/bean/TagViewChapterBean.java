/*
 * Models one node of a chapter tree. childNodes holds further TagViewChapterBean nodes, so the
 * structure nests to any depth and ends where the list is null or empty. Multi-word fields carry
 * both Gson @SerializedName and Jackson @JsonProperty with identical snake_case keys. Localized
 * text sits in small wrapper objects keyed by "zh-CN". There is no logic beyond getters and
 * setters.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TagViewChapterBean implements Serializable {
    @SerializedName("chapter_keywords")
    @JsonProperty("chapter_keywords")
    private ChapterKeywordsBean chapterKeywords;
    @SerializedName("chapter_type")
    @JsonProperty("chapter_type")
    private String chapterType;
    /**
     * Recursive list of the same type. Code that walks the tree must stop at a null or empty list.
     */
    @SerializedName("child_nodes")
    @JsonProperty("child_nodes")
    private List<TagViewChapterBean> childNodes;
    /**
     * The rich title and the plain title share the GlobalTitleBean type, so both hold a single
     * "zh-CN" string.
     */
    @SerializedName("global_rich_title")
    @JsonProperty("global_rich_title")
    private GlobalTitleBean globalRichTitle;
    @SerializedName("global_title")
    @JsonProperty("global_title")
    private GlobalTitleBean globalTitle;
    /**
     * id and language have no annotations, so their JSON keys are the field names themselves.
     */
    private String id;
    private String language;
    @SerializedName("node_path")
    @JsonProperty("node_path")
    private String nodePath;
    @SerializedName("tree_id")
    @JsonProperty("tree_id")
    private String treeId;

    public ChapterKeywordsBean getChapterKeywords() {
        return chapterKeywords;
    }

    public String getChapterType() {
        return chapterType;
    }

    public List<TagViewChapterBean> getChildNodes() {
        return childNodes;
    }

    public GlobalTitleBean getGlobalRichTitle() {
        return globalRichTitle;
    }

    public GlobalTitleBean getGlobalTitle() {
        return globalTitle;
    }

    public String getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    public String getNodePath() {
        return nodePath;
    }

    public String getTreeId() {
        return treeId;
    }

    public void setChapterKeywords(ChapterKeywordsBean chapterKeywords) {
        this.chapterKeywords = chapterKeywords;
    }

    public void setChapterType(String chapterType) {
        this.chapterType = chapterType;
    }

    public void setChildNodes(List<TagViewChapterBean> childNodes) {
        this.childNodes = childNodes;
    }

    public void setGlobalRichTitle(GlobalTitleBean globalRichTitle) {
        this.globalRichTitle = globalRichTitle;
    }

    public void setGlobalTitle(GlobalTitleBean globalTitle) {
        this.globalTitle = globalTitle;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setNodePath(String nodePath) {
        this.nodePath = nodePath;
    }

    public void setTreeId(String treeId) {
        this.treeId = treeId;
    }

    /**
     * Non-static inner class, unlike GlobalTitleBean below. Each instance needs an enclosing
     * TagViewChapterBean, created as outer.new ChapterKeywordsBean(), and Java serialization
     * writes that enclosing node too.
     */
    public class ChapterKeywordsBean implements Serializable {
        @SerializedName("zh-CN")
        @JsonProperty("zh-CN")
        private List<String> zhCN;

        public List<String> getZhCN() {
            return zhCN;
        }

        public void setZhCN(List<String> zhCN) {
            this.zhCN = zhCN;
        }
    }

    /**
     * Static nested class, so it can be created on its own with new
     * TagViewChapterBean.GlobalTitleBean() and carries no reference to a chapter node.
     */
    public static class GlobalTitleBean implements Serializable {
        @SerializedName("zh-CN")
        @JsonProperty("zh-CN")
        private String zhCN;

        public String getZhCN() {
            return zhCN;
        }

        public void setZhCN(String zhCN) {
            this.zhCN = zhCN;
        }
    }
}
