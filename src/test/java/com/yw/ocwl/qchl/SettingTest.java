/*
 * Builds Setting without an intent and checks that each row starts its own screen and that the
 * left title button finishes it. getNextStartedActivity removes the intent it returns, so the
 * second check sees only the intent from the second click.
 */
package com.yw.ocwl.qchl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings list opened from the main screens: its rows lead to the alarm settings and the instructions. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Test
    public void rowsOpenAlarmSettingsAndInstructions() {
        Setting screen = Robolectric.buildActivity(Setting.class).setup().get();
        screen.findViewById(R.id.tv_alarm_setting).performClick();
        assertEquals(AlarmSetting.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.tv_app_instructions).performClick();
        assertEquals(AppInstructions.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The left title button closes the screen.
        screen.findViewById(R.id.btn_left).performClick();
        assertTrue(screen.isFinishing());
    }
}
