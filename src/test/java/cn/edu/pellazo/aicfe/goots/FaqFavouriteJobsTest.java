/*
 * Tests favouriting FAQ answers and managing the FAQ favourites list. From the question detail it
 * adds and undoes a favourite. On the favourites page it pins, tags, adds a study note, filters,
 * removes one favourite by long click and removes the rest in batch edit. openFavourites reaches
 * the list through the FAQ centre's collect button and waits until it renders. Checks compare the
 * list's texts with the stub server's favorites entries, found by target id through favourite.
 */
package cn.edu.pellazo.aicfe.goots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.ui.fqa.FaqQuestionDetailActivity;
import cn.edu.pellazo.aicfe.goots.ui.fqa.SlpFavAddStudyActivity;
import cn.edu.pellazo.aicfe.goots.ui.fqa.fragment.FAQFavoriteFragment;
import cn.edu.pellazo.aicfe.goots.ui.mine.CollectedActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FaqFavouriteJobsTest extends FaqTestBase {

    JsonObject favourite(String answerId) {
        // Linear search for the favourite with this target_id; a null result means the server no
        // longer holds it.
        for (JsonElement f : stored("favorites"))
            if (answerId.equals(f.getAsJsonObject().get("target_id").getAsString())) return f.getAsJsonObject();
        return null;
    }

    @Test
    public void favouriteAnAnswerAndUndo() {
        FaqQuestionDetailActivity detail = openQuestion(faqCentre().getView(), R.id.slp_faq_rb_question_new, "浮力的大小和什么有关？");
        View answers = detail.findViewById(R.id.anwers_line);
        waitUntil("answer", () -> texts(answers).contains("浸没后排开液体体积不变，浮力不变。"));
        // The heart icon toggles: the first click favourites answer 4002 and the second removes
        // it.
        click(answers.findViewById(R.id.tv_collection_xin));
        waitUntil("favourite", () -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("10001", favourite("4002").get("user_id").getAsString());
        click(answers.findViewById(R.id.tv_collection_xin));
        waitUntil("undone", () -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, favourite("4002"));
    }

    /** The FAQ favourites page, opened from the FAQ centre's collect button, once it lists the favourites. */
    private View openFavourites() {
        View centre = faqCentre().getView();
        loadBaseData();
        click(centre.findViewById(R.id.iv_collect));
        CollectedActivity collected = startNext(CollectedActivity.class);
        idle();
        // Picks the FAQFavoriteFragment among the activity's fragments; get throws if no such
        // fragment is attached.
        View faq = collected.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FAQFavoriteFragment).findFirst().get().getView();
        waitUntil("favourites", () -> texts(faq.findViewById(R.id.rv_faq_favorite)).contains("【数学】一次函数的斜率怎么求？"));
        return faq;
    }

    @Test
    public void manageFavouriteAnswers() {
        View faq = openFavourites();
        View list = faq.findViewById(R.id.rv_faq_favorite);
        // Before pinning, 4004's question is first in the list; pinning 4001 moves its question to
        // the top.
        assertEquals("【数学】二次根式怎么化简？", texts(list).get(0));
        assertTrue(texts(list).contains("错题"));

        item(list, "【数学】一次函数的斜率怎么求？").findViewById(R.id.slp_fav_faq_item).performLongClick();
        // Item 1 of the long-click menu pins the favourite; item 0, used further down, removes it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitUntil("pinned", () -> "置顶成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(favourite("4001").get("top").getAsBoolean());
        assertEquals("【数学】一次函数的斜率怎么求？", texts(list).get(0));

        click(item(list, "【数学】一次函数的斜率怎么求？").findViewById(R.id.slp_fav_add_tag));
        click(popup(), "经典题");
        click(popup().findViewById(R.id.slp_fav_post));
        waitUntil("tagged", () -> favourite("4001").get("favorite_types").toString().contains("经典题"));
        // Tags are posted as a JSON array, with the favourite's existing tag first and the new tag
        // appended.
        assertEquals("[\"错题\",\"经典题\"]", favourite("4001").get("favorite_types").toString());
        waitUntil("tags shown", () -> texts(list).contains("经典题"));

        click(item(list, "【数学】一次函数的斜率怎么求？").findViewById(R.id.slp_fav_edit_study));
        SlpFavAddStudyActivity study = startNext(SlpFavAddStudyActivity.class);
        ((EditText) study.findViewById(R.id.et_experience)).setText("斜率就是 y 的变化量除以 x 的变化量。");
        click(study.findViewById(R.id.base_right));
        waitUntil("noted", study::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        waitUntil("note shown", () -> texts(list).contains("斜率就是 y 的变化量除以 x 的变化量。"));

        click(faq, "筛选"); // the favourites tagged 经典题, then all again
        click(faq, "经典题");
        click(faq, "确定");
        waitUntil("filtered", () -> texts(list).contains("【数学】一次函数的斜率怎么求？"));
        assertFalse(texts(list).contains("【数学】二次根式怎么化简？"));
        click(faq, "筛选");
        // All is clicked inside the tag layout, so the filter's tag chip is hit rather than
        // another view with the same text.
        click(faq.findViewById(R.id.favorite_filter_tag_layout), "全部");
        click(faq, "确定");
        waitUntil("unfiltered", () -> texts(list).contains("【数学】二次根式怎么化简？"));

        item(list, "【数学】二次根式怎么化简？").findViewById(R.id.slp_fav_faq_item).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitUntil("removed", () -> favourite("4004") == null && !texts(list).contains("【数学】二次根式怎么化简？"));

        ShadowToast.reset(); // the removal above said "取消收藏成功" too
        // Batch edit, select all, delete and confirm together remove every FAQ favourite still
        // listed.
        click(faq.findViewById(R.id.tv_batch_edit));
        click(faq.findViewById(R.id.ll_select_all));
        click(faq.findViewById(R.id.tv_delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitUntil("all removed", () -> favourite("4001") == null && !texts(list).contains("【数学】一次函数的斜率怎么求？"));
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        // Favourite R2001 is still stored, so the batch delete on this page left it alone.
        assertEquals("R2001", favourite("R2001").get("target_id").getAsString());
    }

    /** A tag popup closed with back forgets its ticks: reopened, it posts the favourite's own tag and the new one. */
    @Test
    public void tagPopupClosedWithBackForgetsItsTicks() {
        View list = openFavourites().findViewById(R.id.rv_faq_favorite);

        // The second popup comes from the same row's add-tag button, and only its post reaches the
        // server.
        click(item(list, "【数学】一次函数的斜率怎么求？").findViewById(R.id.slp_fav_add_tag));
        click(popup(), "经典题");
        click(popup().findViewById(R.id.slp_fav_tag_back));
        click(item(list, "【数学】一次函数的斜率怎么求？").findViewById(R.id.slp_fav_add_tag));
        click(popup(), "易错题");
        click(popup().findViewById(R.id.slp_fav_post));
        waitUntil("tagged", () -> "添加标签成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[\"错题\",\"易错题\"]", favourite("4001").get("favorite_types").toString());
    }
}
