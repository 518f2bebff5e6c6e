package cn.edu.pellazo.aicfe.goots;

import android.view.View;

import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.ui.fqa.FaqCenterFragment;
import cn.edu.pellazo.aicfe.goots.ui.fqa.FaqQuestionDetailActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.annotation.Config;

/** Helpers of the FAQ job tests (a tall screen so that lists show all their rows). */
@Config(qualifiers = "w480dp-h1600dp")
public abstract class FaqTestBase extends AppTest {

    /** Logs in, opens the main screen and picks its FAQ tab. */
    FaqCenterFragment faqCentre() {
        login();
        MainActivity main = openMain(3);
        // Finds the FAQ fragment by type, and get() throws if the tab holds none.
        FaqCenterFragment centre = (FaqCenterFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FaqCenterFragment).findFirst().get();
        View list = centre.getView().findViewById(R.id.recycler_view);
        waitUntil("newest questions", () -> texts(list).contains("一次函数的斜率怎么求？")); // the first load: its answer (rows, a toast) must not land later
        return centre;
    }

    /** Opens a question from the FAQ centre's tab (newest / my questions / tasks) and waits for its detail. */
    FaqQuestionDetailActivity openQuestion(View centre, int tab, String title) {
        click(centre.findViewById(tab));
        View list = centre.findViewById(R.id.recycler_view);
        // my questions have come once the other student's question is gone (the tap shows the old rows at once)
        waitUntil("list", () -> texts(list).contains(title) && (tab != R.id.slp_faq_rb_my_answers || !texts(list).contains("浮力的大小和什么有关？")));
        click(list, title);
        FaqQuestionDetailActivity detail = startNext(FaqQuestionDetailActivity.class);
        // The detail list shows the title only once its answer has come.
        waitUntil("detail", () -> texts(detail.findViewById(R.id.myRecyclerView)).contains(title));
        return detail;
    }

    /**
     * Looks a question up in the stub server's data by its string id, returning null when none
     * matches.
     */
    JsonObject question(String id) {
        for (JsonElement q : server.data().getAsJsonArray("questions"))
            if (id.equals(q.getAsJsonObject().get("question_id").getAsString())) return q.getAsJsonObject();
        return null;
    }
}
