/*
 * Single-line text list for popups, used as the base of the course, subject and filter adapters.
 * Each row shows one string, and a click reports the row's adapter position to the optional
 * listener set through setOnItemClickListener.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.hd.R;

import java.util.List;

/**
 * 弹窗中的文字选项列表
 */
public class PopRecycleAdapter extends RecyclerView.Adapter<PopRecycleAdapter.PopViewHolder> {
    private final Context context;
    private final List<String> items;
    private OnItemClickListener listener;

    /**
     * Keeps the caller's list itself, so the caller's later changes show up once the caller
     * notifies the adapter.
     */
    public PopRecycleAdapter(Context context, List<String> items, String type) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public PopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PopViewHolder(LayoutInflater.from(context).inflate(R.layout.item_fqa_pop, parent, false));
    }

    @Override
    public void onBindViewHolder(PopViewHolder holder, int position) {
        holder.nameText.setText(items.get(position));
        // Reads getAdapterPosition when the click happens instead of using the bound position, so
        // the callback gets the row's current index after items move; it can be NO_POSITION while
        // the row is being removed.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    static class PopViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        PopViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_pop_name);
        }
    }
}
