/*
 * Builds a plain-text summary for one device. onCreate queries today's range and opens the range
 * dialog at once. showTimeDialog lets the user pick a preset or exact times and checks them,
 * queryHistory posts the request, and onResponse turns the returned points into totals. startTime
 * and endTime hold the editable range that the dialog and the query share. queryStart and queryEnd
 * freeze the range that was actually sent, so the report header matches its data even after the
 * pickers change.
 */
package com.yw.ocwl.qchl;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.yw.maputils.YWMap;
import com.yw.model.TrackPoint;
import com.yw.model.YWLatLng;
import com.yw.utils.App;
import com.yw.utils.FormatUtils;
import com.yw.utils.HttpRequest;
import com.yw.utils.Settings;
import com.yw.views.DateTimeDialog;
import com.yw.views.MessageToast;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备报表: one device's summary over a chosen range (HistoryTrack's ranges, pickers and checks): the
 * distance travelled, the top speed, and the number and length of the stops, from the points of
 * GetDevicesHistory read as HistoryTrack reads them (a stop is a gap of more than 10 minutes).
 */
public class Report extends BaseActivity implements View.OnClickListener, HttpRequest.ResponseListener {

    /**
     * Taken from the "DeviceID" extra; -1 (no extra) falls back to the stored selected device.
     */
    private int deviceId;
    private String startTime;
    private String endTime;
    /**
     * Copied from startTime and endTime only when a query is sent, so the header shows the queried
     * range and not later edits.
     */
    private String queryStart;
    private String queryEnd;
    /**
     * The id of the checked radio button; 0 before any choice, which the dialog treats as today.
     */
    private int selectedRange;
    private Dialog dialog;
    private TextView contentView;
    /**
     * Same pattern as the server date-times; used only to measure the chosen range before
     * querying.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.report);
        App.getInstance().addActivity(this);

        deviceId = getIntent().getIntExtra("DeviceID", -1);
        if (deviceId == -1) {
            deviceId = Settings.getInstance().getInt("SelectDeviceID");
        }
        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.tv_modify_time).setOnClickListener(this);
        findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getThemeStyle().getTitleBarColor());
        findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getThemeStyle().getTopBackground());
        contentView = (TextView) findViewById(R.id.tv_content);

        startTime = FormatUtils.getCurrentDate() + " 00:00:00";
        endTime = FormatUtils.getCurrentDate() + " 23:59:59";
        // Today's report is requested first, and the range dialog then opens over the screen so it
        // can be changed.
        queryHistory();
        showTimeDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.tv_modify_time:
                showTimeDialog();
                break;
        }
    }

    private void showTimeDialog() {
        // Only one range dialog exists at a time; reopening drops the previous one held in the
        // field.
        if (dialog != null)
            dialog.cancel();
        View view = getLayoutInflater().inflate(R.layout.dialog_history_select_time, null);
        dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.getWindow().setWindowAnimations(R.style.slide_up_down);
        dialog.setCanceledOnTouchOutside(true);

        RadioGroup rg = (RadioGroup) view.findViewById(R.id.rg);
        // With no earlier choice (0), the today button is checked; otherwise the saved button id
        // is looked up directly.
        RadioButton checked = (RadioButton) view.findViewById(selectedRange == 0 ? R.id.rbtn_today : selectedRange);
        // Checking happens before the change listener is attached below, so reopening does not
        // reset the times already chosen.
        checked.setChecked(true);
        final TextView startView = (TextView) view.findViewById(R.id.tv_start);
        final TextView endView = (TextView) view.findViewById(R.id.tv_end);
        startView.setText(startTime);
        endView.setText(endTime);
        startView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This local dialog hides the field of the same name inside this listener;
                // confirming writes straight into startTime.
                DateTimeDialog dialog = new DateTimeDialog(Report.this, startTime);
                dialog.setOnOKClickListener(new DateTimeDialog.OnOKClickListener() {

                    @Override
                    public void onOKClick(String time) {
                        startTime = time;
                        startView.setText(startTime);
                    }
                });
                dialog.show();
            }
        });
        endView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DateTimeDialog dialog = new DateTimeDialog(Report.this, endTime);
                dialog.setOnOKClickListener(new DateTimeDialog.OnOKClickListener() {

                    @Override
                    public void onOKClick(String time) {
                        endTime = time;
                        endView.setText(endTime);
                    }
                });
                dialog.show();
            }
        });
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // weeks run Monday to Sunday; day == 0 means today is Sunday
                int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
                switch (checkedId) {
                    case R.id.rbtn_last_week:
                        // Offsets count from today back to Monday, then 7 more days. On a
                        // Wednesday, day is 3: this week starts at 1-3 = -2, and last week runs
                        // from -9 to 7-3-7 = -3, the Sunday before. On a Sunday, day is 0: last
                        // week runs from -13 to -7.
                        startTime = FormatUtils.getDateOffset((day == 0 ? -6 : 1 - day) - 7) + " 00:00:00";
                        endTime = FormatUtils.getDateOffset((day == 0 ? 0 : 7 - day) - 7) + " 23:59:59";
                        break;
                    case R.id.rbtn_this_week:
                        startTime = FormatUtils.getDateOffset(day == 0 ? -6 : 1 - day) + " 00:00:00";
                        // This week ends today, not on Sunday, so the range never reaches into the
                        // future.
                        endTime = FormatUtils.getCurrentDate() + " 23:59:59";
                        break;
                    case R.id.rbtn_yesterday:
                        startTime = FormatUtils.getDateOffset(-1) + " 00:00:00";
                        endTime = FormatUtils.getDateOffset(-1) + " 23:59:59";
                        break;
                    default:
                        startTime = FormatUtils.getCurrentDate() + " 00:00:00";
                        endTime = FormatUtils.getCurrentDate() + " 23:59:59";
                        break;
                }
                startView.setText(startTime);
                endView.setText(endTime);
                // Remembered so that a reopened dialog checks the same preset.
                selectedRange = checkedId;
            }
        });
        view.findViewById(R.id.btn_a).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing without confirming keeps any picker edits in startTime and endTime, but
                // no query is sent and the report keeps its old range.
                dialog.cancel();
            }
        });
        view.findViewById(R.id.btn_b).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    long delta = dateFormat.parse(endTime).getTime() - dateFormat.parse(startTime).getTime();
                    // An end that equals or comes before the start is rejected.
                    if (delta <= 0) {
                        MessageToast.makeText(R.string.waring_start_time_is_after_end).show();
                        return;
                    }
                    // The gap is truncated to whole days: 7 days and 23 hours gives 7 and passes,
                    // while 8 full days gives 8 and is refused.
                    if (delta / 1000L / 60L / 60L / 24L > 7) {
                        MessageToast.makeText(R.string.more_seven_day).show();
                        return;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The query is sent with the fields as they stand, then the dialog closes.
                queryHistory();
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /** GetDevicesHistory as HistoryTrack asks it, with the LBS and Wi-Fi choices stored there. */
    private void queryHistory() {
        queryStart = startTime;
        queryEnd = endTime;
        // The LBS and Wi-Fi flags are read per device, so each device keeps its own choice.
        boolean lbsEnabled = Settings.getInstance().getLoginModeInt("IsLBS", deviceId) == 1;
        boolean wifiEnabled = Settings.getInstance().getLoginModeInt("IsWifi", deviceId) == 1;
        // Request type 0 with the wait dialog shown; the reply comes back to onResponse.
        HttpRequest request = new HttpRequest(this, 0, true, "GetDevicesHistory");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("loginName", Settings.getInstance().getString("LoginName"));
        map.put("password", Settings.getInstance().getString("LoginPwd"));
        map.put("deviceId", deviceId);
        map.put("loginType", Settings.getInstance().getInt("LoginMode"));
        map.put("startTime", startTime);
        map.put("endTime", endTime);
        map.put("timeZone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        // Both flags give 3, LBS alone gives 1, Wi-Fi alone gives 2, and neither gives 0.
        map.put("showLBS", lbsEnabled && wifiEnabled ? 3 : lbsEnabled ? 1 : wifiEnabled ? 2 : 0);
        // At most 10000 points are asked for, so a long busy range is summarised from the first
        // points returned.
        map.put("selectCount", 10000);
        map.put("mapType", Settings.getInstance().getString("MapType"));
        request.setResponseListener(this);
        request.execute(map);
    }

    @Override
    public void onResponse(String action, int requestCode, String json) {
        try {
            JSONObject responseJson = new JSONObject(json);
            int code = responseJson.getInt("Code");
            // Code 1 carries the points; 2 means no history for the range; anything else is a
            // failure.
            if (code == 1) {
                JSONArray jsonArray = responseJson.getJSONArray("Devices");
                List<TrackPoint> trackPoints = new ArrayList<TrackPoint>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject tempJson = jsonArray.getJSONObject(i);
                    TrackPoint trackPoint = new TrackPoint();
                    trackPoint.setDeviceUtcDate(tempJson.getString("DeviceUtcDate"));
                    trackPoint.setLatitude(tempJson.getDouble("Lat"));
                    trackPoint.setLongitude(tempJson.getDouble("Lng"));
                    trackPoint.setSpeed(tempJson.getString("Speed"));
                    trackPoints.add(trackPoint);
                }
                // A single pass yields the top speed, the total distance between consecutive
                // points, and the gaps between them.
                YWMap map = new YWMap();
                double mileage = 0;
                double topSpeed = 0;
                int stops = 0;
                long stopMinutes = 0;
                for (int i = 0; i < trackPoints.size(); i++) {
                    // Speed arrives as text and is parsed for the maximum.
                    topSpeed = Math.max(topSpeed, Double.valueOf(trackPoints.get(i).getSpeed()));
                    if (i > 0) {
                        // n points give n-1 segments, each measured from the previous point to
                        // this one.
                        mileage += map.getDistance(
                                new YWLatLng(trackPoints.get(i).getLatitude(), trackPoints.get(i).getLongitude()),
                                new YWLatLng(trackPoints.get(i - 1).getLatitude(), trackPoints.get(i - 1).getLongitude()));
                    }
                    if (i < trackPoints.size() - 1) {
                        // The gap to the next point in whole minutes; a date that does not parse
                        // gives 0 and so never counts. Points 25 minutes apart make one stop of 25
                        // minutes, while exactly 10 minutes apart make none, because the test is
                        // strictly greater.
                        long minutes = FormatUtils.getMillisBetween(trackPoints.get(i + 1).getDeviceUtcDate(),
                                trackPoints.get(i).getDeviceUtcDate()) / 60000;
                        if (minutes > 10) {
                            stops++;
                            stopMinutes += minutes;
                        }
                    }
                }
                // The distance sum is shown in metres up to 1000, then in kilometres: 1534.2
                // becomes "1.53km" and 850 becomes "850.00m".
                DecimalFormat df = new DecimalFormat("0.00");
                String mh = getString(R.string.mh);
                contentView.setText(responseJson.getString("DeviceName") + "\n"
                        + getString(R.string.startTime) + mh + queryStart + "\n"
                        + getString(R.string.endTime) + mh + queryEnd + "\n"
                        + getString(R.string.mileage) + mh
                        + (mileage > 1000.0 ? df.format(mileage / 1000.0) + "km" : df.format(mileage) + "m") + "\n"
                        + getString(R.string.top_speed) + mh + topSpeed + "km/h\n"
                        + getString(R.string.stop_count) + mh + stops + "\n"
                        + getString(R.string.stop_duration) + mh + FormatUtils.formatDuration(stopMinutes));
            } else if (code == 2) {
                // The old report is cleared so it cannot be mistaken for this range.
                contentView.setText("");
                MessageToast.makeText(R.string.NoHistoryData).show();
            } else {
                contentView.setText("");
                MessageToast.makeText(R.string.get_data_fail).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
