/*
 * Covers the UserInfo screen for user 3, signed in as south. Fields are refreshed from
 * standin.Data, edited one at a time through EditDialog, and the avatar is picked, cropped,
 * uploaded and reloaded. avatar samples the top-left pixel of the head image, so a served picture
 * can be told from the placeholder. edit opens a row's dialog, types a value and confirms it.
 * Changes are checked on the screen, in the local UserDao and in the served user record, and the
 * avatar test puts the served HeadImg back in finally.
 */
package com.yw.ocwl.qchl;

import static com.yw.TestUtil.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import com.yw.TestUtil;
import com.yw.database.UserDao;
import com.yw.utils.Settings;
import com.yw.views.EditDialog;
import com.yw.views.OptionsDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The account profile: refreshed from the stand-in, edited field by field, the avatar loaded and replaced. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    @Before
    public void setUp() throws Exception {
        TestUtil.start();
    }

    /** The colour of the avatar once the image loader has put a picture there, else 0. */
    private static int avatar(UserInfo screen) {
        // Only a BitmapDrawable counts as loaded. Its ARGB pixel at (0,0) is what the tests
        // compare with colours such as Color.RED.
        Drawable head = ((ImageView) screen.findViewById(R.id.iv_head)).getDrawable();
        return head instanceof BitmapDrawable ? ((BitmapDrawable) head).getBitmap().getPixel(0, 0) : 0;
    }

    private static EditDialog edit(UserInfo screen, int row, String value) {
        // The click opens the dialog, which is then taken as the latest shown dialog and filled
        // through its editText.
        screen.findViewById(row).performClick();
        EditDialog dialog = (EditDialog) ShadowDialog.getLatestDialog();
        dialog.editText.setText(value);
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
        return dialog;
    }

    @Test
    public void refreshesAndEditsTheProfile() throws Exception {
        TestUtil.signIn(2, "south", "south123", 107);
        // User 3 is changed on the server before the screen opens, so the refresh that runs on
        // create has new values to show.
        standin.Data.user(3).put("CellPhone", "5550333").put("IsOpen", "0");
        UserInfo screen = Robolectric.buildActivity(UserInfo.class).setup().get();
        assertEquals("south", text(screen, R.id.tv_login_name));
        // The phone number appears once the refresh completes, and it is then stored in UserDao as
        // well.
        TestUtil.waitFor(() -> text(screen, R.id.tv_phone_no).equals("5550333"));
        assertEquals("5550333", text(screen, R.id.tv_phone_no));
        assertEquals("5550333", new UserDao().getUser(3).getPhone());
        // The served IsOpen of 0 ends up as IsNoti false in Settings.
        assertEquals(false, Settings.getInstance().getBoolean("IsNoti"));
        // the avatar the stand-in serves (blue) replaces the placeholder
        TestUtil.waitFor(() -> avatar(screen) == 0xFF268BD2);
        assertEquals(0xFF268BD2, avatar(screen));

        edit(screen, R.id.tv_name, "South Branch Office Number 1");
        // Waits until the stored name differs from its earlier value before comparing.
        TestUtil.waitFor(() -> !"South Branch".equals(new UserDao().getUser(3).getUserName()));
        // the name is cut to 20 characters
        assertEquals("South Branch Office ", new UserDao().getUser(3).getUserName());
        // The cut keeps its trailing space both locally and on the server, so it is not followed
        // by a trim.
        assertEquals("South Branch Office ", standin.Data.user(3).getString("UserName"));
        edit(screen, R.id.rl_address, "9 Harbour Road");
        TestUtil.waitFor(() -> "9 Harbour Road".equals(text(screen, R.id.tv_address)));
        assertEquals("9 Harbour Road", standin.Data.user(3).getString("Address1"));
        // an empty value sends nothing: no request, so no wait dialog
        EditDialog email = edit(screen, R.id.rl_email, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(email, ShadowDialog.getLatestDialog());
        // The served email is unchanged because the empty value was never sent.
        assertEquals("south@demo.example", standin.Data.user(3).getString("PrimaryEmail"));

        // A freshly created screen already shows the edited address.
        UserInfo again = Robolectric.buildActivity(UserInfo.class).setup().get();
        assertEquals("9 Harbour Road", text(again, R.id.tv_address));
    }

    @Test
    public void theCroppedPhotoIsUploadedAndShownAfterAReload() throws Exception {
        TestUtil.signIn(2, "south", "south123", 107);
        UserInfo screen = Robolectric.buildActivity(UserInfo.class).setup().get();
        String before = standin.Data.user(3).getString("HeadImg");
        // back from the camera, which was left without taking a photo: nothing to crop
        Bundle kept = new Bundle();
        // A saved photoName restores the camera's pending file, and a cancelled camera result then
        // starts no crop.
        kept.putString("photoName", "1700000000000.jpg");
        UserInfo camera = Robolectric.buildActivity(UserInfo.class).setup(kept).get();
        camera.onActivityResult(0, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(camera).getNextStartedActivityForResult());
        // a tap on the photo offers the camera and the gallery; the picked picture goes on to the crop
        screen.findViewById(R.id.iv_head).performClick();
        ((OptionsDialog) ShadowDialog.getLatestDialog()).secondButton.performClick();
        // The gallery choice starts an ACTION_PICK for result with request code 1.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(1, pick.requestCode);
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // Delivering the picked URI starts the crop with that same URI as its data.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(picture, crop.intent.getData());
        // A red 128 by 128 bitmap is returned as the crop's data extra. The upload and the later
        // avatar check are both compared against Color.RED.
        Bitmap cropped = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        try {
            // The served HeadImg changes once the upload has been stored.
            TestUtil.waitFor(() -> !before.equals(standin.Data.user(3).optString("HeadImg")));
            assertNotEquals(before, standin.Data.user(3).getString("HeadImg"));

            UserInfo again = Robolectric.buildActivity(UserInfo.class).setup().get();
            TestUtil.waitFor(() -> avatar(again) == Color.RED);
            assertEquals(Color.RED, avatar(again));
            // After the reload, the local avatar path refers to HeadPhoto.png.
            assertTrue(new UserDao().getUser(3).getAvatar().contains("HeadPhoto.png"));
        } finally {
            standin.Data.user(3).put("HeadImg", before);
        }
    }
}
