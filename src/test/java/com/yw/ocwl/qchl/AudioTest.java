package com.yw.ocwl.qchl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.yw.TestUtil;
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

/** The voice clips of a device (opened from More/MoreN with the device id) against the stand-in voice service. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    private ActivityController<Audio> controller;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestUtil.newProcess();
        standin.Backend.start();
        // the phone's player takes what the server serves: an AMR file, 20 ms a frame
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try (InputStream in = new URL(source.toString()).openStream()) {
                byte[] file = in.readAllBytes();
                return new String(file, 0, 6).equals("#!AMR\n") ? new ShadowMediaPlayer.MediaInfo((file.length - 6) * 20, 0) : null;
            } catch (Exception e) {
                return null;
            }
        });
    }

    /** Signs in by the device's IMEI, as Login stores it, and opens its clips; waits for the first page. */
    private Audio open(int deviceId) throws Exception {
        MoreTest.signIn(1, standin.Data.device(deviceId).getString("SerialNumber"), "123456", deviceId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Audio.class).putExtra("DeviceID", deviceId);
        controller = Robolectric.buildActivity(Audio.class, intent).setup();
        list = (ListView) controller.get().findViewById(R.id.listview);
        TestUtil.waitFor(() -> rows() > 0);
        TestUtil.waitFor(() -> false); // GetDeviceSetInfo too
        return controller.get();
    }

    private int rows() {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row of clip i (0 = the top) as the list shows it. */
    private View row(int i) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static JSONObject lastCommand() throws Exception {
        JSONArray commands = standin.Data.root().getJSONArray("commands");
        return commands.getJSONObject(commands.length() - 1);
    }

    @Test
    public void listsNewestPageThenOlderOnPullAndPlaysATappedClip() throws Exception {
        for (int i = 0; i < 30; i++) {
            standin.Voices.addClip(101, 5); // the device has recorded 30 clips since the 3 of the data file
        }
        open(101);
        assertEquals(30, rows());
        assertEquals("5''", text(row(29), R.id.tv_voice_length));

        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 300, 0));
        TestUtil.waitFor(() -> rows() == 33);
        assertEquals(33, rows());
        assertEquals("2026/12/14 08:05:00", text(row(0), R.id.tv_voice_time));
        assertEquals("10''", text(row(0), R.id.tv_voice_length));

        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
        row(0).findViewById(R.id.tv_voice_length).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://tracker-a.example/voices/Voice.amr?VoiceId=1", player[0].getDataSource().toString());
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        assertEquals(10000, player[0].getMediaInfo().duration);
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
    }

    @Test
    public void sendsTheRecordCommandOfTheModelAndTheNewClipArrives() throws Exception {
        // 82: one "audio" button, manual tape N1REC 1,<minutes>; the 1-minute clip shows at the next GetVoiceNew
        Audio audio = open(102);
        assertEquals(View.GONE, audio.findViewById(R.id.btn_command).getVisibility());
        assertEquals(View.GONE, audio.findViewById(R.id.btn_auto_tape).getVisibility());
        assertEquals("Audio", ((Button) audio.findViewById(R.id.btn_manual_tape)).getText().toString());
        audio.findViewById(R.id.btn_manual_tape).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUtil.waitFor(() -> "Recording saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("N1REC 1,1", lastCommand().getString("CommandType") + " " + lastCommand().getString("Paramter"));
        TestUtil.waitFor(() -> rows() == 2);
        assertEquals("60''", text(row(1), R.id.tv_voice_length));
        controller.pause();

        // 700: 1-minute audio K5CONTROL 01 and VOX continued K5SETAMR
        audio = open(104);
        assertEquals(View.GONE, audio.findViewById(R.id.btn_command).getVisibility());
        audio.findViewById(R.id.btn_audio_1_minute).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUtil.waitFor(() -> lastCommand().optString("CommandType").equals("K5CONTROL"));
        assertEquals("01", lastCommand().getString("Paramter"));
        audio.findViewById(R.id.btn_vox_continued).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUtil.waitFor(() -> lastCommand().optString("CommandType").equals("K5SETAMR"));
        assertEquals("03,00", lastCommand().getString("Paramter"));
        controller.pause();

        // other models: REC; an offline device is refused
        audio = open(107);
        audio.findViewById(R.id.btn_command).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUtil.waitFor(() -> lastCommand().optString("CommandType").equals("REC"));
        controller.pause();
        ShadowToast.reset();
        MoreTest.signIn(1, "358899050000103", "123456", 103);
        audio = Robolectric.buildActivity(Audio.class,
                new Intent().putExtra("DeviceID", 103)).setup().get();
        audio.findViewById(R.id.btn_command).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUtil.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && !"No result".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Device is offline", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletesALongPressedClipThenAllOfThem() throws Exception {
        Audio audio = open(105);
        assertEquals(2, rows());
        row(0).findViewById(R.id.tv_voice_length).performLongClick();
        ((OptionsDialog) ShadowDialog.getLatestDialog()).firstButton.performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        TestUtil.waitFor(() -> rows() == 1);
        assertEquals("2026/12/15 09:10:00", text(row(0), R.id.tv_voice_time));

        // a refused login keeps the clips
        com.yw.utils.Settings.getInstance().putString("LoginPwd", "wrong");
        audio.findViewById(R.id.btn_right).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        TestUtil.waitFor(() -> "Delete failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows());

        com.yw.utils.Settings.getInstance().putString("LoginPwd", "123456");
        audio.findViewById(R.id.btn_right).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        TestUtil.waitFor(() -> rows() == 0);
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        controller.pause();
        open(105);
        assertEquals("No result", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesTheClipAddressThroughTheShareSheet() throws Exception {
        Audio audio = open(101);
        row(0).findViewById(R.id.tv_voice_length).performLongClick();
        ((OptionsDialog) ShadowDialog.getLatestDialog()).secondButton.performClick();
        Intent chooser = shadowOf(audio).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String time = text(row(0), R.id.tv_voice_time);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Recording of Truck 1 at " + time + ": http://"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
