/*
 * Shows a list of cached lesson files in a RecyclerView, one row per LessonInfo.
 * onCreateViewHolder inflates a row, ViewHolder looks up its child views once, and
 * onBindViewHolder fills them from the lesson at that position. A status of 2 shows the finished
 * layout with total size; any other status shows a progress bar, the size, and either the speed or
 * a paused label. Clicks and long clicks are passed on with the bound position to an optional
 * listener.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.CacheTask;
import cn.edu.pellazo.aicfe.goots.bean.CourseFiles;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.DownloadHelper;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;

import java.text.DecimalFormat;
import java.util.List;

public class FileCacheAdapter extends RecyclerView.Adapter<FileCacheAdapter.ViewHolder> {
    private Context context;
    /**
     * The caller's list is kept as given, not copied, and read directly by getItemCount and
     * onBindViewHolder, so it must not be null.
     */
    private List<LessonInfo> lessons;
    /**
     * May be null; both notify methods check it before calling.
     */
    private OnItemClickListener listener;

    public FileCacheAdapter(Context context, OnItemClickListener listener, List<LessonInfo> lessons) {
        this.context = context;
        this.listener = listener;
        this.lessons = lessons;
    }

    //资料文件类型对应的资源文件
    private int getFileIcon(String path) {
        try {
            // Paths that are empty or have no extension get the default icon before the switch
            // runs.
            if (TextUtils.isEmpty(path) || TextUtils.isEmpty(FileUtils.getFileExtension(path))) {
                return R.mipmap.icon_image_default;
            }
            String fileType = FileUtils.getFileExtension(path);
            // Mapping has two stages: extension to code, then code to icon. Matching is exact and
            // case-sensitive, so "pptx" or "PDF" stay at -1 and get the default icon.
            int suffixEnum = -1;
            switch (fileType) {
                case "ppt":
                    suffixEnum = 1;
                    break;
                case "xls":
                    suffixEnum = 2;
                    break;
                case "doc":
                    suffixEnum = 3;
                    break;
                case "pdf":
                    suffixEnum = 4;
                    break;
                case "image":
                    suffixEnum = 0;
                    break;
            }
            switch (suffixEnum) {
                case 0:
                    return R.mipmap.icon_file_img;
                case 1:
                    return R.mipmap.icon_file_ppt;
                case 2:
                    return R.mipmap.icon_file_xls;
                case 3:
                    return R.mipmap.icon_file_doc;
                case 4:
                    return R.mipmap.icon_file_pdf;
                default:
                    return R.mipmap.icon_image_default;
            }
        } catch (Exception e) {
            // Any exception from the extension lookup also falls back to the default icon.
            return R.mipmap.icon_image_default;
        }
    }

    //格式化网络速度
    private String formatSpeed(int speed) {
        // Speed is taken as KB/s. Below 1024 it is shown as a whole number, e.g. 512 gives "512
        // KB/s"; otherwise it is divided by 1024, e.g. 1536 gives "1.50 MB/s".
        if (speed < 1024) {
            return speed + " KB/s";
        }
        DecimalFormat format = new DecimalFormat("0.00 MB/s");
        float value = speed / 1024F;
        return format.format(value);
    }

    /* 通知单条Item发生点击事件 */
    private void notifyItemClick(int position, View view) {
        if (listener != null) {
            listener.onItemClick(view, position);
        }
    }

    /* 通知单条Item发生长按事件 */
    private boolean notifyItemLongClick(int position, View view) {
        if (listener != null) {
            listener.onItemLongClick(view, position);
        }

        // Returns true even without a listener, so the long press is always consumed.
        return true;
    }

    /**
     * 数据绑定性方法
     *
     * @param position 相对应获取对象的position
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The position passed in is captured by the click lambdas set at the end of this method.
        LessonInfo lesson = lessons.get(position);
        holder.headImage.setImageResource(getFileIcon(lesson.getSavePath()));
        holder.userInfo.setText(TextUtils.isEmpty(lesson.getName()) ? "" : lesson.getName());
        // The course name is set only when course files are present.
        if (lesson.getCourseFiles() != null) {
            CourseFiles files = lesson.getCourseFiles();
            holder.courseName.setText(TextUtils.isEmpty(files.getName()) ? "" : files.getName());
        }
        holder.time.setText(lesson.getSchedule());


        // Any status other than 2 uses the in-progress layout; status 3 further marks it as
        // paused.
        if (lesson.getStatus() == 2) { //下载完成
            holder.imageLayout.setVisibility(View.GONE);
            holder.time.setVisibility(View.VISIBLE);
            holder.downloadLayout.setVisibility(View.GONE);
            holder.space.setVisibility(View.INVISIBLE);
            try {
                CacheTask task = lesson.getTask();
                // The size text is set only when a task exists; any exception is logged to file
                // and binding continues.
                if (task != null) {
                    holder.fileSize.setText(DownloadHelper.formatFileSize(task.getTotalBytes()));
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.errorToFile("FileCacheAdapter getFolderSize error");
            }
        } else {//下载中
            holder.imageLayout.setVisibility(View.VISIBLE);
            holder.space.setVisibility(View.GONE);
            holder.downloadLayout.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.GONE);
            CacheTask task = lesson.getTask();
            if(task != null) {
                // Byte counts are cast to int for the bar, e.g. a total of 5,000,000 with
                // 2,500,000 done fills it halfway.
                holder.progressBar.setMax((int) task.getTotalBytes());
                holder.progressBar.setProgress((int) task.getSofarBytes());
                holder.size.setText(DownloadHelper.formatFileSize(task.getTotalBytes()));
            }else {
                // Without a task the row shows an empty bar out of 100 and "0KB".
                holder.progressBar.setMax(100);
                holder.progressBar.setProgress(0);
                holder.size.setText("0KB");
            }

            if (lesson.getStatus() == 3) { //已暂停
                // Paused rows swap in the pause drawable and show a blue label in place of the
                // speed.
                holder.progressBar.setProgressDrawable(context.getResources()
                        .getDrawable(R.drawable.layer_progress_pause));
                holder.speed.setTextColor(context.getResources().getColor(R.color.color_progress_blue));
                holder.speed.setText("已暂停");
            } else {
                holder.progressBar.setProgressDrawable(context.getResources()
                        .getDrawable(R.drawable.layer_progress_going));
                // With no task the speed is 0, which formatSpeed turns into "0 KB/s".
                int speed = task == null ? 0 : task.getSpeed();

                holder.speed.setText(formatSpeed(speed));
                holder.speed.setTextColor(context.getResources().getColor(R.color.color_99));
            }
        }
        // 设置点击监听事件
        holder.itemView.setOnClickListener(view -> notifyItemClick(position, view));
        //设置长点击监听事件
        holder.itemView.setOnLongClickListener(view -> notifyItemLongClick(position, view));
    }

    /**
     * 获取数据元素数量的方法
     *
     * @return 数据的元素数量
     */
    @Override
    public int getItemCount() {
        // The row count follows the list size; an empty list shows no rows.
        return lessons.size();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing false leaves attaching the row to the RecyclerView itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_file_cached, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Holds each row's child views so binding does not have to look them up again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        //个人信息
        TextView userInfo;
        TextView courseName;
        //文件类型图标
        ImageView headImage;
        //文件时间
        TextView time;
        //文件大小
        TextView fileSize;
        //中间空隙
        TextView space;
        //下载区域
        RelativeLayout downloadLayout;
        //文件大小
        TextView size;
        //下载速度
        TextView speed;
        //进度条
        ProgressBar progressBar;
        //ImageView整体
        RelativeLayout imageLayout;


        /**
         * Item布局的构造方法类
         *
         * @param view 条目view
         */
        public ViewHolder(View view) {
            super(view);

            // Each id must exist in item_file_cached; a missing one leaves its field null, and
            // binding would then throw.
            userInfo = view.findViewById(R.id.tv_user_info);
            headImage = view.findViewById(R.id.head_img);
            time = view.findViewById(R.id.tv_time);
            fileSize = view.findViewById(R.id.tv_file_size);
            space = view.findViewById(R.id.tv_space);
            downloadLayout = view.findViewById(R.id.rl_download);
            courseName = view.findViewById(R.id.tv_course_name);
            size = view.findViewById(R.id.tv_size);
            speed = view.findViewById(R.id.tv_speed);
            progressBar = view.findViewById(R.id.pb_download_progress);
            imageLayout = view.findViewById(R.id.rl_image);
        }
    }


    /**
     * 回调接口类
     */
    public interface OnItemClickListener {
        /**
         * 点击事件
         *
         * @param view 点击的子View
         * @param position 列表位置
         */
        void onItemClick(View view, int position);

        /**
         * 长点击事件
         *
         * @param view 点击的子View
         * @param position 列表位置
         */
        void onItemLongClick(View view, int position);
    }

}
