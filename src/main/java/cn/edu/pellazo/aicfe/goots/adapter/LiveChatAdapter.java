/*
 * Renders chat lines in one of two modes, chosen by the constructor: a MessageInfo list or a
 * LiveChatInfo list. Each line becomes a SpannableString whose leading name part is coloured by
 * sender. EmojiUtils2 then places it into the row's TextView. Bulletin lines in LiveChatInfo mode
 * get an announcement icon over their label. Any exception while binding is printed, and the row
 * keeps its previous text.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.LiveChatInfo;
import cn.edu.pellazo.aicfe.goots.bean.MessageInfo;
import cn.edu.pellazo.aicfe.goots.emoj.EmojiUtils2;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;

import java.util.List;

public class LiveChatAdapter extends RecyclerView.Adapter<LiveChatAdapter.LiveChatViewHolder> {

    private Context context;
    private List<LiveChatInfo> liveChats;
    private List<MessageInfo> messages;
    /**
     * Both constructors overwrite this default; the two-argument one always sets false.
     */
    private boolean useMessageList = true;

    public LiveChatAdapter(Context context, List<LiveChatInfo> chats) {
        this.context = context;
        liveChats = chats;
        useMessageList = false;
    }

    /**
     * Passing false makes the adapter read liveChats, which this constructor leaves null, so
     * getItemCount reports 0.
     */
    public LiveChatAdapter(Context context, List<MessageInfo> messages, boolean useMessageList) {
        this.context = context;
        this.messages = messages;
        this.useMessageList = useMessageList;
    }

    @Override
    public LiveChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_coach_discuss, parent, false);
        return new LiveChatViewHolder(view);
    }


    @Override
    public void onBindViewHolder(LiveChatViewHolder holder, int position) {
        try {
            if (useMessageList) {
                MessageInfo message = messages.get(position);
                // A null message or missing accept user skips the bind, leaving a recycled row
                // with its previous text.
                if (message == null || message.getAccept_user() == null) {
                    return;
                }
                String name = message.getAccept_user().getReal_name() + "：";
                String content = name + message.getMessage();
                int color;
                // Lines sent from the stored user id get one colour, and all other lines get the
                // second.
                if (message.getFrom_id().equals(AppPreferences.getInstance().getUserId())) {
                    color = Color.parseColor("#FFEC1D");
                } else {
                    color = Color.parseColor("#55FFD0");
                }
                SpannableString builder = new SpannableString(content);
                // The span ends just after the name and colon, e.g. a 3-character name colours
                // indices 0 to 3 of the content.
                builder.setSpan(new ForegroundColorSpan(color), 0, message.getAccept_user().getReal_name().length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                EmojiUtils2.setEmojiText(context, holder.discussView, builder, 1);
            } else {
                LiveChatInfo item = liveChats.get(position);
                String name = "";
                if (!item.isBulletin()) {
                    if (item.getName() == null) {
                        name = "";
                    } else {
                        name = item.getName() + "：";
                    }
                } else {
                    // A bulletin always uses this fixed four-character label, even when it has a
                    // name; the icon later covers its first two characters.
                    name = "公告  ";
                }
                String content = name + item.getMessage();
                int color;
                // Colour priority: a role equal to TEACHER in any letter case comes first, then a
                // user id equal to the stored user id, then white.
                if (!TextUtils.isEmpty(item.getRole()) && "TEACHER".equals(item.getRole().toUpperCase())) {
                    color = Color.parseColor("#55FFD0");
                } else if (!TextUtils.isEmpty(item.getUser_id()) && AppPreferences.getInstance().getUserId().equals(item.getUser_id())) {
                    color = Color.parseColor("#FFEC1D");
                } else {
                    color = context.getResources().getColor(R.color.white);
                }
                SpannableString builder = new SpannableString(content);
                if (item.isBulletin()) {
                    Drawable drawable = createAnnouncementIcon(context);
                    ImageSpan imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
                    // The ImageSpan covers characters 0 to 2, so the icon draws in place of the
                    // label's first two characters and the two trailing spaces remain as a gap.
                    builder.setSpan(imageSpan, 0, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                // When the name is null, name is empty, so the span has length 0 and no text is
                // coloured.
                builder.setSpan(new ForegroundColorSpan(color), 0, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                EmojiUtils2.setEmojiText(context, holder.discussView, builder, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the icon to 25 by 14 dp in pixels; an ImageSpan draws a drawable at its bounds, and a
     * drawable's bounds start at zero size.
     */
    private static Drawable createAnnouncementIcon(Context context) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_announce);
        int width = DensityUtils.dp2px(25f);
        int height = DensityUtils.dp2px(14f);
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }

    @Override
    public int getItemCount() {
        // Counts whichever list the current mode reads; a null list counts as 0.
        return useMessageList ? (messages == null ? 0 : messages.size()) : (liveChats == null ? 0 : liveChats.size());
    }

    public class LiveChatViewHolder extends RecyclerView.ViewHolder {
        private TextView discussView;

        public LiveChatViewHolder(View itemView) {
            super(itemView);
            discussView = itemView.findViewById(R.id.tv_discuss);
        }
    }
}
