/*
 * Starts the Loading splash under Robolectric with the sign-in values a remembered login leaves in
 * Settings, and checks where it leads: MainDevice or MainUser, back to LoginMode on refusal, or a
 * timeout toast when the server never answers. Network loss and return are played by setting
 * ConnectivityManager's Wi-Fi and mobile infos through its shadow, broadcasting
 * CONNECTIVITY_ACTION and draining the main looper so the app's receiver runs. TestUtil.newProcess
 * runs after every test.
 */
package com.yw.ocwl.qchl;

import static com.yw.TestUtil.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.yw.TestUtil;
import com.yw.database.UserDao;
import com.yw.utils.Settings;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoadingTest {

    private static final String SERVER = "http://tracker-a.example/WebService.asmx";
    /** A server that does not answer. */
    private static final String DEAD_SERVER = "http://127.0.0.1:1/WebService.asmx";

    @Before
    public void setUp() throws Exception {
        TestUtil.start();
    }

    @After
    public void tearDown() throws Exception {
        TestUtil.newProcess();
    }

    /** What a sign-in with "remember" ticked leaves stored. */
    private static void stored(int mode, String name, String password, String serverPath) {
        // The splash reads these keys and signs in by itself; LoginAuto true is what makes it try,
        // and the refused test shows it cleared afterwards.
        Settings settings = Settings.getInstance();
        settings.putString("ServerPath", serverPath);
        settings.putBoolean("LoginAuto", true);
        settings.putInt("LoginMode", mode);
        settings.putString("LoginName", name);
        settings.putString("LoginPwd", password);
    }

    /**
     * Wi-Fi is set connected or not while mobile is always disconnected, so off leaves no
     * connected network; the broadcast and the idle deliver the change to registered receivers
     * before this returns.
     */
    private static void network(boolean on) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, on, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false,
                NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storedLoginsReachTheirMainScreens() throws Exception {
        // IMEI mode leads to MainDevice and stores the signed-in device as SelectDeviceID.
        stored(1, "358899050000101", "123456", SERVER);
        ActivityController<Loading> splash = Robolectric.buildActivity(Loading.class).setup();
        Intent started = TestUtil.started(splash.get());
        assertEquals(MainDevice.class.getName(), started.getComponent().getClassName());
        assertEquals(101, Settings.getInstance().getInt("SelectDeviceID"));
        // the splash is closed with the other screens, so a network change on the main screen opens no other
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();
        network(true);
        // Half a second and a drained looper give any delayed reaction time to start an activity,
        // which must not happen.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        // Account mode leads to MainUser.
        stored(2, "fleet", "fleet123", SERVER);
        // device 10 is gone from the account: it leaves the watched list, 101 and 102 stay whole
        Settings.getInstance().putInt("SelectUserID", 1);
        Settings.getInstance().putStringById("SelectDevices", 1, "101,10,102");
        started = TestUtil.started(Robolectric.buildActivity(Loading.class).setup().get());
        assertEquals(MainUser.class.getName(), started.getComponent().getClassName());
        assertEquals(1, Settings.getInstance().getInt("SelectUserID"));
        assertEquals("101,102", Settings.getInstance().getStringById("SelectDevices", 1));
        // User 3 is kept in the local database after the account login.
        assertTrue(new UserDao().hasUser(3));
    }

    @Test
    public void refusedStoredLoginGoesBackToLoginMode() throws Exception {
        // Car-plate mode, 3, with a password the server refuses.
        stored(3, "CA-1001", "changed", SERVER);
        Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
        assertEquals(LoginMode.class.getName(), TestUtil.started(loading).getComponent().getClassName());
        assertEquals(string(R.string.get_device_info_fail), ShadowToast.getTextOfLatestToast());
        // The refusal clears LoginAuto so the next start does not try again, and the splash
        // finishes.
        assertFalse(Settings.getInstance().getBoolean("LoginAuto"));
        assertTrue(loading.isFinishing());
    }

    @Test
    public void noAnswerIn5SecondsShowsTheTimeoutMessage() throws Exception {
        stored(1, "358899050000101", "123456", DEAD_SERVER);
        Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
        // the device info and the set formats both fail
        TestUtil.waitFor(() -> ShadowToast.shownToastCount() == 2);
        // Five more seconds of looper time let the splash's timeout fire; the timeout toast shows
        // and no screen is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(string(R.string.effort_load), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(loading).getNextStartedActivity());
    }

    @Test
    public void lostNetworkIsToldAndItsReturnRetriesTheLogin() throws Exception {
        stored(1, "358899050000101", "123456", DEAD_SERVER);
        Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
        TestUtil.waitFor(() -> ShadowToast.shownToastCount() == 2);
        // Losing the network while the login hangs shows the no-network toast.
        network(false);
        assertEquals(string(R.string.network_not_available), ShadowToast.getTextOfLatestToast());

        // The answering server is stored before the network returns, so the retry that return
        // triggers succeeds.
        Settings.getInstance().putString("ServerPath", SERVER);
        network(true);
        assertEquals(MainDevice.class.getName(), TestUtil.started(loading).getComponent().getClassName());
    }

    @Test
    public void lostNetworkDuringTheSplashIsToldAndTheSplashGoesOn() {
        Loading splash = Robolectric.buildActivity(Loading.class).setup().get();
        network(false);
        assertEquals(string(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
        // a phone with no mobile radio at all
        ShadowToast.reset();
        Context app = RuntimeEnvironment.getApplication();
        // A null mobile info is a phone with no mobile radio; the no-network toast must still
        // show.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
        // After 1.5 s of looper time the splash moves on to LoginMode despite the lost network.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(LoginMode.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
