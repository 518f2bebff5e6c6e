/*
 * Fills one page of an emoji grid. The page holds StickerPager.pageSize emoji cells, with codes
 * starting at startIndex, followed by a delete cell and a send cell. Each cell is a plain centered
 * TextView. Every tap is passed to the action listener with the cell's position on the page and
 * its code, and the listener uses the position to tell emoji, delete and send apart.
 */
package cn.edu.pellazo.aicfe.goots.emoj;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.view.StickerPager;

/**
 * 默认表情分页适配器：一页 StickerPager.pageSize 个表情，末尾为删除、发送按钮
 */
public class EmojiGridAdapter extends RecyclerView.Adapter<EmojiGridAdapter.EmojiViewHolder> {
    private Context context;
    /**
     * Code of the first emoji on this page. Cell i shows code startIndex + i.
     */
    private int startIndex;
    private EmojiActionListener actionListener;

    public interface EmojiActionListener {
        /**
         * @param position 页内位置，pageSize 为删除，pageSize + 1 为发送
         * @param code     表情序号
         */
        void onAction(int position, int code);
    }

    public EmojiGridAdapter(Context context, int startIndex) {
        this.context = context;
        this.startIndex = startIndex;
    }

    public void setActionListener(EmojiActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        // Rows are 40dp tall, converted to pixels with the screen density.
        int height = (int) (40 * context.getResources().getDisplayMetrics().density);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        textView.setGravity(Gravity.CENTER);
        return new EmojiViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(EmojiViewHolder holder, int position) {
        final int pos = holder.getAdapterPosition();
        // For example, startIndex 20 and pos 3 give code 23. The delete and send cells also get a
        // code, startIndex + pageSize and one more, but those codes are not shown as emoji.
        final int code = startIndex + pos;
        TextView textView = (TextView) holder.itemView;
        if (pos == StickerPager.pageSize) {
            textView.setText("删除");
            textView.setTextSize(14);
        } else if (pos == StickerPager.pageSize + 1) {
            textView.setText("发送");
            textView.setTextSize(14);
        } else {
            textView.setText(EmojiUtils.getEmoji(code));
            textView.setTextSize(24);
        }
        // pos and code are captured at each bind, so a recycled view always reports the cell it
        // currently shows.
        textView.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onAction(pos, code);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Two extra cells follow the emoji: delete at index pageSize and send at pageSize + 1.
        return StickerPager.pageSize + 2;
    }

    static class EmojiViewHolder extends RecyclerView.ViewHolder {
        EmojiViewHolder(TextView itemView) {
            super(itemView);
        }
    }
}
