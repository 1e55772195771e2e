/*
 * Drives the login-password change end to end under Robolectric. The test signs in with "remember
 * password" on and a saved LoginDao row, then reaches ChangePwd through the last row of CommandN's
 * list. It submits three times: a wrong old password, a mismatched confirmation, then a valid
 * change. The save helper fills the three fields, clicks the right button and drains the main
 * looper, so each attempt's toast or finish can be read right after it. tearDown puts user 1's
 * password in standin.Data back, because the successful change rewrites it there and other tests
 * here sign in with fleet123.
 */
package com.yw.ocwl.qchl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.yw.TestUtil;
import com.yw.database.LoginDao;
import com.yw.model.LoginInfo;
import com.yw.utils.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The login-password change opened from the command list. */
@RunWith(RobolectricTestRunner.class)
public class ChangePwdTest {

    @Before
    public void setUp() throws Exception {
        TestUtil.start();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, even a failing one, so the rewritten password never carries over
        // into the next test's sign-in.
        standin.Data.user(1).put("Password", "fleet123");
    }

    private static void save(ChangePwd screen, String old, String password, String again) {
        ((EditText) screen.findViewById(R.id.et_old_pwd)).setText(old);
        ((EditText) screen.findViewById(R.id.et_new_pwd)).setText(password);
        ((EditText) screen.findViewById(R.id.et_confirm_pwd)).setText(again);
        screen.findViewById(R.id.btn_right).performClick();
        // Idling the main looper runs whatever the click queued, so the caller's assert sees this
        // attempt's toast and not a stale one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void changesTheLoginPasswordAndTheRememberedOne() throws Exception {
        // an account login with "remember password" on
        TestUtil.signIn(2, "fleet", "fleet123", 107);
        // The three settings and the LoginDao row below are every place a remembered password is
        // kept; the last four asserts check that each was rewritten to the new value.
        Settings.getInstance().putBoolean("UserRemPwd", true);
        Settings.getInstance().putString("LoginUser", "fleet");
        Settings.getInstance().putString("LoginUserPwd", "fleet123");
        LoginInfo login = new LoginInfo();
        login.loginMode = 2;
        login.loginName = "fleet";
        login.pwd = "fleet123";
        new LoginDao().saveLogin(login);

        // the change-password command of the setting list
        CommandN commands = CommandNTest.open(CommandN.class,
                new Intent().putExtra("DeviceID", 107).putExtra("type", 1).putExtra("sendtype", 1));
        String[] rows = CommandNTest.rows(commands, null);
        // For device 107 with these extras the change-password command must be the last row; the
        // activity started by tapping it becomes the ChangePwd screen under test.
        assertEquals(commands.getString(R.string.changePassword), rows[rows.length - 1]);
        CommandNTest.tap(commands, rows.length - 1);
        ChangePwd screen = CommandNTest.open(ChangePwd.class, shadowOf(commands).getNextStartedActivity());

        // The old password is one character short, so the change is refused with
        // old_password_error and nothing is saved.
        save(screen, "fleet12", "fleet456", "fleet456");
        assertEquals(screen.getString(R.string.old_password_error), ShadowToast.getTextOfLatestToast());
        // The old password is right but the confirmation differs by its last character, giving
        // password_differ.
        save(screen, "fleet123", "fleet456", "fleet45");
        assertEquals(screen.getString(R.string.password_differ), ShadowToast.getTextOfLatestToast());
        save(screen, "fleet123", "fleet456", "fleet456");
        // The save finishes later than the click, so this polls until the screen is finishing
        // before the stored values are checked.
        TestUtil.waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals("fleet456", standin.Data.user(1).getString("Password"));
        assertEquals("fleet456", Settings.getInstance().getString("LoginPwd"));
        assertEquals("fleet456", Settings.getInstance().getString("LoginUserPwd"));
        assertEquals("fleet456", new LoginDao().getLogins(2).get(0).pwd);
    }
}
