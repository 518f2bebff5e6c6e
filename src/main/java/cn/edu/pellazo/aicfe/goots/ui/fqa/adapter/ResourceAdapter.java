/*
 * Lists recommended learning resources, each row showing a title and a cover image. Clicking a row
 * opens the micro lesson detail screen for that item's id. The list is passed in once and read as
 * is; a null list shows no rows.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.navigation.MicroCourseNavigator;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.ResourceItemModel;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 提问前推荐的学习资源
 */
public class ResourceAdapter extends RecyclerView.Adapter<ResourceAdapter.ResourceViewHolder> {
    private final Context context;
    private final List<ResourceItemModel> items;

    public ResourceAdapter(Context context, List<ResourceItemModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ResourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ResourceViewHolder(LayoutInflater.from(context).inflate(R.layout.res_detail_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ResourceViewHolder holder, int position) {
        ResourceItemModel item = items.get(position);
        holder.titleText.setText(item.getTitle());
        // A null or empty cover is passed to Glide as an empty string. Placeholder and error use
        // the same default picture, so a missing cover ends up showing that picture.
        Glide.with(context).load(TextUtils.isEmpty(item.getCover()) ? "" : item.getCover())
                .placeholder(R.mipmap.pic_default_picture).error(R.mipmap.pic_default_picture).into(holder.coverImage);
        // The detail screen receives the item id, three empty strings and the literal "faq".
        holder.itemView.setOnClickListener(v -> MicroCourseNavigator.startMicroLessonDetailByAsset(context, item.getId(), "", "", "", "faq"));
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }

    static class ResourceViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView titleText;

        ResourceViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.slp_faq_res_img);
            titleText = itemView.findViewById(R.id.tv_title);
        }
    }
}
