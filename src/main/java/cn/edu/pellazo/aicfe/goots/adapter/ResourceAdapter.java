/*
 * Binds resources into rows with a cover, title, numeric score and read-only star rating,
 * forwarding row clicks as positions through onResourceClick to an optional listener. A null list
 * counts as empty, and a null entry is skipped before any view is set.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesBean;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.view.SimpleRatingBar;

import com.wutong.imagesharelib.ImageLoader;

import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ResourceAdapter extends RecyclerView.Adapter<ResourceAdapter.ResourceViewHolder> {

    private List<GootsResourcesBean> items;
    private Context context;

    public ResourceAdapter(Context context, List<GootsResourcesBean> items) {
        this.items = new ArrayList<>();
        this.context = context;
        this.items = items;
    }

    @Override
    public ResourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_aft_resources, parent, false);
        return new ResourceViewHolder(view);
    }

    public void setOnItemClickListener(OnResourceClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(ResourceViewHolder holder, final int position) {
        GootsResourcesBean item = items.get(position);
        if (item == null) {
            return;
        }

        // A null cover becomes an empty string in the bean itself before loading.
        if (item.getCover() == null){
            item.setCover("");
        }
        // The loader is asked for a 152dp by 86dp image, with pic_default_picture as placeholder.
        ImageLoader.getInstance().loadImageSized(context, item.getCover(), R.mipmap.pic_default_picture, holder.coverView, DensityUtils.dp2px(152.0F), DensityUtils.dp2px(86.0F));
        if (TextUtils.isEmpty(item.getTitle())){
            holder.titleView.setText(R.string.no_body);
        }else {
            holder.titleView.setText(item.getTitle());
        }
        // Zero or negative scores show "0"; positive ones use ".0", e.g. 3.84 becomes "3.8" and
        // 0.5 becomes ".5".
        if (item.getWeighted_point() <= 0){
            holder.ratingView.setText("0");
        }else {
            DecimalFormat df = new DecimalFormat(".0");
            holder.ratingView.setText(df.format(item.getWeighted_point()));
        }
        // The bar gets the raw score, and pressing and rating are turned off on every bind so the
        // stars only display it.
        holder.ratingBar.setRating(item.getWeighted_point());
        holder.ratingBar.setPressed(false);
        holder.ratingBar.setCanRating(false);

        holder.itemView.setOnClickListener(v -> onResourceClick(position, v));
    }

    /**
     * Forwards the position captured at bind time; the clicked view is not passed on.
     */
    private void onResourceClick(int position, View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class ResourceViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;
        private TextView titleView;
        private SimpleRatingBar ratingBar;
        private TextView ratingView;

        public ResourceViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_resource);
            titleView = itemView.findViewById(R.id.tv_resource);
            ratingBar = itemView.findViewById(R.id.rating_bar);
            ratingView = itemView.findViewById(R.id.tv_rating);
        }
    }

    /**
     * Null until setOnItemClickListener is called; clicks are ignored while it is null.
     */
    private OnResourceClickListener itemClickListener;

    public interface OnResourceClickListener {
        void onItemClick(int position);
    }
}
