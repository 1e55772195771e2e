/*
 * Exercises the Audio activity against the backend's voice data. It covers paging clips in with a
 * pull-down, playing one, sending the record commands each model shows, deleting one or all clips
 * and sharing a clip's address. open() signs in a device and builds the activity with its id,
 * keeping the controller so tests can pause it, which must stop playback. The shadow media player
 * gets durations computed from the served AMR bytes, and the backend's commands list shows which
 * command was sent last.
 */
package com.yw.ocwl.qchl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.yw.TestUtil;
import com.yw.utils.Settings;
import com.yw.views.ConfirmDialog;
import com.yw.views.OptionsDialog;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The voice clips of a device (opened from More/MoreN with the device id) against the stand-in voice service. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    /**
     * Replaced by every open(); each test pauses it before opening the next device.
     */
    private ActivityController<Audio> controller;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestUtil.start();
        // the phone's player takes what the server serves: an AMR file, 20 ms a frame
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Reads the source URL from the data source's private dataSource field by reflection.
            try (InputStream in = new URL(ReflectionHelpers.<String>getField(source, "dataSource")).openStream()) {
                byte[] file = in.readAllBytes();
                // Duration in ms is (length − 6) × 20, so a 506-byte file gives 500 × 20 = 10000
                // ms, the 10'' clip played below. Anything without the six-byte AMR header, or any
                // read failure, yields null.
                return new String(file, 0, 6).equals("#!AMR\n") ? new ShadowMediaPlayer.MediaInfo((file.length - 6) * 20, 0) : null;
            } catch (Exception e) {
                return null;
            }
        });
    }

    /** Signs in by the device's IMEI (what Login stores, its Devices row as GetDeviceInfo gives it) and opens its clips. */
    private Audio open(int deviceId) throws Exception {
        TestUtil.signIn(deviceId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Audio.class).putExtra("DeviceID", deviceId);
        controller = Robolectric.buildActivity(Audio.class, intent).setup();
        list = (ListView) controller.get().findViewById(R.id.listview);
        return controller.get();
    }

    private int rows() {
        // Header and footer views are left out, so the count is of clips only.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row of clip i (0 = the top) as the list shows it. */
    private View row(int i) {
        // Positions are offset by the header count. Building a fresh view with no convertView
        // shows the adapter's current data.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The last command the stand-in got, as "type param". */
    private static String lastCommand() {
        // Commands the backend received are appended to the commands array in its data. With no
        // array, the empty object makes the result a single space.
        JSONArray commands = standin.Data.root().optJSONArray("commands");
        JSONObject last = commands == null ? new JSONObject() : commands.optJSONObject(commands.length() - 1);
        return last.optString("CommandType") + " " + last.optString("Paramter");
    }

    private static Spinner tapeLength() {
        // Takes the tape-length Spinner as the first child of the latest alert dialog's custom
        // view.
        return (Spinner) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listsNewestPageThenOlderOnPullAndPlaysATappedClip() throws Exception {
        for (int i = 0; i < 30; i++) {
            standin.Voices.addClip(101, 5); // the device has recorded 30 clips since the 3 of the data file
        }
        open(101);
        TestUtil.waitFor(() -> rows() > 0);
        // The first page holds exactly the 30 newest clips; the 3 older ones come only after the
        // pull.
        assertEquals(30, rows());
        assertEquals("5''", text(row(29), R.id.tv_voice_length));

        list.scrollListBy(-100000); // up to the top, then pulled down
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // Down at y 10, a move to y 300 and an up 100 ms later make a 290-pixel downward pull
        // while the list is at its top.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 300, 0));
        // 30 + 3 rows once the older page is added above.
        TestUtil.waitFor(() -> rows() == 33);
        assertEquals(33, rows());
        assertEquals("2026/12/14 08:05:00", text(row(0), R.id.tv_voice_time));
        assertEquals("10''", text(row(0), R.id.tv_voice_length));
        // a clip of Source 1 shows on the other side from one of Source 0
        assertEquals(Gravity.END, ((LinearLayout) row(0)).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertEquals(Gravity.START, ((LinearLayout) row(1)).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);

        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Captures the shadow of the player the activity creates when the clip is tapped.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
        row(0).findViewById(R.id.tv_voice_length).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://tracker-a.example/voices/Voice.amr?VoiceId=1", ReflectionHelpers.getField(player[0].getDataSource(), "dataSource"));
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        // 10000 ms comes from the media info provider and matches the 10'' label of row 0.
        assertEquals(10000, player[0].getMediaInfo().duration);
        // Pausing the activity is expected to release the player, moving it to END.
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
    }

    @Test
    public void sendsTheRecordCommandOfTheModelAndTheNewClipArrives() throws Exception {
        // 82: one "audio" button, manual tape N1REC 1,<minutes>; the 1-minute clip shows at the next GetVoiceNew
        Audio audio = open(102);
        TestUtil.waitFor(() -> rows() == 1);
        assertEquals(View.GONE, audio.findViewById(R.id.btn_command).getVisibility());
        assertEquals(View.GONE, audio.findViewById(R.id.btn_auto_tape).getVisibility());
        assertEquals("Audio", ((Button) audio.findViewById(R.id.btn_manual_tape)).getText().toString());
        audio.findViewById(R.id.btn_manual_tape).performClick();
        confirm();
        TestUtil.waitFor(() -> "Recording saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("N1REC 1,1", lastCommand());
        TestUtil.waitFor(() -> rows() == 2);
        // The one-minute clip the command produced shows as 60'' in the second row, after the clip
        // already there.
        assertEquals("60''", text(row(1), R.id.tv_voice_length));
        // a longer tape is preselected when the dialog opens again
        audio.findViewById(R.id.btn_manual_tape).performClick();
        // Spinner index 2 is sent as 3 minutes.
        tapeLength().setSelection(2);
        confirm();
        TestUtil.waitFor(() -> "N1REC 1,3".equals(lastCommand()));
        audio.findViewById(R.id.btn_manual_tape).performClick();
        // The choice is kept: reopening the dialog preselects index 2.
        assertEquals(2, tapeLength().getSelectedItemPosition());
        controller.pause();

        // 700: 1-minute audio K5CONTROL 01 and VOX continued K5SETAMR 03,00|03,02
        audio = open(104);
        assertEquals(View.GONE, audio.findViewById(R.id.btn_command).getVisibility());
        audio.findViewById(R.id.btn_audio_1_minute).performClick();
        confirm();
        TestUtil.waitFor(() -> lastCommand().equals("K5CONTROL 01"));
        assertEquals("K5CONTROL 01", lastCommand());
        audio.findViewById(R.id.btn_vox_continued).performClick();
        confirm();
        TestUtil.waitFor(() -> lastCommand().startsWith("K5SETAMR"));
        assertEquals("K5SETAMR 03,00", lastCommand());
        controller.pause();

        // 165: VOX SKREC 0|1; others: REC, which an offline device refuses
        audio = open(106);
        audio.findViewById(R.id.btn_vox).performClick();
        confirm();
        TestUtil.waitFor(() -> lastCommand().startsWith("SKREC"));
        assertEquals("SKREC 0", lastCommand());
        controller.pause();
        audio = open(103);
        // Device 103 has no clips, so opening it first shows No result.
        TestUtil.waitFor(() -> "No result".equals(ShadowToast.getTextOfLatestToast()));
        audio.findViewById(R.id.btn_command).performClick();
        confirm();
        TestUtil.sawToast("Device is offline");
        // The offline refusal means no command reached the backend, so the last one is still
        // device 106's SKREC 0.
        assertEquals("SKREC 0", lastCommand());
        controller.pause();
    }

    @Test
    public void deletesALongPressedClipThenAllOfThem() throws Exception {
        Audio audio = open(105);
        TestUtil.waitFor(() -> rows() == 2);
        assertEquals(2, rows());
        // A long press opens the options dialog; its first button asks for confirmation, and
        // confirming deletes only that clip.
        row(0).findViewById(R.id.tv_voice_length).performLongClick();
        ((OptionsDialog) ShadowDialog.getLatestDialog()).firstButton.performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        TestUtil.waitFor(() -> rows() == 1);
        assertEquals("2026/12/15 09:10:00", text(row(0), R.id.tv_voice_time));

        // a refused login keeps the clips
        Settings.getInstance().putString("LoginPwd", "wrong");
        audio.findViewById(R.id.btn_right).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        TestUtil.waitFor(() -> "Delete failed".equals(ShadowToast.getTextOfLatestToast()));
        // A refused delete leaves the remaining clip listed.
        assertEquals(1, rows());

        Settings.getInstance().putString("LoginPwd", "123456");
        audio.findViewById(R.id.btn_right).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        // The correct password lets the delete-all go through and empties the list.
        TestUtil.waitFor(() -> rows() == 0);
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        controller.pause();
        // Reopening shows No result, so the clips were removed on the backend and not only from
        // the list.
        open(105);
        TestUtil.sawToast("No result");
        controller.pause();
    }

    @Test
    public void sharesTheClipAddressThroughTheShareSheet() throws Exception {
        Audio audio = open(101);
        TestUtil.waitFor(() -> rows() > 0);
        row(0).findViewById(R.id.tv_voice_length).performLongClick();
        ((OptionsDialog) ShadowDialog.getLatestDialog()).secondButton.performClick();
        Intent chooser = shadowOf(audio).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String time = text(row(0), R.id.tv_voice_time);
        // The text carries the device name, the clip time as the row shows it, and an http
        // address.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Recording of Truck 1 at " + time + ": http://"));
        controller.pause();
    }
}
