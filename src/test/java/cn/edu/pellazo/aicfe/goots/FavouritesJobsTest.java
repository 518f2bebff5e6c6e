/*
 * Tests the favourite jobs. On a replay, un-favouriting and favouriting again is checked both by
 * toast and by the stub server's stored collection. In the favourites screen, lessons are filtered
 * by subject and then by a keyword returned from the search screen, and the list refreshes after a
 * lesson is un-favourited on its replay. The micro-course and answer tabs are checked last.
 */
package cn.edu.pellazo.aicfe.goots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.ui.ai.MicroCourseFragment;
import cn.edu.pellazo.aicfe.goots.ui.mine.CollectedActivity;
import cn.edu.pellazo.aicfe.goots.ui.replay.ReplayActivity;
import cn.edu.pellazo.aicfe.goots.ui.search.SearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class FavouritesJobsTest extends MineJobsBase {

    @Test
    public void unFavouriteAndFavouriteALessonOnItsReplay() {
        enterMainScreen(true);
        ReplayActivity replay = openReplay();
        View collect = replay.findViewById(R.id.iv_collect);
        assertEquals(View.VISIBLE, collect.getVisibility());
        // The button becomes selected only once the replay has loaded the lesson's favourite
        // state, so clicking earlier would test the wrong direction.
        waitUntil("collected state", collect::isSelected);
        click(collect);
        assertEquals("收藏已取消", ShadowToast.getTextOfLatestToast());
        // The toast comes straight from the tap, while the server change lands later, so that
        // change is polled for.
        waitUntil("collection removed on the server", () -> !stored("lesson_collections", "lesson_id", "103"));
        click(collect);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(collect.isSelected());
        waitUntil("collection stored on the server", () -> stored("lesson_collections", "lesson_id", "103"));
    }

    @Test
    public void browseMyFavourites() {
        enterMainScreen(true);
        loadBaseData();
        openMineItem("我的收藏");
        CollectedActivity collected = startNext(CollectedActivity.class);
        waitUntil("favourite lessons", () -> find(root(collected), "勾股定理复习") != null && find(root(collected), "浮力") != null
                && find(root(collected), "一次函数的图像") != null);
        // Picking maths must drop the physics lesson and keep the maths ones.
        click(collected.findViewById(R.id.tv_screen));
        click(popup(), "数学");
        waitUntil("maths favourites", () -> find(root(collected), "浮力") == null && find(root(collected), "一次函数的图像与性质") != null);
        View micro = collected.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MicroCourseFragment)
                .findFirst().get().getView().findViewById(R.id.recycler_view); // the same list: only its answer sets noMore again
        // Read by reflection because the field is not exposed; it becomes true again only when the
        // maths answer has arrived.
        waitUntil("maths micro-courses", () -> ReflectionHelpers.<Boolean>getField(micro, "noMore"));
        click(collected.findViewById(R.id.rl_search));
        SearchActivity search = startNext(SearchActivity.class);
        ((EditText) search.findViewById(R.id.search_edit)).setText("勾股");
        click(search.findViewById(R.id.tv_search));
        // The search screen finishes with the keyword as its result, which the test hands back to
        // the favourites screen by hand.
        shadowOf(collected).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        waitUntil("found by keyword", () -> find(root(collected), "一次函数的图像与性质") == null && find(root(collected), "勾股定理复习") != null
                && find(root(collected), "一次函数的图像") == null);
        click(collected.findViewById(R.id.search_del_img));
        waitUntil("keyword cleared", () -> find(root(collected), "一次函数的图像与性质") != null);
        clickItem(root(collected), "勾股定理复习");
        ReplayActivity replay = startNext(ReplayActivity.class);
        View collect = replay.findViewById(R.id.iv_collect);
        waitUntil("collected state", collect::isSelected);
        click(collect);
        // Un-favouriting on the replay makes the favourites screen reload, so the lesson leaves
        // the list.
        waitUntil("list refreshed after un-favouriting", () -> find(root(collected), "勾股定理复习") == null);

        click(collected.findViewById(R.id.rb_micro_course));
        waitUntil("favourite micro-courses", () -> find(root(collected), "一次函数的图像") != null);
        click(collected.findViewById(R.id.rb_faq));
        waitUntil("favourite answers", () -> texts(root(collected)).toString().contains("错题"));
    }
}
