/*
 * Shows and hides the soft keyboard through InputMethodManager and detects keyboard visibility by
 * watching global layout changes of the activity's decor view. The listener keeps its own shown
 * flag and calls back only when visibility flips, so repeated layouts in the same state produce no
 * extra callbacks.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘显示/隐藏及状态监听
 */
public class KeyboardUtils {

    public interface KeyboardCallback {
        void onKeyboardShow();

        void onKeyboardHide();
    }

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void showKeyboard(EditText editText, Context context) {
        // The view is made focusable and given focus first because the input method shows only for
        // a focused view.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        imm(context).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showSoftInput(EditText editText, Context context) {
        showKeyboard(editText, context);
    }

    public static void hideKeyboard(EditText editText, Context context) {
        imm(context).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void hideSoftInput(EditText editText, Context context) {
        hideKeyboard(editText, context);
    }

    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Falls back to the decor view when nothing has focus, so there is still a window token to
        // hide against.
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        imm(activity).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 通过可见区域高度变化判断软键盘弹出(超过屏幕1/4视为弹出)
     */
    public static void addKeyboardListener(Activity activity, EditText editText, KeyboardCallback callback) {
        final View root = activity.getWindow().getDecorView();
        // Each call registers another listener on the decor view's tree observer; this class never
        // removes one.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts false, so a keyboard already open at registration triggers onKeyboardShow on
            // the first layout pass.
            private boolean shown;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                root.getWindowVisibleDisplayFrame(rect);
                int height = root.getRootView().getHeight();
                // The keyboard counts as shown when more than a quarter of the root height lies
                // below the visible frame: root 2000px with frame bottom 1400 leaves 600, which
                // exceeds 500.
                boolean visible = height - rect.bottom > height / 4;
                if (visible != shown) {
                    shown = visible;
                    if (visible) {
                        callback.onKeyboardShow();
                    } else {
                        callback.onKeyboardHide();
                    }
                }
            }
        });
    }

    public static void setKeyboardCallback(Activity activity, EditText editText, KeyboardCallback callback) {
        addKeyboardListener(activity, editText, callback);
    }
}
