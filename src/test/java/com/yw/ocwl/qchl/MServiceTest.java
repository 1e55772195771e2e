/*
 * Drives MService under Robolectric against the backend from standin.Backend. Each test signs a
 * device in, raises alarms or sets a password on the backend, starts the service, and reads its
 * effects back through Robolectric shadows of NotificationManager, AlarmManager, the application
 * and Toast. The first test checks the foreground notification, the alarm notification and its
 * channel, the unread count and its broadcast. It then fires the repeating alarm by hand to get a
 * second poll. The second test checks the logout. Both tests destroy the service in finally, so a
 * failed assertion leaves no service running.
 */
package com.yw.ocwl.qchl;

import static com.yw.ocwl.qchl.MsgCenterTest.await;
import static com.yw.ocwl.qchl.MsgCenterTest.signInDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.yw.TestUtil;
import com.yw.ocwl.qchl.service.MService;
import com.yw.utils.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** The background alarm poller: notifications for new alarms, and the logout on Code 4. */
@RunWith(RobolectricTestRunner.class)
public class MServiceTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestUtil.newProcess();
        standin.Backend.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void pollsNewAlarmsIntoNotifications() throws Exception {
        // Device 101 is also the notification ID and the login-mode key under which MaxMsgID and
        // UnReadMsg are read below.
        signInDevice("358899050000101", "123456", 101);
        // Sound and vibration both on is what selects the Notification_Sound_Vibration channel.
        // Turning sound off later switches to Notification_Vibration.
        Settings.getInstance().putBoolean("IsNotiSound", true);
        Settings.getInstance().putBoolean("IsNotiVibrate", true);
        // raise returns the new message's ID. The poll has run once MaxMsgID for device 101 equals
        // it.
        int sos = standin.Messages.raise(101, 5, "");
        // create() then startCommand(0, 1) runs onCreate and onStartCommand, which must put the
        // service in the foreground with a notification that has a small icon.
        ServiceController<MService> service = Robolectric.buildService(MService.class).create().startCommand(0, 1);
        try {
            Notification foreground = shadowOf(service.get()).getLastForegroundNotification();
            assertNotNull(foreground.getSmallIcon());

            ShadowNotificationManager notifications = shadowOf(
                    (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
            // Polling answers arrive off the test thread, so await spins until the service has
            // stored the highest message ID it has seen.
            await(() -> Settings.getInstance().getLoginModeInt("MaxMsgID", 101) == sos);
            Notification alarm = notifications.getNotification(101);
            assertEquals("Truck 1", alarm.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("SOS emergency alarm", alarm.extras.getString(Notification.EXTRA_TEXT));
            assertEquals("Notification_Sound_Vibration", alarm.getChannelId());
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel's sound URI ends with the numeric raw resource ID, so it is compared
            // against R.raw.notification_voice as a number.
            assertTrue(manager.getNotificationChannel(alarm.getChannelId()).getSound().toString()
                    .endsWith("/" + R.raw.notification_voice));
            // Tapping the alarm opens MainDevice with the alarm's type, 5 here, in the type extra.
            Intent open = shadowOf(alarm.contentIntent).getSavedIntent();
            assertEquals(MainDevice.class.getName(), open.getComponent().getClassName());
            assertEquals(5, open.getIntExtra("type", -1));
            // One new alarm makes the unread count 1. The rest of the app learns of it through the
            // OCWL.BrodcastForUnreadMsg broadcast.
            assertEquals(1, Settings.getInstance().getLoginModeInt("UnReadMsg", 101));
            assertTrue(shadowOf(app).getBroadcastIntents().stream()
                    .anyMatch(i -> "OCWL.BrodcastForUnreadMsg".equals(i.getAction())));

            // the 20 s alarm polls again; sound is now off
            Settings.getInstance().putBoolean("IsNotiSound", false);
            int lowPower = standin.Messages.raise(101, 3, "");
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            // The service keeps a repeating alarm of 20000 ms. Sending its PendingIntent by hand
            // runs the next poll without advancing any clock.
            ShadowAlarmManager.ScheduledAlarm repeating = alarms.peekNextScheduledAlarm();
            assertEquals(20000, repeating.getIntervalMs());
            repeating.operation.send();
            await(() -> Settings.getInstance().getLoginModeInt("MaxMsgID", 101) == lowPower);
            alarm = notifications.getNotification(101);
            assertEquals("Low battery alarm", alarm.extras.getString(Notification.EXTRA_TEXT));
            // With sound off and vibration on, the notification moves to Notification_Vibration.
            // It replaces the first one because both use ID 101.
            assertEquals("Notification_Vibration", alarm.getChannelId());
            // Unread counts add up: 1 from the first poll plus 1 now gives 2.
            assertEquals(2, Settings.getInstance().getLoginModeInt("UnReadMsg", 101));
        } finally {
            // destroy runs in finally, so polling stops even when an assertion fails.
            service.destroy();
        }
        // a stopped service leaves no alarm to wake the phone
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    @Test
    public void passwordChangedElsewhereLogsOut() throws Exception {
        // Device 104 signs in with the password changed-elsewhere, and the service's next check of
        // that login ends in a logout.
        signInDevice("358899050000104", "changed-elsewhere", 104);
        // LoginAuto starts true so the test can see the logout clear it.
        Settings.getInstance().putBoolean("LoginAuto", true);
        ServiceController<MService> service = Robolectric.buildService(MService.class).create().startCommand(0, 1);
        try {
            // The toast marks the logout; the checks after it rely on the logout having run.
            await(() -> "Password changed, please log in again".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(Settings.getInstance().getBoolean("LoginAuto"));
            // The service stops itself and opens Loading with FLAG_ACTIVITY_NEW_TASK, which
            // Android requires when an activity is started from outside an activity.
            assertEquals(MService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(Loading.class.getName(), next.getComponent().getClassName());
            assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        } finally {
            service.destroy();
        }
    }
}
