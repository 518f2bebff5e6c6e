package cn.edu.pellazo.aicfe.goots;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Helpers of the live-lesson job tests (jobs-B); a tall screen so that whole lists are laid out. */
@Config(qualifiers = "h2000dp")
abstract class LiveJobsBase extends AppTest {

    /** Logs in and opens the main screen (course tab) in double-teacher mode. */
    MainActivity openMain() {
        login();
        loadBaseData();
        AppPreferences.getInstance().setBoolean("current_mode_is_double", true); // as LoginUtil.enterDoubleMode
        return openMain(0);
    }

    /** The root view of the live-course tab's list of the given type. */
    static View list(MainActivity main, int type) {
        // The live tab is the first fragment, and each of its child lists carries a "type"
        // argument.
        Fragment live = main.getSupportFragmentManager().getFragments().get(0);
        for (Fragment f : live.getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("type") == type) return f.getView();
        }
        throw new AssertionError("no list " + type);
    }

    /**
     * Searches depth first, including v itself, and returns the first view of the type or null.
     */
    static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Also lets the main looper's clock run along (FileDownloader and the live screens post delayed work). */
    @Override
    protected void waitUntil(String what, BooleanSupplier condition) {
        // Each poll first advances the main looper by 10 ms so delayed posts come due.
        super.waitUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return condition.getAsBoolean();
        });
    }

}
