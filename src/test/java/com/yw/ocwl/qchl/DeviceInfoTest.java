/*
 * Tests DeviceInfo, the device profile screen, reading device 105 from the local DeviceDao copy
 * and saving edits to both that copy and standin.Data. The edit helper clicks a row, types into
 * the EditDialog that opens and confirms it; saves finish later, so tests poll with waitFor before
 * asserting. Refused saves (a plate already used by another device, a LoginPwd that no longer
 * matches) show a toast and leave the local copy unchanged. Reopening the screen proves values are
 * reloaded from what was saved. The icon dialog preselects the current icon, and choosing another
 * saves its number.
 */
package com.yw.ocwl.qchl;

import static com.yw.TestUtil.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.yw.TestUtil;
import com.yw.database.DeviceDao;
import com.yw.utils.Settings;
import com.yw.views.EditDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The device profile: shown from the local copy, each field saved to the stand-in and the copy. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Before
    public void setUp() throws Exception {
        TestUtil.start();
    }

    /** Opens a row's edit dialog and confirms it with this value. */
    private static void edit(DeviceInfo screen, int row, String value) {
        // The row click opens an EditDialog, which is then taken as the latest shown dialog.
        screen.findViewById(row).performClick();
        EditDialog dialog = (EditDialog) ShadowDialog.getLatestDialog();
        dialog.editText.setText(value);
        // The main looper is not idled here, so callers wait for the save's result themselves.
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
    }

    @Test
    public void showsTheProfileAndSavesEachField() throws Exception {
        TestUtil.signIn(105);
        // Built without an intent: the screen shows the device the sign-in selected.
        DeviceInfo screen = Robolectric.buildActivity(DeviceInfo.class).setup().get();
        assertEquals("Bike 5", text(screen, R.id.tv_device_name));
        assertEquals("358899050000105", text(screen, R.id.tv_device_num));
        assertEquals("CA-1005", text(screen, R.id.tv_car_plate));
        assertEquals("GT85", text(screen, R.id.tv_device_model));
        assertEquals("5551105", text(screen, R.id.tv_device_phone));
        assertEquals("Ana Rider", text(screen, R.id.tv_contacts));
        assertEquals("5550105", text(screen, R.id.tv_contacts_phone));
        assertEquals("5550300", text(screen, R.id.tv_sos_phone));
        assertEquals("2", text(screen, R.id.tv_remainder_sos_phone));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_sos_phone).getVisibility());
        CheckBox lbs = screen.findViewById(R.id.cb_filter_LBS);
        assertTrue(lbs.isChecked());
        assertTrue(((CheckBox) screen.findViewById(R.id.cb_filter_Wifi)).isChecked());

        DeviceDao dao = new DeviceDao();
        edit(screen, R.id.ll_device_name, "Bike Five");
        // Waits on the local copy first, since that is updated once the save completes;
        // standin.Data must hold the same name by then.
        TestUtil.waitFor(() -> "Bike Five".equals(dao.getDevice(105).getDeviceName()));
        assertEquals("Bike Five", standin.Data.device(105).getString("DeviceName"));
        // Clicking unchecks the LBS filter, which is saved as "0".
        lbs.performClick();
        TestUtil.waitFor(() -> "0".equals(dao.getDevice(105).getIsLBS()));
        assertEquals("0", standin.Data.device(105).getString("isLBS"));

        // another device's plate is refused
        edit(screen, R.id.ll_car_plate, "CA-1002");
        // The plate belongs to another device, so the save is refused with this literal toast and
        // the local plate stays CA-1005.
        TestUtil.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This plate number already exists", ShadowToast.getTextOfLatestToast());
        assertEquals("CA-1005", dao.getDevice(105).getCarNum());

        // a reload shows what was saved
        DeviceInfo again = Robolectric.buildActivity(DeviceInfo.class).setup().get();
        assertEquals("Bike Five", text(again, R.id.tv_device_name));
        assertFalse(((CheckBox) again.findViewById(R.id.cb_filter_LBS)).isChecked());
    }

    @Test
    public void choosesTheMapIconAndReportsFailures() throws Exception {
        TestUtil.signIn(105);
        DeviceInfo screen = Robolectric.buildActivity(DeviceInfo.class).setup().get();
        screen.findViewById(R.id.ll_icon).performClick();
        Dialog icons = ShadowDialog.getLatestDialog();
        // The dialog opens with the current icon's button checked; choosing cattle saves icon
        // number 101 locally and in standin.Data.
        assertTrue(((RadioButton) icons.findViewById(R.id.rbtn_electrombile)).isChecked());
        ((RadioButton) icons.findViewById(R.id.rbtn_cattle)).performClick();
        TestUtil.sawToast("Updated");
        assertEquals(101, new DeviceDao().getDevice(105).getIcon());
        assertEquals(101, standin.Data.device(105).getInt("icon"));

        // the password was changed elsewhere: nothing is saved
        ShadowToast.reset();
        // A LoginPwd that differs from the account's password makes the save fail, so the toast is
        // "Change failed" and the SIM number keeps its old value.
        Settings.getInstance().putString("LoginPwd", "stale");
        edit(screen, R.id.ll_device_phone, "5551999");
        TestUtil.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Change failed", ShadowToast.getTextOfLatestToast());
        assertEquals("5551105", new DeviceDao().getDevice(105).getSimNumber());
    }
}
