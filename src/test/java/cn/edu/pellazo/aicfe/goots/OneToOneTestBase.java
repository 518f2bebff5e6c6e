package cn.edu.pellazo.aicfe.goots;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.ui.recommend.One2OneFragment;
import cn.edu.pellazo.aicfe.goots.ui.recommend.One2OneItemFragment;

import org.robolectric.annotation.Config;

/** Helpers of the one-to-one coaching job tests (jobs-F); a tall screen so that whole lists are laid out. */
@Config(qualifiers = "h2000dp")
abstract class OneToOneTestBase extends AppTest {
    /**
     * Set by openMainTab; openOne2OneTab and page read it, so they work only after the main screen
     * is open.
     */
    MainActivity main;

    /** Logs in and runs the base-data sync that login starts, as the system would (fills the local code tables). */
    void loginWithBaseData() {
        login();
        loadBaseData();
    }

    /** Logs in and opens the main screen on the given tab (1: one-to-one, 4: mine). */
    View openMainTab(int tab) {
        loginWithBaseData();
        main = openMain(tab);
        return root(main);
    }

    /**
     * Fails the test instead of returning null when the main screen holds no one-to-one tab.
     */
    One2OneFragment openOne2OneTab() {
        openMainTab(1);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof One2OneFragment) return (One2OneFragment) f;
        }
        throw new AssertionError("no one2one tab");
    }

    /**
     * Returns an empty, unattached View while no page of that type has a view yet. A waitUntil
     * condition reading its texts then keeps polling instead of throwing.
     */
    View page(int type) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (!(tab instanceof One2OneFragment)) continue;
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (f instanceof One2OneItemFragment && f.getArguments().getInt("type") == type && f.getView() != null) return f.getView();
            }
        }
        return new View(app);
    }

    /** The innermost list row (a RecyclerView's child) that shows the text, or null. */
    static View row(View root, String text) {
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // Children are searched before the view itself, so the innermost match wins. A view counts
        // as a row only if its parent is a RecyclerView.
        return root.getParent() instanceof RecyclerView && texts(root).contains(text) ? root : null;
    }

    /** The showing dialog that shows a text starting with the given one (laid out as a frame would), or null. */
    static android.app.Dialog dialogWith(String text) {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (!d.isShowing()) continue;
            View decor = d.getWindow().getDecorView();
            // Measures the dialog 1080 wide and up to 4000 high, then lays it out, so its list
            // rows exist before their texts are searched.
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
            if (texts(decor).stream().anyMatch(t -> t.startsWith(text))) return d;
        }
        return null;
    }
}
