/*
 * Puts the app into a known state for Robolectric tests and waits on work that finishes on other
 * threads. newProcess and start reset static singletons, and start also launches standin.Backend.
 * signIn and signInOnBaidu write the Settings keys and database rows a sign-in leaves, using
 * records from standin.Data. open, waitFor, await, sawToast and started drive screens while
 * polling the main looper. holdLicence swaps the backend's ValidAppLogin handler for one that
 * blocks, and letLicenceThrough releases it and restores the original, so it must follow
 * holdLicence.
 */
package com.yw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.yw.database.DatabaseHelper;
import com.yw.database.DeviceDao;
import com.yw.database.LocationDao;
import com.yw.database.UserDao;
import com.yw.model.DeviceLocation;
import com.yw.model.DeviceSetting;
import com.yw.model.UserAlarmSetting;
import com.yw.ocwl.qchl.broadcastreceiver.NetBroadcastReceiver;
import com.yw.utils.Settings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shared test helpers. */
public class TestUtil {

    /**
     * Robolectric gives each test a new application, but static singletons outlive it: drop them,
     * as a new process would start without them.
     */
    public static void newProcess() throws Exception {
        Field settings = Settings.class.getDeclaredField("instance");
        settings.setAccessible(true);
        settings.set(null, null);
        Field database = DatabaseHelper.class.getDeclaredField("instance");
        database.setAccessible(true);
        // The old helper is closed before being dropped, so its database connection does not stay
        // open into the next test.
        if (database.get(null) != null) {
            ((DatabaseHelper) database.get(null)).close();
        }
        database.set(null, null);
        // listeners is static; clearing it drops receivers registered by screens of earlier tests.
        NetBroadcastReceiver.listeners.clear();
    }

    /** A new process with the stand-in backend running. */
    public static void start() throws Exception {
        newProcess();
        standin.Backend.start();
    }

    /** Opens a screen for a device, as the menus do. */
    public static <T extends Activity> T open(Class<T> screen, int deviceId) {
        // setup() takes the activity through create, start, resume and visible, so its views can
        // be read at once; the device id travels under the DeviceID extra.
        return Robolectric.buildActivity(screen, new Intent().putExtra("DeviceID", deviceId)).setup().get();
    }

