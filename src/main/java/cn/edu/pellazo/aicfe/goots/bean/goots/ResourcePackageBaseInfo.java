/*
 * Carries the base fields of one resource package entry as strings: an asset id and type, a cover,
 * an id, an origin and a title. It has plain getters and setters and no logic.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots;

import java.io.Serializable;

public class ResourcePackageBaseInfo implements Serializable {

    /**
     * asset_id : 073b7f88f9da11e6a73d525400d4b8e3
     * asset_type : document
     * cover :
     * id : c051840f73ad49fb97c92d608228671a
     * origin :
     * title : sgdwghagjag
     */
    private String asset_id;
    private String asset_type;
    private String cover;
    private String id;
    private String origin;
    private String title;

    /**
     * Accessors for asset_id use camel case, unlike getAsset_type. Code that finds properties by
     * accessor name sees assetId, while the field itself is asset_id.
     */
    public String getAssetId() {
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

    public String getTitle() {
        return title;
    }

    public void setAssetId(String assetId) {
        this.asset_id = assetId;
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

    public void setTitle(String title) {
        this.title = title;
    }
}
