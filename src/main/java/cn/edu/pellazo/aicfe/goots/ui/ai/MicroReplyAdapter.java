/*
 * Shows replies in a RecyclerView, one styled text line per reply: the sender name, an arrow icon
 * and the target name when both names exist, a "me" icon after either name when its user id
 * matches the logged-in id from AppPreferences, then a colon and the content. onCreateViewHolder
 * inflates the row layout, and onBindViewHolder builds a SpannableStringBuilder and attaches click
 * handlers. A click passes the reply to OnReplyActionListener.onReply. A long click calls onDelete
 * only when the current user wrote the reply.
 */
package cn.edu.pellazo.aicfe.goots.ui.ai;

import static android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.MicroReplyBean;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.BitmapUtils;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.view.CenterImageSpan;

import java.util.List;

public class MicroReplyAdapter extends RecyclerView.Adapter<MicroReplyAdapter.ReplyViewHolder> {

    /**
     * The caller's list instance is kept as passed, and getItemCount reads its size on each call.
     */
    private List<MicroReplyBean> replies;

    private Context context;

    private OnReplyActionListener listener;

    public MicroReplyAdapter(Context context, List<MicroReplyBean> replies, OnReplyActionListener listener) {
        this.context = context;
        this.replies = replies;
        this.listener = listener;
    }
    @Override
    public void onBindViewHolder(@NonNull ReplyViewHolder holder, int position) {
        // Skips binding when the position is beyond the current list size.
        if (position >= replies.size()) {
            return;
        }
        MicroReplyBean reply = replies.get(position);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(reply.getUserName())) {
            spannableStringBuilder.append(reply.getUserName());
            // Colours the sender name, which so far is the whole builder, with color_99.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_99)),
                    0, spannableStringBuilder.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
            if (TextUtils.equals(AppPreferences.getInstance().getUserId(), reply.getUserId())) {
                // The appended text is five characters (a space plus four). Its span covers the
                // last four, so the icon replaces the bracketed part and the leading space stays
                // as a gap.
                spannableStringBuilder.append(" 【我】");
                // The icon is decoded from resources and scaled to 10dp square on every bind.
                Bitmap meBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_me);
                spannableStringBuilder.setSpan(new CenterImageSpan(context, BitmapUtils.scaleBitmap(meBitmap,
                        DensityUtils.dp2px(10), DensityUtils.dp2px(10))),
                        spannableStringBuilder.length() - 3, spannableStringBuilder.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (!TextUtils.isEmpty(reply.getTargetUserName())) {
            if (!TextUtils.isEmpty(reply.getUserName())) {
                // Added only when a sender name exists, so a reply with only a target name shows
                // that name with no arrow.
                spannableStringBuilder.append("【回复】");
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_right_arrow_solid99);
                // The span covers all four appended characters, so the arrow icon replaces that
                // marker text entirely.
                spannableStringBuilder.setSpan(new CenterImageSpan(context, BitmapUtils.scaleBitmap(bitmap,
                        DensityUtils.dp2px(10), DensityUtils.dp2px(10))),
                        spannableStringBuilder.length() - 4, spannableStringBuilder.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spannableStringBuilder.append(reply.getTargetUserName());
            // The start offset is counted back from the end. For example, "Ann" (3) plus the
            // marker (4) plus "Bob" (3) gives a length of 10, so the span runs from 7 to 10.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_99)),
                    spannableStringBuilder.length() - reply.getTargetUserName().length(),
                    spannableStringBuilder.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
            // The same "me" marker is applied to the target name when the target is the current
            // user.
            if (TextUtils.equals(AppPreferences.getInstance().getUserId(), reply.getTargetUserId())) {
                spannableStringBuilder.append(" 【我】");
                Bitmap meBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_me);
                spannableStringBuilder.setSpan(new CenterImageSpan(context, BitmapUtils.scaleBitmap(meBitmap,
                        DensityUtils.dp2px(10), DensityUtils.dp2px(10))),
                        spannableStringBuilder.length() - 3, spannableStringBuilder.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (!TextUtils.isEmpty(reply.getContent())) {
            // The full-width colon is one character, so the span starts at length minus one.
            spannableStringBuilder.append("：");
            spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_99)),
                    spannableStringBuilder.length() - 1, spannableStringBuilder.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(reply.getContent());
            // The content gets color_33, while names and the colon use color_99.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_33)),
                    spannableStringBuilder.length() - reply.getContent().length(),
                    spannableStringBuilder.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.contentView.setText(spannableStringBuilder);
        //长按、点击事件
        holder.itemView.setOnClickListener(view -> onReplyClick(position, reply, view));
        holder.itemView.setOnLongClickListener(view -> onReplyLongClick(reply, position, view));
    }

    @NonNull
    @Override
    public ReplyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ReplyViewHolder(LayoutInflater.from(context).
                inflate(R.layout.item_micro_course_discuss_reply, parent, false));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return replies == null ? 0 : replies.size();
    }

    private void onReplyClick(int position, MicroReplyBean replyBean, View view){
        //点击：回复
        if (listener != null) {
            listener.onReply(position,replyBean);
        }
    }

    /**
     * Deletes only the current user's own replies. Other users' replies ignore the long press.
     */
    private boolean onReplyLongClick(MicroReplyBean item, int position, View view) {
        //长按：若为本人回复，可删除回复
        if (TextUtils.equals(AppPreferences.getInstance().getUserId(),item.getUserId())) {
            //删除
            if (listener != null) {
                listener.onDelete(position, item);
            }
        }
        // Returns true for every long press, so the press is consumed either way.
        return true;
    }

    class ReplyViewHolder extends RecyclerView.ViewHolder {

        private TextView contentView;

        public ReplyViewHolder(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.tv_reply);
        }
    }

    /**
     * Receives the bound position together with the reply for both actions.
     */
    public interface OnReplyActionListener {
        void onReply(int position, MicroReplyBean reply);
        void onDelete(int position, MicroReplyBean reply);
    }
}
