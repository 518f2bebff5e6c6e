/*
 * Renders a live chat list in a RecyclerView, one row per LiveChatInfo, as a single styled line of
 * name and message in the row's content view. Each bind picks one of three layouts. Teacher
 * messages (role compared case-insensitively) and the current user's own messages get a small
 * scaled image tag after the name. All other messages get a plain "name：message" line. The list is
 * the caller's own list, read live by position and size, and long presses go back through an
 * optional listener.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.LiveChatInfo;
import cn.edu.pellazo.aicfe.goots.emoj.EmojiUtils2;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.view.CenterImageSpan;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {
    private Context context;
    /**
     * The constructor replaces this with the caller's list, kept without copying, so the caller
     * must notify the adapter after changing it.
     */
    private List<LiveChatInfo> messages = new ArrayList<>();

    public interface OnItemLongClickListener {

        void onItemLongClick(LiveChatInfo liveChatInfo);
    }

    /**
     * Optional, and read when the press happens, so setting it later also affects rows already
     * bound.
     */
    private OnItemLongClickListener onLongClickListener;

    public ChatAdapter(Context context, List<LiveChatInfo> messages) {
        super();
        this.context = context;
        this.messages = messages;
    }

    /**
     * Decodes a drawable and returns a copy scaled to tWidth by tHeight pixels, using target over
     * source size as float factors. For example, a 64x34 source with 32dp by 17dp targets on a
     * density-2 screen (64x34 px) gives a scale of 1.0 each way.
     */
    private Bitmap loadScaledBitmap(int resId, int tWidth, int tHeight) {
        float scaledWidth, scaleHeight;
        Bitmap b = BitmapFactory.decodeResource(context.getResources(), resId);
        //获取屏幕密度
        float density = DensityUtils.getDensity(context) * 160;
        // Density times 160, the baseline dpi, gives the screen dpi, e.g. 320 for density 2.
        b.setDensity((int) density);
        scaledWidth = b.getWidth();
        scaleHeight = b.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(tWidth / scaledWidth, tHeight / scaleHeight);
        return Bitmap.createBitmap(b, 0, 0, (int) (scaledWidth), (int) (scaleHeight), matrix, true);
    }

    /**
     * Tagged layouts build name, two full-width colons, then the message, and the image span
     * covers the first colon. For name "Li" and message "hi" the text is 6 chars: the tag covers
     * index 2, grey covers 0 to 4 and dark grey 4 to 6. Any exception, such as from a null name,
     * is only printed, and the row keeps its previous text.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        try {
            final LiveChatInfo liveChatInfo = messages.get(position);
            // Teacher is tested first, so a teacher's own message gets the teacher tag rather than
            // the own-user tag.
            if (!TextUtils.isEmpty(liveChatInfo.getRole()) && "TEACHER".equals(liveChatInfo.getRole().toUpperCase())) {
                String content = liveChatInfo.getName() + "：：" + liveChatInfo.getMessage();
                SpannableString sp = new SpannableString(content);
                ForegroundColorSpan foregroundColorNameSpan = new ForegroundColorSpan(Color.parseColor("#999999"));
                ForegroundColorSpan foregroundColorMSGSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
                CenterImageSpan spNameTag = new CenterImageSpan(context, loadScaledBitmap(R.mipmap.icon_teacher, DensityUtils.dp2px(32), DensityUtils.dp2px(17)));
                sp.setSpan(spNameTag, liveChatInfo.getName().length(), liveChatInfo.getName().length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                sp.setSpan(foregroundColorNameSpan, 0, liveChatInfo.getName().length() + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                sp.setSpan(foregroundColorMSGSpan, liveChatInfo.getName().length() + 2, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                EmojiUtils2.display(context, holder.contentView, sp, 1);
            } else {
                // A message is the user's own when its user id equals the id stored in
                // AppPreferences; an empty id skips this test.
                if (!TextUtils.isEmpty(liveChatInfo.getUser_id()) && AppPreferences.getInstance().getUserId().equals(liveChatInfo.getUser_id())) {
                    String content = liveChatInfo.getName() + "：：" + liveChatInfo.getMessage();
                    SpannableString sp = new SpannableString(content);
                    ForegroundColorSpan foregroundColorNameSpan = new ForegroundColorSpan(Color.parseColor("#999999"));
                    ForegroundColorSpan foregroundColorMSGSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
                    CenterImageSpan spNameTag = new CenterImageSpan(context, loadScaledBitmap(R.mipmap.icon_me, DensityUtils.dp2px(12), DensityUtils.dp2px(12)));
                    sp.setSpan(spNameTag, liveChatInfo.getName().length(), liveChatInfo.getName().length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    sp.setSpan(foregroundColorNameSpan, 0, liveChatInfo.getName().length() + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    sp.setSpan(foregroundColorMSGSpan, liveChatInfo.getName().length() + 2, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    EmojiUtils2.display(context, holder.contentView, sp, 1);
                } else {
                    // One colon and no image, so both colour spans shift one index left: for "Li"
                    // and "hi" grey covers 0 to 3 and dark grey 3 to 5.
                    String content = liveChatInfo.getName() + "：" + liveChatInfo.getMessage();
                    SpannableString sp = new SpannableString(content);
                    ForegroundColorSpan foregroundColorNameSpan = new ForegroundColorSpan(Color.parseColor("#999999"));
                    ForegroundColorSpan foregroundColorMSGSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
                    sp.setSpan(foregroundColorNameSpan, 0, liveChatInfo.getName().length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    sp.setSpan(foregroundColorMSGSpan, liveChatInfo.getName().length() + 1, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    EmojiUtils2.display(context, holder.contentView, sp, 1);
                }
            }

            // Set on every bind so a recycled row captures this position's message; the press is
            // consumed even when no listener is set.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (onLongClickListener != null) {
                        onLongClickListener.onItemLongClick(liveChatInfo);
                        return true;
                    }
                    return true;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChatViewHolder(LayoutInflater.from(context).inflate(R.layout.item_discuss_reply, parent, false));
    }

    public void setOnLongClickListener(OnItemLongClickListener longClickListener) {
        this.onLongClickListener = longClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return messages == null ? 0 : messages.size();
    }

    public class ChatViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView contentView;

        public ChatViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            // The adapter writes each message's styled text only into this view.
            contentView = itemView.findViewById(R.id.content);
            ImageView ivMe = itemView.findViewById(R.id.iv_me);
            ImageView ivTeacher = itemView.findViewById(R.id.iv_teacher);
        }
    }
}
