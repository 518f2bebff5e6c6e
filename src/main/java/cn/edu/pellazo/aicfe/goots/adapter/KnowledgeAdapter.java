/*
 * Lists plain text rows, one per string, and reports a tap on a row's text through
 * OnKnowledgeClickListener with the position that row had when it was bound.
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

public class KnowledgeAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<String> items;
    /**
     * Tap callback; while it is null, taps do nothing.
     */
    private OnKnowledgeClickListener listener;

    public KnowledgeAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_knowledge, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        String text = items.get(position);
        viewHolder.knowledgeText.setText(text);

        // The click handler is replaced on every bind, so a recycled view reports the position of
        // the item it now shows.
        viewHolder.knowledgeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows, which also keeps onBindViewHolder from calling get on null.
        return items == null ? 0 : items.size();
    }

    public interface OnKnowledgeClickListener {
        void onItemClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView knowledgeText;

        public ViewHolder(View view) {
            super(view);
            knowledgeText = view.findViewById(R.id.tv_knowledge);
        }
    }
}
