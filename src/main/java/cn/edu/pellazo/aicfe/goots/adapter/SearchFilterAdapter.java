/*
 * Shows filter options as toggleable text items, backed by the checked flags of SearchFilterItem.
 * In multi-select mode each click flips one item. In single-select mode a click clears every item
 * before checking the clicked one, or unchecks the clicked item if it was already checked. After
 * each click the whole list is redrawn, and the listener gets the clicked view, position and item
 * text.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.SearchFilterItem;
import cn.edu.pellazo.aicfe.goots.hd.R;

import java.util.List;

public class SearchFilterAdapter extends RecyclerView.Adapter<SearchFilterAdapter.SearchFilterViewHolder> {

    private Context context;
    private List<SearchFilterItem> filters;
    /**
     * Fixed at construction; decides whether clicks may leave several items checked at once.
     */
    private boolean multiSelect;
    private OnFilterSelectListener filterListener;

    public SearchFilterAdapter(Context context, List<SearchFilterItem> filters, boolean multiSelect) {
        this.context = context;
        this.filters = filters;
        this.multiSelect = multiSelect;
    }

    @Override
    public SearchFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the inflater does not apply the layout parameters of the
        // XML root.
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_filter, null, false);
        return new SearchFilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchFilterViewHolder holder, final int position) {
        holder.filterText.setText(filters.get(position).getItem());
        // Selected state mirrors the item's checked flag, so the model holds the selection, not
        // the view.
        holder.filterText.setSelected(filters.get(position).isChecked());
        holder.filterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (multiSelect) {
                    if (filters.get(position).isChecked()) {
                        filters.get(position).setChecked(false);
                    } else {
                        filters.get(position).setChecked(true);
                    }
                } else {
                    // Clicking the checked item unchecks it and leaves none checked; e.g. with A
                    // and B where B is checked, clicking A clears B and checks A.
                    if (filters.get(position).isChecked()) {
                        filters.get(position).setChecked(false);
                    } else {
                        for (SearchFilterItem item : filters) {
                            item.setChecked(false);
                        }
                        filters.get(position).setChecked(true);
                    }
                }
                notifyDataSetChanged();
                // The listener must be set through setFilterListener before the first click. It
                // runs after the flags change, so it sees the new state.
                filterListener.onFilterSelected(holder.filterText, position, filters.get(position).getItem());
            }
        });
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    public static class SearchFilterViewHolder extends RecyclerView.ViewHolder {

        TextView filterText;

        public SearchFilterViewHolder(View itemView) {
            super(itemView);
            filterText = itemView.findViewById(R.id.checkbox);
        }
    }

    public void setFilterListener(OnFilterSelectListener listener) {
        filterListener = listener;
    }

    public interface OnFilterSelectListener {
        void onFilterSelected(View view, int position, String item);

    }

    /**
     * Returns the live list, so callers read the current checked flags from it, and their edits
     * show after the next refresh.
     */
    public List<SearchFilterItem> getFilters() {
        return filters;
    }

}
