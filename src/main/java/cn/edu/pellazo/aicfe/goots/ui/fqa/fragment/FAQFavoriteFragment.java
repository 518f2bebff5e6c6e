/*
 * Shows the user's favorited FAQ questions as a paged list with keyword search, course and tag
 * filters, batch selection and deletion, and pin or unpin through a long-press dialog. refreshData
 * clears the list and asks for offset 0. loadFavorites builds the query from the filter applied in
 * favoriteModel and from searchKeyword, then sends an asynchronous Retrofit call.
 * onFavoritesLoaded appends the page to favoriteItems and updates the pull-refresh and load-more
 * state. favoriteItems is the same list the adapter draws from, so every change to it is followed
 * by an adapter notify. favoriteModel holds the shared screen state: edit mode, select-all,
 * selected count, total and the applied filter. The fragment is registered with EventBus in
 * initData and unregistered in onDestroyView, and a posted FavoriteEvent reloads the list.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.adapter.FaqFavoriteAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.goots.FaqFavoriteItemBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.FaqFavoriteItemModel;
import cn.edu.pellazo.aicfe.goots.bean.goots.FaqFavoriteModel;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.FaqFavoriteBean;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.GootsApi;
import cn.edu.pellazo.aicfe.goots.ui.fqa.FaqQuestionDetailActivity;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.utils.ResourceUtils;
import cn.edu.pellazo.aicfe.goots.view.LoadingView;
import cn.edu.pellazo.aicfe.goots.view.SearchEditTextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FAQFavoriteFragment extends BaseFragment {

    private SearchEditTextView searchEditText;
    private TextView courseTextView;
    private TextView totalTextView;
    private TextView batchEditView;
    private TextView batchEditCompleteView;
    private TextView filterView;
    private XRecyclerView recyclerView;
    private LoadingView loadingView;

    private LinearLayout editModeLayout;
    private LinearLayout selectAllLayout;
    private LinearLayout filterPanelLayout;

    private ImageView selectAllImage;
    private TextView selectedCountView;
    private TextView deleteView;
    private TextView filterResetView;
    private TextView filterConfirmView;
    private View filterCancelView;

    private TableLayout courseFilterTable;

    /**
     * Every course cell in the filter grid is kept here so that a click can repaint all of them;
     * each cell's tag holds the course code that is sent as the course parameter.
     */
    private final List<TextView> courseFilterViews = new ArrayList<>();

    private TableLayout tagFilterTable;

    /**
     * Every tag cell in the filter grid is kept here so that a click can repaint all of them; an
     * empty-string tag marks the cell that clears the tag filter.
     */
    private final List<TextView> tagFilterViews = new ArrayList<>();

    /**
     * Course code picked in the open filter panel but not yet applied; it is copied into
     * favoriteModel only on confirm or reset, and an empty value means no course filter.
     */
    private String selectedCourseCode = "";

    /**
     * Tag picked in the open filter panel but not yet applied; it is copied into favoriteModel
     * only on confirm or reset, and an empty value means loadFavorites omits favorite_type.
     */
    private String selectedTagCode = "";

    private FaqFavoriteAdapter adapter;
    /**
     * Created in initView before the first refreshData, because loadFavorites, every listener and
     * each setter below read and write it.
     */
    private FaqFavoriteModel favoriteModel;

    /**
     * This exact instance is handed to the adapter, so it must be changed in place and never
     * reassigned; its size also serves as the next page offset.
     */
    private List<FaqFavoriteItemModel> favoriteItems = new ArrayList<>();

    /**
     * Null until the first search; loadFavorites sends a keyword only when this is non-empty.
     */
    private String searchKeyword;

    /**
     * Shows the loading view's status 2 while no items are loaded and hides it otherwise; it
     * returns early when the view has not been bound.
     */
    private void updateLoadingState() {
        if (loadingView == null) {
           return;
        }
        if (favoriteItems.isEmpty()){
            loadingView.setStatus(2);
        }else {
            loadingView.hide();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.slp_favorite_fragment_faq_favorite;
    }

    /**
     * Lays the labels out in a four-column table: a new TableRow starts whenever i % 4 == 0, and
     * the row is added to the table after its fourth cell or after the last label. A null list is
     * treated as empty and adds nothing. With 6 labels, row one holds indexes 0–3, and row two
     * holds 4 and 5 plus filler cells.
     */
    private void buildFilterGrid(List<String> tags){
        if(tags == null) tags = new ArrayList<>();
        int size = tags.size();
        int columnCount = 4;
        TableRow tableRow = null;
        TableLayout.LayoutParams layoutParams = null;
        for (int i = 0; i < size; i++) {
            String tag = tags.get(i);
            int mod = i % columnCount;
            if(mod == 0){
                tableRow = new TableRow(getActivity());
                // A weight sum of 4, with each cell weighted 1 and given zero width, makes every
                // cell take exactly a quarter of the row.
                tableRow.setWeightSum(4);
                layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.size_10);
            }
            TextView tagView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.slp_favorite_filter_category_item, null);
            tagView.setOnClickListener(tagFilterClickListener);
            tagView.setText(tag);
            // The label 全部 gets an empty tag, so it matches the empty selectedTagCode and is the
            // cell the reset listener highlights. Any other label is its own tag and is sent as
            // favorite_type.
            tagView.setTag(TextUtils.equals(tag,"全部") ? "" : tag);
            // Highlights the cell that matches the pending selection, so a rebuilt grid shows what
            // is currently picked.
            if(tagView.getTag().equals(selectedTagCode)){
                tagView.setBackgroundResource(R.drawable.slp_favorite_filter_item_checked);
            } else {
                tagView.setBackgroundResource(R.drawable.slp_favorite_filter_item_normal);
            }
            // Labels longer than four characters switch to the smaller text size so they fit
            // inside a quarter-width cell.
            if (tag.length() > 4){
                tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.slp_text_size_small));
            }
            TableRow.LayoutParams params = new TableRow.LayoutParams(0,
                    getResources().getDimensionPixelSize(R.dimen.size_32), 1f);
            params.rightMargin = getResources().getDimensionPixelSize(R.dimen.size_10);
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.size_4);
            // tableRow is never null here, because index 0 has mod 0 and creates the first row
            // before any cell is added.
            tableRow.addView(tagView,params);
            tagFilterViews.add(tagView);
            // True for the fourth column of a row, or for the last label even when its row is only
            // partly filled.
            if((columnCount - mod) == 1 || (i == tags.size() - 1)){
                // pad the last row with empty cells so the columns stay aligned
                if((columnCount - mod) != 1 && i == tags.size() - 1){
                    // Adds columnCount - mod - 1 blank cells with the same params. With 6 labels
                    // the last index is 5 and mod is 1, which gives 2 fillers, so the last two
                    // real cells keep quarter widths.
                    for(int j = 0; j < columnCount - mod - 1; j++){
                        TextView textView = new TextView(getActivity());
                        tableRow.addView(textView,params);
                    }
                }
                tagFilterTable.addView(tableRow,layoutParams);
            }
        }
    }

    @Override
    public void initView() {
        searchEditText = (SearchEditTextView) rootView.findViewById(R.id.et_search);
        courseTextView = (TextView) rootView.findViewById(R.id.tv_course);
        totalTextView = (TextView) rootView.findViewById(R.id.tv_total);
        batchEditView = (TextView) rootView.findViewById(R.id.tv_batch_edit);
        batchEditCompleteView = (TextView) rootView.findViewById(R.id.tv_batch_edit_complete);
        filterView = (TextView) rootView.findViewById(R.id.tv_filter);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.rv_faq_favorite);
        loadingView = (LoadingView) rootView.findViewById(R.id.loading_view);
        editModeLayout = (LinearLayout) rootView.findViewById(R.id.ll_edit_mode);
        selectAllLayout = (LinearLayout) rootView.findViewById(R.id.ll_select_all);
        selectAllImage = (ImageView) rootView.findViewById(R.id.iv_select_all);
        selectedCountView = (TextView) rootView.findViewById(R.id.tv_selected_count);
        deleteView = (TextView) rootView.findViewById(R.id.tv_delete);

        filterPanelLayout = (LinearLayout) rootView.findViewById(R.id.ll_show_filter);
        LinearLayout filterRootLayout = (LinearLayout) rootView.findViewById(R.id.favorite_filter_root_layout);
        courseFilterTable = (TableLayout) rootView.findViewById(R.id.favorite_filter_layout);
        LinearLayout filterTagRootLayout = (LinearLayout) rootView.findViewById(R.id.favorite_filter_root_tag_layout);
        tagFilterTable = (TableLayout) rootView.findViewById(R.id.favorite_filter_tag_layout);
        filterResetView = (TextView) rootView.findViewById(R.id.tv_filter_reset);
        filterConfirmView = (TextView) rootView.findViewById(R.id.tv_filter_confirm);
        filterCancelView = rootView.findViewById(R.id.view_filter_cancel);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Forwards the editor view, action id and key event to onSearchAction; the first and
        // second lambda parameters are the view and the action id.
        searchEditText.setOnEditorActionListener((searchBuilder,v, keyEvent) -> onSearchAction(searchBuilder,v, keyEvent));

        // Clearing the search box resets the selection and reloads without a keyword.
        searchEditText.setmClearListener(()-> onSearchCleared());

        filterView.setOnClickListener(filterClickListener);
        loadingView.setFailureOnClickListener((v) -> onLoadFailureRetry(v));

        batchEditView.setOnClickListener(batchEditClickListener);
        batchEditCompleteView.setOnClickListener(batchEditCompleteListener);
        selectAllLayout.setOnClickListener(selectAllListener);
        deleteView.setOnClickListener(deleteListener);

        filterResetView.setOnClickListener(filterResetListener);
        filterConfirmView.setOnClickListener(filterConfirmListener);
        filterCancelView.setOnClickListener(filterCancelListener);

        // Must exist before the adapter listener or refreshData runs, since both dereference
        // favoriteModel.
        favoriteModel = new FaqFavoriteModel();

        // The adapter shares favoriteItems rather than a copy, so the notify calls in this class
        // describe changes to the list it renders.
        adapter = new FaqFavoriteAdapter(getActivity(), favoriteItems);
        adapter.setListener(itemListener);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore() {
               // Uses the count already loaded as the offset, so the next page of 5 starts right
               // after the last row shown.
               loadFavorites(favoriteItems.size());
            }
        });

        // The first page is requested before the filter grids are built; all selections start
        // empty, so this load is unfiltered.
        refreshData();

        initCourseFilter();
        initTagFilter();
    }

    private View.OnClickListener filterClickListener = (v)-> onFilterClick(v);

    /**
     * Clears the select-all state and selected count, sets the keyword to the empty string so no
     * keyword parameter is sent, then reloads from offset 0.
     */
    private void onSearchCleared(){
        setSelectAll(false);
        setSelectedCount(0);
        searchKeyword = "";
        refreshData();
    }

    /**
     * Reacts only to the IME search action. A trimmed query equal to the current keyword returns
     * false and does not reload; a new query resets the selection, stores the keyword and reloads
     * from offset 0, returning true to consume the action.
     */
    private boolean onSearchAction(TextView v,int actionId, KeyEvent event){
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String text = searchEditText.getText().toString().trim();
            if (TextUtils.equals(text, searchKeyword)) {
               return false;
            }
            setSelectAll(false);
            setSelectedCount(0);
            searchKeyword = text;
            refreshData();
            return true;
        }
        return false;
    }

    private void onLoadFailureRetry(View view){
        refreshData();
    }

    private final FaqFavoriteAdapter.OnFavoriteActionListener itemListener = new FaqFavoriteAdapter.OnFavoriteActionListener() {
        @Override
        public void onItemClicked(View view, FaqFavoriteItemModel item, int position) {
            // Outside edit mode a tap opens the question detail screen; in edit mode the tap does
            // nothing here.
            if (!favoriteModel.isEditMode()) {
                FaqQuestionDetailActivity.launch(activity, item.getQuestion_id(),0);
            }
        }

        @Override
        public boolean onItemLongClicked(View view, FaqFavoriteItemModel item, int position) {
            // Builds the dialog options by position: index 0 is always delete, and index 1 exists
            // only when the item is pinned (unpin) or is valid but not pinned (pin).
            // handleOptionClick relies on this order.
            if (!favoriteModel.isEditMode()) {
                List<String> options = new ArrayList<>(2);
                options.add("删除");
                if (item.isTop()) {
                    options.add("取消置顶");
                } else if (item.isValid()) {
                    options.add("置顶");
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setItems(options.toArray(new String[options.size()]), (dialog, which) -> handleOptionClick(item,dialog, which));
                builder.setCancelable(true).create().show();
                // Returning true consumes the long press; in edit mode it returns false and no
                // dialog appears.
                return true;
            }
            return false;
        }

        @Override
        public void onItemToggled(View view, FaqFavoriteItemModel item, int position) {
            // Reads the item's current selected flag. On select, the count goes up by one and a
            // scan of every loaded item returns at the first unselected one; only when none is
            // unselected does select-all turn on. For example, with 3 items and 2 selected,
            // selecting the third gives a count of 3 and turns select-all on.
            if (item.isSelected()) {
                setSelectedCount(favoriteModel.getSelectedCount() + 1);
                for (FaqFavoriteItemModel it : favoriteItems) {
                    if (!it.isSelected()) {
                       return;
                    }
                }
                setSelectAll(true);
            } else {
                // Any deselection lowers the count by one and turns select-all off.
                setSelectedCount(favoriteModel.getSelectedCount() - 1);
                setSelectAll(false);
            }
        }

        @Override
        public void onTagsUpdated(View view, FaqFavoriteItemModel item, int position) {
            // A change to an item's tags reloads the whole list from offset 0.
            refreshData();
        }

        // which is the position in the option list built on long press. For position 1, the item's
        // pinned flag is read again to choose between unpin and pin.
        private void handleOptionClick(FaqFavoriteItemModel itemModel,DialogInterface dialog, int which) {
            if (which == 0) {
                cancelFavorite(itemModel);
            } else if (which == 1) {
                if (itemModel.isTop()) {
                    cancelTop(itemModel);
                } else {
                   setTop(itemModel);
                }
            }
        }
    };

    @SuppressLint("NotifyDataSetChanged")
    private View.OnClickListener batchEditClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard();

            List<FaqFavoriteItemModel> itemModels = favoriteItems;
            // Does nothing when no items are loaded. Otherwise the selection is reset first, so
            // edit mode always starts with nothing selected.
            if (!itemModels.isEmpty()) {
                setSelectAll(false);
                setSelectedCount(0);

                setEditMode(true);

                // Only items already loaded are switched here; later pages take edit mode from
                // favoriteModel through convertItems.
                for (FaqFavoriteItemModel itemModel : itemModels) {
                    itemModel.setEditMode(true);
                }

                adapter.notifyDataSetChanged();
            }
        }
    };

    private View.OnClickListener batchEditCompleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard();
            // Leaves edit mode and clears every item's selected flag. The model's count and
            // select-all flag are reset the next time batch edit is entered.
            setEditMode(false);

            for (FaqFavoriteItemModel itemModel : favoriteItems) {
                itemModel.setEditMode(false);
                itemModel.setSelected(false);
            }
            adapter.notifyDataSetChanged();
        }
    };

    private View.OnClickListener selectAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard();

            // Flips the model flag first, then sets the count to all loaded items or to 0, and
            // copies the new flag onto every item. Pages loaded afterwards inherit the flag
            // through convertItems.
            setSelectAll(!favoriteModel.isSelectedAll());
            List<FaqFavoriteItemModel> itemModels = favoriteItems;
            if (favoriteModel.isSelectedAll()) {
                setSelectedCount(itemModels.size());
            } else {
                setSelectedCount(0);
            }

            for (FaqFavoriteItemModel itemModel : itemModels) {
                itemModel.setSelected(favoriteModel.isSelectedAll());
            }
            adapter.notifyDataSetChanged();
        }
    };

    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Gathers the selected items and their favorite ids once, at click time; the dialog's
            // listener captures both lists.
            List<FaqFavoriteItemModel> models = new ArrayList<>();
            List<String> ids = new ArrayList<>();

            List<FaqFavoriteItemModel> itemModels = favoriteItems;
            for (FaqFavoriteItemModel itemModel : itemModels) {
                if (itemModel.isSelected()) {
                    models.add(itemModel);
                    ids.add(itemModel.getItemBean().getFavorite_id());
                }
            }

            // With nothing selected no dialog is shown; in the dialog, only the button whose id is
            // confirm starts the batch delete.
            if (!ids.isEmpty()) {
                android.app.Dialog dialog = DialogUtils.createTwoButtonDialogWithText(activity, "确定要把选中内容从收藏夹删除吗？", "取消", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(v.getId() == R.id.confirm){
                            batchCancelFavorite(models, ids);
                        }
                    }
                });
                dialog.show();
            }
        }
    };

    private View.OnClickListener filterResetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears both the pending selections and the filter applied in favoriteModel, and
            // highlights the empty-tag cell in each grid. It neither closes the panel nor reloads,
            // but any load-more from now on is sent without course or tag.
            selectedCourseCode = "";
            selectedTagCode = "";
            favoriteModel.setCourse(selectedCourseCode);
            favoriteModel.setTag(selectedTagCode);
            for (TextView textView : courseFilterViews) {
                if("".equals(textView.getTag())){
                    textView.setBackgroundResource(R.drawable.slp_favorite_filter_item_checked);
                }else{
                    textView.setBackgroundResource(R.drawable.slp_favorite_filter_item_normal);
                }
            }
            for (TextView textView : tagFilterViews) {
                if("".equals(textView.getTag())){
                    textView.setBackgroundResource(R.drawable.slp_favorite_filter_item_checked);
                }else{
                    textView.setBackgroundResource(R.drawable.slp_favorite_filter_item_normal);
                }
            }
        }
    };

    private View.OnClickListener filterConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Applies the pending course and tag, closes the panel and reloads from offset 0 so
            // the list reflects the new filter.
            favoriteModel.setCourse(selectedCourseCode);
            favoriteModel.setTag(selectedTagCode);
            setFilterVisible(false);
            refreshData();
        }
    };

    private View.OnClickListener filterCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only hides the panel; the pending selection and its highlight stay as they are for
            // the next time the panel opens.
            setFilterVisible(false);
        }
    };

    private void onFilterClick(View view){
        showFilter();
    }

    private void onTagFilterSelected(View view){
        // Filler cells have neither a tag nor a listener, and a null tag is ignored. Each tag cell
        // is repainted, and the one whose tag matches becomes the pending selectedTagCode.
        String tag = (String) view.getTag();
        if(tag == null) return;

        for (TextView textView : tagFilterViews) {
            if (tag.equals(textView.getTag())){
                textView.setBackgroundResource(R.drawable.slp_favorite_filter_item_checked);
                selectedTagCode = tag;
            } else {
                textView.setBackgroundResource(R.drawable.slp_favorite_filter_item_normal);
            }
        }
    }

    /**
     * Stored as fields so every generated cell shares one listener instance.
     */
    private View.OnClickListener courseFilterClickListener = (v)-> onCourseFilterSelected(v);

    private View.OnClickListener tagFilterClickListener = (v) -> onTagFilterSelected(v);

    private void onCourseFilterSelected(View view){
        // The tag is the code CodeDBManager returned for the course name; a cell whose code is
        // null does nothing when clicked.
        String tag = (String) view.getTag();
        if(tag == null) return;

        for (TextView textView : courseFilterViews) {
            if (tag.equals(textView.getTag())){
                textView.setBackgroundResource(R.drawable.slp_favorite_filter_item_checked);
                selectedCourseCode = tag;
            } else {
                textView.setBackgroundResource(R.drawable.slp_favorite_filter_item_normal);
            }
        }
    }

    public void showFilter(){
        // Opens the panel and drops the soft keyboard so it does not cover the filter grid.
        setFilterVisible(true);
        hideKeyboard();
    }

    private void initCourseFilter(){
        // Course names come from ResourceUtils under the key "course_hss" with
        // R.array.screen_subject. Each name is mapped to a code through CodeDBManager, and the
        // cells are laid out in the same four-column grid as buildFilterGrid. An empty list builds
        // no grid.
        List<String> list = ResourceUtils.getStringList(activity , "course_hss" , R.array.screen_subject);
        if(list.size() > 0){
            int size = list.size();
            int columnCount = 4;
            TableRow tableRow = null;
            TableLayout.LayoutParams layoutParams = null;
            for (int i = 0; i < size; i++) {
                String course = list.get(i);
                String code = CodeDBManager.getManager().getCodeByName(course);
                int mod = i % columnCount;
                if(mod == 0){
                    tableRow = new TableRow(getActivity());
                    tableRow.setWeightSum(4);
                    layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                            TableLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.size_10);
                }

                TextView courseView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.slp_favorite_filter_category_item, null);
                courseView.setOnClickListener(courseFilterClickListener);
                courseView.setText(course);
                courseView.setTag(code);
                // TextUtils.equals handles a null code, so a missing code simply leaves the cell
                // unhighlighted.
                if(TextUtils.equals(code,selectedCourseCode)){
                    courseView.setBackgroundResource(R.drawable.slp_favorite_filter_item_checked);
                } else {
                    courseView.setBackgroundResource(R.drawable.slp_favorite_filter_item_normal);
                }
                // Long course names use the textsize_14 dimension, a different size from the one
                // used for tag cells.
                if (course.length() > 4){
                    courseView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.textsize_14));
                }
                TableRow.LayoutParams params = new TableRow.LayoutParams(0,
                        getResources().getDimensionPixelSize(R.dimen.size_32), 1f);
                params.rightMargin = getResources().getDimensionPixelSize(R.dimen.size_10);
                params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.size_4);
                tableRow.addView(courseView,params);
                courseFilterViews.add(courseView);
                if((columnCount - mod) == 1 || (i == list.size() - 1)){
                    // pad the last row with empty cells so the columns stay aligned
                    if((columnCount - mod) != 1 && i == list.size() - 1){
                        for(int j = 0; j < columnCount - mod - 1; j++){
                            TextView textView = new TextView(getActivity());
                            tableRow.addView(textView,params);
                        }
                    }
                    courseFilterTable.addView(tableRow,layoutParams);
                }
            }
        }
    }

    private void initTagFilter(){
        // Eight fixed labels from string resources, in display order; with four columns this gives
        // two full rows and no filler cells.
        List<String> list = new ArrayList<>();
        list.add(getActivity().getString(R.string.slp_faq_center_filter_all));
        list.add(getActivity().getString(R.string.slp_favorites_tag_yicuo));
        list.add(getActivity().getString(R.string.slp_favorites_tag_jingdian));
        list.add(getActivity().getString(R.string.slp_favorites_tag_tuozhan));
        list.add(getActivity().getString(R.string.slp_favorites_tag_jichu));
        list.add(getActivity().getString(R.string.slp_favorites_tag_zhongdeng));
        list.add(getActivity().getString(R.string.slp_favorites_tag_jiaonan));
        list.add(getActivity().getString(R.string.slp_favorites_tag_other));
        buildFilterGrid(list);
    }

    private void loadFavorites(int offset) {
        // Builds a page request of 5 items at the given offset. course and favorite_type are added
        // only when the filter applied in favoriteModel has them, and keyword only when a search
        // is active.
        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", "5");

        if(favoriteModel != null){
            if(!TextUtils.isEmpty(favoriteModel.getCourse())){
                params.put("course",favoriteModel.getCourse());
            }
            if(!TextUtils.isEmpty(favoriteModel.getTag())){
                params.put("favorite_type",favoriteModel.getTag());
            }
        }
        if (!TextUtils.isEmpty(searchKeyword)) {
            params.put("keyword", searchKeyword);
        }

        GootsApi gootsApi=  ServiceCreator.createTokenService(GootsApi.class);
        // The call is asynchronous; Retrofit on Android delivers these callbacks on the main
        // thread, so they can touch the views and favoriteItems directly.
        Call<FaqFavoriteBean> call = gootsApi.getFaqAnswerFavorites("STUDENT", params);
        call.enqueue(new Callback<FaqFavoriteBean>() {
            @Override
            public void onResponse(Call<FaqFavoriteBean> call, Response<FaqFavoriteBean> response) {
                dismissLoading();
                // Only a successful response with a body reaches onFavoritesLoaded; any other
                // response only dismisses the loading indicator.
                if (response.isSuccessful() && response.body() != null) {
                    onFavoritesLoaded(offset, response.body());
                }
            }

            @Override
            public void onFailure(Call<FaqFavoriteBean> call, Throwable t) {
                dismissLoading();
                // On a network failure a toast is shown and the empty-state view is updated to
                // match the items currently held.
                MessageUtils.showToast("加载数据失败，请稍后重试");
                updateLoadingState();
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Registration here is paired with unregistration in onDestroyView, so FavoriteEvent
        // reaches the fragment only while its view exists.
        EventBus.getDefault().register(this);
    }

    public static FAQFavoriteFragment newInstance() {
        FAQFavoriteFragment fragment = new FAQFavoriteFragment();
        return fragment;
    }

    private void refreshData() {
        // Empties the list and notifies at once so old rows vanish before the new first page
        // arrives, then shows the loading indicator and requests offset 0.
        favoriteItems.clear();
        adapter.notifyDataSetChanged();
        showLoading3();
        LogUtils.errorToFile("FAQFavoriteFragment refreshData 275");
        loadFavorites(0);
    }

    private synchronized void onFavoritesLoaded(int offset, FaqFavoriteBean favoriteBean) {

        // A null body only refreshes the empty-state view.
        if(favoriteBean == null) {
            updateLoadingState();
            return ;
        }

        // A first page replaces the list, sets the total from the response and, in edit mode,
        // resets select-all and the count, because the rows that were selected are gone.
        if (offset == 0) {
            favoriteItems.clear();
            adapter.notifyDataSetChanged();
            setTotalCount(favoriteBean.getTotal());
            if (favoriteModel.isEditMode()) {
                setSelectAll(false);
                setSelectedCount(0);
            }
        }

        if (favoriteBean.getItems() != null && favoriteBean.getItems().size() > 0) {
            List<FaqFavoriteItemModel> itemModels = convertItems(favoriteBean.getItems(), favoriteModel);
            favoriteItems.addAll(itemModels);

            // Inserts the new rows at the old end of the list. For example, with 5 rows loaded and
            // 5 arriving, the size becomes 10 and the insert starts at 5 with a count of 5.
            adapter.notifyItemRangeInserted(favoriteItems.size() - itemModels.size(), itemModels.size());
            // When everything was selected, the newly arrived items came in already selected
            // through convertItems, so the count is raised to the full loaded size.
            if (favoriteModel.isEditMode() && favoriteModel.isSelectedAll()) {
                setSelectedCount(favoriteItems.size());
            }
        }

        // The first page only ends the pull-refresh animation. Load-more pages turn load-more off
        // once the loaded count reaches the total: with a total of 12, the pages give 5, 10 and
        // 12, and the third page sets no-more.
        if (offset == 0) {
            recyclerView.refreshComplete();
        } else {
            if (favoriteItems.size() >= favoriteBean.getTotal()) {
                recyclerView.setNoMore(true);
            } else {
                recyclerView.loadMoreComplete();
            }
        }
        updateLoadingState();
    }

    private void setFilterVisible(boolean visible) {
        // The model flag is written first and then read back to choose VISIBLE or GONE.
        favoriteModel.setShowFilter(visible);
        filterPanelLayout.setVisibility(favoriteModel.isShowFilter() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initListeners() {

    }

    /**
     * Wraps each bean in a model that takes on the current edit-mode and select-all flags, so a
     * page loaded while everything is selected arrives selected. A null or empty input gives an
     * empty list.
     */
    public static List<FaqFavoriteItemModel> convertItems(List<FaqFavoriteItemBean> itemBeans, FaqFavoriteModel favoriteModel) {
        List<FaqFavoriteItemModel> itemModels = new ArrayList<>();
        if (itemBeans != null && itemBeans.size() > 0) {
            for (FaqFavoriteItemBean itemBean : itemBeans) {
                FaqFavoriteItemModel itemModel = new FaqFavoriteItemModel(itemBean);

                itemModel.setEditMode(favoriteModel.isEditMode());
                itemModel.setSelected(favoriteModel.isSelectedAll());

                itemModels.add(itemModel);
            }
        }
        return itemModels;
    }

    /**
     * Switches edit mode in the model; the batch-edit and complete buttons are shown one at a
     * time, and the bottom edit bar follows edit mode.
     */
    private void setEditMode(boolean flag) {
        favoriteModel.setEditMode(flag);

        batchEditView.setVisibility(favoriteModel.isEditMode() ? View.GONE : View.VISIBLE);
        batchEditCompleteView.setVisibility(favoriteModel.isEditMode() ? View.VISIBLE : View.GONE);

        editModeLayout.setVisibility(favoriteModel.isEditMode() ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void setSelectAll(boolean flag) {
        favoriteModel.setSelectedAll(flag);

        selectAllImage.setImageDrawable(favoriteModel.isSelectedAll() ? getResources().getDrawable(R.mipmap.slp_favorite_ic_btn_selected) : getResources().getDrawable(R.mipmap.slp_favorite_ic_btn_select_normal));
    }

    /**
     * Stores the count and shows it through the %1$d format, so a count of 3 reads 选中3件; delete is
     * enabled only while the count is above 0.
     */
    private void setSelectedCount(int count) {
        favoriteModel.setSelectedCount(count);

        selectedCountView.setText(String.format("选中%1$d件", favoriteModel.getSelectedCount()));

         deleteView.setEnabled(favoriteModel.getSelectedCount() > 0);
    }

    /**
     * Stores the total and greys the course label and batch-edit button when it is 0. Totals above
     * 999 show as (999+), so 1000 shows (999+) while 42 shows (42). Batch edit is clickable only
     * while the total is above 0.
     */
    private void setTotalCount(int total) {
        favoriteModel.setTotal(total);

        courseTextView.setTextColor(favoriteModel.getTotal() == 0 ? Color.parseColor("#999999") : Color.parseColor("#666666"));

        totalTextView.setText(favoriteModel.getTotal() > 999 ? "(999+)" : String.format("(%1$s)", favoriteModel.getTotal()));

        batchEditView.setClickable(favoriteModel.getTotal() > 0);
        batchEditView.setTextColor(favoriteModel.getTotal() == 0 ? Color.parseColor("#999999") : Color.parseColor("#666666"));

        courseTextView.setTextColor(favoriteModel.getTotal() == 0 ? Color.parseColor("#999999") : Color.parseColor("#666666"));

        totalTextView.setText(favoriteModel.getTotal() <= 999 ? String.format("(%1$s)", favoriteModel.getTotal()) : "(999+)");

        batchEditView.setClickable(favoriteModel.getTotal() > 0);
        batchEditView.setTextColor(favoriteModel.getTotal() == 0 ? Color.parseColor("#999999") : Color.parseColor("#666666"));
    }

    private void hideKeyboard() {
        // Uses the activity's decor view token, so the keyboard is hidden whichever view holds
        // focus.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    private void cancelFavorite(final FaqFavoriteItemModel favoriteItemModel) {
        GootsApi  gootsApi=  ServiceCreator.createTokenService(GootsApi.class);
        // Deletes one favorite by its favorite_id, sent from the long-press dialog.
        Call<ResponseBody> call = gootsApi.deleteFavorite( favoriteItemModel.getItemBean().getFavorite_id());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dismissLoading();
                if (response.isSuccessful()) {
                    // The item is located by indexOf at response time. If it is no longer in the
                    // list, nothing in the UI changes; otherwise the total drops by one, the row
                    // is removed and updateLoadMoreState may fetch a replacement.
                    int index = favoriteItems.indexOf(favoriteItemModel);
                    if (index > -1) {
                        setTotalCount(favoriteModel.getTotal() - 1);

                        favoriteItems.remove(index);
                        adapter.notifyDataSetChanged();

                        MessageUtils.showToast("取消收藏成功");
                        updateLoadMoreState();
                    }
                } else {
                    MessageUtils.showToast("取消收藏失败，请稍后重试。");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissLoading();
                MessageUtils.showToast("取消收藏失败，请稍后重试。");
            }
        });
    }

    /**
     * Restores the list after removals: an empty list reloads from scratch, fewer loaded than the
     * total loads the next page at the current size, and otherwise only the empty-state view is
     * updated. For example, 10 loaded of a total of 11 loads offset 10.
     */
    private void updateLoadMoreState() {
        int size = favoriteItems.size();
        int total = favoriteModel.getTotal();
        if (size == 0) {
            refreshData();
        } else if (size < total) {
            loadFavorites(favoriteItems.size());
        } else {
            updateLoadingState();
        }
    }

    private void batchCancelFavorite(final List<FaqFavoriteItemModel> favoriteItemModels, final List<String> ids) {
        // The loading indicator is shown here and dismissed in every branch of both callbacks.
        showLoading3();
        StringBuilder idsBuilder = new StringBuilder();
        idsBuilder.append("?");
        for (String id : ids) {
            idsBuilder.append("favorite_id=");
            idsBuilder.append(id);
            idsBuilder.append("&");
        }
        if (TextUtils.isEmpty(idsBuilder.toString())) {
            dismissLoading();
            MessageUtils.showToast("取消收藏失败，请稍后重试。");
            return;
        }

        GootsApi gootsApi=  ServiceCreator.createTokenService(GootsApi.class);
        // The selected favorite ids are sent as a list in one request.
        Call<ResponseBody> call = gootsApi.batchDeleteFavorites(ids);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> appCall, Response<ResponseBody> response) {
                dismissLoading();
                if (!response.isSuccessful()) {
                    MessageUtils.showToast("取消收藏失败，请稍后重试。");
                    return;
                }
                // When every loaded item was deleted the list is simply cleared; otherwise each
                // deleted model is found by indexOf and removed, and items already gone are
                // skipped.
                if (favoriteItemModels.size() == favoriteItems.size()) {
                    favoriteItems.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    for (FaqFavoriteItemModel favoriteItemModel : favoriteItemModels) {
                        int index = favoriteItems.indexOf(favoriteItemModel);
                        if (index >= 0) {
                            favoriteItems.remove(index);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }

                // The total drops by the number of ids sent; for example, a total of 20 with 3
                // deleted becomes 17. Edit mode stays on with the count reset to 0.
                setTotalCount(favoriteModel.getTotal() - favoriteItemModels.size());

                setSelectedCount(0);
                MessageUtils.showToast("取消收藏成功");

                updateLoadMoreState();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
               dismissLoading();
                MessageUtils.showToast("取消收藏失败，请稍后重试。");
            }
        });
    }

    private void cancelTop(final FaqFavoriteItemModel itemModel) {
        Map<String, String> params = new HashMap<>();
        // Unpinning sends only the favorite_id.
        params.put("favorite_id", itemModel.getItemBean().getFavorite_id());

        GootsApi gootsApi=  ServiceCreator.createTokenService(GootsApi.class);
        Call<ResponseBody> call = gootsApi.cancelFavoriteTop(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // After a successful unpin the whole list is reloaded, so the item takes the
                    // position the server gives it.
                    refreshData();
                    MessageUtils.showToast("取消置顶成功");
                } else {
                    MessageUtils.showToast("取消置顶失败，请稍后重试。");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MessageUtils.showToast("取消置顶失败，请稍后重试。");
            }
        });
    }

    private void setTop(final FaqFavoriteItemModel itemModel) {
        Map<String, String> params = new HashMap<>();
        params.put("favorite_id", itemModel.getItemBean().getFavorite_id());

        GootsApi gootsApi=  ServiceCreator.createTokenService(GootsApi.class);
        Call<ResponseBody> call = gootsApi.putFavoriteTop(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // After a successful pin the list is not reloaded: the item is marked pinned and
                // moved to index 0 locally, but only while it is still in the list.
                if (response.isSuccessful()) {
                    int index = favoriteItems.indexOf(itemModel);
                    if (index > -1) {

                        itemModel.setTop(true);

                        favoriteItems.remove(itemModel);
                        favoriteItems.add(0, itemModel);
                        adapter.notifyDataSetChanged();
                        MessageUtils.showToast("置顶成功");
                    }
                } else {
                    MessageUtils.showToast("置顶失败，请稍后重试。");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MessageUtils.showToast("置顶失败，请稍后重试。");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in initData, so the fragment stops receiving events once
        // its views are gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread; any posted FavoriteEvent reloads the list from offset 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateRefresh(FavoriteEvent event) {
        refreshData();
    }

    /**
     * Carries no data; posting an instance to EventBus makes each registered fragment of this
     * class reload its list.
     */
    public static class FavoriteEvent {}
}
