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
        return (FaqCenterFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FaqCenterFragment).findFirst().get();
    }

    /** Opens a question from the FAQ centre's tab (newest / my questions / tasks) and waits for its detail. */
    FaqQuestionDetailActivity openQuestion(View centre, int tab, String title) {
        click(centre.findViewById(tab));
        View list = centre.findViewById(R.id.recycler_view);
        waitUntil("list", () -> texts(list).contains(title));
        click(list, title);
        FaqQuestionDetailActivity detail = startNext(FaqQuestionDetailActivity.class);
        waitUntil("detail", () -> texts(detail.findViewById(R.id.myRecyclerView)).contains(title));
        return detail;
    }

    JsonObject question(String id) {
        for (JsonElement q : server.data().getAsJsonArray("questions"))
            if (id.equals(q.getAsJsonObject().get("question_id").getAsString())) return q.getAsJsonObject();
        return null;
    }
}
