/*
 * Lists messages with the avatar, real name, relative time and text of the GuideTeacherInfo from
 * getAccept_user, with a divider under every row but the last. Row taps go to an ItemClickListener
 * with the view and the bound position. Binding runs inside a try block, so any exception is
 * printed and the row stays as far as it got.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wutong.imagesharelib.ImageLoader;

import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.MessageInfo;
import cn.edu.pellazo.aicfe.goots.callback.ItemClickListener;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.UrlUtils;
import cn.edu.pellazo.aicfe.goots.utils.DateTimeUtils;

import java.util.List;

public class TeacherMessageAdapter extends RecyclerView.Adapter<TeacherMessageAdapter.ViewHolder> {
    private List<MessageInfo> messages;
    private Context context;
    private ItemClickListener listener;

    public TeacherMessageAdapter(Context context, List<MessageInfo> messages) {
        this.messages = messages;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {
            MessageInfo message = messages.get(position);
            // A null message or a null accept_user returns before any view is set, so the holder
            // keeps whatever it showed before.
            if (message == null) {
                return;
            }
            GuideTeacherInfo teacherInfo = message.getAccept_user();
            if (teacherInfo == null) {
                return;
            }
            // Only the exact value 女 picks the woman placeholder; any other value, null included,
            // picks the man one.
            int placeHolder = "女".equals(teacherInfo.getSex()) ? R.mipmap.icon_head_portrait_woman :
                    R.mipmap.icon_head_portrait_man;

            // getIco_url goes through UrlUtils.toAbsoluteUrl before ImageLoader loads it into the
            // avatar view with that placeholder.
            ImageLoader.getInstance().loadImage(context, UrlUtils.toAbsoluteUrl(teacherInfo.getIco_url()), placeHolder, holder.avatar);
            holder.nameText.setText(teacherInfo.getReal_name());
            holder.timeText.setText(DateTimeUtils.formatRelative(message.getTime()));
            holder.messageText.setText(message.getMessage());

            // With three messages only position 2 hides its divider. The size is read at bind
            // time, so rows bound before the list grew keep their divider state until rebound.
            if (position == messages.size() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one captured at bind time; with no listener set, taps are
                    // ignored.
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
        return new ViewHolder(view);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatar;
        private TextView nameText;
        private TextView timeText;
        private TextView messageText;
        private View divider;

        public ViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.iv_head_image);
            nameText = view.findViewById(R.id.tv_teacher_name);
            timeText = view.findViewById(R.id.tv_time);
            messageText = view.findViewById(R.id.tv_message);
            divider = view.findViewById(R.id.line);
        }
    }
}
