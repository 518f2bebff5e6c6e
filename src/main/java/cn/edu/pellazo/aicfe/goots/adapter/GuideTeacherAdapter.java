/*
 * Binds guide teachers to rows showing name, school, first taught grade, score and a status
 * button. CodeDBManager turns codes into names, and the status code sets the button's text and
 * enabled/selected state. A row click goes to the ItemClickListener with the position. A button
 * click must pass a one-second throttle and a network check before the teacher goes to
 * OnGuideTeacherClickListener, and off Wi-Fi a confirmation dialog comes first.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.NameFormatter;
import cn.edu.pellazo.aicfe.goots.utils.NetworkUtils2;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;

import java.text.DecimalFormat;
import java.util.List;

public class GuideTeacherAdapter extends RecyclerView.Adapter<GuideTeacherAdapter.GuideTeacherViewHolder> {

    private Context context;
    private List<GuideTeacherInfo> teachers;
    private ItemClickListener itemClickListener;
    private OnGuideTeacherClickListener teacherClickListener;
    /**
     * Shared by every row's status button, so the one-second throttle applies across the whole
     * list, not per teacher.
     */
    private long lastClickTime = 0;

    public GuideTeacherAdapter(Context context, List<GuideTeacherInfo> objects) {
        this.context = context;
        teachers = objects;
    }

    @Override
    public GuideTeacherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recommend_teacher, parent, false);
        return new GuideTeacherViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GuideTeacherViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The list must not be null, since both this and getItemCount read it directly.
        final GuideTeacherInfo teacher = teachers.get(position);
        holder.nameView.setText(NameFormatter.formatName(teacher.getReal_name()));
        holder.schoolView.setText(teacher.getSchool_name());
        List<String> grades = teacher.getTeach_grade();
        if (grades == null || grades.isEmpty()) {
            holder.gradeView.setText("");
        } else {
            String grade = "";
            // Only the first grade code is shown; with more than one code "..." is appended, e.g.
            // two codes whose first maps to N show "N...".
            if (grades.size() > 1) {
                grade += CodeDBManager.getManager().getNameByCode(grades.get(0)) + "...";
            } else {
                grade += CodeDBManager.getManager().getNameByCode(grades.get(0));
            }
            holder.gradeView.setText(grade);
        }
        // One decimal with at least one integer digit, e.g. 4.56 shows as "4.6" and 0 as "0.0".
        DecimalFormat decimalFormat = new DecimalFormat("#0.0");
        holder.scoreView.setText(decimalFormat.format(teacher.getGuide_student_evaluate()));
        // The last row hides its divider; INVISIBLE keeps the divider's space, so row heights stay
        // equal.
        if (position == teachers.size() - 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        // Status 10 enables and selects the button with the free text. If AppPreferences reports
        // this teacher id as recently set, the text becomes be_calling and the button is disabled
        // but stays selected.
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
            // Status 20 leaves the button enabled but unselected; any other status disables it
            // with the offline text.
            holder.coachView.setText(R.string.guiding);
            holder.coachView.setEnabled(true);
            holder.coachView.setSelected(false);
        } else {
            holder.coachView.setText(R.string.offline);
            holder.coachView.setEnabled(false);
            holder.coachView.setSelected(false);
        }
        // Listeners are recreated on every bind and capture this bind's position and teacher, so a
        // recycled row never acts on an older item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, position);
                }
            }
        });
        holder.coachView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //防止快速点击
                long current = System.currentTimeMillis();
                // Clicks within 1000 ms of the last accepted one are dropped without updating
                // lastClickTime, e.g. clicks at 0, 600 and 1100 ms accept the first and third.
                if (current - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = current;
                if (!NetworkUtils2.isNetworkConnected(context)) {
                    MessageUtils.showToast(R.string.no_net);
                    return;
                }
                // Off Wi-Fi the teacher is handed on only when the dialog's confirm button was
                // clicked; any other dialog button does nothing here.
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
                    return;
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

    class GuideTeacherViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView schoolView;
        TextView coachView;
        TextView gradeView;
        TextView scoreView;
        View divider;

        public GuideTeacherViewHolder(View itemView) {
            super(itemView);
            ImageView sexIcon = itemView.findViewById(R.id.iv_sex);
            nameView = itemView.findViewById(R.id.name);
            schoolView = itemView.findViewById(R.id.tv_school);
            coachView = itemView.findViewById(R.id.tv_coach);
            gradeView = itemView.findViewById(R.id.tv_grade);
            scoreView = itemView.findViewById(R.id.tv_score);
            divider = itemView.findViewById(R.id.line);
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Can be set after binding, because the click handlers read this field when clicked, not when
     * bound.
     */
    public void setTeacherClickListener(OnGuideTeacherClickListener teacherClickListener) {
        this.teacherClickListener = teacherClickListener;
    }

    public interface OnGuideTeacherClickListener {
        void onTeacherClick(GuideTeacherInfo info);
    }
}
