/*
 * Wraps a FaqFavoriteItemBean for one favorites list row, adding per-row edit-mode and selection
 * flags and a list of AttachmentModel built once from the bean's attachments. Most getters
 * delegate to the bean and setTop writes through to it, so the bean is shared state. Two models
 * are equal when their beans carry the same favorite id.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FaqFavoriteItemModel implements Serializable {
    /**
     * Filled only in the constructor, so later changes to the bean's attachment list are not
     * reflected here.
     */
    private final List<AttachmentModel> attachments = new ArrayList<>(5);
    private boolean editMode;
    private FaqFavoriteItemBean itemBean;
    private boolean selected;

    /**
     * The bean and its attachment list must be non-null or construction throws
     * NullPointerException; an empty list yields no models.
     */
    public FaqFavoriteItemModel(FaqFavoriteItemBean itemBean) {
        this.itemBean = itemBean;
        List<AttachmentBean> beanAttachments = itemBean.getAttachments();
        for (AttachmentBean bean : beanAttachments) {
            attachments.add(new AttachmentModel(bean));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FaqFavoriteItemModel)) {
            return false;
        }
        // A model with no bean never equals another instance, only itself through the identity
        // check above.
        if (itemBean == null) {
            return false;

        }
        FaqFavoriteItemModel model = (FaqFavoriteItemModel) o;
        if (model.getItemBean() == null) {
            return false;
        }
        String favoriteId = itemBean.getFavorite_id();
        String otherFavoriteId = model.getItemBean().getFavorite_id();
        // Null-safe: two null favorite ids count as equal. For example, ids f1 and f1 match, but
        // f1 and null do not.
        return favoriteId == null ? otherFavoriteId == null : favoriteId.equals(otherFavoriteId);
    }

    public FaqFavoriteItemBean getItemBean() {
        return itemBean;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getQuestion_id() {
        return itemBean.getQuestion_id();
    }


    public String getTitle() {
        return itemBean.getTitle();
    }

    public void setTop(boolean top) {
        itemBean.setTop(top);
    }

    public String getContent() {
        return itemBean.getContent();
    }

    public String getAnswer() {
        return itemBean.getAnswer();
    }


    public boolean isTop() {
        return itemBean.isTop();
    }

    public boolean isValid() {
        return itemBean.is_valid();
    }

    public List<AttachmentModel> getAttachments() {
        return attachments;
    }
}
