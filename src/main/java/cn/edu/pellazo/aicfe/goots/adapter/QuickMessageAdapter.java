/*
 * Lists preset message strings; tapping a message's text hands that string, rather than a
 * position, to the registered listener. A null list counts as empty.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.hd.R;

import java.util.List;

public class QuickMessageAdapter extends RecyclerView.Adapter<QuickMessageAdapter.QuickMessageViewHolder> {

    private List<String> items;
    private Context context;

    public QuickMessageAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public QuickMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_quick_message, parent, false);
        QuickMessageViewHolder holder = new QuickMessageViewHolder(view);
        return holder;
    }

    public void setOnItemClickListener(OnMessageClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(QuickMessageViewHolder holder, int position) {
        final String item = items.get(position);
        holder.quickMessageView.setText(item);

        // The listener is attached to the text view, not the whole row, and receives the message
        // text captured at bind time.
        holder.quickMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onMessageClick(item);
                }
            }
        });

        // The last row hides its divider, e.g. with three messages only index 2 hides it.
        if (position == items.size() - 1) {
            holder.lineView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class QuickMessageViewHolder extends RecyclerView.ViewHolder {
        private TextView quickMessageView;
        private View lineView;

        public QuickMessageViewHolder(View itemView) {
            super(itemView);
            quickMessageView = itemView.findViewById(R.id.tv_quick_message);
            lineView = itemView.findViewById(R.id.line);
        }
    }

    /**
     * Null until setOnItemClickListener is called; taps are ignored while it is null.
     */
    private OnMessageClickListener itemClickListener;

    public interface OnMessageClickListener {
        void onMessageClick(String message);
    }
}
