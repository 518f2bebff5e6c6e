package cn.edu.pellazo.aicfe.goots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.ui.mine.CollectedActivity;
import cn.edu.pellazo.aicfe.goots.ui.replay.ReplayActivity;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FavouritesJobsTest extends MineJobsBase {

    private boolean lesson103Collected() {
        for (JsonElement c : server.data().getAsJsonArray("lesson_collections")) {
            if ("103".equals(c.getAsJsonObject().get("lesson_id").getAsString())
                    && "10001".equals(c.getAsJsonObject().get("user_id").getAsString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void unFavouriteAndFavouriteALessonOnItsReplay() {
        enterMainScreen(true);
        ReplayActivity replay = openReplay();
        View collect = replay.findViewById(R.id.iv_collect);
        assertEquals(View.VISIBLE, collect.getVisibility());
        waitUntil("collected state", collect::isSelected);
        click(collect);
        assertEquals("收藏已取消", ShadowToast.getTextOfLatestToast());
        waitUntil("collection removed on the server", () -> !lesson103Collected());
        click(collect);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(collect.isSelected());
        waitUntil("collection stored on the server", this::lesson103Collected);
    }

    @Test
    public void browseMyFavourites() {
        enterMainScreen(true);
        openMineItem("我的收藏");
        CollectedActivity collected = startNext(CollectedActivity.class);
        waitUntil("favourite lessons", () -> find(root(collected), "勾股定理复习") != null);
        clickItem(root(collected), "勾股定理复习");
        ReplayActivity replay = startNext(ReplayActivity.class);
        View collect = replay.findViewById(R.id.iv_collect);
        waitUntil("collected state", collect::isSelected);
        click(collect);
        waitUntil("list refreshed after un-favouriting", () -> find(root(collected), "勾股定理复习") == null);

        click(collected.findViewById(R.id.rb_micro_course));
        waitUntil("favourite micro-courses", () -> find(root(collected), "一次函数的图像") != null);
        click(collected.findViewById(R.id.rb_faq));
        waitUntil("favourite answers", () -> texts(root(collected)).toString().contains("错题"));
    }
}
