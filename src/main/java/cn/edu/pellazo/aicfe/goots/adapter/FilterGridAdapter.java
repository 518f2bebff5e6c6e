/*
 * Shows a list of filter options as a grid of toggleable text cells where at most one is selected:
 * the cell whose text equals selectedValue. Tapping a cell selects it, or clears the choice to an
 * empty string if it was already selected. The adapter then reports selectedIndex, the tapped
 * position and the new value to the listener, and redraws every cell. selectedIndex stays -1
 * unless setSelectedIndex is called.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.hd.R;

public class FilterGridAdapter extends BaseAdapter {
    /**
     * Compared with TextUtils.equals in getView, so null or an empty string matches no non-empty
     * item and leaves every cell unselected.
     */
    private String selectedValue;

    class GridViewHolder {
        TextView checkBox;
    }

    private Context context;
    private String[] items;
    private FilterAdapter.OnFilterSelectListener selectListener;
    /**
     * Passed unchanged as the first argument of onFilterSelected.
     */
    private int selectedIndex = -1;

    public FilterGridAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
    }

    public void setSelectListener(FilterAdapter.OnFilterSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        GridViewHolder holder;
        if (convertView == null) {
            holder = new GridViewHolder();
            view = View.inflate(context, R.layout.item_search_pop_grid, null);
            holder.checkBox = view.findViewById(R.id.checkbox);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (GridViewHolder) view.getTag();
        }
        // Selection is recomputed on every bind because a recycled view still carries the previous
        // item's selected state.
        holder.checkBox.setSelected(TextUtils.equals(selectedValue, items[position]));
        holder.checkBox.setText(items[position]);
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked view is this row's checkBox, so isSelected tells whether this item
                // is the current value; for example, tapping the selected item sends "" and leaves
                // nothing selected.
                if (view.isSelected()) {
                    selectedValue = "";
                } else {
                    selectedValue = items[position];
                }
                if (selectListener != null) {
                    selectListener.onFilterSelected(selectedIndex, position, selectedValue, null);
                }
                // Rebinding all cells removes the highlight from the previously selected cell.
                notifyDataSetChanged();
            }
        });
        return view;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
