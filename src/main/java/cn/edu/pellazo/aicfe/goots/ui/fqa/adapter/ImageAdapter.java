/*
 * Shows the images attached to a question, one row per path or URL string, followed by one add
 * tile. Rows below items.size() load their string with Glide and show a delete button. The row at
 * items.size() shows the add icon without a delete button. Every click is forwarded by position to
 * an optional OnImageActionListener. The adapter never edits items itself, so the caller must
 * change the list and then notify the adapter.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.hd.R;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 提问图片列表：本地或网络图片，末尾为添加按钮，最多5张
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    /**
     * Shared with the caller: the caller adds or removes entries, and this adapter only reads
     * them.
     */
    private final List<String> items;
    private final Context context;
    /**
     * Optional; while it is null, taps on images and delete buttons do nothing.
     */
    private OnImageActionListener listener;

    public ImageAdapter(List<String> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setOnImageActionListener(OnImageActionListener listener) {
        this.listener = listener;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        // Positions inside the list are real images; the one extra position past the end is the
        // add tile.
        if (position < items.size()) {
            Glide.with(context).load(items.get(position)).placeholder(R.mipmap.slp_faq_ic_thumbnail_place_holder)
                    .error(R.mipmap.slp_faq_ic_thumbnail_error).into(holder.image);
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.image.setImageResource(R.mipmap.icon_image_add);
            holder.deleteButton.setVisibility(View.GONE);
        }
        // The position is captured when the row is bound, so after changing items the caller must
        // notify the adapter so that rows are rebound with fresh positions.
        holder.image.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(position);
                // Only the add tile, whose position equals items.size(), also fires
                // onLastItemVisible, and it does so after onItemClick.
                if (position == items.size()) {
                    listener.onLastItemVisible(position);
                }
            }
        });
        holder.deleteButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDelete(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Count is the number of images plus the add tile, capped at 5. For example, 3 images give
        // 4 rows with the add tile at index 3, while 5 images give 5 rows and no add tile, because
        // index 5 is never bound.
        return items == null ? 1 : Math.min(items.size() + 1, 5);
    }

    /**
     * Only onDelete must be implemented; the two click callbacks default to doing nothing.
     */
    public interface OnImageActionListener {
        void onDelete(int position);

        default void onItemClick(int position) {
        }

        /**
         * 点击末尾的添加按钮
         */
        default void onLastItemVisible(int position) {
        }
    }

    /**
     * Looks up the image and the delete button once per inflated row.
     */
    static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView deleteButton;

        ImageViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            deleteButton = view.findViewById(R.id.img_del);
        }
    }
}
