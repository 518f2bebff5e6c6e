/*
 * Binds a list of discussion messages (MicroReplyBean) into rows showing the author's name, a
 * relative time and the content, each with a nested list of replies that can be expanded or
 * collapsed. Each row's expanded state is kept on its bean through setOpenReply. onBindViewHolder
 * reads that flag to restore the row when it is recycled, and toggleReplies updates both the views
 * and the flag. Row clicks, long clicks, reply taps and reply delete requests are forwarded to a
 * DiscussionListener that may be null, so every dispatch checks it first.
 */
package cn.edu.pellazo.aicfe.goots.ui.ai;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.MicroReplyBean;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.BitmapUtils;
import cn.edu.pellazo.aicfe.goots.utils.DateTimeUtils;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.view.CenterImageSpan;

import java.util.List;

public class MicroDiscussionAdapter extends RecyclerView.Adapter<MicroDiscussionAdapter.DiscussionViewHolder> {

    /**
     * Held by reference as passed in, so the caller's changes to the list show up after the caller
     * notifies the adapter.
     */
    private List<MicroReplyBean> replies;
    private Context context;
    private DiscussionListener listener;

    /**
     * The listener may be null; every callback path checks it before calling.
     */
    public MicroDiscussionAdapter(Context context, List<MicroReplyBean> replies, DiscussionListener listener) {
        this.context = context;
        this.replies = replies;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return replies == null ? 0 : replies.size();
    }

