package cn.edu.pellazo.aicfe.goots;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cn.edu.pellazo.aicfe.goots.ui.ai.AIFragment;

import com.google.gson.JsonArray;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ConcurrentModificationException;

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

    /** What the server stored under the key (a copy, read again if the server was just then writing it). */
    JsonArray stored(String key) {
        while (true) {
            try {
                return server.data().has(key) ? server.data().getAsJsonArray(key).deepCopy() : new JsonArray();
            } catch (ConcurrentModificationException e) {
                // the server was adding to it: read again
            }
        }
    }

    /** Like startNext, but the window is laid out before queued answers run, as a device's first frame comes first. */
    <T extends Activity> T startNextLaidOut(Class<T> type) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, next).create().start().postCreate(null).resume();
        View decor = controller.get().getWindow().getDecorView();
        ReflectionHelpers.setField(Activity.class, controller.get(), "mDecor", decor);
        ReflectionHelpers.callInstanceMethod(Activity.class, controller.get(), "makeVisible");
        ReflectionHelpers.callInstanceMethod(decor.getParent(), "doTraversal");
        return controller.visible().get();
    }
}
