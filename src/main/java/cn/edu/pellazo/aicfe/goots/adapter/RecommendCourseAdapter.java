/*
 * Binds recommended courses into cards with a 16:9 cover and forwards row clicks as positions. The
 * list starts null and is supplied through setItems; setImageWidth can fix the cover width,
 * otherwise 220dp is used from the first bind on. getItemCount returns zero until a list is set.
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

import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;

import com.wutong.imagesharelib.ImageLoader;

import java.util.List;

public class RecommendCourseAdapter extends RecyclerView.Adapter<RecommendCourseAdapter.RecommendCourseViewHolder> {

    private List<GootsResourcesBean> items;
    private Context context;
    /**
     * Cover width in pixels; zero until setImageWidth or the first bind fills it.
     */
    private int imageWidth;

    public RecommendCourseAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecommendCourseViewHolder holder, int position) {
        GootsResourcesBean item = items.get(position);
        if (item == null) {
            return;
        }
        // An empty title leaves the text view unchanged.
        if (!TextUtils.isEmpty(item.getTitle())){
            holder.titleView.setText(item.getTitle());
        }
        // A null cover becomes an empty string in the bean before loading.
        if (TextUtils.isEmpty(item.getCover())) {
            item.setCover("");
        }
        // Once filled in here the width stays in the field, so later binds reuse it unless
        // setImageWidth replaces it.
        if (imageWidth <= 0) {
            imageWidth = DensityUtils.dp2px(220.0F);
        }
        ViewGroup.LayoutParams params = holder.coverView.getLayoutParams();
        params.width = imageWidth;
        // Height is width times 9/16 in integer pixels, e.g. width 660 gives 5940 / 16 = 371; the
        // same size is passed to the image loader.
        params.height = imageWidth * 9 / 16;
        holder.coverView.setLayoutParams(params);
        ImageLoader.getInstance().loadImageSized(context, item.getCover(), R.mipmap.ic_course_1, holder.coverView, imageWidth, imageWidth * 9 / 16);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public RecommendCourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_micro_course_recommend, parent, false);
        RecommendCourseViewHolder holder = new RecommendCourseViewHolder(view);
        return holder;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    /**
     * No change notification is sent here.
     */
    public void setItems(List<GootsResourcesBean> items) {
        this.items = items;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class RecommendCourseViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;
        private TextView titleView;

        public RecommendCourseViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_cover);
            titleView = itemView.findViewById(R.id.tv_title);
        }
    }

    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
