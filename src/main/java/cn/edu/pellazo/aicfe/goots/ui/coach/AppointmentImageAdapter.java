/*
 * Shows a grid of image URLs with an optional trailing add tile. The showAddButton flag switches
 * between display mode and edit mode, and only edit mode shows the delete buttons and the add
 * tile. Taps are reported to ImageActionListener by position, and the adapter never changes the
 * list itself.
 */
package cn.edu.pellazo.aicfe.goots.ui.coach;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.hd.R;

import com.wutong.imagesharelib.ImageLoader;

import java.util.List;

/**
 * 问题图片列表（最多5张，末尾可带添加按钮）
 */
public class AppointmentImageAdapter extends RecyclerView.Adapter<AppointmentImageAdapter.ImageViewHolder> {
    /**
     * Limits only whether the add tile is offered; the list itself may hold more images.
     */
    private static final int MAX_COUNT = 5;
    private Context context;
    private List<String> images;
    private boolean showAddButton;
    private ImageActionListener listener;

    public AppointmentImageAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
    }

    /**
     * Does not refresh the list, so set it before attaching the adapter or notify afterwards.
     */
    public void setShowAddButton(boolean showAddButton) {
        this.showAddButton = showAddButton;
    }

    public void setImageActionListener(ImageActionListener listener) {
        this.listener = listener;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, final int position) {
        // Positions past the last image are the add tile: with 3 images in edit mode the count is
        // 4, and position 3 is the add tile.
        final boolean isAdd = position >= images.size();
        if (isAdd) {
            holder.image.setImageResource(R.mipmap.icon_image_add);
            holder.deleteButton.setVisibility(View.GONE);
        } else {
            // Passes a default icon as the placeholder for the URL.
            ImageLoader.getInstance().loadImage(context, images.get(position), R.mipmap.icon_image_default, holder.image);
            // Delete is offered only in edit mode.
            holder.deleteButton.setVisibility(showAddButton ? View.VISIBLE : View.GONE);
        }
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // isAdd is captured at bind time, so a tap is routed by the role the row had when
                // it was bound.
                if (isAdd) {
                    listener.onAddImage(position);
                } else {
                    listener.onPreviewImage(position);
                }
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteImage(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        int count = images == null ? 0 : images.size();
        // For example, 3 images in edit mode give 4 items, and 5 images give 5 items with no add
        // tile; display mode always gives the image count.
        return showAddButton && count < MAX_COUNT ? count + 1 : count;
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView deleteButton;

        ImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            deleteButton = itemView.findViewById(R.id.img_del);
        }
    }

    public interface ImageActionListener {
        void onDeleteImage(int position);

        void onPreviewImage(int position);

        void onAddImage(int position);
    }
}
