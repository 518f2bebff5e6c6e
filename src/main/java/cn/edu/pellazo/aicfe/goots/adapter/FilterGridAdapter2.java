/*
 * Shows one filter row's labels as a multi-select grid. A cell is drawn selected when its label is
 * in selectedItems. A click toggles that label, reports the group index and the selection list to
 * the listener, and redraws the grid. Set the group index, the selection and the listener before
 * the grid shows; the group index stays -1 otherwise.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.hd.R;

import java.util.ArrayList;
import java.util.List;

public class FilterGridAdapter2 extends BaseAdapter {

  private Context context;
  private String[] items;
  private FilterAdapter.OnFilterSelectListener listener;
  /**
   * Matched by label text, so duplicate labels select and deselect together.
   */
  private List<String> selectedItems = new ArrayList<>();
  private int groupIndex = -1;

  public FilterGridAdapter2(Context c, String[] items) {
    this.context = c;
    this.items = items;
  }

  public void setSelectedItems(List<String> selectedItems) {
    // Copies into this adapter's own list, so clicks leave the caller's list untouched; null
    // leaves nothing selected.
    this.selectedItems.clear();
    if (null != selectedItems) this.selectedItems.addAll(selectedItems);
  }

  public void setOnFilterSelectListener(FilterAdapter.OnFilterSelectListener listener) {
    this.listener = listener;
  }

  public void setGroupIndex(int groupIndex) {
    this.groupIndex = groupIndex;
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
    // All items share id 0.
    return 0;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    GridItemViewHolder holder;
    if (convertView == null) {
      holder = new GridItemViewHolder();
      convertView = View.inflate(context, R.layout.item_search_pop_grid, null);
      holder.checkBox = (TextView) convertView.findViewById(R.id.checkbox);
      convertView.setTag(holder);
    } else {
      holder = (GridItemViewHolder) convertView.getTag();
    }

    // Selection is reapplied on every getView because cells are recycled between labels.
    holder.checkBox.setSelected(selectedItems.contains(items[position]));
    holder.checkBox.setText(items[position]);

    holder.checkBox.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // The toggle reads the cell's current state, which was set from selectedItems during
            // the last getView.
            if (view.isSelected()) {
              selectedItems.remove(items[position]);
            } else {
              // This guard keeps each label in the list at most once.
              if (!selectedItems.contains(items[position])) {
                selectedItems.add(items[position]);
              }
            }

            if (null != listener) {
              // The adapter's own list is passed, not a copy, so later clicks change what the
              // listener holds.
              listener.onFilterSelected(groupIndex, position, "", selectedItems);
            }
            // Redraws the grid so setSelected is reapplied to the clicked cell.
            notifyDataSetChanged();
          }
        });

    return convertView;
  }

  static class GridItemViewHolder {
    TextView checkBox;
  }
}
