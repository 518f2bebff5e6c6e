/*
 * Horizontal list of recommended upcoming live lessons. Each row shows a cover, title, subject
 * name, teacher and start time. Row clicks report their bound position to an optional listener.
 */
package cn.edu.pellazo.aicfe.goots.ui.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsNotStartLessonBean;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.utils.DateTimeUtils;

import com.wutong.imagesharelib.ImageLoader;

import java.util.List;

/**
 * 推荐直播课（横向列表）
 */
public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendViewHolder> {
    private Context context;
    private List<GootsNotStartLessonBean> lessons;
    private RecommendItemListener listener;

    public RecommendAdapter(Context context, List<GootsNotStartLessonBean> lessons) {
        this.context = context;
        this.lessons = lessons;
    }

    public void setRecommendItemListener(RecommendItemListener listener) {
        this.listener = listener;
    }

    @Override
    public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecommendViewHolder(LayoutInflater.from(context).inflate(R.layout.item_recommend_lesson, parent, false));
    }

    @Override
    public void onBindViewHolder(RecommendViewHolder holder, final int position) {
        GootsNotStartLessonBean lesson = lessons.get(position);
        ImageLoader.getInstance().loadImage(context, lesson.getCover_img(), R.mipmap.ic_course_1, holder.coverView);
        holder.titleView.setText(lesson.getTitle());
        // The lesson's course code is turned into a display name through CodeDBManager.
        holder.subjectView.setText(CodeDBManager.getManager().getNameByCode(lesson.getCourse()));
        holder.teacherView.setText(lesson.getTeacher_real_name());
        // The start time in milliseconds is shown as month-day followed by hour:minute, using the
        // pattern MM-dd HH:mm.
        holder.timeView.setText(DateTimeUtils.formatMillis(lesson.getStart_time(), "MM-dd HH:mm"));
        // The position is fixed when the row is bound; a null listener makes the tap do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return lessons == null ? 0 : lessons.size();
    }

    class RecommendViewHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        TextView titleView, subjectView, teacherView, timeView;

        RecommendViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_cover);
            titleView = itemView.findViewById(R.id.tv_title);
            subjectView = itemView.findViewById(R.id.tv_subject);
            teacherView = itemView.findViewById(R.id.tv_teacher);
            timeView = itemView.findViewById(R.id.tv_time);
        }
    }

    public interface RecommendItemListener {
        void onItemClick(int position);
    }
}
