package com.yw.ocwl.qchl;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.yw.utils.App;
import com.yw.utils.HttpRequest;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity that shows command labels with icons and receives the device-settings response through
 * HttpRequest.ResponseListener.
 */
public class CommandN extends Activity implements HttpRequest.ResponseListener {



	private TextView titleView;

	int deviceType;

	/**设备Id*/
	private int deviceId;

	int commandType;

	/**
	 * 24-hour hours and minutes, so 14:05 formats as "14:05", not "2:05". SimpleDateFormat is not
	 * thread-safe, so use this instance only from one thread.
	 */
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	/**
	 * Keyed by the label text resolved from resources at build time, not by resource id. A lookup
	 * only matches when it uses text resolved in the same locale.
	 */
	private Map<String,Integer> iconMap;

	/**
	 * Holds one row's icon and label views.
	 */
	class ItemHolder {
		ImageView icon;
		TextView label;

	}

	/**
	 * Needs the content view set first. Otherwise findViewById returns null and
	 * setBackgroundResource throws.
	 */
	private void applyTheme() {
		findViewById(R.id.rl_title).setBackgroundResource(
				App.getInstance().getSkin().getTitleBackground());
		findViewById(R.id.top_line).setBackgroundResource(
				App.getInstance().getSkin().getTopLineBackground());
	}

