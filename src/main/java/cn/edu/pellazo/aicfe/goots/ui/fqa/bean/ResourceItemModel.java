/*
 * Display data for one recommended resource, copied from a ResourceListBean item when the model is
 * constructed.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import android.content.res.Resources;

import java.io.Serializable;

/**
 * 推荐资源条目的显示数据
 */
public class ResourceItemModel implements Serializable {
    private String id;
    private String title;
    private String summary;
    private String cover;

    /**
     * Copies id, title and cover directly from the bean. The summary is taken from the bean's
     * origin.
     */
    public ResourceItemModel(Resources resources, ResourceListBean.ResourceItemBean bean) {
        id = bean.getId();
        title = bean.getTitle();
        summary = bean.getOrigin();
        cover = bean.getCover();
    }

    public String getCover() {
        return cover;
    }

    public String getId() {
        return id;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }
}
