/*
 * Single-choice option list. Each row shows a SortEntity name, and its selected state comes from
 * that entity's checked flag. A tap moves the checked flag to the tapped entity, redraws every row
 * and then reports the choice. The adapter keeps the caller's list by reference, so flag changes
 * are visible in that list too.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.SortEntity;
import cn.edu.pellazo.aicfe.goots.hd.R;

import java.util.List;

/**
 * 排序/筛选弹窗的选项列表（单选）
 */
public class SortAdapter extends RecyclerView.Adapter<SortAdapter.SortViewHolder> {
    private Context context;
    private List<SortEntity> sorts;
    private SortItemListener listener;

    public interface SortItemListener {
        void onItemSelected(int position, SortEntity sortEntity);
    }

    public SortAdapter(Context context, List<SortEntity> sorts, SortItemListener listener) {
        this.context = context;
        this.sorts = sorts;
        this.listener = listener;
    }

    @Override
    public SortViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sort, parent, false);
        return new SortViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SortViewHolder holder, int position) {
        final SortEntity sort = sorts.get(position);
        holder.orderText.setText(sort.getName());
        holder.orderText.setSelected(sort.isChecked());
        holder.itemView.setOnClickListener(v -> {
            // Read when the tap happens, not at bind time, so the position reflects any moves
            // since the row was bound.
            int pos = holder.getAdapterPosition();
            // Compared by identity, so only the tapped instance stays checked, even if another
            // entry holds equal values.
            for (SortEntity item : sorts) {
                item.setChecked(item == sort);
            }
            // Redraws all rows because the previously checked row, wherever it is, must also lose
            // its selected state before the listener runs.
            notifyDataSetChanged();
            if (listener != null) {
                listener.onItemSelected(pos, sort);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return sorts == null ? 0 : sorts.size();
    }

    static class SortViewHolder extends RecyclerView.ViewHolder {
        TextView orderText;

        SortViewHolder(View itemView) {
            super(itemView);
            orderText = itemView.findViewById(R.id.tv_order);
        }
    }
}
