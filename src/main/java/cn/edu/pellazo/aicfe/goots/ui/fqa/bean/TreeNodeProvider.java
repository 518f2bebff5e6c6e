/*
 * Builds and binds the row view for one tree level entirely in code, without a layout file. Each
 * row is a horizontal line holding an arrow, a checkbox and a name. Two constructor flags fix
 * whether the arrow can appear and whether the name is bold. bind is called for every row and
 * indents the row by the node's depth. It also syncs the arrow, the checkbox and the name with the
 * node. ViewHolder caches child views by id so that repeated binds skip findViewById.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.hd.R;

/**
 * 一层树节点的条目视图：[展开箭头 R.id.ivNode] 勾选框 R.id.checkbox、名称 R.id.tv_title。
 * 提供者按节点层级使用（第 n 个提供者对应第 n 层）。
 */
public abstract class TreeNodeProvider {
    /**
     * Whether this level may show an expand arrow at all; nodes without children hide it anyway.
     */
    private final boolean arrow;
    private final boolean bold;

    protected TreeNodeProvider(boolean arrow, boolean bold) {
        this.arrow = arrow;
        this.bold = bold;
    }

    /**
     * Gives the views the ids ivNode, checkbox and tv_title, so that bind and TreeAdapter can find
     * them through getView.
     */
    public ViewHolder createViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        LinearLayout item = new LinearLayout(context);
        item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        item.setGravity(Gravity.CENTER_VERTICAL);
        ImageView arrowView = new ImageView(context);
        arrowView.setId(R.id.ivNode);
        arrowView.setImageResource(R.mipmap.icon_right_arrow_solid99);
        // INVISIBLE rather than GONE keeps the arrow's space, so names line up at the same level
        // whether or not the arrow shows.
        arrowView.setVisibility(arrow ? View.VISIBLE : View.INVISIBLE);
        item.addView(arrowView);
        CheckBox checkBox = new CheckBox(context);
        checkBox.setId(R.id.checkbox);
        // The checkbox ignores taps, so checking happens only through the row click that
        // TreeAdapter installs.
        checkBox.setClickable(false);
        item.addView(checkBox);
        TextView name = new TextView(context);
        name.setId(R.id.tv_title);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        name.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        // Weight 1 with zero width lets the name take all remaining width in the row.
        item.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return new ViewHolder(item);
    }

    public void bind(ViewHolder holder, TreeNode node) {
        // Sixteen dp in pixels; for example, at density 2 the unit is 32.
        int unit = (int) (holder.itemView.getResources().getDisplayMetrics().density * 16);
        // The left indent grows by half a unit per level. At density 2, level 0 gets 16 px, level
        // 1 gets 32 and level 2 gets 48. Top and bottom get 16 and the right side gets 32.
        holder.itemView.setPadding(unit * (node.getLevel() + 1) / 2, unit / 2, unit, unit / 2);
        View arrowView = holder.getView(R.id.ivNode);
        // The arrow shows only if this provider allows arrows and the node has children.
        arrowView.setVisibility(arrow && !node.getChildren().isEmpty() ? View.VISIBLE : View.INVISIBLE);
        // The arrow turns 90 degrees to point down while the node is expanded.
        arrowView.setRotation(node.isExpanded() ? 90 : 0);
        ((CheckBox) holder.getView(R.id.checkbox)).setChecked(node.isChecked());
        ((TextView) holder.getView(R.id.tv_title)).setText(node.getData().getName());
    }

    /**
     * Caches child views by id in a SparseArray, so each id is searched for once per holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final SparseArray<View> views = new SparseArray<>();

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Returns the cached view or finds and stores it. The cast is unchecked, so asking for the
         * wrong view type fails only where the result is used.
         */
        public <V extends View> V getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }

        /**
         * Alias for getView, with the same caching and cast.
         */
        public <V extends View> V findView(int id) {
            return getView(id);
        }
    }
}
