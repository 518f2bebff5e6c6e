/*
 * Shows resource packages as cover images, but only when the cover type is "Recommend"; for other
 * types, binding sets nothing. Each cover is loaded through Glide, with a loading drawable when
 * there is no URL. A tap opens the resource by its asset type: video and audio go to the
 * micro-lesson detail with origin "faq", and documents go to ImageViewbigActivity.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.goots.ResourcePackageBaseInfo;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.navigation.MicroCourseNavigator;

import com.bumptech.glide.Glide;
import com.netease.yunxin.kit.alog.ALog;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ResourcePackageAdapter extends RecyclerView.Adapter<ResourcePackageAdapter.ResourceViewHolder> {
    private Context context;

    /**
     * The empty list is replaced by the constructor's argument, which is kept by reference;
     * getItemCount reads its size directly.
     */
    private List<ResourcePackageBaseInfo> resourcePackages = new ArrayList<>();

    /**
     * Compared case-sensitively with "Recommend" during binding.
     */
    private  String coverType;



    public ResourcePackageAdapter(Context context, List<ResourcePackageBaseInfo> resourcePackages, String type) {
        this.context = context;
        this.resourcePackages = resourcePackages;
        this.coverType = type;
    }

    public class ResourceViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;

        TextView titleText;

        public ResourceViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.slp_faq_res_img);
            titleText = itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * Null or empty fields become "" before dispatch; asset types other than video, audio and
     * document do nothing.
     */
    private void openResource(ResourcePackageBaseInfo item, View view) {
        String resourceId = !TextUtils.isEmpty(item.getId()) ? item.getId() : "";
        String assetId = !TextUtils.isEmpty(item.getAssetId()) ? item.getAssetId() : "";
        String assetType = !TextUtils.isEmpty(item.getAsset_type()) ? item.getAsset_type() : "";
        String origin = !TextUtils.isEmpty(item.getOrigin()) ? item.getOrigin() : "";

        if (TextUtils.equals(assetType, "video")
            || TextUtils.equals(assetType, "audio")) {
            MicroCourseNavigator.startMicroLessonDetailByAsset(context, resourceId, assetId, assetType,
                    origin, "faq");

        } else if (TextUtils.equals(assetType, "document")) {
            ImageViewbigActivity.start(context, resourceId, assetId);
        }
    }

    @NonNull
    @NotNull
    @Override
    public ResourceViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.res_detail_item, parent, false);
        return new ResourceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull ResourceViewHolder holder, int position) {
        ALog.i("TAGCover", "onBindViewHolder: "+coverType);
        // For any other cover type the holder is left untouched, so its views keep the layout
        // defaults or a previous bind's state.
        if (coverType!=null && coverType.equals("Recommend")){
            holder.coverImage.setVisibility(View.VISIBLE);
            holder.titleText.setVisibility(View.GONE);
            ResourcePackageBaseInfo resourcePackageBaseInfo = resourcePackages.get(position);
            if (resourcePackageBaseInfo != null) {
                // A null or empty cover URL loads the bundled loading drawable instead.
                if (TextUtils.isEmpty(resourcePackageBaseInfo.getCover())) {
                    Glide.with(context)
                            .load(R.drawable.slp_resource_loading)
                            .into(holder.coverImage);
                }
                else {
                    Glide.with(context)
                            .load(resourcePackageBaseInfo.getCover())
                            .into(holder.coverImage);
                }
                // The click listener is set only on the cover, and only for non-null entries.
                holder.coverImage.setOnClickListener(view -> openResource(resourcePackageBaseInfo, view));
            }

        }
    }

    @Override
    public int getItemCount() {
        // Counts every entry, including those for which binding sets nothing.
        return resourcePackages.size();
    }
}
