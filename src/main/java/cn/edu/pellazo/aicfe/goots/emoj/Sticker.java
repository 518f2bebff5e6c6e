/*
 * Immutable pair holding a sticker's lookup key, in the form category/file name, and its asset
 * path. StickerRepository builds these while it scans the assets.
 */
package cn.edu.pellazo.aicfe.goots.emoj;

/**
 * 贴图：key 为 分类/文件名，value 为 assets 中的路径
 */
public class Sticker {
    private String key;
    private String value;

    public Sticker(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
