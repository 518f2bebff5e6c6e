/*
 * Builds the scrolling list of filter rows for a search popup, with each row showing a title and a
 * grid of option labels. Six option arrays are loaded once in the constructor, so the row count
 * never changes. Positions 0–3 and 5 bind a FilterGridAdapter seeded from
 * screenInfo.getData(position). Position 4 binds the multi-select FilterGridAdapter2 seeded from
 * screenInfo.getTitle(). The listener is handed to each grid adapter at bind time, so set it
 * before rows bind.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.ScreenInfo;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.utils.ResourceUtils;
import cn.edu.pellazo.aicfe.goots.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    /**
     * One array of option labels per row, indexed by row position, so the add order in loadFilters
     * decides which group each row shows.
     */
    private List<String[]> filterGroups = new ArrayList<>();
    private Context context;
    private OnFilterSelectListener listener;
    private ScreenInfo screenInfo;
    /**
     * Row titles are read by adapter position and must line up with the order of filterGroups.
     */
    private String[] titles;

    public FilterAdapter(Context context, ScreenInfo info) {
        this.context = context;
        this.screenInfo = info;
        loadFilters();
    }

    private void loadFilters() {
        //筛选标题
        titles = context.getResources().getStringArray(R.array.search_title);

        // Each ResourceUtils.loadArray call pairs a key with an array resource id.
        filterGroups.add(ResourceUtils.loadArray(context, ResourceUtils.GRADE, R.array.grade));
        filterGroups.add(ResourceUtils.loadArray(context, ResourceUtils.SUBJECT, R.array.screen_subject_search));

        // Gender options come straight from resources instead of going through ResourceUtils.
        filterGroups.add(context.getResources().getStringArray(R.array.gender));
        filterGroups.add(ResourceUtils.loadArray(context, ResourceUtils.AREA, R.array.area));
        filterGroups.add(ResourceUtils.loadArray(context, ResourceUtils.TEACHER_TITLE, R.array.teacher_title));
        filterGroups.add(ResourceUtils.loadArray(context, ResourceUtils.TEACHER_HONORARY, R.array.teacher_honorary));
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        holder.titleView.setText(titles[position]);
        // Only position 4 reaches this branch; its selection comes from the info's title list
        // rather than per-position data.
        if (getItemViewType(position) == 1) {
            FilterGridAdapter2 adapter2 = new FilterGridAdapter2(context, filterGroups.get(position));
            adapter2.setGroupIndex(position);
            adapter2.setSelectedItems(screenInfo.getTitle());
            adapter2.setOnFilterSelectListener(listener);
            // A fresh grid adapter is built on every bind, so a recycled row never keeps the
            // previous row's options.
            holder.gridView.setAdapter(adapter2);
        } else {
            FilterGridAdapter adapter1 = new FilterGridAdapter(context, filterGroups.get(position));
            // The row position goes to setSelectedIndex, and the stored value for that same
            // position seeds the selection.
            adapter1.setSelectedIndex(position);
            adapter1.setSelectedValue(screenInfo.getData(position));
            adapter1.setSelectListener(listener);
            holder.gridView.setAdapter(adapter1);
        }
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Layout choice follows getItemViewType: type 2 (position 5) and type 1 (position 4) each
        // get their own layout, and type 0 uses the default.
        if (viewType == 2) {
            view = LayoutInflater.from(context).inflate(R.layout.item_search_pop_c2, parent, false);
        } else if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.item_search_pop_c3, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_search_pop, parent, false);
        }
        return new FilterViewHolder(view);
    }

    /**
     * Only rows bound afterwards get this listener; grids already bound keep the old one until
     * they rebind.
     */
    public void setListener(OnFilterSelectListener listener) {
        this.listener = listener;
    }

    public void setScreenInfo(ScreenInfo info) {
        this.screenInfo = info;
        // Rebinds every row, so each grid adapter is rebuilt from the new info.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return filterGroups.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: position 3 gives 0, 4 gives 1, 5 gives 2; with six groups the super fallback is
        // not reached.
        if (position < 4) {
            return 0;
        } else if (position < 5) {
            return 1;
        } else if (position < 6) {
            return 2;
        }
        return super.getItemViewType(position);
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        MyGridView gridView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            gridView = (MyGridView) itemView.findViewById(R.id.gridview);
        }
    }

    public interface OnFilterSelectListener {
        /**
         * groupIndex is the row position; FilterGridAdapter2 passes an empty value and its own
         * selection list.
         */
        void onFilterSelected(int groupIndex, int itemIndex, String value, List<String> selected);
    }

}
