/*
 * Holds a page of tagged resources: count plus a list of ItemsBean entries. Each entry carries
 * identifiers, timestamps, localized title and label objects, and a list of visibility tags. Only
 * Gson @SerializedName annotations appear here, and only on the "zh-CN" fields, so every other
 * field maps to a JSON key equal to its own name. All nested types are non-static inner classes,
 * so each instance holds a reference to its enclosing object. No code here checks or derives any
 * value.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TagViewBookBean implements Serializable {

    /**
     * count is stored independently of items. Nothing here compares it with items.size(), so the
     * two can differ.
     */
    private int count;
    /**
     * Stays null until set. Callers must null-check before iterating.
     */
    private List<ItemsBean> items;

    public int getCount() {
        return count;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    /**
     * Non-static inner class of TagViewBookBean. Outside this class it is instantiated as
     * outer.new ItemsBean(), and Java serialization of an item also writes the enclosing
     * TagViewBookBean.
     */
    public class ItemsBean implements Serializable {
        private String container_id;
        private String create_container_id;
        /**
         * Kept as a String, while tenant_id below is an int. Comparing the two requires an
         * explicit conversion.
         */
        private String create_tenant_id;
        /**
         * Timestamps are plain strings. No parsing or format check happens here, so any ordering
         * or date arithmetic is up to the caller.
         */
        private String create_time;
        private String creator;
        private CustomPropertiesBean custom_properties;
        private GlobalCrDescriptionBean global_cr_description;
        private GlobalDescriptionBean global_description;
        private GlobalKeywordsBean global_keywords;
        private GlobalLabelBean global_label;
        private GlobalTitleBean global_title;
        /**
         * Primitive boolean, so it reads false when no value was set.
         */
        private boolean has_right;
        private String id;
        private String language;
        private ResourceCustomPropertiesBean resource_custom_properties;
        private String resource_type_code;
        private String status;
        /**
         * Reads 0 when unset, which cannot be told apart from an explicit 0.
         */
        private int tenant_id;
        private String update_time;
        /**
         * The plain tags list of ids and the visibility_tags list of VisibilityTagsBean objects
         * are filled independently, and nothing here keeps them consistent.
         */
        private List<String> tags;
        private List<VisibilityTagsBean> visibility_tags;

        public String getContainer_id() {
            return container_id;
        }

        public String getCreate_container_id() {
            return create_container_id;
        }

        public String getCreate_tenant_id() {
            return create_tenant_id;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getCreator() {
            return creator;
        }

        public CustomPropertiesBean getCustom_properties() {
            return custom_properties;
        }

        public GlobalCrDescriptionBean getGlobal_cr_description() {
            return global_cr_description;
        }

        public GlobalDescriptionBean getGlobal_description() {
            return global_description;
        }

        public GlobalKeywordsBean getGlobal_keywords() {
            return global_keywords;
        }

        public GlobalLabelBean getGlobal_label() {
            return global_label;
        }

        public GlobalTitleBean getGlobal_title() {
            return global_title;
        }

        public String getId() {
            return id;
        }

        public String getLanguage() {
            return language;
        }

        public ResourceCustomPropertiesBean getResource_custom_properties() {
            return resource_custom_properties;
        }

        public String getResource_type_code() {
            return resource_type_code;
        }

        public String getStatus() {
            return status;
        }

        public int getTenant_id() {
            return tenant_id;
        }

        public String getUpdate_time() {
            return update_time;
        }

        /**
         * Returns the stored list, not a copy. Changes made through the returned list affect this
         * item.
         */
        public List<String> getTags() {
            return tags;
        }

        public List<VisibilityTagsBean> getVisibility_tags() {
            return visibility_tags;
        }

        public boolean isHas_right() {
            return has_right;
        }

        public void setContainer_id(String container_id) {
            this.container_id = container_id;
        }

        public void setCreate_container_id(String create_container_id) {
            this.create_container_id = create_container_id;
        }

        public void setCreate_tenant_id(String create_tenant_id) {
            this.create_tenant_id = create_tenant_id;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setCreator(String creator) {
            this.creator = creator;
        }

        public void setCustom_properties(CustomPropertiesBean custom_properties) {
            this.custom_properties = custom_properties;
        }

        public void setGlobal_cr_description(GlobalCrDescriptionBean global_cr_description) {
            this.global_cr_description = global_cr_description;
        }

        public void setGlobal_description(GlobalDescriptionBean global_description) {
            this.global_description = global_description;
        }

        public void setGlobal_keywords(GlobalKeywordsBean global_keywords) {
            this.global_keywords = global_keywords;
        }

        public void setGlobal_label(GlobalLabelBean global_label) {
            this.global_label = global_label;
        }

        public void setGlobal_title(GlobalTitleBean global_title) {
            this.global_title = global_title;
        }

        public void setHas_right(boolean has_right) {
            this.has_right = has_right;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public void setResource_custom_properties(ResourceCustomPropertiesBean resource_custom_properties) {
            this.resource_custom_properties = resource_custom_properties;
        }

        public void setResource_type_code(String resource_type_code) {
            this.resource_type_code = resource_type_code;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTags(List<String> tags) {
            this.tags = tags;
        }

        public void setTenant_id(int tenant_id) {
            this.tenant_id = tenant_id;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }

        public void setVisibility_tags(List<VisibilityTagsBean> visibility_tags) {
            this.visibility_tags = visibility_tags;
        }

        /**
         * This class and the next three declare no fields, so they keep no data. When a
         * field-based mapper such as Gson builds one from JSON, any properties in that object are
         * dropped.
         */
        public class CustomPropertiesBean implements Serializable {
        }

        public class GlobalCrDescriptionBean implements Serializable {
        }

        public class GlobalDescriptionBean implements Serializable {
        }

        public class GlobalKeywordsBean implements Serializable {
        }

        /**
         * Its "zh-CN" value is a list with a wildcard element type, whereas GlobalTitleBean holds
         * a single String under the same key.
         */
        public class GlobalLabelBean implements Serializable {
            /**
             * Only Gson's annotation is present, so the "zh-CN" key maps to zhCN under Gson alone.
             */
            @SerializedName("zh-CN")
            private List<?> zhCN;

            public List<?> getZhCN() {
                return zhCN;
            }

            public void setZhCN(List<?> zhCN) {
                this.zhCN = zhCN;
            }
        }

        public class GlobalTitleBean implements Serializable {
            @SerializedName("zh-CN")
            private String zhCN;

            public String getZhCN() {
                return zhCN;
            }

            public void setZhCN(String zhCN) {
                this.zhCN = zhCN;
            }
        }

        public class ResourceCustomPropertiesBean implements Serializable {
            private String resource_source;

            public String getResource_source() {
                return resource_source;
            }

            public void setResource_source(String resource_source) {
                this.resource_source = resource_source;
            }
        }

        /**
         * Pairs a tag id with an int visibility value. That value reads 0 when unset, and this
         * class does not interpret it.
         */
        public class VisibilityTagsBean implements Serializable {
            private String tag_id;
            private int visibility;

            public String getTag_id() {
                return tag_id;
            }

            public int getVisibility() {
                return visibility;
            }

            public void setTag_id(String tag_id) {
                this.tag_id = tag_id;
            }

            public void setVisibility(int visibility) {
                this.visibility = visibility;
            }
        }
    }
}
