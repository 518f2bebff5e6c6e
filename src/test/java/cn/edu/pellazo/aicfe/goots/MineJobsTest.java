/*
 * Robolectric tests of the mine tab and settings: personal details once base data has loaded, the
 * feedback form as a complaint with a picked screenshot and as a suggestion, network detection,
 * clearing the cache, the filing link, and the questionnaire requirement at login. Most tests
 * start from mineTab() or settings() and follow the activities started from there, checking
 * toasts, texts and the server's stored records. LoopbackPing replaces PingUtils.ping in the
 * network test.
 */
package cn.edu.pellazo.aicfe.goots;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.bean.PingNetEntity;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.service.LoadBaseDataService;
import cn.edu.pellazo.aicfe.goots.ui.mine.FeedbackActivity;
import cn.edu.pellazo.aicfe.goots.ui.mine.NetworkDetectionActivity;
import cn.edu.pellazo.aicfe.goots.ui.mine.PersonDetailActivity;
import cn.edu.pellazo.aicfe.goots.ui.mine.SettingActivity;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.PingUtils;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class MineJobsTest extends AccountTestBase {

    @Test
    public void personalInformation() {
        MainActivity main = mineTab();
        // Grade names come from the base data that LoadBaseDataService loads. The wait ends once
        // code K8 resolves, so the person page can then show the grade name.
        runService(LoadBaseDataService.class);
        waitUntil("grade names", () -> "八年级".equals(CodeDBManager.getManager().getNameByCode("K8")));
        assertTrue(texts(root(main)).contains("张小明"));
        click(main.findViewById(R.id.iv_head_image));
        PersonDetailActivity person = started(PersonDetailActivity.class);
        assertTrue(texts(root(person)).containsAll(asList("个人信息", "张小明", "男", "八年级1班", "八年级", "北京市第一中学", "海淀区")));
    }

    @Test
    public void complaintWithAScreenshot() throws Exception {
        click(root(mineTab()), "意见反馈");
        FeedbackActivity feedback = started(FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.edt_detail)).setText("老师讲得太快了");
        ((EditText) feedback.findViewById(R.id.edt_contact)).setText("abc");
        // The contact "abc" is refused with the format toast, and the number set next is accepted.
        click(feedback.findViewById(R.id.btn_submit));
        assertEquals("联系方式格式有误", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.edt_contact)).setText("13800000000");

        // Clicking the image in the first slot of rv_picture starts a pick intent. later(100)
        // gives the app time before the started intent is taken.
        ViewGroup pictures = feedback.findViewById(R.id.rv_picture);
        click(pictures.getChildAt(0).findViewById(R.id.image));
        later(100);
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File shot = new File(app.getFilesDir(), "shot.png");
        // An existing PNG is copied into the app's files so the returned Uri points to a real
        // file. The result is delivered by hand because Robolectric starts no picker.
        Files.copy(Paths.get("stubs/server/files/img/special.png"), shot.toPath());
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        // "(1/5)" counts the one picked picture.
        assertEquals("(1/5)", ((TextView) feedback.findViewById(R.id.tv_image_count)).getText().toString());

        click(feedback.findViewById(R.id.btn_submit));
        waitUntil("submitted", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(feedback.isFinishing());
        // The complaint is stored as module 1. Its description holds the typed text together with
        // "一对一辅导", which the test never typed, and path holds the uploaded screenshot's address.
        JsonObject stored = stored("feedbacks").get(0).getAsJsonObject();
        assertEquals("1", stored.get("module").getAsString());
        assertEquals("10001", stored.get("creator_id").getAsString());
        assertTrue(stored.get("description").getAsString().contains("老师讲得太快了"));
        assertTrue(stored.get("description").getAsString().contains("一对一辅导"));
        String url = stored.get("path").getAsString();
        assertTrue(url, url.startsWith("http") && url.contains("ks3/"));
    }

    @Test
    public void suggestionShowsNoComplaintOptions() {
        click(root(mineTab()), "意见反馈");
        FeedbackActivity feedback = started(FeedbackActivity.class);
        click(root(feedback), "建议");
        // The view pager's second page holds the suggestion form. Lookups are made in that page
        // because the complaint page carries the same ids.
        View page = ((ViewGroup) feedback.findViewById(R.id.view_pager)).getChildAt(1);
        assertFalse(texts(page).toString(), texts(page).contains("*投诉类型"));
        ((EditText) page.findViewById(R.id.edt_detail)).setText("希望能调大字号");
        ((EditText) page.findViewById(R.id.edt_contact)).setText("13800000000");
        click(page.findViewById(R.id.btn_submit));
        waitUntil("submitted", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject stored = stored("feedbacks").get(0).getAsJsonObject();
        // A suggestion is stored as module 2, and its description has no type.
        assertEquals("2", stored.get("module").getAsString());
        assertFalse(stored.get("description").getAsString().contains("type"));
    }

    /** The device's ping tool here: answers for this machine only (a host, as ping takes it: no port), so no outside
     *  host is contacted. Both test servers are this one host: each of their two rows is rated. */
    @Implements(PingUtils.class)
    public static class LoopbackPing {
        @Implementation
        protected static void ping(PingNetEntity entity) {
            if (entity.getIp().equals("127.0.0.1")) {
                entity.setPingTime("0.05");
            }
            entity.setNetStatus(entity.getPingTime() != null ? 0 : 2);
        }
    }

    @Test
    @Config(shadows = LoopbackPing.class, instrumentedPackages = "cn.edu.pellazo.aicfe.goots.utils.PingUtils")
    public void networkDetectionRatesTheServers() {
        click(root(mineTab()), "网络检测");
        NetworkDetectionActivity detection = started(NetworkDetectionActivity.class);
        ViewGroup rows = detection.findViewById(R.id.rv_network);
        waitUntil("all checked", () -> rows.getChildCount() == 3 && !texts(rows).contains("网络检测")); // each row's own ping answer replaces it
        List<String> shown = texts(root(detection));
        // The ping time 0.05 shows as "0.05ms" and rates "优秀". "无网络" belongs to a row whose host
        // got no ping time.
        assertTrue(shown.toString(), shown.containsAll(asList("课堂服务器", "0.05ms", "优秀", "云信服务器", "无网络", "相机权限", "已开启", "当前网络不可用")));
        assertFalse(shown.contains("未开启"));
        assertTrue(texts(rows.getChildAt(1)).containsAll(asList("登录服务器", "0.05ms", "优秀")));
    }

    @Test
    public void clearTheCache() throws Exception {
        // A file of 2048 bytes in the cache root makes the size read exactly "2.00KB" (2048 /
        // 1024).
        File lesson = new File(FileUtils.getCacheRootDir(), "lesson-1.mp3");
        Files.write(lesson.toPath(), new byte[2048]);
        login(); // the settings opened before any picture is loaded: the main screen's fill Glide's cache in getCacheDir() at any time
        SettingActivity settings = open(SettingActivity.class, new Intent(app, SettingActivity.class)).get();
        TextView size = settings.findViewById(R.id.tv_wipe);
        assertEquals("2.00KB", size.getText().toString());
        click(settings.findViewById(R.id.ll_wipe));
        assertTrue(texts(dialog()).contains("清除缓存将不可恢复，\n 是否确定清空？"));
        click(dialog().findViewById(R.id.confirm));
        // The size label resets to "0B" right after confirm, while the file's deletion is polled.
        assertEquals("0B", size.getText().toString());
        waitUntil("deleted", () -> !lesson.exists());
    }

    @Test
    public void icpFilingOpensInTheBrowser() {
        click(settings().findViewById(R.id.tv_filing));
        Intent browse = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://beian.miit.gov.cn", browse.getDataString());
    }

    @Test
    public void questionnaireIsRequiredUntilItsVersionIsDone() throws Exception {
        String base = "http://127.0.0.1:" + server.port() + "/files/questionnaire.html?grade=K8";
        config().addProperty("stu_questionnaire", base + "&hssVersion=3");
        login();
        // login splits the configured address: serverUrl equals it without the "&hssVersion=3"
        // part.
        assertEquals(base, MyApplication.serverUrl);
        assertTrue(MyApplication.questionnaireRequired);
        // Saving the current questionnaireVersion as done means the next login finds no
        // questionnaire required.
        AppPreferences.getInstance().saveValue("stu_questionnaire_version", MyApplication.questionnaireVersion);
        Thread.sleep(1000); // the login chain ignores a second run within a second
        login();
        assertFalse(MyApplication.questionnaireRequired);
    }
}
