/*
 * Feeds a RecyclerView with question items in one of two row styles, chosen by the list type given
 * at construction: a compact "my question" row, or a full row with avatar, badges, up to five
 * attachment thumbnails and, for recommend lists, a visible "similar" group. onCreateViewHolder
 * and onBindViewHolder branch on the same listType check, so the holder cast during binding
 * matches the inflated layout. Taps open the question detail screen, the image preview or the
 * caller's listener. Pressing "similar" records the row position in selectedPositions, rebinds
 * every row and reports the match to the server without waiting for a result.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.goots.AttachmentModel;
import cn.edu.pellazo.aicfe.goots.bean.goots.QuestionItemModel;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.FaqApi;

import com.wutong.imagesharelib.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuestionListAdapter extends RecyclerView.Adapter{
    private Context context;

    /**
     * Kept by reference, not copied; getItemCount and binding read it directly, so the caller must
     * notify the adapter after changing it.
     */
    private List<QuestionItemModel> questions;

    /**
     * May be null, in which case onItemClick does nothing.
     */
    private OnQuestionActionListener itemClickListener;

    //记录是否点击过
    private Map<Integer,Boolean> selectedPositions = new HashMap<>();

    /**
     * Stays null unless the four-argument constructor is used; only "my question" and "recommend"
     * change behaviour, and any other value gets the full row with the similar group hidden.
     */
    String listType = null;

    /**
     * A null or empty listType gives false; the match is exact and case-sensitive.
     */
    private boolean isMyQuestionList() {
        if (!TextUtils.isEmpty(listType) && TextUtils.equals(listType, "my question")) {
            return true;
        }

        return false;
    }

    /**
     * Same exact-match rule as isMyQuestionList, for "recommend".
     */
    private boolean isRecommendList() {
        if (!TextUtils.isEmpty(listType) && TextUtils.equals(listType, "recommend")) {
            return true;
        }

        return false;
    }

    /**
     * Leaves listType null, so rows use item_fqa_center with the similar group hidden.
     */
    public QuestionListAdapter(Context context, List<QuestionItemModel> questions, OnQuestionActionListener itemClickListener) {
        this.context = context;
        this.questions = questions;
        this.itemClickListener = itemClickListener;
    }

    public QuestionListAdapter(Context context, List<QuestionItemModel> questions, String listType, OnQuestionActionListener itemClickListener) {
        this.context = context;
        this.questions = questions;
        this.itemClickListener = itemClickListener;
        this.listType = listType;
    }

    /**
     * viewType is ignored, so every row in one adapter gets the same holder class, picked by
     * listType; the recommend and default branches inflate the same layout and differ only during
     * binding.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isMyQuestionList()) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_fqa_center_my, parent, false);
            return new MyQuestionViewHolder(view);
        } else if (isRecommendList()) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_fqa_center, parent, false);
            return new QuestionViewHolder(view);
        } else {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_fqa_center, parent, false);
            return new QuestionViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // A null entry returns before any view is set, so a recycled holder keeps what it last
        // showed.
        QuestionItemModel data = questions.get(position);
        if (data == null) {
            return;
        }

        if (isMyQuestionList()) {
            MyQuestionViewHolder viewHolder = (MyQuestionViewHolder) holder;
            viewHolder.titleText.setText(data.getTitle());
            viewHolder.stateText.setText(data.getStatusName());
            viewHolder.stateText.setBackground(data.getStatusViewBackgroundDrawable());
            // Statuses other than these three leave the text colour as the layout or the holder's
            // previous bind set it.
            if ("resolved".equals(data.getStatus())) {
                viewHolder.stateText.setTextColor(Color.parseColor("#ff23b7e2"));
            } else if ("unresolved".equals(data.getStatus())) {
                viewHolder.stateText.setTextColor(Color.parseColor("#ffeb6856"));
            } else if ("waiting".equals(data.getStatus())) {
                viewHolder.stateText.setTextColor(Color.parseColor("#fff4bd52"));
            }
            // Rows with isFromRecommend above zero hide the state label; zero or negative values
            // show it.
            viewHolder.stateText.setVisibility(data.getIsFromRecommend() > 0 ? View.GONE : View.VISIBLE);
            StringBuffer contentContainer = new StringBuffer();
            // A range "R", 3 answers and date "D" become "R/3个回答/D".
            contentContainer.append(data.getTargetRange()).append("/" + data.getAnswerCount() + "个回答/").append(data.getCreateDate());
            viewHolder.contentText.setText(contentContainer);
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast needs the adapter's Context to be an Activity, or the tap throws
                    // ClassCastException; listType and status go with the question id to the
                    // detail screen.
                    FaqQuestionDetailActivity.launchWithInfo((Activity) context, data.getQuestionId(), data.getIsFromRecommend(), listType, data.getStatus());
                }
            });
        } else {
            QuestionViewHolder viewHolder = (QuestionViewHolder) holder;
            if (isRecommendList()) {
                viewHolder.similarLayout.setVisibility(View.VISIBLE);
            } else  {
                viewHolder.similarLayout.setVisibility(View.GONE);
            }
            // A tap on the whole item goes to the caller's listener, while the container below
            // opens the detail screen directly with an empty list type; which one fires depends on
            // which view takes the tap.
            viewHolder.itemView.setOnClickListener(view -> onItemClick(data, view));
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FaqQuestionDetailActivity.launchWithInfo((Activity) context, data.getQuestionId(), data.getIsFromRecommend(), "", data.getStatus());
                }
            });
            // A null or empty avatar URL is passed as "", with the default circle avatar given to
            // the loader as placeholder.
            ImageLoader.getInstance().loadAvatar(context, TextUtils.isEmpty(data.getUserAvatar()) ? "" : data.getUserAvatar(), R.mipmap.slp_ic_circle_default_avatar, viewHolder.avatarImage);
            viewHolder.usernameText.setText(TextUtils.isEmpty(data.getUserName()) ? context.getResources().getString(R.string.slp_faq_center_default_username) : data.getUserName());
            // The grade code is looked up in CodeDBManager; if that gives empty text but a code
            // exists, the raw code plus 级 is shown, e.g. "3" becomes "3级".
            viewHolder.gradeText.setText(CodeDBManager.getManager().getNameByCode(data.getGrade()));
            if (viewHolder.gradeText.getText().equals("") && !TextUtils.isEmpty(data.getGrade())) {
                viewHolder.gradeText.setText(data.getGrade() + "级");
            }

            viewHolder.dateText.setText(TextUtils.isEmpty(data.getCreateDate()) ? context.getResources().getString(R.string.slp_faq_center_default_create_time) : data.getCreateDate());

            // Only VISIBLE shows the badge; INVISIBLE or any other value collapses it to GONE, and
            // the quality badge below follows the same rule.
            viewHolder.topText.setVisibility(data.getTopVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
            viewHolder.topText.setBackground(data.getTopBg());

            viewHolder.qualityText.setVisibility(data.getQualityVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
            viewHolder.qualityText.setBackground(data.getQualityBg());

            viewHolder.titleText.setText(TextUtils.isEmpty(data.getTitle()) ? context.getResources().getString(R.string.slp_faq_center_default_title) : data.getTitle());
            viewHolder.contentText.setText(TextUtils.isEmpty(data.getContent()) ? context.getResources().getString(R.string.slp_faq_center_default_content) : data.getContent());
            viewHolder.statusNameText.setText(data.getStatusName());
            viewHolder.statusNameText.setBackground(data.getQuestionStatusButtonBackground());
            viewHolder.statusNameText.setVisibility(data.getIsFromRecommend() > 0 ? View.GONE : View.VISIBLE);

            // Only the first five attachments get thumbnails, and bindAttachmentImage hides slots
            // past the list size: with two attachments, image1 and image2 show and the rest are
            // hidden. A tap on any thumbnail opens the preview with all URLs.
            if (data.getAttachments() != null && data.getAttachments().size() > 0) {
                viewHolder.attachmentsLayout.setVisibility(View.VISIBLE);
                bindAttachmentImage(data, viewHolder.attachmentImage1, 0);
                bindAttachmentImage(data, viewHolder.attachmentImage2, 1);
                bindAttachmentImage(data, viewHolder.attachmentImage3, 2);
                bindAttachmentImage(data, viewHolder.attachmentImage4, 3);
                bindAttachmentImage(data, viewHolder.attachmentImage5, 4);
            } else {
                // Each slot is hidden explicitly because recycled holders may still show a
                // previous item's thumbnails.
                viewHolder.attachmentsLayout.setVisibility(View.GONE);
                viewHolder.attachmentImage1.setVisibility(View.GONE);
                viewHolder.attachmentImage2.setVisibility(View.GONE);
                viewHolder.attachmentImage3.setVisibility(View.GONE);
                viewHolder.attachmentImage4.setVisibility(View.GONE);
                viewHolder.attachmentImage5.setVisibility(View.GONE);
            }

            viewHolder.courseNameText.setText(TextUtils.isEmpty(data.getCourseName()) ? context.getResources().getString(R.string.slp_faq_center_default_course) : data.getCourseName());
            viewHolder.answerCountText.setVisibility(data.getIsFromRecommend() > 0 ? View.GONE : View.VISIBLE);
            // answererCount is a string; a null or empty value shows the default answer-count
            // text.
            viewHolder.answerCountText.setText(TextUtils.isEmpty(data.getAnswererCount()) ? context.getResources().getString(R.string.slp_faq_center_default_answer_count) : data.getAnswererCount());

            // 已点击过"相似"的位置显示为已确认
            if (selectedPositions.size() > 0) {
                    if (selectedPositions.containsKey(position))
                        viewHolder.similarButton.setEnabled(true);
                    else
                        viewHolder.similarButton.setEnabled(false);

                     viewHolder.similarButton.setText(viewHolder.similarButton.isEnabled() ? context.getString(R.string.slp_faq_recommend_question_similar_ok) : context.getString(R.string.slp_faq_recommend_question_similar));
            } else {
                viewHolder.similarButton.setText(context.getString(R.string.slp_faq_recommend_question_similar));
            }

            viewHolder.similarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the value captured at bind time, hence the lint suppression;
                    // notifyDataSetChanged rebinds all rows so each button picks up the new
                    // enabled state.
                    selectedPositions.put(position, true);
                    notifyDataSetChanged();
                    // Reads the item at the captured position again and sends its logId and
                    // questionId.
                    reportSimilarQuestion(questions.get(position).getLogId(), questions.get(position).getQuestionId());
                }
            });
        }
    }

    /**
     * Ignores the tap when there is no listener or the question id is empty.
     */
    private void onItemClick(QuestionItemModel data, View view) {
        if (itemClickListener == null || TextUtils.isEmpty(data.getQuestionId())) {
            return;
        }

        itemClickListener.onQuestionAction(data.getQuestionId(), data.getIsFromRecommend());
    }

    /**
     * Passes every attachment URL, including those past the five thumbnails, plus the tapped slot
     * index, as the extras "document" and "index"; a null URL is added as is.
     */
    private void openImagePreview(QuestionItemModel questionItemModel, int index, View view) {
        ArrayList<String> urls = new ArrayList<>();
        for (int i = 0; i < questionItemModel.getAttachments().size(); i++) {
            urls.add(questionItemModel.getAttachments().get(i).getUrl());
        }
        final Intent intent = new Intent(context, ImageViewbigActivity.class);
        intent.putExtra("document",urls);
        intent.putExtra("index",index);
        context.startActivity(intent);
    }

    /**
     * Requires a non-null attachment list, which the caller checks first. The thumbnail shows only
     * when the list reaches index and that entry is non-null. Otherwise the view is hidden and
     * gets a no-op listener, which replaces any preview listener from an earlier bind.
     */
    private void bindAttachmentImage(QuestionItemModel questionItemModel, ImageView view, int index) {
        if (questionItemModel.getAttachments().size() > index && questionItemModel.getAttachments().get(index) != null) {
            view.setVisibility(View.VISIBLE);
            AttachmentModel attachmentModel = questionItemModel.getAttachments().get(index);
            ImageLoader.getInstance().loadThumbnail(context, TextUtils.isEmpty(attachmentModel.getUrl()) ? "" : attachmentModel.getUrl(), view, R.mipmap.slp_faq_ic_thumbnail_place_holder, R.mipmap.slp_faq_ic_thumbnail_error);
            view.setOnClickListener(view1 -> openImagePreview(questionItemModel, index, view1));
        } else {
            view.setVisibility(View.GONE);
            view.setOnClickListener(view1 -> {
            });
        }
    }

    /**
     * The request is enqueued and both callbacks are empty, so neither success nor failure changes
     * the button state set before the call.
     */
    private void reportSimilarQuestion(long logId, String questionId) {
        Map<String, String> map = new HashMap<>();
        map.put("similar_question_id", questionId);
        ServiceCreator.createGroupService(FaqApi.class)
                .logSameQuestion(logId, map)
                .enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * When called from this adapter, questionId is non-empty and isFromRecommend is passed through
     * unchanged.
     */
    public interface OnQuestionActionListener {
        void onQuestionAction(String questionId, int isFromRecommend);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return questions == null ? 0 : questions.size();
    }

    /**
     * Holds the full row's views; the layout must contain each id used in binding, since binding
     * calls these views without null checks.
     */
    public class QuestionViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout container;//整体包裹linearlayout
        private ImageView avatarImage;// 头像
        private TextView usernameText;// 用户名
        private TextView gradeText;//年级
        private TextView dateText;// 日期
        private TextView topText;// 置顶
        private TextView qualityText;// 优质
        private TextView titleText;// 标题
        private TextView contentText;// 内容
        private TextView statusNameText;// 状态文本
        private LinearLayout attachmentsLayout;// 附件组
        private ImageView attachmentImage1;// 附件1
        private ImageView attachmentImage2;// 附件2
        private ImageView attachmentImage3;// 附件3
        private ImageView attachmentImage4;// 附件4
        private ImageView attachmentImage5;// 附件5
        private TextView courseNameText;// 课程名
        private TextView answerCountText;// 回答数
        private RelativeLayout similarLayout;// 相似问题整组
        private TextView similarButton;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            avatarImage = itemView.findViewById(R.id.iv_avatar);
            usernameText = itemView.findViewById(R.id.tv_username);
            gradeText = itemView.findViewById(R.id.tv_grade);
            dateText = itemView.findViewById(R.id.tv_date);
            topText = itemView.findViewById(R.id.tv_top);
            qualityText = itemView.findViewById(R.id.tv_quality);
            titleText = itemView.findViewById(R.id.tv_question_title);
            contentText = itemView.findViewById(R.id.tv_content);
            statusNameText = itemView.findViewById(R.id.tv_status_name);
            ImageView similarityImage = itemView.findViewById(R.id.iv_similarity);
            attachmentsLayout = itemView.findViewById(R.id.ll_attachments);
            attachmentImage1 = itemView.findViewById(R.id.image1);
            attachmentImage2 = itemView.findViewById(R.id.image2);
            attachmentImage3 = itemView.findViewById(R.id.image3);
            attachmentImage4 = itemView.findViewById(R.id.image4);
            attachmentImage5 = itemView.findViewById(R.id.image5);
            courseNameText = itemView.findViewById(R.id.tv_course_name);
            ImageView attachmentImage = itemView.findViewById(R.id.iv_attachment);
            answerCountText = itemView.findViewById(R.id.tv_answer_count);
            similarLayout = itemView.findViewById(R.id.rl_similar);
            similarButton = itemView.findViewById(R.id.tv_question_similar);
        }
    }

    /**
     * Holds the compact row's four views from the "my question" layout.
     */
    public class MyQuestionViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;//整体包裹linearlayout
        private TextView titleText;
        private TextView stateText;
        private TextView contentText;

        public MyQuestionViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            titleText = itemView.findViewById(R.id.tv_title);
            stateText = itemView.findViewById(R.id.tv_state);
            contentText = itemView.findViewById(R.id.tv_content);
        }
    }
}
