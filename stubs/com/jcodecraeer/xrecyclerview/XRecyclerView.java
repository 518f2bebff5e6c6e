// Stand-in for jcodecraeer's XRecyclerView (not served by any registry): a RecyclerView with header/foot views,
// pull-down-at-top to refresh and load-more at the end, reported through LoadingListener.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class XRecyclerView extends RecyclerView {
    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int HEADER_TYPE = -100000, FOOT_TYPE = -200000;
    private final List<View> headerViews = new ArrayList<>(), footViews = new ArrayList<>();
    private LoadingListener loadingListener;
    private WrapAdapter wrapAdapter;
    private boolean pullRefreshEnabled = true, loadingMoreEnabled = true, refreshing, loadingData, noMore;
    /**
     * Both styles are only stored in this stub and never used, whereas the real XRecyclerView
     * applies them to the progress indicators of its refresh header and loading footer.
     */
    private int refreshProgressStyle, loadingMoreProgressStyle;
    private float downY = -1;

    public XRecyclerView(Context context) { this(context, null); }

    public XRecyclerView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setLoadingListener(LoadingListener listener) { loadingListener = listener; }

    public void setPullRefreshEnabled(boolean enabled) { pullRefreshEnabled = enabled; }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) loadingData = false;
    }

    public void setRefreshProgressStyle(int style) { refreshProgressStyle = style; }

    public void setLaodingMoreProgressStyle(int style) { loadingMoreProgressStyle = style; }

    public void addHeaderView(View view) {
        headerViews.add(view);
        if (wrapAdapter != null) wrapAdapter.notifyDataSetChanged();
    }

    public void addFootView(View view) {
        footViews.add(view);
        if (wrapAdapter != null) wrapAdapter.notifyDataSetChanged();
    }

    public void refresh() {
        if (pullRefreshEnabled && loadingListener != null) {
            refreshing = true;
            loadingListener.onRefresh();
        }
    }

    public void refreshComplete() {
        refreshing = false;
        setNoMore(false);
    }

    public void loadMoreComplete() { loadingData = false; }

    public void setNoMore(boolean noMore) {
        loadingData = false;
        this.noMore = noMore;
    }

    public void reset() {
        setNoMore(false);
        loadMoreComplete();
        refreshComplete();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // This stub shows no pull-down header and starts a refresh only on release after a
            // downward drag of more than 60dp that began at the top, whereas the real widget draws
            // a refresh header that follows the finger.
            downY = canScrollVertically(-1) ? -1 : e.getRawY();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (action == MotionEvent.ACTION_UP && downY >= 0 && !refreshing && !canScrollVertically(-1)
                    && e.getRawY() - downY > 60 * getResources().getDisplayMetrics().density) refresh();
            downY = -1;
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        LayoutManager lm = getLayoutManager();
        if (state != SCROLL_STATE_IDLE || loadingListener == null || lm == null || !loadingMoreEnabled
                || loadingData || noMore || refreshing || lm.getChildCount() == 0) return;
        int last = -1;
        for (int i = 0; i < getChildCount(); i++) last = Math.max(last, getChildAdapterPosition(getChildAt(i)));
        if (last >= lm.getItemCount() - 1 && lm.getItemCount() > lm.getChildCount()) {
            loadingData = true;
            loadingListener.onLoadMore();
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter<ViewHolder> adapter;

        @SuppressWarnings("unchecked")
        WrapAdapter(Adapter<?> inner) {
            adapter = (Adapter<ViewHolder>) inner;
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                public void onChanged() { if (wrapAdapter != null) wrapAdapter.notifyDataSetChanged(); }
                public void onItemRangeChanged(int start, int count) { notifyItemRangeChanged(start + headerViews.size(), count); }
                public void onItemRangeChanged(int start, int count, Object payload) { notifyItemRangeChanged(start + headerViews.size(), count, payload); }
                public void onItemRangeInserted(int start, int count) { notifyItemRangeInserted(start + headerViews.size(), count); }
                public void onItemRangeRemoved(int start, int count) { notifyItemRangeRemoved(start + headerViews.size(), count); }
                public void onItemRangeMoved(int from, int to, int count) { notifyDataSetChanged(); }
            });
        }

        @Override
        public int getItemCount() { return headerViews.size() + adapter.getItemCount() + footViews.size(); }

        @Override
        public int getItemViewType(int position) {
            int inner = position - headerViews.size();
            if (inner < 0) return HEADER_TYPE + position;
            if (inner < adapter.getItemCount()) return adapter.getItemViewType(inner);
            return FOOT_TYPE + inner - adapter.getItemCount();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType >= HEADER_TYPE && viewType < HEADER_TYPE + headerViews.size()) return new ViewHolder(headerViews.get(viewType - HEADER_TYPE)) {};
            if (viewType >= FOOT_TYPE && viewType < FOOT_TYPE + footViews.size()) return new ViewHolder(footViews.get(viewType - FOOT_TYPE)) {};
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            int inner = position - headerViews.size();
            if (inner >= 0 && inner < adapter.getItemCount()) adapter.onBindViewHolder(holder, inner);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            int inner = position - headerViews.size();
            if (inner >= 0 && inner < adapter.getItemCount()) adapter.onBindViewHolder(holder, inner, payloads);
        }
    }
}
