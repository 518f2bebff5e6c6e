/*
 * Checks the app's background work against the replacement server. The keep-alive and heartbeat
 * services report once and again after 90 seconds. Loading base data fills the local code,
 * district and knowledge tables. A library search is logged to the server, and an incoming IM
 * message lights the one-to-one badge. Each test logs in through the app, starts the service or
 * screen under test, then polls the server's stored rows or the local tables with waitUntil,
 * because the answers arrive on other threads.
 */
package cn.edu.pellazo.aicfe.goots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.db.KnowledgeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.service.HeartBeatService;
import cn.edu.pellazo.aicfe.goots.service.KeepLiveService;
import cn.edu.pellazo.aicfe.goots.service.LoadBaseDataService;
import cn.edu.pellazo.aicfe.goots.ui.ai.MicroCourseActivity;
import cn.edu.pellazo.aicfe.goots.ui.search.SearchActivity;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.Test;

public class BackgroundJobsTest extends AccountTestBase {

    /**
     * Reads the student's row from a fresh copy of the server's "users" store, so each poll sees
     * the latest report; it returns null if there is no such row.
     */
    private JsonObject student() {
        for (JsonElement u : stored("users")) {
            if ("10001".equals(u.getAsJsonObject().get("id").getAsString())) return u.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void keepAliveReportsTheClassroomStateEvery90Seconds() {
        login();
        openMain(0);
        runService(KeepLiveService.class);
        // The first report writes keep_alive_time; at that point the state is still the one the
        // app had before the test changed anything, which is checked as 1.
        waitUntil("presence", () -> student().has("keep_alive_time"));
        assertEquals(1, student().get("conference_status").getAsInt());
        // Setting state 2 and a drawing id between two reports means only the report after the
        // 90-second step can carry the new status.
        AppPreferences.getInstance().setStudentState(2);
        AppPreferences.getInstance().setDrawingId("D1");
        later(90_000);
        waitUntil("in a coaching call", () -> student().get("conference_status").getAsInt() == 2);
    }

    @Test
    public void heartbeatTellsTheMainServerTheAppIsRunning() {
        login();
        openMain(0);
        runService(HeartBeatService.class);
        waitUntil("heartbeat", () -> stored("heartbeats").size() == 1);
        JsonObject beat = stored("heartbeats").get(0).getAsJsonObject();
        assertEquals("10001", beat.get("user_id").getAsString());
        assertEquals("app", beat.get("client_agent").getAsString());
        long first = beat.get("time").getAsLong();
        later(90_000);
        // Waits for the first row's time to grow, so this relies on the stored heartbeat row being
        // updated rather than a second row being appended.
        waitUntil("next heartbeat", () -> stored("heartbeats").get(0).getAsJsonObject().get("time").getAsLong() > first);
    }

    @Test
    public void baseDataIsLoadedAfterLogin() {
        // Adds a K10 code to the second code group, so the name checked below can only come from
        // this run's download.
        JsonObject senior = new JsonObject();
        senior.addProperty("code", "K10");
        senior.addProperty("name", "高一");
        server.data().getAsJsonArray("codes").get(1).getAsJsonObject().getAsJsonArray("items").add(senior);
        // Clearing area_info keeps a district list left by an earlier run from passing the
        // districts check.
        AppPreferences.getInstance().saveValue("area_info", "");
        // Taken before login, so the stored base-data time must come from this run's load.
        long before = System.currentTimeMillis();
        login();
        runService(LoadBaseDataService.class);
        waitUntil("codes", () -> "高一".equals(CodeDBManager.getManager().getNameByCode("K10")));
        waitUntil("districts", () -> String.valueOf(AppPreferences.getInstance().getValue("area_info", "")).contains("海淀区"));
        waitUntil("knowledge tree", () -> "勾股定理".equals(KnowledgeDBManager.getManager().getNameByCode("K0810")));
        assertTrue(AppPreferences.getInstance().getBaseDataTime() >= before);
    }

    /**
     * Returns the first "user_logs" row with this verb, or null if there is none yet.
     */
    private JsonObject log(String verb) {
        for (JsonElement l : stored("user_logs")) if (verb.equals(l.getAsJsonObject().get("verb").getAsString())) return l.getAsJsonObject();
        return null;
    }

    @Test
    public void librarySearchIsReported() {
        login();
        runService(LoadBaseDataService.class);
        MicroCourseActivity library = open(MicroCourseActivity.class, new Intent(app, MicroCourseActivity.class)).get();
        click(library.findViewById(R.id.rl_search));
        // The library starts the search screen for a result. Robolectric starts nothing by itself,
        // so the test opens it and later hands the result back as the system would.
        Intent toSearch = shadowOf(app).getNextStartedActivity();
        SearchActivity search = open(SearchActivity.class, toSearch).get();
        ((EditText) search.findViewById(R.id.search_edit)).setText("函数");
        click(search.findViewById(R.id.tv_search));
        shadowOf(library).receiveResult(toSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        waitUntil("search log", () -> log("search") != null);
        assertEquals("10001", log("search").get("user_id").getAsString());
        assertTrue(log("search").get("refer").getAsString().contains("函数"));

        // After receiving the result, the library shows the search term in its own box and lists
        // what it found.
        assertEquals("函数", ((TextView) library.findViewById(R.id.search_edit)).getText().toString());
        waitUntil("found", () -> texts(root(library)).contains("一次函数的图像"));
    }

    @Test
    public void aTeachersMessageLightsTheOneToOneBadge() {
        // With a zero count and no tips stored, a badge of 1 can only come from the messages
        // below.
        AppPreferences.getInstance().setMessageCount(0); // nothing unread seen on this device yet
        AppPreferences.getInstance().setHasTips(false);
        login();
        MainActivity main = openMain(0);
        // the other side sends a class chat, then a teacher's message
        NIMClient.getService(MsgService.class).receiveMessage(MessageBuilder.createTextMessage("T104", SessionTypeEnum.Team, "同学们好"));
        NIMClient.getService(MsgService.class).receiveMessage(MessageBuilder.createTextMessage("20001", SessionTypeEnum.P2P, "课后请完成练习册第12页。"));
        idle();
        ((TabHost) main.findViewById(R.id.tab_host)).setCurrentTab(1); // the badge shows at once, before the tab asks the server
        main.getSupportFragmentManager().executePendingTransactions();
        TextView badge = main.findViewById(R.id.view_red_point);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
    }
}
