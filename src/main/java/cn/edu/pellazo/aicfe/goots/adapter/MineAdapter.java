/*
 * Binds settings-style rows described by NameValue objects: icon, title, optional content text, a
 * divider, and either a red dot or an arrow at the end. A click hands the row's NameValue itself,
 * not its position, to the registered listener, so the receiver acts on the item directly. The
 * list must not be null, since getItemCount reads its size without a check.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.NameValue;
import cn.edu.pellazo.aicfe.goots.hd.R;

import java.util.List;

public class MineAdapter extends RecyclerView.Adapter<MineAdapter.MineViewHolder> {

    private List<NameValue> items;
    private Context context;

    public MineAdapter(Context context, List<NameValue> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public MineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mine, parent, false);
        return new MineViewHolder(view);
    }

    public void setOnItemClickListener(OnMineItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(MineViewHolder holder, int position) {
        final NameValue item = items.get(position);
        // isShowBigLine picks which of the two dividers is visible; exactly one of them is shown
        // in each row.
        boolean lastLine = item.isShowBigLine();
        if (lastLine) {
            holder.bigLineView.setVisibility(View.VISIBLE);
            holder.smallLineView.setVisibility(View.GONE);
        }else {
            holder.bigLineView.setVisibility(View.GONE);
            holder.smallLineView.setVisibility(View.VISIBLE);
        }
        holder.iconView.setImageResource(item.getIconRes());
        // The red dot takes priority over the arrow: a row with both flags shows only the dot, and
        // a row with neither shows no end marker.
        if (item.isRedPoint()){
            holder.redPointView.setVisibility(View.VISIBLE);
            holder.arrowView.setVisibility(View.GONE);
        } else if (item.isHasNext()){
            holder.arrowView.setVisibility(View.VISIBLE);
            holder.redPointView.setVisibility(View.GONE);
        }else {
            holder.arrowView.setVisibility(View.GONE);
            holder.redPointView.setVisibility(View.GONE);
        }
        // The right-hand red dot is set apart from the end marker above, so a row may show both.
        holder.rightRedPointView.setVisibility(item.isRightRedPoint() ? View.VISIBLE : View.GONE);
        // Null or empty content becomes an empty string, which also clears text left from a
        // recycled row.
        holder.contentView.setText(TextUtils.isEmpty(item.getContent()) ? "" : item.getContent());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null){
                    // The item captured at bind time is passed, so the click refers to the
                    // NameValue shown in that row.
                    itemClickListener.onItemClick(item);
                }
            }
        });

        // The title is set on every bind, so a recycled row never keeps an older name.
        holder.titleView.setText(item.getName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MineViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView contentView;
        TextView rightRedPointView;
        ImageView arrowView;
        View bigLineView, smallLineView;
        TextView redPointView;

        public MineViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            contentView = itemView.findViewById(R.id.tv_content);
            rightRedPointView = itemView.findViewById(R.id.tv_right_red_point);
            bigLineView = itemView.findViewById(R.id.line);
            smallLineView = itemView.findViewById(R.id.small_line);
            arrowView = itemView.findViewById(R.id.image);
            iconView = itemView.findViewById(R.id.iv_mine_icon);
            redPointView = itemView.findViewById(R.id.tv_red_point);
        }
    }

    /**
     * Null until set; a click without a listener does nothing.
     */
    private OnMineItemClickListener itemClickListener;

    public interface OnMineItemClickListener {
        void onItemClick(NameValue nameValue);
    }
}
