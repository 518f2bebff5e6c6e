/*
 * Binds recommended teachers to rows with photo, sex icon, name, school, title and honour tags,
 * subject, grade, score and a status button. CodeDBManager turns codes into display names, and
 * ImageLoader fills the photo from the teacher's icon path. A row click goes to the
 * ItemClickListener with the position. A status button click must pass a one-second throttle and a
 * network check before it reaches OnTeacherClickListener, through a confirmation dialog when not
 * on Wi-Fi. setData swaps the whole list and redraws every row.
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

import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.callback.ItemClickListener;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.UrlUtils;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.NameFormatter;
import cn.edu.pellazo.aicfe.goots.utils.NetworkUtils2;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;

import com.wutong.imagesharelib.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class RecommendTeacherAdapter extends RecyclerView.Adapter<RecommendTeacherAdapter.RecommendViewHolder> {

    private Context context;
    private List<GuideTeacherInfo> teachers;
    private ItemClickListener clickListener;
    private OnTeacherClickListener teacherClickListener;
    /**
     * One timestamp for all rows, so an accepted click on any status button blocks every status
     * button for a second.
     */
    private long lastClickTime = 0;

    public RecommendTeacherAdapter(Context context, List<GuideTeacherInfo> objects) {
        this.context = context;
        teachers = objects;
    }

    @Override
    public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recommend, parent, false);
        return new RecommendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecommendViewHolder holder, final int position) {
        // The list must not be null, since both this and getItemCount read it directly, including
        // after setData.
        final GuideTeacherInfo teacher = teachers.get(position);
        holder.nameView.setText(NameFormatter.formatName(teacher.getReal_name()));
        holder.schoolView.setText(teacher.getSchool_name());
        // The title code is looked up first. If that lookup gives an empty name, the raw title is
        // shown, and if both are empty the fixed fallback text appears. For example, a title with
        // no matching code shows its own text.
        String tag1 = CodeDBManager.getManager().getNameByCode(teacher.getProfessional_title());
        if (TextUtils.isEmpty(tag1)) {
            tag1 = teacher.getProfessional_title();
        }
        holder.tag1View.setText(TextUtils.isEmpty(tag1) ? "暂无" : tag1);
        List<String> honors = teacher.getHonorary_titles();
        // Only the first honour is shown; with none, GONE removes the tag from the layout so it
        // takes no space.
        if (honors == null || honors.isEmpty()) {
            holder.tag2View.setVisibility(View.GONE);
        } else {
            holder.tag2View.setVisibility(View.VISIBLE);
            holder.tag2View.setText(CodeDBManager.getManager().getNameByCode(honors.get(0)));
        }
        holder.subjectView.setText(CodeDBManager.getManager().getNameByCode(teacher.getCourse()));

        List<String> grades = teacher.getTeach_grade();
        if (grades == null || grades.isEmpty()) {
            holder.gradeView.setText("");
        } else {
            String grade = "";
            // Only the first grade code is named; "..." is appended when there are more, e.g. two
            // codes whose first maps to N give "N...".
            if (grades.size() > 1) {
                grade += CodeDBManager.getManager().getNameByCode(grades.get(0)) + "...";
            } else {
                grade += CodeDBManager.getManager().getNameByCode(grades.get(0));
            }
            holder.gradeView.setText(grade);
        }
        //设置评分 当为0分的时候不显示
        if (teacher.getGuide_student_evaluate() == 0.0f) {
            holder.scoreView.setVisibility(View.GONE);
        } else {
            holder.scoreView.setVisibility(View.VISIBLE);
            DecimalFormat decimalFormat = new DecimalFormat("#0.0");
            holder.scoreView.setText(decimalFormat.format(teacher.getGuide_student_evaluate()));
        }
        // The last row hides its divider; INVISIBLE still reserves the divider's space.
        if (position == teachers.size() - 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        // Status 10 enables and selects the button with the free text. If AppPreferences reports
        // this teacher id as recently set, the text changes to be_calling and the button is
        // disabled but stays selected.
        if (teacher.getGuide_status() == 10) {
            holder.coachView.setText(R.string.free);
            holder.coachView.setEnabled(true);
            holder.coachView.setSelected(true);

            if (AppPreferences.getInstance().isRecentlySet(teacher.getId())) {
                holder.coachView.setText(R.string.be_calling);
                holder.coachView.setEnabled(false);
                holder.coachView.setSelected(true);
            }

        } else if (teacher.getGuide_status() == 20) {
            // Status 20 keeps the button enabled but unselected; any other status disables it with
            // the offline text.
            holder.coachView.setText(R.string.guiding);
            holder.coachView.setEnabled(true);
            holder.coachView.setSelected(false);
        } else {
            holder.coachView.setText(R.string.offline);
            holder.coachView.setEnabled(false);
            holder.coachView.setSelected(false);
        }

        // The man portrait is the default resource, and only "女" switches it to the woman
        // portrait. The sex icon is set for "男" and "女" only; for any other value, including null,
        // it is left as it was.
        int resId = R.mipmap.icon_head_portrait_man;
        String s = teacher.getSex();
        if ("男".equals(s)) {
            holder.sexIcon.setImageResource(R.mipmap.icon_men);
        } else if ("女".equals(s)) {
            holder.sexIcon.setImageResource(R.mipmap.icon_women);
            resId = R.mipmap.icon_head_portrait_woman;
        }
        // ImageLoader receives the full URL built by UrlUtils.getFullUrl, the portrait resource
        // chosen above and the target view.
        String url = UrlUtils.getFullUrl(teacher.getIco_url());
        ImageLoader.getInstance().loadImage(context, url, resId, holder.headImg);
        // Handlers are rebuilt on every bind and capture this bind's position and teacher, so a
        // recycled row acts on its current item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(view, position);
                }
            }
        });
        holder.coachView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //防止快速点击
                long current = System.currentTimeMillis();
                // Clicks within 1000 ms of the last accepted one are ignored without moving
                // lastClickTime, e.g. clicks at 0, 600 and 1100 ms accept the first and third.
                if (current - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = current;
                if (!NetworkUtils2.isNetworkConnected(context)) {
                    MessageUtils.showToast(R.string.no_net);
                    return;
                }
                // Off Wi-Fi the teacher is passed on only when the dialog's confirm button was
                // clicked; any other button in that dialog does nothing here.
                if (!NetworkUtils2.isWifiConnected(context)) {
                    DialogUtils.createTwoButtonDialog(context, context.getResources().getString(R.string.mobile_join), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (view.getId() == R.id.confirm) {
                                if (teacherClickListener != null) {
                                    teacherClickListener.onTeacherClick(teacher);
                                }
                            }
                        }
                    });
                } else {
                    if (teacherClickListener != null) {
                        teacherClickListener.onTeacherClick(teacher);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return teachers.size();
    }

    class RecommendViewHolder extends RecyclerView.ViewHolder {
        ImageView headImg;
        ImageView sexIcon;
        TextView nameView;
        TextView schoolView;
        TextView tag1View;
        TextView tag2View;
        TextView subjectView;
        TextView coachView;
        TextView gradeView;
        TextView scoreView;
        View divider;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            headImg = itemView.findViewById(R.id.head_img);
            sexIcon = itemView.findViewById(R.id.iv_sex);
            nameView = itemView.findViewById(R.id.name);
            schoolView = itemView.findViewById(R.id.tv_school);
            tag1View = itemView.findViewById(R.id.tv_tag1);
            tag2View = itemView.findViewById(R.id.tv_tag2);
            coachView = itemView.findViewById(R.id.tv_coach);
            subjectView = itemView.findViewById(R.id.tv_subject);
            gradeView = itemView.findViewById(R.id.tv_grade);
            scoreView = itemView.findViewById(R.id.tv_score);
            divider = itemView.findViewById(R.id.line);
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        clickListener = listener;
    }

    /**
     * Stores the given list reference itself, so later edits to that list show after the next
     * refresh; notifyDataSetChanged redraws every row.
     */
    public void setData(List<GuideTeacherInfo> list) {
        teachers = list;
        notifyDataSetChanged();
    }

    /**
     * Can be set after binding, because the click handlers read this field only when clicked.
     */
    public void setTeacherClickListener(OnTeacherClickListener teacherClickListener) {
        this.teacherClickListener = teacherClickListener;
    }

    public interface OnTeacherClickListener {
        void onTeacherClick(GuideTeacherInfo info);
    }
}
