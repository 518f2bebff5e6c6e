/*
 * RecyclerView adapter that shows a list of strings, one per row, in one of four text views picked
 * by the mode fixed at construction. Modes 0 and 1 show plain text, while modes 2 and 3 also
 * colour the selected row. A tap first reports its position to the optional listener, then in
 * modes 2 and 3 stores it as the selection and rebinds every row, so just one row is highlighted.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.hd.R;

import java.util.List;

public class StringAdapter extends RecyclerView.Adapter<StringAdapter.TextViewHolder> {
    private List<String> items;
    /**
     * Values 0 to 3 pick the text view each row uses; any other value leaves all four hidden, so
     * rows show blank.
     */
    private int mode;
    private OnItemClickListener listener;
    private Context context;

    /**
     * -1 means nothing is selected: no position matches it, so every row binds white.
     */
    private int selectedPosition = -1;

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public StringAdapter(Context context, List<String> items, int mode) {
        this.context = context;
        this.items = items;
        this.mode = mode;
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_string, parent, false);
        return new TextViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // All four views are hidden first so only the one the switch picks is visible.
        holder.textView.setVisibility(View.GONE);
        holder.secondTextView.setVisibility(View.GONE);
        holder.verticalSpeedView.setVisibility(View.GONE);
        holder.horizontalSpeedView.setVisibility(View.GONE);
        switch (mode) {
            case 0:
                String item = items.get(position);
                holder.textView.setVisibility(View.VISIBLE);
                holder.textView.setText(item);
                break;
            case 1:
                String item1 = items.get(position);
                holder.secondTextView.setVisibility(View.VISIBLE);
                holder.secondTextView.setText(item1);
                break;
            case 2:
                String verticalSpeed = items.get(position);
                holder.verticalSpeedView.setVisibility(View.VISIBLE);
                holder.verticalSpeedView.setText(verticalSpeed);
                // The colour is set on every bind, so a recycled row drops a stale highlight; for
                // example with selectedPosition 2, row 2 binds teal and rows 0, 1 and 3 bind
                // white.
                holder.verticalSpeedView.setTextColor(Color.parseColor(selectedPosition == position ? "#2ec4a9" : "#ffffff"));
                break;
            case 3:
                String horizontalSpeed = items.get(position);
                holder.horizontalSpeedView.setVisibility(View.VISIBLE);
                holder.horizontalSpeedView.setText(horizontalSpeed);
                holder.horizontalSpeedView.setTextColor(Color.parseColor(selectedPosition == position ? "#2ec4a9" : "#ffffff"));
                break;
        }

        // The listener captures the position of this bind and is replaced each time the row is
        // rebound.
        holder.itemView.setOnClickListener(v -> onItemClicked(position, v));
    }

    /**
     * The listener is called before the selection changes, so it sees the old selectedPosition.
     */
    private void onItemClicked(int position, View v) {
        if (null != listener) {
            listener.onClick(position);
        }

        // 模式2、3下记录选中项并刷新高亮
        if (mode == 2 || mode == 3) {
            selectedPosition = position;
            // A full refresh is needed because the previous selected row is not tracked, and only
            // a rebind turns it white.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the value and does not rebind rows, so the highlight changes on the next bind.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {
        private TextView textView, secondTextView, horizontalSpeedView, verticalSpeedView;

        public TextViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv1);
            secondTextView = itemView.findViewById(R.id.tv2);
            horizontalSpeedView = itemView.findViewById(R.id.tv_speed_horizontal);
            verticalSpeedView = itemView.findViewById(R.id.tv_speed_vertical);
        }
    }
}
