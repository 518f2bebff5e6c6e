/*
 * Binds a list of cached or downloading lessons into RecyclerView rows, each inflated from
 * item_course_cached and held in a CachedCourseViewHolder. onBindViewHolder reads one LessonInfo
 * and its CacheTask. It then shows either a finished row with the schedule, or an in-progress row
 * with a progress bar, the file size, and either the speed or a paused label. Taps and long
 * presses are passed, with the row position, to the OnItemActionListener given at construction.
 * The lesson list is held by reference, so the caller edits it and then notifies the adapter.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.CacheTask;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.DownloadHelper;
import cn.edu.pellazo.aicfe.goots.network.UrlUtils;

import com.wutong.imagesharelib.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 缓存课程适配器
 */
public class CachedCourseAdapter extends RecyclerView.Adapter<CachedCourseAdapter.CachedCourseViewHolder> {
    private Context context;
    private OnItemActionListener listener;
    /**
     * Shared with the caller by reference; getItemCount and onBindViewHolder read it directly, so
     * edits only show after the adapter is notified.
     */
    private List<LessonInfo> lessons;

    public CachedCourseAdapter(Context context, OnItemActionListener listener, List<LessonInfo> lesson_Infos) {
        this.context = context;
        this.listener = listener;
        this.lessons = lesson_Infos;
    }

