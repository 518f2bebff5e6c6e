/*
 * Holds one set of resource results: a total count and a list of ResourceItemBean entries, each
 * with identifiers, type, cover, origin, preview, title and a weighted score. The total is a
 * separate field, and nothing here ties it to items.size(), so it can report more results than the
 * list holds.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 描述 资源列表实体
 */
public class ResourceListBean implements Serializable {

    /**
     * total reads 0 and items reads null when never set, so an empty result and an unset one need
     * a null check to tell apart.
     */
    private int total;
    private List<ResourceItemBean> items;

    public List<ResourceItemBean> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }

    public void setItems(List<ResourceItemBean> items) {
        this.items = items;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * A non-static inner class, so each instance keeps a hidden reference to an enclosing
     * ResourceListBean; code outside must create it as listBean.new ResourceItemBean(), and Java
     * serialization of an item also writes that enclosing bean, since it is Serializable too.
     */
    public class ResourceItemBean implements Serializable {

        /**
         * asset_id and id are two separate strings with nothing linking them, so callers must
         * choose the one their lookup expects.
         */
        private String asset_id;
        private String asset_type;
        private String cover;
        private String id;
        private String origin;
        private String preview;
        private String title;
        /**
         * A primitive double defaulting to 0.0, with no range enforced; it is stored and returned
         * as given.
         */
        private double weighted_point;

        public String getAsset_id() {
            return asset_id;
        }

        public String getAsset_type() {
            return asset_type;
        }

        public String getCover() {
            return cover;
        }

        public String getId() {
            return id;
        }

        public String getOrigin() {
            return origin;
        }

        public String getPreview() {
            return preview;
        }

        public String getTitle() {
            return title;
        }

        public double getWeighted_point() {
            return weighted_point;
        }

        public void setAsset_id(String asset_id) {
            this.asset_id = asset_id;
        }

        public void setAsset_type(String asset_type) {
            this.asset_type = asset_type;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setOrigin(String origin) {
            this.origin = origin;
        }

        public void setPreview(String preview) {
            this.preview = preview;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setWeighted_point(double weighted_point) {
            this.weighted_point = weighted_point;
        }
    }
}
