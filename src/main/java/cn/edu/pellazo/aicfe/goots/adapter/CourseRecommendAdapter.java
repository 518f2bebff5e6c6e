/*
 * Shows recommended courses in a RecyclerView, where each row has a title and a cover image drawn
 * in a fixed 16:9 box. Callers supply the list through setItems and an optional tap listener
 * through setOnItemClickListener. The adapter keeps the list by reference and reads it again on
 * every bind.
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

import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsCourseRecommendResult;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;

import com.wutong.imagesharelib.ImageLoader;

import java.util.List;

public class CourseRecommendAdapter extends RecyclerView.Adapter<CourseRecommendAdapter.CourseViewHolder> {
    private Context context;
    private List<GootsCourseRecommendResult.ItemsBean> items;
    /**
     * Cover width in pixels. It is filled on the first bind and then reused for every later row.
     */
    private int imageSize;
    private OnCourseClickListener listener;

    public CourseRecommendAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(CourseViewHolder holder, final int position) {
        GootsCourseRecommendResult.ItemsBean item = this.items.get(position);
        if (item == null) {
            return;
        }

        //标题
        if (!TextUtils.isEmpty(item.getName())) {
            holder.titleView.setText(item.getName());
        }

        //图片
        if (TextUtils.isEmpty(item.getCover_img())) {
            item.setCover_img("");
        }

        // Computed once from 220dp; if dpToPx returns 440, every cover is 440 px wide.
        if (imageSize <= 0) {
            imageSize = DensityUtils.dpToPx(220.0F);
        }

        // Height is width * 9 / 16 with integer division, so a width of 440 gives 3960 / 16 = 247
        // px. The loader below is given the same width and height.
        ViewGroup.LayoutParams lp = holder.coverView.getLayoutParams();
        lp.width = imageSize;
        lp.height = imageSize * 9 / 16;
        holder.coverView.setLayoutParams(lp);
        ImageLoader.getInstance().load(context, item.getCover_img(), R.mipmap.ic_course_1, holder.coverView, imageSize, imageSize * 9 / 16);

        //监听
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // There are no rows until setItems has been given a non-null list.
        return items == null ? 0 : items.size();
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_micro_course_recommend, parent, false);
        return new CourseViewHolder(view);
    }

    public void setOnItemClickListener(OnCourseClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<GootsCourseRecommendResult.ItemsBean> items) {
        this.items = items;
    }

    public interface OnCourseClickListener {
        void onItemClick(int position);
    }

    public class CourseViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;
        private TextView titleView;

        public CourseViewHolder(View view) {
            super(view);
            coverView = (ImageView) view.findViewById(R.id.iv_cover);
            titleView = (TextView) view.findViewById(R.id.tv_title);
        }
    }
}
