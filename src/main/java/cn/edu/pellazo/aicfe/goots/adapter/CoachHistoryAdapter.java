/*
 * Binds coaching-history records to cards in a RecyclerView, filling each recycled holder with the
 * teacher avatar, the first student image as cover, school, subject, date range, knowledge-point
 * chips and badges. Knowledge codes are turned into names through the knowledge database and laid
 * out in a nested grid whose span count is derived from the screen width. Clicks on the card, the
 * recommend label and the feedback label go to one listener set with setOnItemClickListener, using
 * the position captured at bind time. The context must be an Activity, because the chip grid casts
 * it to one.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryInfo;
import cn.edu.pellazo.aicfe.goots.bean.SimpleImageInfo;
import cn.edu.pellazo.aicfe.goots.db.KnowledgeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.UrlUtils;

import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DateTimeUtils;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.ScreenUtils;

import com.wutong.imagesharelib.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CoachHistoryAdapter extends RecyclerView.Adapter<CoachHistoryAdapter.CoachViewHolder> {

    /**
     * Kept as passed in; getItemCount reads its size directly, so the list must not be null.
     */
    private List<CoachHistoryInfo> items;
    private Context context;

    public CoachHistoryAdapter(Context context, List<CoachHistoryInfo> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Maps one knowledge code to its display name; an empty or null code returns null without a
     * database lookup, and the caller drops null and empty names alike.
     */
    private String resolveKnowledgeName(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return KnowledgeDBManager.getManager().getNameByCode(path);
    }

    @Override
    public CoachViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_my_coach2, parent, false);
        return new CoachViewHolder(view);
    }

    public void setOnItemClickListener(OnCoachItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(CoachViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final CoachHistoryInfo item = items.get(position);
        // Both URLs stay empty when the record has no student images, and are still handed to the
        // loader together with the icon_course_2 placeholder.
        String smallImage = "", bigImage = "";
        if (item.getStudent_images() != null && !item.getStudent_images().isEmpty()) {
            SimpleImageInfo imageInfo = item.getStudent_images().get(0);
            smallImage = UrlUtils.getFullUrl(imageInfo.getImgsmallurl());
            bigImage = UrlUtils.getFullUrl(imageInfo.getImgurl());
        }
        int defaultIcon;
        // A teacher sex of "女" picks the woman avatar placeholder; any other value, null included,
        // picks the man one.
        if ("女".equals(item.getTeacher_sex())){
            defaultIcon = R.mipmap.icon_head_portrait_woman;
        }else {
            defaultIcon = R.mipmap.icon_head_portrait_man;
        }
        ImageLoader.getInstance().loadCircleImage(context, UrlUtils.getFullUrl(item.getTeacher_headsmall()), defaultIcon, holder.headImageView);
        ImageLoader.getInstance().loadImageWithThumbnail(context, smallImage, bigImage, holder.coverImageView, R.mipmap.icon_course_2);
        holder.teacherNameView.setText(item.getTeacher_name());

        // Area and school are joined with a space, e.g. area "A" and school "B" give "A B"; area
        // alone gives "A " with its trailing space, and when both are empty the line is hidden.
        StringBuilder schoolStr = new StringBuilder();
        if (!TextUtils.isEmpty(item.getTeacher_area())) {
            schoolStr.append(item.getTeacher_area()).append(" ");
        }
        if (!TextUtils.isEmpty(item.getSchool_name())) {
            schoolStr.append(item.getSchool_name());
        }
        if (TextUtils.isEmpty(schoolStr.toString())){
            holder.schoolView.setVisibility(View.GONE);
        }else {
            holder.schoolView.setVisibility(View.VISIBLE);
            holder.schoolView.setText(schoolStr.toString());
        }

        holder.subjectView.setText(item.getSubject());

        // The knowledge point field is a comma-separated list of codes; codes that are empty or
        // resolve to no name are dropped, and the grid is shown only if at least one name remains.
        if (!TextUtils.isEmpty(item.getKnowledge_point())){
            String[] knowledgeCodes = item.getKnowledge_point().split(",");
            final List<String> knowledgeNames = new ArrayList<>();
            for (String code : knowledgeCodes){
                if (!TextUtils.isEmpty(resolveKnowledgeName(code))){
                    knowledgeNames.add(resolveKnowledgeName(code));
                }
            }
            if (knowledgeNames.size() > 0){
                // Span count is how many 16sp cells fit in the screen width minus 165dp, e.g. a
                // 1080 px screen where the conversions give 495 and 48 yields (1080 - 495) / 48 =
                // 12. The cast throws if the context is not an Activity.
                final int spanCount = (ScreenUtils.getScreenWidth((Activity) context) - DensityUtils.dp2px(165.0F)) / DensityUtils.sp2px(16.0F);
                GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int length = knowledgeNames.get(position).length();
                        if (length < spanCount / 2){
                            return length + 1;
                        }else if (length + 1 > spanCount / 2){
                            return spanCount;
                        }else {
                            return spanCount / 2;
                        }
                    }
                });
                holder.recyclerView.setVisibility(View.VISIBLE);
                holder.recyclerView.setLayoutManager(layoutManager);
                StringAdapter adapter = new StringAdapter(context, knowledgeNames, 1);
                holder.recyclerView.setAdapter(adapter);
                // Nested scrolling is turned off so the chip grid does not scroll on its own
                // inside the outer list.
                holder.recyclerView.setNestedScrollingEnabled(false);
            }else {
                holder.recyclerView.setVisibility(View.GONE);
            }
        }else {
            holder.recyclerView.setVisibility(View.GONE);
        }

        // The recommend label follows the chip grid's visibility, so it appears only for records
        // with resolvable knowledge points; its new marker is hidden once readComment equals 1.
        if (holder.recyclerView.getVisibility() == View.VISIBLE){
            holder.recommendResourceView.setVisibility(View.VISIBLE);
            holder.newRecommendView.setVisibility(item.getReadComment() == 1 ? View.GONE : View.VISIBLE);
        }else {
            holder.recommendResourceView.setVisibility(View.GONE);
        }

        holder.dateView.setText(DateTimeUtils.formatRange(item.getAnswer_time(), item.getEnd_time()));

        // Feedback and the unread badge appear only for a student login; the badge hides at zero
        // and shows "99+" above 99, e.g. 150 shows "99+".
        if (AppPreferences.getInstance().isStudentLogin()){
            holder.feedbackView.setVisibility(View.VISIBLE);
            holder.feedbackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null){
                        itemClickListener.onFeedbackClick(v, position);
                    }
                }
            });

            holder.newMessageView.setVisibility(item.getUn_read_count() > 0 ? View.VISIBLE : View.GONE);
            holder.newMessageView.setText(item.getUn_read_count() > 99 ? "99+" : String.valueOf(item.getUn_read_count()));
        }else {
            holder.feedbackView.setVisibility(View.GONE);
            holder.newMessageView.setVisibility(View.GONE);
        }

        holder.recommendResourceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null){
                    itemClickListener.onRecommendClick(position);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null){
                    itemClickListener.onItemClick(view, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class CoachViewHolder extends RecyclerView.ViewHolder {
        ImageView headImageView, coverImageView;
        TextView teacherNameView, schoolView, subjectView, dateView, feedbackView, newMessageView, recommendResourceView, newRecommendView;
        RecyclerView recyclerView;

        public CoachViewHolder(View itemView) {
            super(itemView);
            headImageView = itemView.findViewById(R.id.head_img);
            coverImageView = itemView.findViewById(R.id.image);
            teacherNameView = itemView.findViewById(R.id.name);
            schoolView = itemView.findViewById(R.id.tv_school);
            subjectView = itemView.findViewById(R.id.tv_subject);
            dateView = itemView.findViewById(R.id.tv_date);
            feedbackView = itemView.findViewById(R.id.tv_feedback);
            newMessageView = itemView.findViewById(R.id.tv_new_message);
            recommendResourceView = itemView.findViewById(R.id.tv_recommend_resource);
            newRecommendView = itemView.findViewById(R.id.tv_new_recommend);
            recyclerView = itemView.findViewById(R.id.recycler_view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is reported as its own view type, so RecyclerView only hands a pooled
        // holder back to the same position.
        return position;
    }

    /**
     * Shared by all rows; null until setOnItemClickListener is called, and every handler checks
     * for null before forwarding.
     */
    private OnCoachItemClickListener itemClickListener;

    /**
     * Callbacks receive the bound position; onItemClick and onFeedbackClick also get the clicked
     * view.
     */
    public interface OnCoachItemClickListener {
        void onItemClick(View view, int position);

        void onRecommendClick(int position);

        void onFeedbackClick(View v, int position);
    }

    public void setSelectable(boolean selectable) {

    }
}
