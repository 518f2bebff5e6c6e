package cn.edu.pellazo.aicfe.goots;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cn.edu.pellazo.aicfe.goots.ui.ai.AIFragment;

import org.robolectric.annotation.Config;

/** Helpers of the AI search and micro-course job tests (jobs-E); a tall screen, so that the detail's lists are laid out whole. */
@Config(qualifiers = "h2000dp")
abstract class AiJobsBase extends AppTest {

    /** The main screen after login, with its AI tab picked. */
    AIFragment openAiTab() {
        MainActivity main = openMain(2);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AIFragment) return (AIFragment) f;
        }
        throw new AssertionError("no AI tab");
    }

    /**
     * Returns the deepest clickable view whose subtree contains the text, or null. Children are
     * searched last first, so the view drawn on top wins. A parent is returned only when no
     * descendant matches and the parent itself is clickable.
     */
    static View clickable(View view, String text) {
        if (!texts(view).contains(text)) return null;
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = clickable(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return view.isClickable() ? view : null;
    }
}
