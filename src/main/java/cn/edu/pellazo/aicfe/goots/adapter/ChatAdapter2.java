/*
 * Binds a list of chat messages to rows of item_course_discuss, each showing the sender name,
 * emoji-rendered text, a relative time, a role badge and a nested list of replies run by a
 * ChatAdapter. Row clicks, row long-clicks and long-clicks coming up from the nested reply list
 * all go to the one OnChatClickListener set through setListener, and each is ignored while that
 * listener is null. The constructor keeps the caller's list object itself, so the caller edits
 * that list and notifies the adapter.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.LiveChatInfo;
import cn.edu.pellazo.aicfe.goots.emoj.EmojiUtils2;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DateTimeUtils;

import com.wutong.imagesharelib.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter2 extends RecyclerView.Adapter<ChatAdapter2.ChatViewHolder> {

    private Context context;
    /**
     * May be null: getItemCount then reports zero rows, so no row is bound.
     */
    private List<LiveChatInfo> chatList;
    private OnChatClickListener listener;

    public ChatAdapter2(Context context, List<LiveChatInfo> chatList) {
        this.context = context;
        this.chatList = chatList;
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        // Any exception while binding is caught and printed, so a failing row keeps whatever views
        // were set before the failure.
        try {
            // Only the last row hides its divider: with 3 messages, position 2 has none and
            // positions 0 and 1 show one.
            if (position == chatList.size() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            final LiveChatInfo chat = chatList.get(position);
            holder.teacherName.setText(chat.getName());
            EmojiUtils2.setEmojiText(context, holder.content, chat.getMessage(), 1);
            holder.timeText.setText(DateTimeUtils.formatRelative(chat.getCreatetime()));
            //设置角色
            if (!TextUtils.isEmpty(chat.getRole()) && "TEACHER".equals(chat.getRole().toUpperCase())) {
                // A TEACHER role in any letter case is checked first, so the teacher badge wins
                // even when the message is also the current user's.
                holder.teacherIcon.setVisibility(View.VISIBLE);
                holder.meIcon.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(chat.getUser_id()) && AppPreferences.getInstance().getUserId().equals(chat.getUser_id())) {
                // Only reached for non-teachers: the "me" badge shows when the message's user id
                // equals the stored user id, and every other sender gets neither badge.
                holder.teacherIcon.setVisibility(View.GONE);
                holder.meIcon.setVisibility(View.VISIBLE);
            } else {
                holder.teacherIcon.setVisibility(View.GONE);
                holder.meIcon.setVisibility(View.GONE);
            }
            // A null reply list is replaced on the message object itself, so later binds and the
            // nested adapter work on that same list.
            if (chat.getChats() == null) {
                chat.setChats(new ArrayList<LiveChatInfo>());
            }
            if (chat.getChats().size() > 0) {
                holder.replyList.setVisibility(View.VISIBLE);
            } else {
                holder.replyList.setVisibility(View.GONE);
            }
            // A new layout manager and nested adapter are made on every bind because holders are
            // recycled and the inner list must show this message's replies.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            holder.replyList.setLayoutManager(layoutManager);
            ChatAdapter adapter = new ChatAdapter(context, chat.getChats());
            adapter.setOnLongClickListener(new ChatAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(LiveChatInfo chat) {
                    if (listener != null) {
                        listener.onItemLongClick(chat);
                    }
                }
            });
            holder.replyList.setAdapter(adapter);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at click time, so one set after binding still receives
                    // the event.
                    if (listener != null) {
                        listener.onItemClick(chat);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (listener != null) {
                        listener.onItemLongClick(chat);
                    }
                    // Returning true consumes the long press.
                    return true;
                }
            });
            //默认男生头像
            int headRes = R.mipmap.icon_head_portrait_man;
            // The man avatar is the default; the woman avatar is used only when a user object is
            // present and its sex equals "女".
            if (chat.getUser() != null && "女" .equals( chat.getUser().getSex())) {
                headRes = R.mipmap.icon_head_portrait_woman;
            }
            //人物头像
            ImageLoader.getInstance().loadImage(context, null, headRes, holder.headImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_course_discuss, parent, false);
        return new ChatViewHolder(view);
    }

    public void setListener(OnChatClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return chatList == null ? 0 : chatList.size();
    }

    class ChatViewHolder extends RecyclerView.ViewHolder {

        ImageView headImage;
        TextView teacherName;
        TextView timeText;
        ImageView meIcon;
        ImageView teacherIcon;
        TextView content;
        RecyclerView replyList;
        View divider;

        public ChatViewHolder(View itemView) {
            super(itemView);
            headImage = (ImageView) itemView.findViewById(R.id.iv_head_image);
            meIcon = (ImageView) itemView.findViewById(R.id.iv_me);
            teacherIcon = (ImageView) itemView.findViewById(R.id.iv_teacher);
            teacherName = (TextView) itemView.findViewById(R.id.tv_teacher_name);
            content = (TextView) itemView.findViewById(R.id.content);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            divider = itemView.findViewById(R.id.line);
            replyList = (RecyclerView) itemView.findViewById(R.id.rv_reply);
        }
    }

    public interface OnChatClickListener {
        void onItemClick(LiveChatInfo chat);

        void onItemLongClick(LiveChatInfo chat);
    }

}
