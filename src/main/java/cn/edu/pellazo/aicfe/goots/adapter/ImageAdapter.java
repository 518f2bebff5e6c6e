/*
 * Shows picked image paths as square thumbnails in a five-column-wide row, plus an add tile while
 * the list is short. getItemCount decides how many cells exist, and onBindViewHolder treats any
 * position at or past the end of the path list as the add tile. Taps go to onImageClick or, on the
 * delete badge, to onDeleteClick, each with the position captured at bind time.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.utils.DeviceUtils;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.utils.BitmapUtils;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter {
    private List<String> items;
    private Context context;
    /**
     * Click callbacks; while null, taps and unreadable images are ignored.
     */
    private OnImageActionListener listener;

    public ImageAdapter(List<String> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setListener(OnImageActionListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        ViewGroup.LayoutParams params = viewHolder.image.getLayoutParams();

        // 6 * 5F is 30F, so toPx(30F) is taken off the screen width and the rest is split into
        // five equal square sides; if toPx(30F) returned 90 on a 1080 px screen, each side is
        // (1080 - 90) / 5 = 198 px.
        int width = DeviceUtils.getDisplayMetrics(context).widthPixels - DensityUtils.toPx(6 * 5F);
        params.height = params.width = width / 5;
        viewHolder.image.setLayoutParams(params);

        if (position < items.size()) {
            Bitmap bitmap = BitmapUtils.getCenterCropThumbnail(items.get(position), viewHolder.image.getWidth());
            if (bitmap != null) {
                viewHolder.image.setImageBitmap(bitmap);
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                if (listener != null) {
                    listener.onDeleteClick(position);
                }
            }
        } else {
            viewHolder.image.setImageResource(R.mipmap.icon_image_add);
            viewHolder.deleteButton.setVisibility(View.GONE);
        }

        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onImageClick(position);
                }
            }
        });
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Starts at one for the add tile. Four paths give 5 cells, the last one the add tile; five
        // paths give 6, which is above 5, so items.size() (5) is returned and no add tile appears.
        // A null list gives a single add tile.
        int count = 1;
        if (items != null) {
            count += items.size();
        }
        if (count > 5) { //最多展示5张图
            return items.size();
        }
        return count;
    }

    public interface OnImageActionListener {
        void onImageClick(int position);

        void onDeleteClick(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private ImageView deleteButton;

        public ViewHolder(View view) {
            super(view);
            RelativeLayout layout = view.findViewById(R.id.rl_image);
            image = view.findViewById(R.id.image);
            deleteButton = view.findViewById(R.id.img_del);
        }
    }
}
