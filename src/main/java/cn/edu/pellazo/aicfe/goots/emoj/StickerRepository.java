/*
 * Builds the sticker catalog from the assets folder "sticker", once per process. Each subfolder
 * becomes a category and each file in it becomes a sticker, in the order that assets.list returns
 * them. The categories are exposed as a list for paging. A map indexes every sticker by its
 * category/file key for lookups by key.
 */
package cn.edu.pellazo.aicfe.goots.emoj;

import android.content.res.AssetManager;

import cn.edu.pellazo.aicfe.goots.MyApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 贴图仓库：读取 assets/sticker 下的分类目录（每个子目录一类，目录中每个图片一张贴图）
 */
public class StickerRepository {
    private static final String ROOT = "sticker";
    private static StickerRepository instance;
    private List<StickerCategory> categories = new ArrayList<>();
    private Map<String, Sticker> stickers = new HashMap<>();

    /**
     * Lazy creation is synchronized, so concurrent first calls build the catalog only once. The
     * assets are scanned on the thread that calls first.
     */
    public static synchronized StickerRepository getInstance() {
        if (instance == null) {
            instance = new StickerRepository();
        }
        return instance;
    }

    private StickerRepository() {
        // MyApplication.appContext must be set before the first getInstance call.
        AssetManager assets = MyApplication.appContext.getAssets();
        try {
            String[] names = assets.list(ROOT);
            for (String name : names == null ? new String[0] : names) {
                StickerCategory category = new StickerCategory(name);
                String[] files = assets.list(ROOT + "/" + name);
                for (String file : files == null ? new String[0] : files) {
                    // For example, a file smile.png in folder a gets key a/smile.png and asset
                    // path sticker/a/smile.png.
                    Sticker sticker = new Sticker(name + "/" + file, ROOT + "/" + name + "/" + file);
                    category.getStickers().add(sticker);
                    stickers.put(sticker.getKey(), sticker);
                }
                // Folders that list no files are left out of the categories.
                if (category.hasStickers()) {
                    categories.add(category);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public List<StickerCategory> getCategories() {
        return categories;
    }

    public Sticker getSticker(String key) {
        return stickers.get(key);
    }
}
