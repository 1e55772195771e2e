/*
 * Signs in through the Login screen in its modes, chosen by the loginMode extra, and checks which
 * screen starts, what Settings and the local DAOs keep, and the toast for each bad input. Other
 * tests cover the map choice buttons and the drop-down of remembered logins. TestUtil.start runs
 * before each test and TestUtil.newProcess after it.
 */
package com.yw.ocwl.qchl;

import static com.yw.TestUtil.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.yw.TestUtil;
import com.yw.database.DeviceDao;
import com.yw.database.LoginDao;
import com.yw.database.UserDao;
import com.yw.model.LoginInfo;
import com.yw.utils.Settings;
import com.yw.views.ConfirmDialog;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        TestUtil.start();
    }

    @After
    public void tearDown() throws Exception {
        TestUtil.newProcess();
    }

    private static Login open(int mode) {
        // Mode 0 is used for a Login with no mode; the codes follow the IMEI, account and
        // car-plate buttons of LoginMode.
        return Robolectric.buildActivity(Login.class, new Intent().putExtra("loginMode", mode)).setup().get();
    }

    private static void signIn(Login login, String name, String password) {
        ((EditText) login.findViewById(R.id.et_login_name)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // The answer comes later, so callers wait through TestUtil.started or TestUtil.sawToast.
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void imeiSignInLooksUpTheServerAndOpensMainDevice() throws Exception {
        Login login = open(1);
        ((CheckBox) login.findViewById(R.id.cb_rem)).setChecked(true);
        signIn(login, "358899050000101", "123456");
        Intent started = TestUtil.started(login);
        assertEquals(MainDevice.class.getName(), started.getComponent().getClassName());
        Settings settings = Settings.getInstance();
        // The server lookup stores Server and ServerPath for the IMEI before the sign-in itself.
        assertEquals("18", settings.getString("Server"));
        assertEquals("http://tracker-a.example/WebService.asmx", settings.getString("ServerPath"));
        assertEquals(1, settings.getInt("LoginMode"));
        assertEquals(101, settings.getInt("SelectDeviceID"));
        assertEquals("Truck 1", new DeviceDao().getDevice(101).getDeviceName());
        assertTrue(settings.getBoolean("LoginAuto"));
        assertEquals("358899050000101", settings.getString("LoginIMEI"));
        assertEquals("358899050000101", new LoginDao().getLogins(1).get(0).loginName);
        // The set formats for the current locale arrive after the main screen starts, so they are
        // awaited.
        TestUtil.waitFor(() -> !settings.getString("DeviceSetModel140Language" + Locale.getDefault()).isEmpty());
        assertFalse(settings.getString("DeviceSetModel140Language" + Locale.getDefault()).isEmpty());
    }

    @Test
    public void accountSignInOnAKnownServerOpensMainUser() throws Exception {
        // Server and ServerPath are stored beforehand, the known server of the test's name.
        Settings.getInstance().putString("Server", "18");
        Settings.getInstance().putString("ServerPath", "http://tracker-a.example/WebService.asmx");
        // device 10 is gone from the account: it leaves the watched list, 101 and 102 stay whole
        Settings.getInstance().putInt("SelectUserID", 1);
        Settings.getInstance().putStringById("SelectDevices", 1, "101,10,102");
        Login login = open(2);
        signIn(login, "fleet", "fleet123");
        Intent started = TestUtil.started(login);
        assertEquals(MainUser.class.getName(), started.getComponent().getClassName());
        assertEquals(1, Settings.getInstance().getInt("SelectUserID"));
        assertEquals("101,102", Settings.getInstance().getStringById("SelectDevices", 1));
        assertEquals("Dana Fleet", new UserDao().getUser(1).getNickname());
        assertTrue(new UserDao().hasUser(2));
        assertEquals("Truck 1", new DeviceDao().getDevice(101).getDeviceName());
        // Remember was not ticked, so LoginAuto stays false.
        assertFalse(Settings.getInstance().getBoolean("LoginAuto"));
    }

    @Test
    public void emptyFieldsWrongPasswordAndOtherCodesShowTheirMessage() throws Exception {
        Login login = open(3);
        // Empty fields give the no_null toast at once, with nothing to wait for.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(string(R.string.no_null), ShadowToast.getTextOfLatestToast());

        // A wrong car-plate password gives its own message.
        signIn(login, "CA-1001", "wrong");
        TestUtil.sawToast(string(R.string.car_plate_or_pwd_error));

        // without a login mode the server answers neither 1 nor 4
        Login noMode = open(0);
        signIn(noMode, "CA-1001", "123456");
        TestUtil.sawToast(string(R.string.login_fail));
        assertNull(shadowOf(noMode).getNextStartedActivity());
    }

    @Test
    public void mapChoiceIsStoredAndShownAgain() {
        Login login = open(1);
        // The map choice before any click is 2.
        assertEquals(2, Settings.getInstance().getInt("MapTypeInt"));
        login.findViewById(R.id.btn_right).performClick();
        // AMap stores both the name and the number 1.
        login.findViewById(R.id.rbtn_amap).performClick();
        assertEquals("AMap", Settings.getInstance().getString("MapType"));
        assertEquals(1, Settings.getInstance().getInt("MapTypeInt"));
        // no Google Maps app here: Google map tiles over AMap
        login.findViewById(R.id.rbtn_google).performClick();
        assertEquals("Google", Settings.getInstance().getString("MapType"));
        assertEquals(4, Settings.getInstance().getInt("MapTypeInt"));
        // A new Login in another mode shows the stored choice checked.
        assertEquals(R.id.rbtn_google, ((RadioGroup) open(2).findViewById(R.id.rg_map)).getCheckedRadioButtonId());
    }

    @Test
    public void rememberedLoginsAreOfferedAndOneIsDeletedAfterConfirming() {
        LoginDao logins = new LoginDao();
        // Three saved logins: two in mode 1 and one in mode 2, so the IMEI form offers two.
        for (String[] saved : new String[][] {{"1", "111", "p1"}, {"1", "222", "p2"}, {"2", "fleet", "p3"}}) {
            LoginInfo info = new LoginInfo();
            info.loginMode = Integer.parseInt(saved[0]);
            info.loginName = saved[1];
            info.pwd = saved[2];
            logins.saveLogin(info);
        }
        // With IMEIRemPwd on, the form opens filled with the stored IMEI and password.
        Settings.getInstance().putBoolean("IMEIRemPwd", true);
        Settings.getInstance().putString("LoginIMEI", "111");
        Settings.getInstance().putString("LoginIMEIPwd", "p1");
        Login login = open(1);
        EditText name = (EditText) login.findViewById(R.id.et_login_name);
        EditText password = (EditText) login.findViewById(R.id.et_password);
        assertEquals("111", name.getText().toString());
        assertEquals("p1", password.getText().toString());
        // The drop-down holds only the mode 1 logins.
        BaseAdapter dropDown = login.loginNameAdapter;
        assertEquals(2, dropDown.getCount());

        FrameLayout parent = new FrameLayout(login);
        // Clicking a row's text fills both fields from that login.
        dropDown.getView(1, null, parent).findViewById(R.id.tv).performClick();
        assertEquals("222", name.getText().toString());
        assertEquals("p2", password.getText().toString());

        View first = dropDown.getView(0, null, parent);
        // Clearing the first row opens a ConfirmDialog; nothing is deleted until confirm.
        first.findViewById(R.id.btn_clear).performClick();
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(2, logins.getLogins(1).size());
        // Confirm deletes 111 from mode 1 only, leaves the mode 2 login, blanks LoginIMEI because
        // it held the deleted name, and shrinks the adapter to one.
        dialog.confirmButton.performClick();
        assertEquals(1, logins.getLogins(1).size());
        assertEquals("222", logins.getLogins(1).get(0).loginName);
        assertEquals(1, logins.getLogins(2).size());
        assertEquals("", Settings.getInstance().getString("LoginIMEI"));
        assertEquals(1, dropDown.getCount());
    }
}