    @Override
    public CachedCourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_course_cached, parent, false);
        CachedCourseViewHolder viewHolder = new CachedCourseViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CachedCourseViewHolder holder, final int position) {
        LessonInfo lesson_info = lessons.get(position);
        Log.i("mylog", "onBindViewHolder: " + lesson_info.toString());
        String cover_url = lesson_info.getCover_img();
        int defaultIcon;
        // Type 1 rows get the prefixed name and hide subject and course type. Other rows set both
        // views back to visible, because a recycled holder may still carry GONE from an earlier
        // type 1 row.
        if (lesson_info.getType() == 1) {
            defaultIcon = R.mipmap.icon_course_2;
            holder.courseNameText.setText("一对一辅导-" + lesson_info.getName());
            holder.subjectText.setVisibility(View.GONE);
            holder.courseTypeText.setVisibility(View.GONE);
        } else {
            defaultIcon = R.mipmap.ic_course_1;
            holder.courseNameText.setText(lesson_info.getName());
            if (!TextUtils.isEmpty(lesson_info.getSubject())) {
                holder.subjectText.setText(lesson_info.getSubject());
                holder.subjectText.setVisibility(View.VISIBLE);
            } else {
                holder.subjectText.setVisibility(View.GONE);
            }
            if (lesson_info.getCourse_type() == 1) {
                holder.courseTypeText.setText(R.string.lecture_class);
            } else {
                holder.courseTypeText.setText(R.string.interactive_class);
            }
            holder.courseTypeText.setVisibility(View.VISIBLE);
        }

        // The default icon chosen above is the placeholder, so each lesson type has its own
        // fallback when the cover is empty or fails to load.
        ImageLoader.getInstance().loadImage(context, UrlUtils.getImageUrl(cover_url), holder.headImage, defaultIcon);

        //老师名称  学校名称
        if (lesson_info.getTeacherbrief() != null) {
            GuideTeacherInfo teacherbrief = lesson_info.getTeacherbrief();
            // Both real name and school must be non-empty; if either is missing, the row shows the
            // same placeholder as a lesson with no teacher.
            if (TextUtils.isEmpty(teacherbrief.getReal_name()) || TextUtils.isEmpty(teacherbrief.getSchool_name())) {
                holder.userInfoText.setText("暂无 暂无");
            } else {
                String teacherInfo = teacherbrief.getReal_name() + "  " + teacherbrief.getSchool_name();
                holder.userInfoText.setText(teacherInfo);
            }
        } else {
            holder.userInfoText.setText("暂无 暂无");
        }

        holder.timeText.setText(lesson_info.getSchedule());

        // Only status 2 counts as finished; every other status, including 3, takes the download
        // branch.
        if (lesson_info.getStatus() == 2) {
            //下载完成
            holder.downloadLayout.setVisibility(View.GONE);
            holder.timeText.setVisibility(View.VISIBLE);
            holder.imageLayout.setVisibility(View.GONE);
            holder.spaceText.setVisibility(View.INVISIBLE);
        } else { // 下载未完成
            holder.imageLayout.setVisibility(View.VISIBLE);
            holder.spaceText.setVisibility(View.GONE);

            holder.downloadLayout.setVisibility(View.VISIBLE);
            holder.timeText.setVisibility(View.GONE);

            // 进度条 大小
            CacheTask task = lesson_info.getTask();
            // Byte counts are cast to int because ProgressBar takes int max and progress values.
            // Without a task, the bar shows 0 of 100 and the size reads 0KB.
            if (task != null) {
                holder.downloadProgress.setMax((int) task.getTotalBytes());
                holder.downloadProgress.setProgress((int) task.getSofarBytes());
                holder.sizeText.setText(DownloadHelper.formatFileSize(task.getTotalBytes()));
            } else {
                holder.downloadProgress.setMax(100);
                holder.downloadProgress.setProgress(0);
                holder.sizeText.setText("0KB");
            }


            // Status 3 uses the pause drawable and a blue label. Any other unfinished status uses
            // the running drawable and the formatted speed, which is 0 when there is no task.
            if (lesson_info.getStatus() == 3) {
                holder.downloadProgress.setProgressDrawable(context.getResources().getDrawable(R.drawable.layer_progress_pause));
                //设置绘制事速度的颜色
                holder.speedText.setTextColor(context.getResources().getColor(R.color.color_progress_blue));
                holder.speedText.setText("已暂停");
            } else {
                holder.downloadProgress.setProgressDrawable(context.getResources().getDrawable(R.drawable.layer_progress_going));
                // 设置绘制的速度
                int speed = 0;
                if (task != null) {
                    speed = task.getSpeed();
                }
                holder.speedText.setText(formatSpeed(speed));
                //设置绘制事速度的颜色
                holder.speedText.setTextColor(context.getResources().getColor(R.color.color_99));
            }

        }

        // The listener receives the position captured at bind time; with no listener the tap does
        // nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(v, position);
                }
                // Returning true consumes the long press even with no listener set, so the plain
                // click handler does not also fire.
                return true;
            }
        });

    }

    /**
     * Values under 1024 print as whole KB/s. Larger ones are divided by 1024 and printed with two
     * decimals, so 1536 becomes "1.50 MB/s". Negative values take the first branch.
     */
    private String formatSpeed(int speed) {
        if (speed < 1024) {
            return speed + " KB/s";
        } else {
            DecimalFormat df = new DecimalFormat("0.00 MB/s");
            return df.format((speed / 1024f));
        }
    }

    @Override
    public int getItemCount() {
        return lessons.size();
    }

    /**
     * Looks up every child view once, when the holder is created, so that binding only assigns
     * values.
     */
    class CachedCourseViewHolder extends RecyclerView.ViewHolder {
        ImageView headImage;
        TextView userInfoText;
        TextView courseNameText;
        TextView subjectText;
        TextView courseTypeText;
        TextView timeText;
        TextView spaceText;
        RelativeLayout imageLayout;
        RelativeLayout downloadLayout;
        TextView speedText;
        TextView sizeText;
        ProgressBar downloadProgress;


        public CachedCourseViewHolder(View itemView) {
            super(itemView);
            headImage = itemView.findViewById(R.id.head_img);
            userInfoText = itemView.findViewById(R.id.tv_user_info);
            courseNameText = itemView.findViewById(R.id.tv_course_name);
            subjectText = itemView.findViewById(R.id.tv_subject);
            courseTypeText = itemView.findViewById(R.id.tv_course_type);
            timeText = itemView.findViewById(R.id.tv_time);
            spaceText = itemView.findViewById(R.id.tv_space);
            downloadLayout = itemView.findViewById(R.id.rl_download);
            sizeText = itemView.findViewById(R.id.tv_size);
            speedText = itemView.findViewById(R.id.tv_speed);
            downloadProgress = itemView.findViewById(R.id.pb_download_progress);
            imageLayout = itemView.findViewById(R.id.rl_image);
        }
    }

    /**
     * Implemented by the list's owner to react to taps and long presses on a row, given the
     * clicked view and its position.
     */
    public interface OnItemActionListener {
        void onItemClick(View v, int position);

        void onItemLongClick(View v, int position);
    }
}
