/*
 * Renders course rows from one of two lists, chosen by notStartMode: GootsNotStartLessonBean items
 * in not-started mode, LessonInfo items otherwise. getItemCount and onBindViewHolder both branch
 * on that flag. setNotStartMode and setListType only store values, so a change shows only on the
 * next bind after the caller refreshes. listType picks the layout: 200 and 206 show a live-style
 * row with elapsed minutes, and other values show date, score and duration. The value 215 also
 * adds a watch-progress bar to LessonInfo rows. Row taps go to the ItemClickListener with the
 * bound position.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsNotStartLessonBean;
import cn.edu.pellazo.aicfe.goots.callback.ItemClickListener;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.UrlUtils;
import cn.edu.pellazo.aicfe.goots.utils.DateTimeUtils;
import cn.edu.pellazo.aicfe.goots.utils.GradeUtils;

import com.wutong.imagesharelib.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CourseListAdapter extends RecyclerView.Adapter<CourseListAdapter.CourseViewHolder> {

    private Context context;
    private ItemClickListener listener;
    private List<LessonInfo> lessons;
    /**
     * Starts empty, so the three-argument constructor gives zero rows in not-started mode; the
     * four-argument constructor replaces it.
     */
    private List<GootsNotStartLessonBean> notStartLessons = new ArrayList<>();

    private boolean notStartMode = false;
    /**
     * Defaults to 200, one of the two values that select the live-style layout.
     */
    private int listType = 200;

    public CourseListAdapter(Context context, ItemClickListener onItemClick, List<LessonInfo> mLessonList) {
        this.context = context;
        this.listener = onItemClick;
        this.lessons = mLessonList;
    }

    public CourseListAdapter(Context context, ItemClickListener onItemClick, List<LessonInfo> mLessonList, List<GootsNotStartLessonBean> list) {
        this.context = context;
        this.listener = onItemClick;
        this.lessons = mLessonList;
        this.notStartLessons = list;
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_course_cache, parent, false);
        CourseViewHolder viewHolder = new CourseViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CourseViewHolder holder, int position) {
        // A position past the end of the active list, or a null entry, leaves the holder unbound,
        // so it keeps whatever an earlier bind put there.
        if (notStartMode) {
            if (position >= notStartLessons.size()) {
                return;
            }
            GootsNotStartLessonBean gli = notStartLessons.get(position);
            if (gli == null) {
                return;
            }
            onBindNotStartLesson(holder, position, gli);
        } else {
            if (position >= lessons.size()) {
                return;
            }
            LessonInfo mLesson = lessons.get(position);
            if (mLesson == null) {
                return;
            }
            onBindPartLesson(holder, position, mLesson);
        }
    }

    public void setNotStartMode(boolean notStartMode) {
        this.notStartMode = notStartMode;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    @Override
    public int getItemCount() {
        if (notStartMode) {
            // A null list counts as empty, giving zero rows instead of a null dereference.
            return notStartLessons != null ? notStartLessons.size() : 0;
        } else {
            return lessons != null ? lessons.size() : 0;
        }
    }

    /**
     * Both bind paths write into this same holder, so any view whose visibility one path changes
     * needs setting in both paths, or recycled rows keep stale state.
     */
    class CourseViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;//封面
        TextView titleView;//课程名称
        TextView teacherName;//老师姓名
        TextView schoolName;//学校
        TextView subjectText;//学科
        TextView timeText;//时间
        TextView dateText;//日期
        TextView memberCountText;//上课人数
        TextView courseTypeText;// 课程类型
        ImageView goodIcon;//优质课程图标
        TextView scoreText;//评分
        TextView recommendText;//推荐
        TextView durationText;// 课程时长
        ProgressBar progressBar;
        View divider;

        CourseViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.name);
            coverImage = itemView.findViewById(R.id.course_img);
            teacherName = itemView.findViewById(R.id.tv_teacher_name);
            schoolName = itemView.findViewById(R.id.tv_school);
            timeText = itemView.findViewById(R.id.tv_time);
            dateText = itemView.findViewById(R.id.tv_date);
            memberCountText = itemView.findViewById(R.id.tv_member_count);
            divider = itemView.findViewById(R.id.line);
            subjectText = itemView.findViewById(R.id.tv_subject);
            courseTypeText = itemView.findViewById(R.id.tv_course_type);
            goodIcon = itemView.findViewById(R.id.iv_good);
            scoreText = itemView.findViewById(R.id.tv_score);
            durationText = itemView.findViewById(R.id.tv_duration);
            progressBar = itemView.findViewById(R.id.progress_bar);
            recommendText = itemView.findViewById(R.id.tv_recommend);
        }
    }

    /**
     * Fills a row from a not-started bean, whose start time is already in milliseconds, so the
     * elapsed time and date come straight from getStart_time.
     */
    private void onBindNotStartLesson(CourseViewHolder holder, int position, GootsNotStartLessonBean mLesson) {
        ImageLoader.getInstance().loadImage(context, UrlUtils.getImageUrl(mLesson.getCover_img()), holder.coverImage, R.mipmap.ic_course_1);
        //课程名称
        holder.titleView.setText(mLesson.getTitle());
        //老师姓名
        holder.teacherName.setText(mLesson.getTeacher_real_name());
        //学校、学段
        ////北京  小学
        holder.schoolName.setText(CodeDBManager.getManager().getNameByCode(mLesson.getArea_code()) + "  "
                + GradeUtils.getGradeLabel(mLesson.getGrade()));
        //学科
        if (!TextUtils.isEmpty(mLesson.getCourse())) {
            try {
                // A subject code lookup that throws lands in the catch, which hides the subject
                // view.
                holder.subjectText.setText(CodeDBManager.getManager().getNameByCode(mLesson.getCourse()));
                holder.subjectText.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                holder.subjectText.setVisibility(View.GONE);
            }
        } else {
            holder.subjectText.setVisibility(View.GONE);
        }
        //课程类型
        if (mLesson.getLive_type() == GootsNotStartLessonBean.LIVE_TYPE_COURSE_LECTURE) {
            holder.courseTypeText.setText(R.string.lecture_class);//讲座型
            holder.courseTypeText.setBackgroundResource(R.drawable.shape_radius10_e4f0ff);
            holder.courseTypeText.setTextColor(Color.parseColor("#4F9FFE"));
        } else {
            holder.courseTypeText.setText(R.string.interactive_class);//互动式
            holder.courseTypeText.setBackgroundResource(R.drawable.shape_radius10_f4e8fd);
            holder.courseTypeText.setTextColor(Color.parseColor("#B46CE3"));
        }
        // The badge is styled for both course kinds first and is shown only for list types 200 and
        // 206.
        if (listType == 206 || listType == 200) {
            holder.courseTypeText.setVisibility(View.VISIBLE);
        } else {
            holder.courseTypeText.setVisibility(View.GONE);
        }

        holder.dateText.setText("");
        //上课人数
        holder.memberCountText.setText(mLesson.getJoin_student_count() + "人上课");

        if (listType == 206 || listType == 200) {
            //正在直播
            long now = System.currentTimeMillis();
            long start = mLesson.getStart_time();

            // Gives elapsed whole minutes. A lesson that started 5,400,000 ms ago gives 5400000 /
            // 1000 / 60 = 90, shown as 已开课90分钟.
            long timeDiff = (now - start) / 1000 / 60;
            holder.timeText.setText("已开课" + timeDiff + "分钟");
            holder.scoreText.setVisibility(View.GONE);
            holder.durationText.setVisibility(View.GONE);
            holder.recommendText.setVisibility(mLesson.isRecommend() ? View.VISIBLE : View.GONE);
        } else {
            //非正在直播
            holder.timeText.setText(DateTimeUtils.formatMillis(mLesson.getStart_time(), "MM-dd"));
            if (mLesson.isHighQuality()) {
                holder.goodIcon.setVisibility(View.VISIBLE);
            } else {
                holder.goodIcon.setVisibility(View.GONE);
            }
            holder.scoreText.setVisibility(View.VISIBLE);
            // Prints the average with one decimal, so 4.37 shows as 4.4.
            holder.scoreText.setText(new DecimalFormat("0.0").format(mLesson.getAvg_score()));

            //课程时长
            if (mLesson.getActual_end_time() != null && mLesson.getActual_start_time() > 0 &&
                    mLesson.getActual_end_time().getTime() - mLesson.getActual_start_time() > 0) {
                // Prefers actual end minus actual start when both exist and the difference is
                // positive; for example, an end 3,600,000 ms after the start formats 3,600,000.
                // Otherwise a positive actual_duration is used, and the view is hidden when
                // neither gives a positive value.
                holder.durationText.setVisibility(View.VISIBLE);
                holder.durationText.setText(DateTimeUtils.formatDuration(mLesson.getActual_end_time().getTime() - mLesson.getActual_start_time()));
            } else if (mLesson.getActual_duration() <= 0) {
                holder.durationText.setVisibility(View.GONE);
            } else {
                holder.durationText.setVisibility(View.VISIBLE);
                holder.durationText.setText(DateTimeUtils.formatDuration(mLesson.getActual_duration()));
            }
            holder.recommendText.setVisibility(View.GONE);
        }

        holder.progressBar.setVisibility(View.GONE);//未开始的课程不显示该进度条

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });

        // The last not-started row gets an INVISIBLE divider, which hides the line but keeps its
        // space so every row has the same height.
        if (position == notStartLessons.size() - 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills a row from a LessonInfo, whose start and end times are strings parsed through
     * DateTimeUtils. When the teacher brief is null, the teacher and school views are not written.
     */
    private void onBindPartLesson(CourseViewHolder holder, int position, LessonInfo mLesson) {
        final GuideTeacherInfo teacherbrief = mLesson.getTeacherbrief();
        ImageLoader.getInstance().loadImage(context, UrlUtils.getImageUrl(mLesson.getCover_img()), holder.coverImage, R.mipmap.ic_course_1);

        //课程名称
        holder.titleView.setText(mLesson.getName());

        //老师姓名
        if (teacherbrief != null) {
            holder.teacherName.setText(teacherbrief.getReal_name());
            //学校、学段
            ////北京  小学
            try {
                // With no grade list, the comma-separated grade string is split and stored back on
                // the lesson. For example, "3,4" becomes ["3", "4"], so later binds of the same
                // object skip the split.
                if (mLesson.getGrades() == null || mLesson.getGrades().size() <= 0) {
                    if (!TextUtils.isEmpty(mLesson.getGrade())) {
                        String[] grades = mLesson.getGrade().split(",");
                        mLesson.setGrades(new ArrayList<>(Arrays.asList(grades)));
                    }
                }
                holder.schoolName.setText(CodeDBManager.getManager().getNameByCode(teacherbrief.getArea()) + "  "
                        + GradeUtils.getGradeLabel(mLesson.getGrades()));
            } catch (Exception e) {
                // Any exception from the split, the area code lookup or the grade label falls back
                // to showing only the teacher's school name.
                holder.schoolName.setText(teacherbrief.getSchool_name());
            }
        }
        //学科
        if (!TextUtils.isEmpty(mLesson.getSubject())) {
            holder.subjectText.setText(mLesson.getSubject());
            holder.subjectText.setVisibility(View.VISIBLE);
        } else {
            holder.subjectText.setVisibility(View.GONE);
        }
        //课程类型
        if (mLesson.getCourse_type() == 1) {
            holder.courseTypeText.setText(R.string.lecture_class);//讲座型
            holder.courseTypeText.setBackgroundResource(R.drawable.shape_radius10_e4f0ff);
            holder.courseTypeText.setTextColor(Color.parseColor("#4F9FFE"));
        } else {
            holder.courseTypeText.setText(R.string.interactive_class);//互动式
            holder.courseTypeText.setBackgroundResource(R.drawable.shape_radius10_f4e8fd);
            holder.courseTypeText.setTextColor(Color.parseColor("#B46CE3"));
        }
        if (listType == 206 || listType == 200) {
            holder.courseTypeText.setVisibility(View.VISIBLE);
        } else {
            holder.courseTypeText.setVisibility(View.GONE);
        }

        holder.dateText.setText("");
        //上课人数
        holder.memberCountText.setText(mLesson.getMember_count() + "人上课");

        // The string start time is parsed to milliseconds before the same elapsed-minute
        // arithmetic used in the not-started path.
        if (listType == 206 || listType == 200) {
            //正在直播
            long start = DateTimeUtils.parseToMillis(mLesson.getStart_time());
            long now = System.currentTimeMillis();
            long timeDiff = (now - start) / 1000 / 60;
            holder.timeText.setText("已开课" + timeDiff + "分钟");
            holder.scoreText.setVisibility(View.GONE);
            holder.durationText.setVisibility(View.GONE);
            holder.recommendText.setVisibility(mLesson.isRecommend() ? View.VISIBLE : View.GONE);
        } else {
            //非正在直播
            holder.timeText.setText(DateTimeUtils.formatStartTime(mLesson.getStart_time()));
            if (mLesson.isHigh_quality()) {
                holder.goodIcon.setVisibility(View.VISIBLE);
            } else {
                holder.goodIcon.setVisibility(View.GONE);
            }
            holder.scoreText.setVisibility(View.VISIBLE);
            holder.scoreText.setText(new DecimalFormat("0.0").format(mLesson.getStudent_score()));

            //课程时长
            if (TextUtils.isEmpty(mLesson.getStart_time()) || TextUtils.isEmpty((mLesson.getEnd_time()))) {
                // Duration shows only when both start and end strings are non-empty;
                // formatDurationBetween receives the raw strings.
                holder.durationText.setVisibility(View.GONE);
            } else {
                holder.durationText.setVisibility(View.VISIBLE);
                holder.durationText.setText(DateTimeUtils.formatDurationBetween(mLesson.getStart_time(), mLesson.getEnd_time()));
            }
            holder.recommendText.setVisibility(View.GONE);
        }

        // 列表类型 215 显示观看进度
        if (listType == 215) {
            holder.progressBar.setVisibility(View.VISIBLE);
            // Watch progress is a percentage of the absolute gap between end and start. For
            // example, 3,000,000 ms gives total 3000 seconds, and 1500 watched seconds give 1500 *
            // 100 / 3000 = 50. A non-positive total gives 0 instead of dividing by zero.
            long dis = Math.abs(DateTimeUtils.parseToMillis(mLesson.getEnd_time()) - DateTimeUtils.parseToMillis(mLesson.getStart_time()));
            int total = (int) dis / 1000;
            int p = total > 0 ? mLesson.getWatched_second() * 100 / total : 0;
            holder.progressBar.setProgress(p);
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });

        // Checks against the size of lessons, the list this path binds from, to hide the divider
        // under the last row.
        if (position == lessons.size() - 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }
}
