/*
 * Clicks each of LoginMode's three buttons in turn and checks that each starts Login with
 * loginMode 1, 2 and 3, and that the Login so opened shows the button's text as its title.
 */
package com.yw.ocwl.qchl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.yw.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginModeTest {

    @Test
    public void eachButtonOpensLoginInItsMode() throws Exception {
        // This class has no setUp, so the process state is reset here before the screen is built.
        TestUtil.newProcess();
        LoginMode screen = Robolectric.buildActivity(LoginMode.class).setup().get();
        int[] buttons = {R.id.btn_IMEI_login, R.id.btn_user_login, R.id.btn_car_plate_login};
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(screen).getNextStartedActivity();
            assertEquals(Login.class.getName(), started.getComponent().getClassName());
            assertEquals(i + 1, started.getIntExtra("loginMode", 0));
            // the Login it opens is titled as the button reads
            Login login = Robolectric.buildActivity(Login.class, started).setup().get();
            assertEquals(TestUtil.text(screen, buttons[i]), TestUtil.text(login, R.id.tv_title));
        }
    }
}
