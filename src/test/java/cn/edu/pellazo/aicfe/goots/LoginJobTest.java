/*
 * One Robolectric test of a school-account login: it types the user name and password, ticks
 * cb_read, submits, waits until AppPreferences records the login, and then takes the started
 * MainActivity and checks that its texts include "我的".
 */
package cn.edu.pellazo.aicfe.goots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.ui.login.BnuLoginActivity;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginJobTest extends AppTest {

    @Test
    public void logInWithSchoolAccountOpensTheMainScreen() {
        BnuLoginActivity login = Robolectric.buildActivity(BnuLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_user)).setText("student01");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        click(login.findViewById(R.id.cb_read));
        click(login.findViewById(R.id.tv_login));
        // getValue returns an Object that is cast to boolean. The default false holds until the
        // login succeeds.
        waitUntil("login success", () -> (boolean) AppPreferences.getInstance().getValue("login_success", false));
        assertEquals("student01", AppPreferences.getInstance().getValue("user_name", ""));
        MainActivity main = startNext(MainActivity.class);
        assertTrue(texts(main.getWindow().getDecorView()).toString(), texts(main.getWindow().getDecorView()).contains("我的"));
    }
}