	/** Maps each command's label to the icon shown beside it. */
	private void buildIconMap() {
		// Replaces any earlier map, so calling this again rebuilds it from the current resources.
		iconMap = new HashMap<String,Integer>();

		// A repeated key keeps only the last icon put for it. Two different resource ids whose
		// text is identical in the active locale also share one entry.
		iconMap.put(this.getResources().getString(R.string.Set_Master_number),R.drawable.ic_number);
		iconMap.put(this.getResources().getString(R.string.GPS_work_hours),R.drawable.ic_number);
		iconMap.put(this.getResources().getString(R.string.upload_interval),R.drawable.ic_return);
		iconMap.put(this.getResources().getString(R.string.GPS_on),R.drawable.ic_shutdown);
		iconMap.put(this.getResources().getString(R.string.GPS_off),R.drawable.ic_shutdown);
		iconMap.put(this.getResources().getString(R.string.sentinel_tracking),R.drawable.ic_fortification);
		iconMap.put(this.getResources().getString(R.string.sentinel_tracking_close),R.drawable.ic_fortification);
		iconMap.put(this.getResources().getString(R.string.timing_tracking),R.drawable.ic_fortification);
		iconMap.put(this.getResources().getString(R.string.timing_GPS_on),R.drawable.ic_fortification);
		iconMap.put(this.getResources().getString(R.string.timing_GPS_off),R.drawable.ic_fortification);
		// Restore_factory_settings is put again further down with ic_speeding. That later put
		// replaces this ic_fortification entry.
		iconMap.put(this.getResources().getString(R.string.Restore_factory_settings),R.drawable.ic_fortification);
		iconMap.put(this.getResources().getString(R.string.back_wake_up_set),R.drawable.ic_return);
		iconMap.put(this.getResources().getString(R.string.upload_frequency),R.drawable.ic_upload);
		iconMap.put(this.getResources().getString(R.string.Delete_Master_number),R.drawable.ic_number);

		iconMap.put(this.getResources().getString(R.string.Set_SOS_number),R.drawable.ic_number);
		iconMap.put(this.getResources().getString(R.string.Delete_SOS_number),R.drawable.ic_number);
		iconMap.put(this.getResources().getString(R.string.Search_SOS_number),R.drawable.ic_number);
		iconMap.put(this.getResources().getString(R.string.Revise_password),R.drawable.ic_number);

		iconMap.put(this.getResources().getString(R.string.reg),R.drawable.ic_working_mode);
		iconMap.put(this.getResources().getString(R.string.close_door),R.drawable.ic_working_mode);
		iconMap.put(this.getResources().getString(R.string.open_door),R.drawable.ic_working_mode);

		iconMap.put(this.getResources().getString(R.string.ARM),R.drawable.ic_fortification);
		iconMap.put(this.getResources().getString(R.string.DimARM),R.drawable.ic_disarm);

		iconMap.put(this.getResources().getString(R.string.oilon),R.drawable.ic_on_oil);
		iconMap.put(this.getResources().getString(R.string.oiloff),R.drawable.ic_off_oil);

		iconMap.put(this.getResources().getString(R.string.Set_APN),R.drawable.ic_number);
		iconMap.put(this.getResources().getString(R.string.Set_Auto_ARM_after_open_and_rest_10_mins),R.drawable.ic_fortification);
		iconMap.put(this.getResources().getString(R.string.Auto_DisARM_after_closed_and_rest_10_mins),R.drawable.ic_fortification);

		iconMap.put(this.getResources().getString(R.string.Start_engine_cut_ARM_by_external_power),R.drawable.ic_on_oil);
		iconMap.put(this.getResources().getString(R.string.Close_engine_cut_ARM_by_external_power),R.drawable.ic_on_oil);

		iconMap.put(this.getResources().getString(R.string.Shake_alarm_timespan),R.drawable.ic_shock);
		iconMap.put(this.getResources().getString(R.string.Shake_alarm),R.drawable.ic_shock);
		iconMap.put(this.getResources().getString(R.string.SOS_alarm),R.drawable.ic_number);
		iconMap.put(this.getResources().getString(R.string.Set_Move_Alarm),R.drawable.ic_number);
		iconMap.put(this.getResources().getString(R.string.Disable_Move_Alarm),R.drawable.ic_number);
		iconMap.put(this.getResources().getString(R.string.Set_OverSpeed_alarm),R.drawable.ic_speeding);
		iconMap.put(this.getResources().getString(R.string.Disable_OverSpeed_alarm),R.drawable.ic_speeding);

		iconMap.put(this.getResources().getString(R.string.SMS_GPRS_mode),R.drawable.ic_shock);
		iconMap.put(this.getResources().getString(R.string.Real_time_location_query),R.drawable.ic_upload);
		iconMap.put(this.getResources().getString(R.string.Lat_lon_positioning_and_web_links),R.drawable.ic_upload);
		iconMap.put(this.getResources().getString(R.string.Set_auto_continuous_positioningSMS_mode),R.drawable.ic_upload);
		iconMap.put(this.getResources().getString(R.string.Disable_auto_continuous_positioningSMS_mode),R.drawable.ic_upload);
		iconMap.put(this.getResources().getString(R.string.Set_GEO_Fence),R.drawable.ic_upload);
		iconMap.put(this.getResources().getString(R.string.Delete_GEO_Fence),R.drawable.ic_upload);

		iconMap.put(this.getResources().getString(R.string.Listen_and_talk),R.drawable.ic_monitor);

        iconMap.put(this.getResources().getString(R.string.Server_setting),R.drawable.ic_monitor);
        iconMap.put(this.getResources().getString(R.string.Restart),R.drawable.ic_speeding);
        // Same key as the earlier Restore_factory_settings entry. Because this put runs later,
        // ic_speeding is the icon the map keeps.
        iconMap.put(this.getResources().getString(R.string.Restore_factory_settings),R.drawable.ic_speeding);

		iconMap.put(this.getResources().getString(R.string.Language),R.drawable.ic_speeding);
		iconMap.put(this.getResources().getString(R.string.Timezone),R.drawable.ic_speeding);
		iconMap.put(this.getResources().getString(R.string.Set_Sleep_mode),R.drawable.ic_speeding);
		iconMap.put(this.getResources().getString(R.string.Disable_sleep),R.drawable.ic_speeding);

		iconMap.put(this.getResources().getString(R.string.Set_shake_alarm_times),R.drawable.ic_shock);
		iconMap.put(this.getResources().getString(R.string.Set_monitor_mode),R.drawable.ic_monitor);

		iconMap.put(this.getResources().getString(R.string.Set_positioning_mode),R.drawable.ic_number);

		iconMap.put(this.getResources().getString(R.string.Check_Current_Status),R.drawable.ic_number);
		iconMap.put(this.getResources().getString(R.string.Check_network_parameter),R.drawable.ic_number);
		iconMap.put(this.getResources().getString(R.string.Check_other_parameter),R.drawable.ic_number);

		iconMap.put(this.getResources().getString(R.string.Auto_ARM_time),R.drawable.ic_fortification);
		iconMap.put(this.getResources().getString(R.string.Auto_DisARM_time),R.drawable.ic_disarm);
		iconMap.put(this.getResources().getString(R.string.Move_upload_frequency),R.drawable.ic_upload);
		iconMap.put(this.getResources().getString(R.string.Rest_upload_frequency),R.drawable.ic_upload);
		iconMap.put(this.getResources().getString(R.string.ACC_ON),R.drawable.ic_on_oil);
		iconMap.put(this.getResources().getString(R.string.ACC_OFF),R.drawable.ic_off_oil);

		iconMap.put(this.getResources().getString(R.string.setfence),R.drawable.ic_fortification);
		iconMap.put(this.getResources().getString(R.string.removefence),R.drawable.ic_disarm);
		iconMap.put(this.getResources().getString(R.string.timing_upload),R.drawable.ic_return);
		iconMap.put(this.getResources().getString(R.string.vibration_mode),R.drawable.ic_return);
		iconMap.put(this.getResources().getString(R.string.timing_openOrClose),R.drawable.ic_shutdown);
		iconMap.put(this.getResources().getString(R.string.work_model),R.drawable.ic_working_mode);
		iconMap.put(this.getResources().getString(R.string.alarmVibration),R.drawable.ic_shock);
		iconMap.put(this.getResources().getString(R.string.alarmVibrationOpen),R.drawable.ic_shock);
		iconMap.put(this.getResources().getString(R.string.alarmVibrationClose),R.drawable.ic_shock);
		iconMap.put(this.getResources().getString(R.string.authorized_person_set),R.drawable.ic_return);


		iconMap.put(this.getResources().getString(R.string.call_back),R.drawable.ic_return);

		iconMap.put(this.getResources().getString(R.string.Oil_on),R.drawable.ic_on_oil);
		iconMap.put(this.getResources().getString(R.string.Oil_off),R.drawable.ic_off_oil);

		iconMap.put(this.getResources().getString(R.string.SMS_alter_number),R.drawable.ic_message_remind);

		iconMap.put(this.getResources().getString(R.string.set_speed_alarm),R.drawable.ic_speeding);
		iconMap.put(this.getResources().getString(R.string.Anti_detection_mode),R.drawable.ic_tance);
		iconMap.put(this.getResources().getString(R.string.Remote_restart),R.drawable.ic_restart);

		iconMap.put(this.getResources().getString(R.string.Tracking_mode),R.drawable.ic_track);
		iconMap.put(this.getResources().getString(R.string.vibration_sensitivity),R.drawable.ic_shock);
		iconMap.put(this.getResources().getString(R.string.shake_level),R.drawable.ic_shock);

		iconMap.put(this.getResources().getString(R.string.remote_control),R.drawable.ic_restart);
		iconMap.put(this.getResources().getString(R.string.center_phoneNumber),R.drawable.ic_number);

		iconMap.put(this.getResources().getString(R.string.vox),R.drawable.ic_tance);
		iconMap.put(this.getResources().getString(R.string.position_regularly),R.drawable.ic_number);
		iconMap.put(this.getResources().getString(R.string.close_real_time_location),R.drawable.ic_shutdown);
		iconMap.put(this.getResources().getString(R.string.changePassword),R.drawable.ic_changepassword);

		iconMap.put(this.getResources().getString(R.string.auditory_function),R.drawable.ic_listen);
		// set_master_number is a separate resource from Set_Master_number. If both resolve to the
		// same text, they collapse into one entry; both map to ic_number.
		iconMap.put(this.getResources().getString(R.string.set_master_number),R.drawable.ic_number);


	}

	/**
	 * Asks the service for the settings of the device in deviceId. The result is delivered to this
	 * activity's ResponseListener callback.
	 */
	private void requestDeviceSettings() {
		HttpRequest api = new HttpRequest(this, "http://api.example:8080/openapiv3.asmx", 0, true, "GetDeviceSetInfo");
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		// deviceId is an int field, so 0 is sent if it was never assigned.
		parameters.put("DeviceID", deviceId);
		// The listener must be registered before execute, or the response has nowhere to go.
		api.setResponseListener(this);
		api.execute(parameters);
	}
}
