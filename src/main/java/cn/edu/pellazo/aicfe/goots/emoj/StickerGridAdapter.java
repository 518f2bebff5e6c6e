/*
 * Adapts one page of up to eight stickers from a category for a grid. Each sticker's image is
 * decoded from the assets every time its cell is bound.
 */
package cn.edu.pellazo.aicfe.goots.emoj;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * 贴图分页适配器，每页 8 个
 */
public class StickerGridAdapter extends BaseAdapter {
    private Context context;
    private StickerCategory category;
    /**
     * Index of this page's first sticker in the category list.
     */
    private int startIndex;

    public StickerGridAdapter(Context context, StickerCategory category, int startIndex) {
        this.context = context;
        this.category = category;
        this.startIndex = startIndex;
    }

    @Override
    public int getCount() {
        // Count is min(8, stickers remaining). For example, 19 stickers with startIndex 16 give 3,
        // and a startIndex past the end gives 0 instead of a negative count.
        return Math.max(0, Math.min(8, category.getStickers().size() - startIndex));
    }

    @Override
    public Sticker getItem(int position) {
        // position counts from the start of the page, so startIndex is added to index the
        // category's list.
        return category.getStickers().get(startIndex + position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are indices into the whole list, so each id is unique across pages.
        return startIndex + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled ImageView is reused. Only a new view gets the 64dp square size and fit-center
        // scaling.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            int size = (int) (64 * context.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // Opens the asset path stored as the sticker's value. The stream is closed after decoding.
        try (InputStream in = context.getAssets().open(getItem(position).getValue())) {
            imageView.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            // A missing asset clears the image, so a recycled view does not keep showing its
            // previous sticker.
            imageView.setImageDrawable(null);
        }
        return imageView;
    }
}