    /** Runs the main looper until done holds (web calls answer on their own threads); 10 s at most. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(done, 200);
    }

    /**
     * Checks done first, then up to rounds times sleeps 50 ms and idles the main looper; 200
     * rounds is about 10 s and 100 about 5 s, plus the time spent idling.
     */
    private static boolean waitFor(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == rounds) {
                return false;
            }
            Thread.sleep(50);
            // Idling runs what the other threads have posted to the main thread, such as answers
            // delivered to screens.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return true;
    }

    /** As waitFor, and fails unless done holds within 5 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        assertTrue(waitFor(done, 100));
    }

    /** Waits for this toast, and fails unless it shows. */
    public static void sawToast(String text) throws InterruptedException {
        // waitFor alone never fails; the assertEquals after it turns a timeout into a failure that
        // shows the last toast seen.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Waits for the next screen this one starts, and returns it. */
    public static Intent started(Activity screen) throws InterruptedException {
        // peek leaves the intent queued and get then removes it, so a second call waits for a
        // later start.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The phone has the WeChat app. */
    public static void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** What Login keeps after a sign-in by the device's IMEI and its own password. */
    public static void signIn(int deviceId) throws Exception {
        JSONObject d = standin.Data.device(deviceId);
        signIn(1, d.getString("SerialNumber"), d.getString("Password"), deviceId);
    }

    /**
     * What Login keeps after a sign-in (mode 1 IMEI, 2 account, 3 plate): the credentials, the
     * selected device, its Devices row as GetDeviceInfo/GetDeviceList give it, and in mode 2 the
     * account's Users row and risk-management address.
     */
    public static void signIn(int mode, String name, String password, int deviceId) throws Exception {
        Settings s = Settings.getInstance();
        s.putString("ServerPath", standin.Data.root().getString("serverPath"));
        s.putString("LoginName", name);
        s.putString("LoginPwd", password);
        s.putInt("LoginMode", mode);
        s.putInt("SelectDeviceID", deviceId);
        // FKUrl starts empty; only mode 2 fills it, from the matching user.
        s.putString("FKUrl", "");
        // A row holding only the id is saved first, then updateDevice fills its columns from the
        // standin.Data record.
        DeviceSetting device = new DeviceSetting();
        device.setDeviceId(deviceId);
        new DeviceDao().saveDevice(device);
        new DeviceDao().updateDevice(deviceId, row(standin.Data.device(deviceId), "DeviceName", "SerialNumber", "CarNum",
                "CarNowStatus", "HireExpireDate", "ModelName", "Model", "model2", "ShowDW", "CellPhone", "PhoneNum",
                "CarUserName", "icon", "isCall", "phoneSOS", "phoneCount", "isLBS", "isWifi", "sendCommand"));
        if (mode == 2) {
            // Every user whose LoginName equals name is written, so with duplicates the last one
            // sets SelectUserID and FKUrl; with no match, no user row or user settings are
            // written.
            for (int i = 0; i < standin.Data.users().length(); i++) {
                JSONObject user = standin.Data.users().getJSONObject(i);
                if (user.getString("LoginName").equals(name)) {
                    s.putInt("SelectUserID", user.getInt("UserID"));
                    s.putString("LoginUser", name);
                    s.putString("FKUrl", user.getString("fkurl"));
                    UserAlarmSetting row = new UserAlarmSetting();
                    row.setUserId(user.getInt("UserID"));
                    new UserDao().saveUser(row);
                    ContentValues values = row(user, "UserName", "LoginName", "HeadImg", "FirstName", "CellPhone",
                            "PrimaryEmail");
                    values.put("Address", user.getString("Address1"));
                    new UserDao().updateUserValues(user.getInt("UserID"), values);
                }
            }
        }
    }

    /** These fields of a stand-in record, with the alarm flags, as the app stores them (isCall as "1"/"0"). */
    private static ContentValues row(JSONObject record, String... columns) throws Exception {
        ContentValues values = new ContentValues();
        for (String key : columns) {
            // Listed columns that are missing from the record are skipped, but each alarm flag
            // below is required: getString throws JSONException when one is absent.
            if (record.has(key)) {
                // isCall is read as a boolean and stored as "1" or "0"; every other column is
                // stored as text, so a numeric 1 becomes "1".
                values.put(key, key.equals("isCall") ? (record.getBoolean(key) ? "1" : "0") : record.getString(key));
            }
        }
        for (String flag : new String[] { "IsSOS", "IsVibrate", "IsOffLine", "IsLowbat", "IsPowerOff", "IsEnter",
                "IsExit", "IsExpired", "IsOpen", "IsSound", "IsShake" }) {
            values.put(flag, record.getString(flag));
        }
        return values;
    }

    /** Signs in for device 101 on the Baidu map and keeps its last position as MainDevice/MainUser do (GetLocation). */
    public static JSONObject signInOnBaidu(int mode, String name, String password) throws Exception {
        signIn(mode, name, password, 101);
        Settings.getInstance().putString("MapType", "Baidu");
        Settings.getInstance().putInt("MapTypeInt", 2);
        Map<String, String> asked = new HashMap<>();
        asked.put("loginName", name);
        asked.put("password", password);
        asked.put("loginType", String.valueOf(mode));
        asked.put("deviceId", "101");
        asked.put("mapType", "Baidu");
        // location returns JSON text; its fields fill a LocationDao row for device 101, and the
        // parsed object goes back to the test.
        JSONObject last = new JSONObject(standin.Live.location(asked));
        DeviceLocation row = new DeviceLocation();
        row.setDeviceId(101);
        row.setLatitude(last.getDouble("Latitude"));
        row.setLongitude(last.getDouble("Longitude"));
        row.setCourse(last.getString("Course"));
        row.setStatus(last.getString("Status"));
        row.setIcon(last.getInt("icon"));
        new LocationDao().saveLocation(row);
        return last;
    }

    /**
     * The backend's own ValidAppLogin handler, captured on the first hold only, so a second
     * holdLicence does not capture the blocking handler in its place.
     */
    private static standin.Backend.Method refusal;
    /**
     * Read and written only under the standin.Data.class lock, which also carries the wait and
     * notifyAll below.
     */
    private static boolean held;
    /** The main screens opened behind the held licence check. */
    public static final List<Activity> licensed = new ArrayList<>();

    /** Holds the stand-in's licence refusal (its own answer) until letLicenceThrough; other calls go on. */
    @SuppressWarnings("unchecked")
    public static void holdLicence() throws Exception {
        Field field = standin.Backend.class.getDeclaredField("methods");
        field.setAccessible(true);
        Map<String, standin.Backend.Method> methods = (Map<String, standin.Backend.Method>) field.get(null);
        if (refusal == null) {
            refusal = methods.get("ValidAppLogin");
        }
        held = true;
        licensed.clear();
        // The blocking handler waits at most 60 rounds of 500 ms, 30 s, then answers with the
        // captured handler's reply even if letLicenceThrough never comes.
        standin.Backend.method("ValidAppLogin", p -> {
            // the stand-in answers under this lock; waiting gives it up to the other calls
            synchronized (standin.Data.class) {
                for (int i = 0; i < 60 && held; i++) {
                    // wait gives up the standin.Data lock while it sleeps, so other calls are
                    // served; held is checked again after every wakeup, whether notified or not.
                    standin.Data.class.wait(500);
                }
            }
            return refusal.answer(p);
        });
    }

    /** The refusal arrives: every main screen in licensed logs out and closes. */
    public static void letLicenceThrough() throws Exception {
        // Clearing held and notifying under the same lock means a waiting handler either sees
        // false on its check or is woken.
        synchronized (standin.Data.class) {
            held = false;
            standin.Data.class.notifyAll();
        }
        // An empty licensed list passes at once; otherwise this waits until every screen in it is
        // finishing.
        waitFor(() -> licensed.stream().allMatch(Activity::isFinishing));
        // Restores the captured handler; refusal is null until holdLicence has run.
        standin.Backend.method("ValidAppLogin", refusal);
    }
}
