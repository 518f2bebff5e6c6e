package cn.edu.pellazo.aicfe.goots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.db.KnowledgeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.service.HeartBeatService;
import cn.edu.pellazo.aicfe.goots.service.KeepLiveService;
import cn.edu.pellazo.aicfe.goots.service.LoadBaseDataService;
import cn.edu.pellazo.aicfe.goots.ui.ai.MicroCourseActivity;
import cn.edu.pellazo.aicfe.goots.ui.same.OnlineMainActivity;
import cn.edu.pellazo.aicfe.goots.ui.search.SearchActivity;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class BackgroundJobsTest extends AccountTestBase {

    private JsonObject student() {
        for (JsonElement u : server.data().getAsJsonArray("users")) {
            if ("10001".equals(u.getAsJsonObject().get("id").getAsString())) return u.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void keepAliveReportsTheClassroomStateEvery90Seconds() {
        login();
        open(OnlineMainActivity.class, new Intent(app, OnlineMainActivity.class));
        runService(KeepLiveService.class);
        waitUntil("presence", () -> student().has("keep_alive_time"));
        assertEquals(1, student().get("conference_status").getAsInt());
        AppPreferences.getInstance().setStudentState(2);
        AppPreferences.getInstance().setDrawingId("D1");
        later(90_000);
        waitUntil("in a coaching call", () -> student().get("conference_status").getAsInt() == 2);
    }

    @Test
    public void heartbeatTellsTheMainServerTheAppIsRunning() {
        login();
        open(OnlineMainActivity.class, new Intent(app, OnlineMainActivity.class));
        runService(HeartBeatService.class);
        waitUntil("heartbeat", () -> server.data().has("heartbeats") && server.data().getAsJsonArray("heartbeats").size() == 1);
        JsonObject beat = server.data().getAsJsonArray("heartbeats").get(0).getAsJsonObject();
        assertEquals("10001", beat.get("user_id").getAsString());
        assertEquals("app", beat.get("client_agent").getAsString());
        long first = beat.get("time").getAsLong();
        later(90_000);
        waitUntil("next heartbeat", () -> server.data().getAsJsonArray("heartbeats").get(0).getAsJsonObject().get("time").getAsLong() > first);
    }

    @Test
    public void baseDataIsLoadedAfterLogin() {
        JsonObject senior = new JsonObject();
        senior.addProperty("code", "K10");
        senior.addProperty("name", "高一");
        server.data().getAsJsonArray("codes").get(1).getAsJsonObject().getAsJsonArray("items").add(senior);
        AppPreferences.getInstance().saveValue("area_info", "");
        long before = System.currentTimeMillis();
        login();
        runService(LoadBaseDataService.class);
        waitUntil("codes", () -> "高一".equals(CodeDBManager.getManager().getNameByCode("K10")));
        waitUntil("districts", () -> String.valueOf(AppPreferences.getInstance().getValue("area_info", "")).contains("海淀区"));
        waitUntil("knowledge tree", () -> "勾股定理".equals(KnowledgeDBManager.getManager().getNameByCode("K0810")));
        assertTrue(AppPreferences.getInstance().getBaseDataTime() >= before);
    }

    private JsonObject log(String verb) {
        if (!server.data().has("user_logs")) return null;
        for (JsonElement l : server.data().getAsJsonArray("user_logs")) if (verb.equals(l.getAsJsonObject().get("verb").getAsString())) return l.getAsJsonObject();
        return null;
    }

    @Test
    public void librarySearchIsReported() {
        login();
        runService(LoadBaseDataService.class);
        MicroCourseActivity library = open(MicroCourseActivity.class, new Intent(app, MicroCourseActivity.class)).get();
        library.findViewById(R.id.rl_search).performClick();
        Intent toSearch = shadowOf(app).getNextStartedActivity();
        SearchActivity search = open(SearchActivity.class, toSearch).get();
        ((EditText) search.findViewById(R.id.search_edit)).setText("函数");
        search.findViewById(R.id.tv_search).performClick();
        shadowOf(library).receiveResult(toSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        waitUntil("search log", () -> log("search") != null);
        assertEquals("10001", log("search").get("user_id").getAsString());
        assertTrue(log("search").get("refer").getAsString().contains("函数"));

        assertEquals("函数", ((TextView) library.findViewById(R.id.search_edit)).getText().toString());
        waitUntil("found", () -> texts(root(library)).contains("一次函数的图像"));
    }

    private final List<IMMessage> delivered = new ArrayList<>();

    @Subscribe
    public void onMessage(IMMessage message) {
        delivered.add(message);
    }

    @Test
    public void incomingImMessagesReachTheScreens() {
        login();
        EventBus.getDefault().register(this);
        try {
            IMMessage invite = MessageBuilder.createTextMessage("10001", SessionTypeEnum.P2P, "王老师邀请你进行辅导");
            NIMClient.getService(MsgService.class).receiveMessage(invite);
            waitUntil("delivered", () -> delivered.size() == 1);
            assertEquals("王老师邀请你进行辅导", delivered.get(0).getContent());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
