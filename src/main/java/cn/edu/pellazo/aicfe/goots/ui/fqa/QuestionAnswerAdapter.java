/*
 * Binds a list of answer records to RecyclerView rows, each showing author, time, school, grade,
 * teacher labels, answer text, visibility range, top and quality badges, and up to five image
 * thumbnails. onCreateViewHolder inflates the row layout, and the holder looks up its child views
 * once. onBindViewHolder then fills those views from the answer at that position. Thumbnails are
 * loaded through the shared ImageLoader, and tapping one starts ImageViewbigActivity with every
 * attachment url of that answer plus the tapped index. The constructor keeps a reference to the
 * caller's list, so getItemCount and binding follow whatever that list holds.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.goots.AnswerItemModel;
import cn.edu.pellazo.aicfe.goots.bean.goots.AttachmentModel;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.utils.DateTimeUtils;

import com.wutong.imagesharelib.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class QuestionAnswerAdapter extends RecyclerView.Adapter<QuestionAnswerAdapter.AnswerViewHolder> {

    /**
     * Used to inflate rows, load thumbnails and start the image viewer activity.
     */
    private final Context context;
    /**
     * May be null, in which case getItemCount reports zero, and its entries may be null, in which
     * case binding skips them.
     */
    private final List<AnswerItemModel> answers;


    public QuestionAnswerAdapter(Context context, List<AnswerItemModel> answers, AnswerViewListener listener) {
        this.context = context;
        this.answers = answers;
    }
    interface AnswerViewListener {//接口

    }
    // 点击放大图片
    private void openImageViewer(AnswerItemModel answer, int index, View view) {
        // Collects the urls of all attachments in list order, so the index passed along points at
        // the tapped image. For example, tapping the third thumbnail sends index 2 with the full
        // url list.
        ArrayList<String> imageUrls = new ArrayList<>();
        for (int i = 0; i < answer.getAttachments().size(); i++) {
            imageUrls.add(answer.getAttachments().get(i).getUrl());
        }
        Intent intent = new Intent(context, ImageViewbigActivity.class);
        // The receiving activity must read the same extra keys, "document" and "index".
        intent.putExtra("document", imageUrls);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    // 加载图片
    private void bindAttachment(AnswerItemModel answerItemModel, ImageView imageView, int index) {
        // The caller has already checked that the attachment list is non-null. A slot is shown
        // only when its index is inside the list and that entry is non-null. With two attachments,
        // slots 0 and 1 show images and slots 2 to 4 are hidden.
        if (answerItemModel.getAttachments().size() > index && answerItemModel.getAttachments().get(index) != null) {
            imageView.setVisibility(View.VISIBLE);
            AttachmentModel attachment = answerItemModel.getAttachments().get(index);
            // A null url is turned into an empty string, so the loader never gets null.
            ImageLoader.getInstance().loadImage(context, TextUtils.isEmpty(attachment.getUrl()) ? "" : attachment.getUrl(), imageView,
                    R.mipmap.slp_faq_ic_thumbnail_place_holder, R.mipmap.slp_faq_ic_thumbnail_error);
            imageView.setOnClickListener(v -> openImageViewer(answerItemModel, index, v));
        } else {
            imageView.setVisibility(View.GONE);
            // Holders are recycled, so the listener is replaced here to drop one bound for an
            // earlier answer.
            imageView.setOnClickListener(v -> { });
        }
    }

    @Override //绑定
    public void onBindViewHolder(AnswerViewHolder holder, int position) {
        // Positions past the end of the list bind nothing.
        if (position < answers.size()) {
            AnswerItemModel answer = answers.get(position);
            if (answer != null) {
                holder.usernameView.setText(TextUtils.isEmpty(answer.getAskUserName()) ? "" : answer.getAskUserName());
                // The date is shown only when create_date is non-null. It is parsed, then
                // formatted as year-month-day hours:minutes:seconds in the device's default
                // locale.
                if (answer.getCreate_date() != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String timeSDF = sdf.format(DateTimeUtils.parseDate(answer.getCreate_date()));
                    holder.dateView.setText(TextUtils.isEmpty(timeSDF) ? "" : timeSDF );
                }
                holder.schoolView.setText(TextUtils.isEmpty(answer.getSchool_name())? "":answer.getSchool_name());
                // Looks up a display name for the grade code.
                String gradeName= CodeDBManager.getManager().getNameByCode(answer.getGrade());
                holder.gradeView.setText(gradeName);
                // Set to true when the lookup left gradeView empty. In that case the raw grade is
                // shown with a 级 suffix, so a grade of "3" becomes "3级".
                boolean hasDBName = holder.gradeView.getText().equals("");
                if (hasDBName && !TextUtils.isEmpty(answer.getGrade())) {
                    holder.gradeView.setText(answer.getGrade() + "级");
                }
                // 教师头衔
                holder.teacherTitleView.setVisibility(answer.isTeacher()?View.VISIBLE:View.GONE);
                holder.teacherTitleView.setText(TextUtils.isEmpty(answer.getTeacherTitle())? "": answer.getTeacherTitle());
                holder.teacherYearView.setVisibility(answer.isTeacher()?View.VISIBLE:View.GONE);
                holder.teacherYearView.setText(TextUtils.isEmpty(answer.getTeacherYears())? "": answer.getTeacherYears());
                holder.ideaView.setText(answer.getTitle());
                String content=TextUtils.isEmpty(answer.getContent())? "" : answer.getContent();
                holder.contentView.setText(content);
                // 问题可见范围
                if (TextUtils.isEmpty(answer.getTarget_range()) || answer.getTarget_range().equalsIgnoreCase("all")) {
                    holder.stateView.setText(R.string.slp_faq_question_range_all);
                } else if (answer.getTarget_range().equalsIgnoreCase("student_visible")) {
                    holder.stateView.setText(R.string.slp_faq_question_range_student);
                } else if (answer.getTarget_range().equalsIgnoreCase("teacher_visible")) {
                    holder.stateView.setText(R.string.slp_faq_question_range_teacher);
                }
                // 是否精华/置顶
                if (answer.getIs_top() == 1){
                    holder.topView.setVisibility(View.VISIBLE);
                }else {
                    holder.topView.setVisibility(View.GONE);
                }
                if (answer.getIs_high_quality() ==1){
                    holder.qualityView.setVisibility(View.VISIBLE);
                } else {
                    holder.qualityView.setVisibility(View.GONE);
                }
                // 图片
                if (answer.getAttachments() != null && answer.getAttachments().size() > 0) {
                    holder.attachmentsLayout.setVisibility(View.VISIBLE);
                    bindAttachment(answer, holder.image1View, 0);
                    bindAttachment(answer, holder.image2View, 1);
                    bindAttachment(answer, holder.image3View, 2);
                    bindAttachment(answer, holder.image4View, 3);
                    bindAttachment(answer, holder.image5View, 4);
                } else {
                    // Each image is hidden as well as the container, so a recycled row shows no
                    // leftover thumbnails.
                    holder.attachmentsLayout.setVisibility(View.GONE);
                    holder.image1View.setVisibility(View.GONE);
                    holder.image2View.setVisibility(View.GONE);
                    holder.image3View.setVisibility(View.GONE);
                    holder.image4View.setVisibility(View.GONE);
                    holder.image5View.setVisibility(View.GONE);
                }



            }
        }
    }
    @Override
    public QuestionAnswerAdapter.AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent supplies layout params, while attachToRoot is false because
        // RecyclerView adds the row view itself.
        return new AnswerViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_question_detail_answer, parent, false));
    }


    /**
     * Caches the row's child views so each bind avoids repeated findViewById calls.
     */
    static class AnswerViewHolder extends RecyclerView.ViewHolder {
        private TextView usernameView;
        private TextView dateView;
        private  TextView schoolView;
        private TextView gradeView;
        private TextView teacherTitleView;
        private TextView teacherYearView;
        private TextView ideaView;
        private TextView contentView;
        private LinearLayout attachmentsLayout;
        private ImageView image1View;
        private ImageView image2View;
        private ImageView image3View;
        private ImageView image4View;
        private ImageView image5View;
        private TextView topView;
        private TextView qualityView;
        private TextView stateView;

        public AnswerViewHolder(View itemView) {
            super(itemView);
            RelativeLayout answerLayout = itemView.findViewById(R.id.rl_answer);
            ImageView avatarView = itemView.findViewById(R.id.iv_avatar);
            usernameView = itemView.findViewById(R.id.tv_username);
            dateView = itemView.findViewById(R.id.tv_date);
            schoolView = itemView.findViewById(R.id.faq_question_school);
            gradeView= itemView.findViewById(R.id.tv_grade);
            teacherTitleView =itemView.findViewById(R.id.tv_teacher_title);
            teacherYearView = itemView.findViewById(R.id.tv_teacher_year);
            ideaView =itemView.findViewById(R.id.tv_answer_idea);
            contentView = itemView.findViewById(R.id.tv_answer_idea_content);
            attachmentsLayout =itemView.findViewById(R.id.ll_attachments);
            image1View =  itemView.findViewById(R.id.image1);
            image2View =  itemView.findViewById(R.id.image2);
            image3View =  itemView.findViewById(R.id.image3);
            image4View =  itemView.findViewById(R.id.image4);
            image5View =  itemView.findViewById(R.id.image5);
            topView = itemView.findViewById(R.id.tv_top);
            qualityView =  itemView.findViewById(R.id.tv_quality);
            stateView = itemView.findViewById(R.id.tv_state);



        }

    }


    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return answers == null ? 0 : answers.size();
    }

}
