/*
 * Describes one node of a recursive tag tree. A TagCascadesBean holds a list of HierarchiesBean
 * entries, and each of those holds a list of child TagCascadesBean nodes, so levels alternate
 * between the two types. Fields with multi-word names carry both Gson @SerializedName and Jackson
 * @JsonProperty with the same snake_case key, so either library maps them to the same JSON name.
 * The helper types are non-static inner classes, so each instance is tied to an enclosing
 * TagCascadesBean.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TagCascadesBean implements Serializable {
    /**
     * ext and hierarchies carry no annotation, so their JSON key is the field name itself.
     */
    private ExtBean ext;
    @SerializedName("global_hierarchy_name")
    @JsonProperty("global_hierarchy_name")
    private GlobalHierarchyNameBean globalHierarchyName;
    /**
     * Reuses GlobalHierarchyNameBean as its type, so the tag name and the hierarchy name share the
     * same "zh-CN" shape.
     */
    @SerializedName("global_tag_name")
    @JsonProperty("global_tag_name")
    private GlobalHierarchyNameBean globalTagName;
    private List<HierarchiesBean> hierarchies;
    @SerializedName("tag_id")
    @JsonProperty("tag_id")
    private String tagId;
    @SerializedName("tag_path")
    @JsonProperty("tag_path")
    private String tagPath;
    /**
     * A primitive int, so it reads 0 when no value was set.
     */
    @SerializedName("tenant_id")
    @JsonProperty("tenant_id")
    private int tenantId;

    public ExtBean getExt() {
        return ext;
    }

    public GlobalHierarchyNameBean getGlobalHierarchyName() {
        return globalHierarchyName;
    }

    public GlobalHierarchyNameBean getGlobalTagName() {
        return globalTagName;
    }

    public List<HierarchiesBean> getHierarchies() {
        return hierarchies;
    }

    public String getTagId() {
        return tagId;
    }

    public String getTagPath() {
        return tagPath;
    }

    public int getTenantId() {
        return tenantId;
    }

    public void setExt(ExtBean ext) {
        this.ext = ext;
    }

    public void setGlobalHierarchyName(GlobalHierarchyNameBean globalHierarchyName) {
        this.globalHierarchyName = globalHierarchyName;
    }

    public void setGlobalTagName(GlobalHierarchyNameBean globalTagName) {
        this.globalTagName = globalTagName;
    }

    public void setHierarchies(List<HierarchiesBean> hierarchies) {
        this.hierarchies = hierarchies;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public void setTagPath(String tagPath) {
        this.tagPath = tagPath;
    }

    public void setTenantId(int tenantId) {
        this.tenantId = tenantId;
    }


    /**
     * Non-static inner class. Creating one outside this class needs an existing TagCascadesBean,
     * as in outer.new ExtBean(), and Java serialization of an instance also writes that enclosing
     * object.
     */
    public class ExtBean implements Serializable {
        @SerializedName("has_next_tag_path")
        @JsonProperty("has_next_tag_path")
        private List<String> hasNextTagPath;
        @SerializedName("tag_dimension_id")
        @JsonProperty("tag_dimension_id")
        private String tag_DimensionId;

        public List<String> getHasNextTagPath() {
            return hasNextTagPath;
        }

        public String getTag_DimensionId() {
            return tag_DimensionId;
        }

        public void setHasNextTagPath(List<String> hasNextTagPath) {
            this.hasNextTagPath = hasNextTagPath;
        }

        public void setTag_DimensionId(String tag_DimensionId) {
            this.tag_DimensionId = tag_DimensionId;
        }
    }

    public class GlobalHierarchyNameBean implements Serializable {
        /**
         * The key "zh-CN" contains a hyphen and cannot be a Java identifier, so the annotations
         * map it onto zhCN.
         */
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

    public class HierarchiesBean implements Serializable {
        /**
         * This is where the tree recurses back into TagCascadesBean. A null or empty list marks a
         * leaf.
         */
        private List<TagCascadesBean> children;
        private ExtBean ext;
        @SerializedName("global_hierarchy_name")
        @JsonProperty("global_hierarchy_name")
        private GlobalHierarchyNameBean globalHierarchyName;
        @SerializedName("global_tag_name")
        @JsonProperty("global_tag_name")
        private GlobalHierarchyNameBean globalTagName;
        @SerializedName("tag_id")
        @JsonProperty("tag_id")
        private String tagId;

        public List<TagCascadesBean> getChildren() {
            return children;
        }

        public ExtBean getExt() {
            return ext;
        }

        public GlobalHierarchyNameBean getGlobalHierarchyName() {
            return globalHierarchyName;
        }

        public GlobalHierarchyNameBean getGlobalTagName() {
            return globalTagName;
        }

        public String getTagId() {
            return tagId;
        }

        public void setChildren(List<TagCascadesBean> children) {
            this.children = children;
        }

        public void setExt(ExtBean ext) {
            this.ext = ext;
        }

        public void setGlobalHierarchyName(GlobalHierarchyNameBean globalHierarchyName) {
            this.globalHierarchyName = globalHierarchyName;
        }

        public void setGlobalTagName(GlobalHierarchyNameBean globalTagName) {
            this.globalTagName = globalTagName;
        }

        public void setTagId(String tagId) {
            this.tagId = tagId;
        }
    }
}
