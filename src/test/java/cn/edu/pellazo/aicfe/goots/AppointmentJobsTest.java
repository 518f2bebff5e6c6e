/*
 * Drives the one-to-one booking flow through the app's own screens against the replacement server,
 * then checks the server's "subscribes" store after each step. openBooking walks from the
 * one-to-one tab through the teacher's page to the booking screen, waits until the free slots and
 * the (empty) reservation list have loaded, and then waits past the app's one-submit-per-second
 * limit. Each test then submits or cancels, confirms the dialog, and compares the toast with the
 * stored rows. One test inserts a competing subscription into the server's data before submitting.
 * Another cancels an existing appointment from the history list under the "mine" tab.
 */
package cn.edu.pellazo.aicfe.goots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.ui.coach.AppointmentCoachActivity;
import cn.edu.pellazo.aicfe.goots.ui.coach.AppointmentHistoryActivity;
import cn.edu.pellazo.aicfe.goots.ui.recommend.TeacherInfoActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AppointmentJobsTest extends OneToOneTestBase {

    /**
     * Scans the server's live "subscribes" array, not a copy, for the first row that pairs this
     * teacher id with this student id. It returns null when no row matches, which is how the tests
     * show that a cancellation or a refusal left no row behind.
     */
    private JsonObject subscription(String teacherId, String studentId) {
        for (JsonElement e : server.data().getAsJsonArray("subscribes")) {
            JsonObject s = e.getAsJsonObject();
            if (teacherId.equals(s.get("teacher_id").getAsString()) && studentId.equals(s.get("student_id").getAsString())) return s;
        }
        return null;
    }

    private AppointmentCoachActivity openBooking() {
        openOne2OneTab();
        waitUntil("teacher row", () -> row(page(1), "王老师") != null);
        click(row(page(1), "王老师"));
        TeacherInfoActivity info = startNext(TeacherInfoActivity.class);
        // Hiding tv_non_subscribe is the sign that the teacher's free dates have arrived; clicking
        // ll_subscribe before then would find nothing to book.
        waitUntil("free dates", () -> info.findViewById(R.id.tv_non_subscribe).getVisibility() == View.GONE);
        click(info.findViewById(R.id.ll_subscribe));
        AppointmentCoachActivity booking = startNext(AppointmentCoachActivity.class);
        // Both waits are needed: the first slot's text shows that the free slots loaded, and the
        // hidden reserved label shows that the student's own reservations loaded too, so a later
        // list change comes only from this test.
        waitUntil("free slots", () -> "19:00-19:30".contentEquals(((TextView) booking.findViewById(R.id.tv_appointment_time)).getText()));
        waitUntil("no reservation yet", () -> booking.findViewById(R.id.tv_reserved).getVisibility() == View.GONE);
        try {
            Thread.sleep(1000); // the app takes one submit a second, process-wide (also across tests)
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return booking;
    }

    @Test
    public void bookAndCancelAppointment() {
        AppointmentCoachActivity booking = openBooking();
        ((EditText) booking.findViewById(R.id.et_reason)).setText("一次函数图像不会画");
        click(booking.findViewById(R.id.tv_submit));
        // Submitting only opens a confirmation dialog; the booking request is sent by its confirm
        // button.
        click(dialogWith("请确认预约时间：").findViewById(R.id.confirm));
        waitUntil("booked", () -> "预约成功".equals(ShadowToast.getTextOfLatestToast()));
        // 20001 is the teacher picked above and 10001 is the data file's student. The stored start
        // time and reason show what the app actually sent.
        JsonObject booked = subscription("20001", "10001");
        assertEquals("19:00", booked.get("start_time").getAsString());
        assertEquals("一次函数图像不会画", booked.get("subscribe_reason").getAsString());

        View reserved = booking.findViewById(R.id.rv_reserved);
        // A reserved row is matched by its date prefix and slot suffix. The date is read from the
        // stored row because the server chooses it.
        waitUntil("reserved list", () -> texts(reserved).stream().anyMatch(t -> t.startsWith(booked.get("subscribe_date").getAsString()) && t.endsWith("19:00-19:30")));
        click(reserved.findViewById(R.id.iv_delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitUntil("cancelled", () -> "取消预约成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, subscription("20001", "10001"));
    }

    @Test
    public void slotTakenMeanwhileIsRefused() {
        AppointmentCoachActivity booking = openBooking();
        // Copies the first slot row of the data file's third user and assigns it to teacher 20001
        // and another student, 10002, so the server already holds a booking with that teacher when
        // the app submits.
        JsonObject other = server.data().getAsJsonArray("users").get(2).getAsJsonObject().getAsJsonArray("slots").get(0).getAsJsonObject().deepCopy();
        other.addProperty("teacher_id", "20001");
        other.addProperty("student_id", "10002");
        // This is the same lock that stored() takes, so the added row never interleaves with a
        // request's change to the store.
        synchronized (server.data()) { server.data().getAsJsonArray("subscribes").add(other); }
        click(booking.findViewById(R.id.tv_submit));
        click(dialogWith("请确认预约时间：").findViewById(R.id.confirm));
        waitUntil("refused", () -> "预约失败，老师该时间段已被预约".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, subscription("20001", "10001"));
    }

    @Test
    public void appointmentHistoryListsAndCancels() {
        View mine = openMainTab(4);
        waitUntil("mine menu", () -> row(mine, "我的预约") != null);
        click(row(mine, "我的预约"));
        AppointmentHistoryActivity history = startNext(AppointmentHistoryActivity.class);
        View screen = history.getWindow().getDecorView();
        waitUntil("history", () -> row(screen, "浮力计算题不会做") != null);
        View item = row(screen, "浮力计算题不会做");
        // The seeded appointment must show the "未开始" status before it can be cancelled from here.
        assertTrue(texts(item).toString(), texts(item).contains("未开始"));
        click(item.findViewById(R.id.tv_cancel));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitUntil("cancelled", () -> "取消预约成功".equals(ShadowToast.getTextOfLatestToast()));
        // The history entry belongs to teacher 20002, so its removal is checked under that pair.
        assertEquals(null, subscription("20002", "10001"));
        // After the cancel, the list reloads from the server and drops the entry.
        waitUntil("empty history", () -> !texts(screen).contains("浮力计算题不会做"));
    }
}
