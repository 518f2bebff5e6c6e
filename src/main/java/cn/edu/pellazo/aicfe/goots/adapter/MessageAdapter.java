/*
 * Binds a conversation between the signed-in user and one other person, each row showing sender
 * name, relative time and text. A message counts as the user's own when its from_id equals the
 * user id read from AppPreferences when the adapter is created; that one test picks the displayed
 * name, the name colour and whether a long press is reported.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.MessageInfo;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DateTimeUtils;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<MessageInfo> messages;
    private String otherUserName;
    /**
     * Read once at construction, so a later change to the stored user is not seen by an adapter
     * that already exists.
     */
    private String currentUserId = AppPreferences.getInstance().getUserId();
    private String currentUserName = AppPreferences.getInstance().getRealName();

    private OnMessageLongClickListener listener;

    public MessageAdapter(Context context, List<MessageInfo> messages, String otherUsername) {
        this.context = context;
        this.messages = messages;
        this.otherUserName = otherUsername;
    }

    public void setListener(OnMessageLongClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_leave_message, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        MessageInfo info = messages.get(position);
        // from_id is dereferenced, so every message needs a non-null sender id; own messages show
        // currentUserName, all others the otherUserName given to the constructor.
        viewHolder.nameText.setText(info.getFrom_id().equals(currentUserId) ? currentUserName : otherUserName);
        // Own names are drawn in #333333, the other person's in #2ec4a9.
        viewHolder.nameText.setTextColor(Color.parseColor(info.getFrom_id().equals(currentUserId) ? "#333333" : "#2ec4a9"));
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only the user's own messages reach the listener, yet true is returned either
                // way, so the long press is consumed even when nothing is reported.
                if (info.getFrom_id().equals(currentUserId) && listener != null) {
                    listener.onMessageLongClick(info);
                }
                return true;
            }
        });
        viewHolder.timeText.setText(DateTimeUtils.formatRelative(info.getTime()));
        viewHolder.messageText.setText(info.getMessage());
    }

    @Override
    public int getItemCount() {
        // messages must be non-null; an empty list simply shows no rows.
        return messages.size();
    }

    public interface OnMessageLongClickListener {
        void onMessageLongClick(MessageInfo message);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView timeText;
        private TextView messageText;

        public ViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tv_name);
            timeText = view.findViewById(R.id.tv_time);
            messageText = view.findViewById(R.id.tv_message);
        }
    }
}
