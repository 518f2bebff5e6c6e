/*
 * Named group of stickers. The list starts empty, and callers fill it through getStickers, which
 * returns the list itself. hasStickers reports whether anything has been added.
 */
package cn.edu.pellazo.aicfe.goots.emoj;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴图分类
 */
public class StickerCategory {
    private String name;
    private List<Sticker> stickers = new ArrayList<>();

    public StickerCategory(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public boolean hasStickers() {
        return !stickers.isEmpty();
    }
}
