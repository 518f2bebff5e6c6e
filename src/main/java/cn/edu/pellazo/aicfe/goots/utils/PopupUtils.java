/*
 * Builds a full-screen single-choice PopupWindow backed by a RecyclerView of SortEntity items and
 * shows it as a drop-down under an anchor. Picking an item marks only that item checked in the
 * shared list and dismisses the popup before calling onSelect. showAsDropDown trims a MATCH_PARENT
 * height to the space below the anchor on API 24 and later, and the show* aliases all delegate to
 * it.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.adapter.SortAdapter;
import cn.edu.pellazo.aicfe.goots.bean.SortEntity;
import cn.edu.pellazo.aicfe.goots.hd.R;

import java.util.List;

/**
 * 标题栏/筛选栏下方弹出的筛选框
 */
public class PopupUtils {

    public interface PopupSelectListener {
        void onSelect(int position, SortEntity item);

        void onDismiss();
    }

    /**
     * 单选列表弹框
     */
    public static PopupWindow createSortPopup(Activity activity, List<SortEntity> items, PopupSelectListener listener) {
        final PopupWindow popup = new PopupWindow(activity);
        View popView = View.inflate(activity, R.layout.pop_layout_live_sort, null);
        popup.setContentView(popView);
        RecyclerView recyclerView = popView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new SortAdapter(activity, items, (position, item) -> {
            for (SortEntity entity : items) {
                // Identity comparison, so only the tapped object becomes checked; the caller's
                // list itself is changed.
                entity.setChecked(entity == item);
            }
            popup.dismiss();
            listener.onSelect(position, item);
        }));
        // A click reaching the root view dismisses the popup.
        popView.setOnClickListener(v -> popup.dismiss());
        popup.setBackgroundDrawable(new ColorDrawable(0x40000000));
        popup.setOutsideTouchable(true);
        // Focusable together with outside-touchable lets a tap outside or the back key close the
        // popup.
        popup.setFocusable(true);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setOnDismissListener(listener::onDismiss);
        return popup;
    }

    /**
     * 在anchor下方弹出；7.0以上全屏高度的PopupWindow会盖住anchor，需把高度限制在anchor以下
     */
    public static void showAsDropDown(Activity activity, PopupWindow popup, View anchor, int xOff, int yOff) {
        // Does nothing when the activity is finishing or any argument is null.
        if (activity == null || activity.isFinishing() || popup == null || anchor == null) {
            return;
        }
        // Height becomes the screen height minus the anchor's bottom on screen, so a 1920px screen
        // with the anchor bottom at 300 gives 1620. The new height stays on the popup, so later
        // shows skip this branch because it is no longer MATCH_PARENT.
        if (Build.VERSION.SDK_INT >= 24 && popup.getHeight() == ViewGroup.LayoutParams.MATCH_PARENT) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            popup.setHeight(height);
        }
        popup.showAsDropDown(anchor, xOff, yOff);
    }

    public static void showPopup(Activity activity, PopupWindow popup, View anchor, int xOff, int yOff) {
        showAsDropDown(activity, popup, anchor, xOff, yOff);
    }

    public static void showPopupWindow(Activity activity, PopupWindow popup, View anchor, int xOff, int yOff) {
        showAsDropDown(activity, popup, anchor, xOff, yOff);
    }

    public static void showAt(Activity activity, PopupWindow popup, View anchor, int xOff, int yOff) {
        showAsDropDown(activity, popup, anchor, xOff, yOff);
    }
}