    @Override
    public void onBindViewHolder(@NonNull DiscussionViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Binds nothing for a position past the end of the list, leaving whatever the recycled
        // holder showed before.
        if (position >= replies.size()) {
            return;
        }
        final MicroReplyBean leaveWord = replies.get(position);

        final SpannableStringBuilder teacherName = new SpannableStringBuilder();

        teacherName.append(leaveWord.getUserName());
        // The current user's id is compared with the author's id. TextUtils.equals also treats two
        // null ids as equal.
        if (TextUtils.equals(AppPreferences.getInstance().getUserId(), leaveWord.getUserId())) {//自己的留言显示“【我】”
            teacherName.append(" 【我】");
            // The icon is decoded and scaled to a 10dp square on every bind of the user's own
            // messages.
            Bitmap oldBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_me);
            Bitmap newBitmap = BitmapUtils.scaleBitmap(oldBitmap, DensityUtils.dp2px(10.0F), DensityUtils.dp2px(10.0F));
            // The span covers the last three characters "【我】", so they are drawn as the icon and
            // the leading space stays as a gap. For example, the name "Li" becomes "Li 【我】" with
            // length 6, and the span runs from 3 to 6.
            teacherName.setSpan(new CenterImageSpan(context, newBitmap), teacherName.length() - 3, teacherName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        holder.teacherName.setText(teacherName);
        // createDate is parsed with the given pattern and then turned into a relative time text.
        holder.time.setText(DateTimeUtils.formatRelative(DateTimeUtils.formatDate(leaveWord.getCreateDate(), "yyyy-MM-dd HH:mm:ss")));
        holder.content.setText(leaveWord.getContent());
        // Listeners are set again on every bind, so a recycled row always reports the bean it
        // currently shows.
        holder.itemView.setOnClickListener(v -> onItemClick(leaveWord, v));
        holder.itemView.setOnLongClickListener(v -> onItemLongClick(leaveWord, v));
        // The toggle shows only when there are replies. The else branch hides both the toggle and
        // the list, so a recycled row cannot keep the previous item's state.
        if (leaveWord.getReplyCount() > 0) {
            // Restores the expanded or collapsed state stored on the bean.
            if (leaveWord.isOpenReply()) {
                holder.replyOpenText.setText(String.format("收起回复", leaveWord.getReplyCount()));
                holder.replyRecycler.setVisibility(View.VISIBLE);
                holder.replyArrow.setImageResource(R.mipmap.icon_unfold_arrow);
            } else {
                holder.replyOpenText.setText(String.format("展开%d条回复", leaveWord.getReplyCount()));
                holder.replyRecycler.setVisibility(View.GONE);
                holder.replyArrow.setImageResource(R.mipmap.icon_fold_arrow);
            }
            holder.openReplyLayout.setVisibility(View.VISIBLE);

            // A new layout manager and a new MicroReplyAdapter are created each time a row with
            // replies is bound.
            holder.replyRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            MicroReplyAdapter replyAdapter = new MicroReplyAdapter(context, leaveWord.getReplyList(), new MicroReplyAdapter.OnReplyActionListener() {
                @Override
                public void onDelete(int position1, MicroReplyBean data) {
                    // A delete request is forwarded only when the reply's author is the current
                    // user; other replies are ignored.
                    if (TextUtils.equals(AppPreferences.getInstance().getUserId(), data.getUserId())) {
                        if (listener != null) {
                            listener.onReplyDeleteRequested(leaveWord, data);
                        }
                    }
                }

                @Override
                public void onReply(int position, MicroReplyBean data) {
                    if (listener != null) {
                        listener.onReplyClick(data);
                    }
                }
            });
            holder.replyRecycler.setAdapter(replyAdapter);

            // Captures the position from bind time and passes it to the listener when the row
            // expands.
            holder.openReplyLayout.setOnClickListener(v -> toggleReplies(holder, leaveWord, position, v));
        } else {
            holder.openReplyLayout.setVisibility(View.GONE);
            holder.replyRecycler.setVisibility(View.GONE);
        }
    }

    private void onItemClick(MicroReplyBean data, View view) {
        if (listener != null) {
            listener.onDiscussionClick(data);
        }
    }

    private boolean onItemLongClick(MicroReplyBean data, View view) {
        if (listener != null) {
            listener.onDiscussionLongClick(data);
        }
        // Returning true consumes the long press, so a normal click does not also fire.
        return true;
    }

    /**
     * Decides from the list's current visibility rather than the bean flag; both are kept in step
     * here and in onBindViewHolder. The listener is told only on expand, with the bind-time
     * position and the message id.
     */
    private void toggleReplies(DiscussionViewHolder holder, MicroReplyBean item, int position, View view) {
        if (holder.replyRecycler.getVisibility() == View.VISIBLE) {
            holder.replyOpenText.setText(String.format("展开%d条回复", item.getReplyCount()));
            holder.replyRecycler.setVisibility(View.GONE);
            holder.replyArrow.setImageResource(R.mipmap.icon_fold_arrow);
            item.setOpenReply(false);
        } else {
            holder.replyOpenText.setText(String.format("收起回复", item.getReplyCount()));
            holder.replyRecycler.setVisibility(View.VISIBLE);
            holder.replyArrow.setImageResource(R.mipmap.icon_unfold_arrow);
            if (listener != null) {
                listener.onRepliesToggled(position, item.getId());
            }
            item.setOpenReply(true);
        }
    }

    @NonNull
    @Override
    public DiscussionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_micro_course_discuss, parent, false);
        return new DiscussionViewHolder(view);
    }

    public interface DiscussionListener {
        void onRepliesToggled(int position, int leaveWordId);

        void onReplyClick(MicroReplyBean reply);

        void onReplyDeleteRequested(MicroReplyBean leaveWord, MicroReplyBean reply);

        void onDiscussionClick(MicroReplyBean leaveWord);

        void onDiscussionLongClick(MicroReplyBean leaveWord);
    }

    /**
     * Caches the row's views so binding does not look them up again.
     */
    class DiscussionViewHolder extends RecyclerView.ViewHolder {
        private TextView teacherName;
        private TextView time;
        private TextView content;
        private LinearLayout openReplyLayout;
        private TextView replyOpenText;
        private ImageView replyArrow;
        private RecyclerView replyRecycler;
        private View divider;

        public DiscussionViewHolder(@NonNull View itemView) {
            super(itemView);
            ImageView headImage = itemView.findViewById(R.id.iv_head_image);
            teacherName = itemView.findViewById(R.id.tv_teacher_name);
            ImageView me = itemView.findViewById(R.id.iv_me);
            ImageView teacher = itemView.findViewById(R.id.iv_teacher);
            time = itemView.findViewById(R.id.tv_time);
            content = itemView.findViewById(R.id.content);
            openReplyLayout = itemView.findViewById(R.id.ll_open_reply);
            replyOpenText = itemView.findViewById(R.id.tv_reply_open);
            replyArrow = itemView.findViewById(R.id.iv_reply_arrow);
            replyRecycler = itemView.findViewById(R.id.rv_reply);
            divider = itemView.findViewById(R.id.line);
        }
    }
}
