/*
 * Shows one tracked device on a map and keeps its position, status and alarm text current while
 * the screen is in front. A CountdownRefresh timer fires every ten seconds and calls
 * requestLocation and requestDeviceStatus. Every HTTP call reports back to onResponse, which tells
 * the replies apart by the integer request type. A location reply rebuilds deviceInfo, redraws the
 * device marker, may start an address lookup, and refreshes the info window and distance line. The
 * fields deviceInfo, myLat/myLng and the two lock flags are shared by the map callbacks, the click
 * handlers and onResponse. The activity also sends device commands and creates or clears share
 * links.
 */
package com.yw.ocwl.qchl;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.yw.database.DeviceDao;
import com.yw.database.LocationDao;
import com.yw.maputils.YWMap;
import com.yw.model.DeviceSetting;
import com.yw.model.DeviceLocation;
import com.yw.model.YWLatLng;
import com.yw.ocwl.qchl.service.MService;
import com.yw.utils.App;
import com.yw.utils.FormatUtils;
import com.yw.utils.HttpRequest;
import com.yw.utils.Settings;
import com.yw.views.ConfirmDialog;
import com.yw.views.MessageToast;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MainDevice extends BaseFragmentActivity implements View.OnClickListener, View.OnLongClickListener,
		HttpRequest.ResponseListener {
	/**
	 * Set true in onResume and false in onPause and onDestroy. requestLocation does nothing while
	 * it is false.
	 */
	private boolean active;
	private Activity activity;
	private int deviceId;
	/**
	 * True until the first successful location reply. That reply always moves the camera to the
	 * device and then clears this flag.
	 */
	private boolean firstLocate = true;
	private YWMap mapFragment;
	/**
	 * Remembers whether the user has the info window open, so each location reply can redraw it in
	 * the same state. It starts true, so the first reply opens the window.
	 */
	private boolean infoWindowShown = true;
	private double myLat, myLng;
	private boolean myLocationReady = false;
	/**
	 * Toggled by btn_location_md. While true, every own-location update and every device location
	 * reply redraws the line between the user and the device and updates the distance label.
	 */
	private boolean distanceShown = false;
	/**
	 * Filled by addTrackPoint from each location reply. Consecutive identical coordinates are
	 * stored once.
	 */
	private List<YWLatLng> trackPoints = new ArrayList<YWLatLng>();
	/**
	 * Set in onCreate from the device model. When true, the track button opens Audio instead of
	 * Fence, and the wake button and track toggle stay visible.
	 */
	private boolean audioMode = false;

	/**
	 * Set when the user taps btn_awake and never cleared. Until then, replies to the wake command
	 * are not shown, so the automatic wake sent from onCreate stays silent.
	 */
	private boolean awakeRequested = false;

	// 主界面控件
	private ImageButton backButton;
	private TextView titleText, contentText, addressText, distanceText,
			timeText, commTimeText, timerText, unreadText, deviceNameText,
			stateText, powerText, alarmText;
	ToggleButton trackToggle;
	private LinearLayout alarmLayout;
	private CheckBox mapTypeBox;

	// 信息框
	private View infoWindow;
	private Button historyButton, trackButton, moreButton;
	private ImageView powerImage;
	private DeviceLocation deviceInfo;
	private DeviceSetting deviceSetting;
	private CountdownRefresh refreshTimer;

	String infoText;
	String address;
	/**
	 * At most one of these is set at a time. A long press sets one, and onClick refuses to lock or
	 * recenter on the other while one is active. A locked camera follows its target on every
	 * update, and map scrolling is disabled.
	 */
	boolean lockedToMe, lockedToDevice;
	/**
	 * Time of the last back press that showed the exit hint. onKeyDown compares against it to
	 * detect a second press within two seconds.
	 */
	private long lastBackPressTime;
	Dialog shareDialog;
	/**
	 * Holds the command most recently passed to sendCommand. onResponse reads it to decide whether
	 * a command reply should be shown, so overlapping commands are judged by the later one.
	 */
	String commandType;
	// 未读消息广播
	private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
		// Each unread-message broadcast rereads the stored count and redraws the badge. The
		// broadcast carries no data that is used here.
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshUnreadMessages();
		}
	};

	/**
	 * Sets up views and listeners, picks the device, creates the map fragment and adapts the
	 * screen to the login mode, device model and locale. The first real data fetch happens in
	 * onResume, once active is true.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_device);
		App.getInstance().addActivity(this);
		activity = this;
		// An explicit DeviceID extra takes priority. The value -1 means the extra was absent, so
		// the stored selected device is used instead.
		deviceId = getIntent().getIntExtra("DeviceID", -1);
		if (deviceId == -1) {
			deviceId = Settings.getInstance().getInt("SelectDeviceID");
		}
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		findViewById(R.id.btn_location_me).setOnClickListener(this);
		findViewById(R.id.btn_location_device).setOnClickListener(this);
		findViewById(R.id.btn_location_md).setOnClickListener(this);
		findViewById(R.id.btn_zoom_in).setOnClickListener(this);
		findViewById(R.id.btn_zoom_out).setOnClickListener(this);
		findViewById(R.id.btn_navi).setOnClickListener(this);
		findViewById(R.id.btn_panorma).setOnClickListener(this);
		findViewById(R.id.btn_request_location).setOnClickListener(this);
		findViewById(R.id.btn_location_me).setOnLongClickListener(this);
		findViewById(R.id.btn_location_device).setOnLongClickListener(this);
		findViewById(R.id.tv_click_refresh).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		findViewById(R.id.btn_share_a).setOnClickListener(this);
		findViewById(R.id.btn_close).setOnClickListener(this);
		findViewById(R.id.btn_history).setOnClickListener(this);
		findViewById(R.id.btn_track).setOnClickListener(this);
		findViewById(R.id.btn_more).setOnClickListener(this);
		findViewById(R.id.tv_view_address).setOnClickListener(this);
		findViewById(R.id.btn_awake).setOnClickListener(this);

		backButton = (ImageButton) findViewById(R.id.btn_left);
		distanceText = (TextView) findViewById(R.id.tv_distance);
		timerText = (TextView) findViewById(R.id.tv_timer);
		timerText.setOnClickListener(this);
		unreadText = (TextView) findViewById(R.id.tv_unread_msg);
		titleText = (TextView) findViewById(R.id.tv_title);
		mapTypeBox = (CheckBox) findViewById(R.id.cb_map_type);
		mapTypeBox.setOnClickListener(this);

		infoWindow = findViewById(R.id.info_window);
		historyButton = (Button) findViewById(R.id.btn_history);
		trackButton = (Button) findViewById(R.id.btn_track);
		moreButton = (Button) findViewById(R.id.btn_more);
		deviceNameText = (TextView) findViewById(R.id.tv_device_name);
		stateText = (TextView) findViewById(R.id.tv_state);
		powerText = (TextView) findViewById(R.id.tv_power);
		contentText = (TextView) findViewById(R.id.tv_content);
		timeText = (TextView) findViewById(R.id.tv_time);
		commTimeText = (TextView) findViewById(R.id.tv_comm_time);
		addressText = (TextView) findViewById(R.id.tv_address);
		powerImage = (ImageView) findViewById(R.id.iv_power);

		// Every change of the checked state sends a tracking command, whether the user taps it or
		// code changes it. The two parameter values are passed through exactly as the device
		// command expects them.
		trackToggle = (ToggleButton) findViewById(R.id.tbtn_track);
		trackToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// 发送追踪指令
						if (isChecked) {
							sendCommand("N1ZZMS", "010", 0);

						} else {
							sendCommand("N1ZZMS", "000", 0);
						}
					}
				});
		alarmLayout = (LinearLayout) findViewById(R.id.ll_alarm);
		alarmText = (TextView) findViewById(R.id.tv_alarm);

		// 初始化地图
		if (Settings.getInstance().getInt("MapTypeInt") == 1) {
			// With map type 1 stored, the panorama button is hidden.
			findViewById(R.id.btn_panorma).setVisibility(View.GONE);
		}
		// Must run before the listener setters below, because it is what assigns mapFragment.
		initMapFragment();
		// active is still false at this point, so this call returns without sending a request.
		requestLocation();
		// On each fix of the phone's own position, stores it, moves the "my location" marker,
		// follows it if locked, and redraws the distance line when it is on. The distance is only
		// recomputed once a device position exists.
		mapFragment.setLocationListener(new YWMap.LocationChangeListener() {

			@Override
			public void onLocationChanged(double latitude,
					double longitude) {
				myLat = latitude;
				myLng = longitude;
				myLocationReady = true;
				mapFragment.setLocationMarker(myLat, myLng,
						R.drawable.map_gps_direction,
						getResources().getString(R.string.my_location), false);
				if (lockedToMe) {
					mapFragment.animateCameraTo(myLat, myLng, false);
				}
				if (deviceInfo != null) {
					if (distanceShown) {
						double lat = deviceInfo.getLatitude();
						double lng = deviceInfo.getLongitude();
						mapFragment.updatePolyline(new YWLatLng(myLat, myLng),
								new YWLatLng(lat, lng));
						double distance = mapFragment.getDistance(
								new YWLatLng(myLat, myLng), new YWLatLng(lat,
										lng));
						distanceText.setVisibility(View.VISIBLE);
						// Distances over 1000 m are shown in whole kilometres, rounded half up, so
						// 2540 m becomes 2.54 and prints "3km". Otherwise metres are truncated, so
						// 999.7 prints "999m" and exactly 1000 prints "1000m".
						if (distance > 1000) {
							distance = distance / 1000;
							BigDecimal bd = new BigDecimal(String
									.valueOf(distance));
							distanceText
									.setText(getResources().getString(
											R.string.distance)
											+ getResources().getString(
													R.string.mh)
											+ bd.setScale(0, BigDecimal.ROUND_HALF_UP) + "km");
						} else {
							distanceText.setText(getResources().getString(
									R.string.distance)
									+ getResources().getString(R.string.mh)
									+ String.valueOf((int) distance) + "m");
						}
					} else {
						distanceText.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		// Turns off the map's own zoom controls, because the activity supplies its own zoom
		// buttons, and allows rotation.
		mapFragment.setReadyListener(new YWMap.ReadyListener() {

			@Override
			public void onMapReady() {
				mapFragment.setZoomControlsEnabled2(false);
				mapFragment.setRotationEnabled(true);
			}
		});
		// Any marker tap reopens the info window for the current device. Returning false leaves
		// the map's default marker handling in place.
		mapFragment.setMarkerClickListener(new YWMap.MarkerClickListener() {

			@Override
			public boolean onMarkerClick(String deviceId,
					boolean isTrackMarker) {
				setInfoWindowVisible(true);
				return false;
			}
		});

		// 10-second countdown with 1-second ticks. onTick shows the seconds left, and onFinish
		// triggers a refresh and restarts the countdown.
		refreshTimer = new CountdownRefresh(10000, 1000);

		// Login mode 2 gets a reduced screen: a back arrow, no message button, no navigation, and
		// no history, track or more buttons. It also skips the server check and the notification
		// service.
		if (Settings.getInstance().getInt("LoginMode") == 2) {
			titleText.setText(R.string.Tracking);
			backButton.setImageResource(R.drawable.btn_back);
			findViewById(R.id.rl_right).setVisibility(View.GONE);
			findViewById(R.id.btn_navi).setVisibility(View.GONE);

			historyButton.setVisibility(View.INVISIBLE);
			trackButton.setVisibility(View.INVISIBLE);
			moreButton.setVisibility(View.INVISIBLE);
		} else {
			// Its reply may log the user out entirely. See the authRequest branch of onResponse.
			requestServerAuth();

			if(Settings.getInstance().getBoolean("IsNoti")){  //判断是否是需要添加通知栏显示
				Intent i = new Intent(this, MService.class);				 
				// From Android O on, a background app must start a foreground service with
				// startForegroundService.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			        startForegroundService(i);
			    } else {
			        startService(i);
			    }
			}
			trackButton.setText(R.string.fence);
			findViewById(R.id.btn_share).setVisibility(View.GONE);
			findViewById(R.id.btn_share_a).setVisibility(View.VISIBLE);
		}

		// Registered here and unregistered in onDestroy, so the badge keeps updating while the
		// activity sits in the back stack.
		registerUnreadReceiver();
		openMsgCenterIfNeeded();
		applyTitleStyle();
		// The device settings come from the local database. The code below reads them without a
		// null check, so a record must exist for deviceId.
		deviceSetting = new DeviceDao().getDevice(deviceId);
		if (deviceSetting.getShowDW() == 1) {
			findViewById(R.id.btn_request_location).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.btn_request_location).setVisibility(View.GONE);
		}
		// A fixed set of model codes enables audio mode. The codes are compared exactly as the
		// device settings store them.
		audioMode = (deviceSetting.getModel() == 0x53
				|| deviceSetting.getModel() == 0x54 || deviceSetting.getModel() == 0x55
				|| deviceSetting.getModel() == 0x56 || deviceSetting.getModel() == 0x57
				|| deviceSetting.getModel() == 0x52 || deviceSetting.getModel() == 0x58 || deviceSetting
				.getModel() == 0x59);

		if (audioMode) {
			// Two of the audio models get no automatic wake command on open. The others are woken
			// once here, and because awakeRequested is still false, the reply is not shown.
			if (deviceSetting.getModel() != 0x58
					&& deviceSetting.getModel() != 0x59)
				sendCommand("N1SMSWAKE", "", 0);
			trackButton.setText(R.string.audio);
			findViewById(R.id.btn_awake).setVisibility(View.VISIBLE);
		} else {
			trackToggle.setVisibility(View.GONE);
			findViewById(R.id.btn_awake).setVisibility(View.GONE);
		}
		// Share buttons are hidden for every non-Chinese locale, overriding the choice made above.
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (!language.equals("zh")) {
			findViewById(R.id.btn_share).setVisibility(View.GONE);
			findViewById(R.id.btn_share_a).setVisibility(View.GONE);
		}

		checkPermissions();
	}

	/**
	 * Asks for location and storage permissions together if any one of them is missing.
	 */
	private void checkPermissions() {
		// Runtime permissions exist from Android M on. On older versions they are granted at
		// install time.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&& checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			return;
		}
		requestPermissions(
				new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION,
						android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
						android.Manifest.permission.READ_EXTERNAL_STORAGE }, permissionRequestCode);
	}

	/**
	 * Request code passed to requestPermissions and returned in onRequestPermissionsResult.
	 */
	int permissionRequestCode = 1;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
		}
	}

	/**
	 * Sends the stored server path to the login-validation service. The reply comes back to
	 * onResponse as authRequest.
	 */
	private void requestServerAuth() {
		HttpRequest request = new HttpRequest(activity, "http://auth.example/AppService.asmx", authRequest, false, "ValidAppLogin");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("URL", Settings.getInstance().getString("ServerPath"));
		request.setResponseListener(MainDevice.this);
		request.execute(params);
	}

	private void applyTitleStyle() {
		findViewById(R.id.rl_title).setBackgroundResource(
				App.getInstance().getThemeStyle().getTitleBarColor());
		findViewById(R.id.top_line).setBackgroundResource(
				App.getInstance().getThemeStyle().getTopBackground());
	}

	/**
	 * A "type" extra other than -1 means the activity was opened from a notification, so the
	 * message centre opens straight on top of it.
	 */
	private void openMsgCenterIfNeeded() {
		if (getIntent().getIntExtra("type", -1) != -1)
			startActivity(new Intent(activity, MsgCenter.class));
	}

	/**
	 * The badge shows the stored unread count for this device. Counts above 99 show as "99+", and
	 * zero or less hides the badge.
	 */
	private void refreshUnreadMessages() {
		if (Settings.getInstance().getLoginModeInt("UnReadMsg", deviceId) > 0) {
			if (Settings.getInstance().getLoginModeInt("UnReadMsg", deviceId) > 99) {
				unreadText.setText("99+");
			} else {
				unreadText.setText(String.valueOf(Settings.getInstance().getLoginModeInt(
						"UnReadMsg", deviceId)));
			}
			unreadText.setVisibility(View.VISIBLE);
		} else {
			unreadText.setVisibility(View.GONE);
		}
	}

	/**
	 * Priority 5 only affects ordering when the broadcast is sent as an ordered broadcast.
	 */
	private void registerUnreadReceiver() {
		IntentFilter filter = new IntentFilter("OCWL.BrodcastForUnreadMsg");
		filter.setPriority(5);
		registerReceiver(unreadReceiver, filter);
	}

	private void unregisterUnreadReceiver() {
		// unregisterReceiver throws if the receiver is not registered, so that case is ignored.
		try {
			unregisterReceiver(unreadReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Opening the window fills every field from deviceInfo, so it must not be called with true
	 * before a location reply has arrived. Closing it only hides the view, and infoWindowShown
	 * remembers the choice for later replies.
	 */
	private void setInfoWindowVisible(boolean visible) {
		infoWindowShown = visible;
		if (visible) {
			infoWindow.setVisibility(View.VISIBLE);
			deviceNameText.setText(deviceInfo.getDeviceName());
			String text = "";
			// The status text comes from the server state string. Offline and Stop also append how
			// long the device has been in that state. An unrecognised state leaves the text empty
			// and keeps the previous colour.
			if (deviceInfo.getCarNowStatus().equals("Offline")) {
				text = getResources().getText(R.string.Offline).toString();
				// CarStopTime is a numeric string. A value of 0 adds no duration, and a
				// non-numeric value throws NumberFormatException.
				if (Double.valueOf(deviceInfo.getCarStopTime()) != 0) {
					text += "(" + FormatUtils.formatDuration(Double.valueOf(deviceInfo.getCarStopTime())) + ")";
				}
				stateText.setTextColor(getResources().getColor(
						R.color.offline));
			} else if (deviceInfo.getCarNowStatus().equals("Move")) {
				text = getResources().getText(R.string.Move).toString();
				stateText.setTextColor(getResources().getColor(R.color.sport));
			} else if (deviceInfo.getCarNowStatus().equals("Stop")) {
				text = getResources().getText(R.string.Stop).toString();
				if (Double.valueOf(deviceInfo.getCarStopTime()) != 0) {
					text += "(" + FormatUtils.formatDuration(Double.valueOf(deviceInfo.getCarStopTime())) + ")";
				}
				stateText.setTextColor(getResources().getColor(R.color.stop));
			} else if (deviceInfo.getCarNowStatus().equals("LoggedOff")) {
				text = getResources().getText(R.string.LoggedOff).toString();
				stateText.setTextColor(getResources().getColor(
						R.color.offline));
			} else if (deviceInfo.getCarNowStatus().equals("Arrears")) {
				text = getResources().getText(R.string.Arrears).toString();
				stateText.setTextColor(getResources().getColor(
						R.color.offline));
			}
			stateText.setText(text);
			// Model 140 reports a battery level from 0 to 5, and all other models report a
			// percentage. For model 140 the percentage label is hidden and only the icon is shown.
			if (deviceSetting.getModel() != 140) {
				// A battery value of -1 means the device sent no reading, so both the label and
				// the icon are hidden.
				if (deviceInfo.getBattery() != -1) {
					powerText.setVisibility(View.VISIBLE);
					powerImage.setVisibility(View.VISIBLE);
					powerText.setText(deviceInfo.getBattery() + "%");
					// Percent buckets: 0 gives icon 0, 1–20 gives 1, 21–40 gives 2, 41–60 gives 3,
					// 61–80 gives 4, 81–99 gives 5, and 100 gives 6. For example, 55% shows icon
					// 3. A value outside 0–100 keeps whatever icon was there before.
					if (deviceInfo.getBattery() == 0) {
						powerImage.setImageResource(R.drawable.ic_power0_normal);
					} else if (deviceInfo.getBattery() == 100) {
						powerImage.setImageResource(R.drawable.ic_power6_normal);
					} else if (deviceInfo.getBattery() > 0 && deviceInfo.getBattery() <= 20) {
						powerImage.setImageResource(R.drawable.ic_power1_normal);
					} else if (deviceInfo.getBattery() > 20 && deviceInfo.getBattery() <= 40) {
						powerImage.setImageResource(R.drawable.ic_power2_normal);
					} else if (deviceInfo.getBattery() > 40 && deviceInfo.getBattery() <= 60) {
						powerImage.setImageResource(R.drawable.ic_power3_normal);
					} else if (deviceInfo.getBattery() > 60 && deviceInfo.getBattery() <= 80) {
						powerImage.setImageResource(R.drawable.ic_power4_normal);
					} else if (deviceInfo.getBattery() > 80 && deviceInfo.getBattery() < 100) {
						powerImage.setImageResource(R.drawable.ic_power5_normal);
					}
				} else {
					powerText.setVisibility(View.INVISIBLE);
					powerImage.setVisibility(View.INVISIBLE);
				}
			} else {
				powerText.setVisibility(View.INVISIBLE);
				powerImage.setVisibility(View.VISIBLE);
				if (deviceInfo.getBatteryLevel() == 0) {
					powerImage.setImageResource(R.drawable.ic_power0_normal);
				} else if (deviceInfo.getBatteryLevel() == 5) {
					powerImage.setImageResource(R.drawable.ic_power6_normal);
				} else if (deviceInfo.getBatteryLevel() == 1) {
					powerImage.setImageResource(R.drawable.ic_power1_normal);
				} else if (deviceInfo.getBatteryLevel() == 2) {
					powerImage.setImageResource(R.drawable.ic_power2_normal);
				} else if (deviceInfo.getBatteryLevel() == 3) {
					powerImage.setImageResource(R.drawable.ic_power3_normal);
				}
				else if (deviceInfo.getBatteryLevel() == 4) {
					if(new Random().nextInt(2)==1)
					{
						powerImage.setImageResource(R.drawable.ic_power4_normal);
					}else {
						powerImage.setImageResource(R.drawable.ic_power5_normal);
					}
					
				}
			}

			// The content line is built as "status | speed km/h | direction", with the speed part
			// only present when moving. For example, a moving device gives "<status> | 42km/h |
			// <localised northeast>".
			infoText = deviceInfo.getStatus() + " | ";

			// Speed is a numeric string. A moving device with speed 0 omits the speed part, and a
			// non-numeric value throws NumberFormatException.
			if (deviceInfo.getCarNowStatus().equals("Move")
					&& Float.valueOf(deviceInfo.getSpeed()) != 0) {
				infoText += deviceInfo.getSpeed() + "km/h | ";
			}

			// Maps the eight English compass strings from the server to localised text. Any other
			// value leaves the direction empty.
			String course = "";
			if (deviceInfo.getCourse().equals("due north")) {
				course = getResources().getText(R.string.due_north).toString();
			} else if (deviceInfo.getCourse().equals("northeast")) {
				course = getResources().getText(R.string.northeast).toString();
			} else if (deviceInfo.getCourse().equals("due east")) {
				course = getResources().getText(R.string.due_east).toString();
			} else if (deviceInfo.getCourse().equals("southeast")) {
				course = getResources().getText(R.string.southeast).toString();
			} else if (deviceInfo.getCourse().equals("due south")) {
				course = getResources().getText(R.string.due_south).toString();
			} else if (deviceInfo.getCourse().equals("southwest")) {
				course = getResources().getText(R.string.southwest).toString();
			} else if (deviceInfo.getCourse().equals("due west")) {
				course = getResources().getText(R.string.due_west).toString();
			} else if (deviceInfo.getCourse().equals("northwest")) {
				course = getResources().getText(R.string.northwest).toString();
			}
			infoText += course;

			contentText.setText(infoText);

			timeText.setText(FormatUtils.utcToLocal(deviceInfo.getDeviceUtcDate()));
			commTimeText.setText(FormatUtils.utcToLocal(deviceInfo.getServerUtcDate()));

			// An empty address prints the "no data" text after the label instead of leaving it
			// blank.
			if (TextUtils.isEmpty(deviceInfo.getAddress())) {
				addressText.setText(getResources().getString(R.string.address)
						+ getResources().getString(R.string.mh)
						+ getResources().getString(R.string.no_data));
			} else {
				addressText.setText(getResources().getString(R.string.address)
						+ getResources().getString(R.string.mh)
						+ deviceInfo.getAddress());
			}
		} else {
			infoWindow.setVisibility(View.INVISIBLE);
		}
	}

	

	/**
	 * Appends the device position unless it equals the last stored point exactly, so a stationary
	 * device adds no new points.
	 */
	private void addTrackPoint(DeviceLocation location) {
		if (trackPoints != null && trackPoints.size() > 0) {
			if (location.getLatitude() == trackPoints.get(trackPoints.size() - 1).latitude
					&& location.getLongitude() == trackPoints.get(trackPoints.size() - 1).longitude)
				return;
			trackPoints.add(new YWLatLng(location.getLatitude(), location.getLongitude()));
		} else {
			trackPoints.add(new YWLatLng(location.getLatitude(), location.getLongitude()));
		}
	}

	/**
	 * Dispatches every click registered in onCreate.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
		case R.id.btn_close:
			setInfoWindowVisible(false);
			break;
		case R.id.btn_right:
			// Opening the message centre resets this device's unread count to 0 before leaving.
			Settings.getInstance().putLoginModeInt("UnReadMsg", deviceId, 0);
			startActivity(new Intent(activity, MsgCenter.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.btn_location_me:
			// A short press does nothing until the phone has a fix. If locked to me, it unlocks,
			// restores the three button images and re-enables scrolling. Otherwise it centres on
			// me, unless the camera is locked to the device.
			if (myLocationReady) {
				// The third argument of animateCameraTo is true when the map is zoomed out below
				// level 12.
				if (lockedToMe) {
					((ImageButton) findViewById(R.id.btn_location_me))
							.setImageResource(R.drawable.btn_location_me);
					((ImageButton) findViewById(R.id.btn_location_device))
							.setImageResource(R.drawable.btn_location_device);
					((ImageButton) findViewById(R.id.btn_location_md))
							.setImageResource(R.drawable.btn_location_md);
					lockedToMe = false;
					mapFragment.setScrollGesturesEnabled2(true);
				} else {
					if (!lockedToDevice) {
						mapFragment.animateCameraTo(myLat, myLng,
								(mapFragment.getZoom() < 12));
					}
				}
			}
			break;
		case R.id.btn_location_device:
			if (deviceInfo != null) {
				if (lockedToDevice) {
					((ImageButton) findViewById(R.id.btn_location_me))
							.setImageResource(R.drawable.btn_location_me);
					((ImageButton) findViewById(R.id.btn_location_device))
							.setImageResource(R.drawable.btn_location_device);
					((ImageButton) findViewById(R.id.btn_location_md))
							.setImageResource(R.drawable.btn_location_md);
					lockedToDevice = false;
					mapFragment.setScrollGesturesEnabled2(true);
				} else {
					if (!lockedToMe) {
						mapFragment.animateCameraTo(deviceInfo.getLatitude(),
								deviceInfo.getLongitude(), (mapFragment.getZoom() < 12));
					}
				}
			}
			break;
		case R.id.btn_location_md:
			// Ignored while either lock is active. Otherwise it toggles the distance line, then
			// always zooms to fit both positions, even when the line was just turned off.
			if (!lockedToMe && !lockedToDevice) {
				// The distance line can only be turned on once a device position exists. Until the
				// phone has its first fix, myLat/myLng hold 0.
				if (distanceShown) {
					distanceShown = false;
					mapFragment.removePolyline();
					distanceText.setVisibility(View.INVISIBLE);
				} else {
					if (deviceInfo != null) {
						distanceShown = true;
						double lat = deviceInfo.getLatitude();
						double lng = deviceInfo.getLongitude();
						mapFragment.updatePolyline(
								new YWLatLng(myLat, myLng), new YWLatLng(lat,
										lng));
						double distance = mapFragment.getDistance(
								new YWLatLng(myLat, myLng), new YWLatLng(lat,
										lng));
						distanceText.setVisibility(View.VISIBLE);
						if (distance > 1000) {
							distance = distance / 1000;
							BigDecimal bd = new BigDecimal(String
									.valueOf(distance));
							distanceText
									.setText(getResources().getString(
											R.string.distance)
											+ getResources().getString(
													R.string.mh)
											+ bd.setScale(0, BigDecimal.ROUND_HALF_UP) + "km");
						} else {
							distanceText.setText(getResources().getString(
									R.string.distance)
									+ getResources().getString(R.string.mh)
									+ String.valueOf((int) distance) + "m");
						}
					}
				}

				// If no device position exists yet, the bounds contain only the user's position.
				List<YWLatLng> latlnglist=new ArrayList<YWLatLng>();
				if (deviceInfo != null) {
					latlnglist.add(new YWLatLng(deviceInfo.getLatitude(), deviceInfo.getLongitude()));
				}
				latlnglist.add(new YWLatLng(myLat, myLng));
				mapFragment.zoomToBounds(latlnglist);
			}
			break;
		case R.id.btn_zoom_in:
			mapFragment.zoomIn();
			break;
		case R.id.btn_zoom_out:
			mapFragment.zoomOut();
			break;
		case R.id.btn_navi:
			navigate();
			break;
		case R.id.btn_panorma:
			if (deviceInfo != null) {
				Intent gmsStreet = new Intent(activity, PanoViewNew.class);
				gmsStreet.putExtra("lat", deviceInfo.getLatitude());
				gmsStreet.putExtra("lng", deviceInfo.getLongitude());
				startActivity(gmsStreet);
			}
			break;
		case R.id.btn_request_location:
			// 发送命令
			sendCommand("CR", "", 0);
			break;
		case R.id.btn_share: 
			showShareDialog();
			break;
		case R.id.btn_share_a: 
			showShareDialog();
			break;
		case R.id.btn_left:
			// In login mode 2 the left button acts as back. Otherwise it opens the settings
			// screen.
			if (Settings.getInstance().getInt("LoginMode") == 2) {
				finish();
			} else {
				startActivity(new Intent(activity, Setting.class));
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			break;
		case R.id.btn_awake:
			// Marks the wake command as user-initiated so its reply is shown as a toast.
			awakeRequested = true;
			sendCommand("N1SMSWAKE", "", 0);
			break;
			case R.id.btn_track:
				// The same button opens Audio for audio-mode models and Fence for all others,
				// matching the label set in onCreate.
				if (audioMode) {
					startActivity(new Intent(activity, Audio.class));
				} else {
					startActivity(new Intent(activity, Fence.class));
				}
				break;
			case R.id.btn_history:
				startActivity(new Intent(activity, HistoryTrack.class));
				break;
			case R.id.btn_more:
				startActivity(new Intent(activity, More.class));
				break;
			case R.id.tv_click_refresh:
				// Calling onFinish directly fetches at once and restarts the 10-second countdown
				// from the top.
				refreshTimer.onFinish();
			break;
			case R.id.tv_timer:
				refreshTimer.onFinish();
				break;
			case R.id.tv_view_address:
				// No position yet, so no address to show.
				if (deviceInfo == null) {
					break;
				}
				((TextView) findViewById(R.id.tv_view_address)).setVisibility(View.GONE);
				// Hides the "view address" link. A cached address is shown at once, and otherwise
				// a lookup is started whose reply fills addressText.
				if (TextUtils.isEmpty(deviceInfo.getAddress())) {
					requestAddress();
				} else {
					addressText.setVisibility(View.VISIBLE);
					addressText.setText(getResources().getString(
							R.string.address)
							+ getResources().getString(R.string.mh)
							+ deviceInfo.getAddress());
				}
				break;
		case R.id.cb_map_type:
			// The checkbox state is read after the click, so checked means satellite view.
			mapFragment.setSatelliteMode(mapTypeBox.isChecked());
			break;
		}
	}

	/**
	 * Long presses lock the camera onto the phone or the device. Both need a known position first.
	 */
	@Override
	public boolean onLongClick(View view) {
		switch (view.getId()) {
		case R.id.btn_location_me:
			if (myLocationReady) {
				// Locking to me swaps the button images, centres on my position and disables
				// scroll gestures so the camera keeps following. The location listener then
				// recentres on every fix.
				lockedToMe = true;
				((ImageButton) findViewById(R.id.btn_location_me))
						.setImageResource(R.drawable.btn_lock);
				((ImageButton) findViewById(R.id.btn_location_device))
						.setImageResource(R.drawable.location_device_pressed);
				((ImageButton) findViewById(R.id.btn_location_md))
						.setImageResource(R.drawable.location_md_pressed);
				mapFragment.animateCameraTo(myLat, myLng,
						(mapFragment.getZoom() < 12));
				mapFragment.setScrollGesturesEnabled2(false);
			}
			break;
		case R.id.btn_location_device:
			if (deviceInfo != null) {
				lockedToDevice = true;
				((ImageButton) findViewById(R.id.btn_location_me))
						.setImageResource(R.drawable.location_me_pressed);
				((ImageButton) findViewById(R.id.btn_location_device))
						.setImageResource(R.drawable.btn_lock);
				((ImageButton) findViewById(R.id.btn_location_md))
						.setImageResource(R.drawable.location_md_pressed);
				mapFragment.animateCameraTo(deviceInfo.getLatitude(), deviceInfo.getLongitude(),
						(mapFragment.getZoom() < 12));
				mapFragment.setScrollGesturesEnabled2(false);
			}
			break;
		}
		// Always returns true, so a long press never also fires the click handler.
		return true;
	}

	/**
	 * Builds a fresh full-width share dialog each time, cancelling any earlier one. The two radio
	 * groups choose the link lifetime, and a separate link clears existing links.
	 */
	private void showShareDialog() {
		// Cancels a dialog still open from an earlier call before replacing the reference.
		if (shareDialog != null)
			shareDialog.cancel();
		View v = getLayoutInflater().inflate(R.layout.dialog_share, null);

		shareDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		shareDialog.setContentView(v, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		WindowManager.LayoutParams params = shareDialog.getWindow()
				.getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		final RadioGroup groupA = (RadioGroup) v.findViewById(R.id.rg_time_a);
		final RadioGroup groupB = (RadioGroup) v.findViewById(R.id.rg_time_b);
		// The "forever" option is hidden, so lifetimes come only from the hour and day choices.
		v.findViewById(R.id.rbtn_forever).setVisibility(View.GONE);
		// One shared listener on both groups makes them mutually exclusive, so only one lifetime
		// is selected at a time.
		ExclusiveGroupListener listener = new ExclusiveGroupListener(groupA,
				groupB);
		groupA.setOnCheckedChangeListener(listener);
		groupB.setOnCheckedChangeListener(listener);

		Button ok = (Button) v.findViewById(R.id.btn_a);
		Button cancel = (Button) v.findViewById(R.id.btn_b);
		// This button only dismisses the dialog and sends nothing.
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shareDialog.cancel();
			}
		});
		// Turns the chosen radio button into a term in hours and sends it to saveShareLink.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int hours;
				// Hour choices map to 1, 2, 3, 5 or 10. With nothing checked in this group, hours
				// is 0.
				switch (groupA.getCheckedRadioButtonId()) {
				case R.id.rbtn_h1:
					hours = 1;
					break;
				case R.id.rbtn_h2:
					hours = 2;
					break;
				case R.id.rbtn_h3:
					hours = 3;
					break;
				case R.id.rbtn_h5:
					hours = 5;
					break;
				case R.id.rbtn_h10:
					hours = 10;
					break;
				default:
					hours = 0;
					break;
				}
				int term = 0;
				// Day choices map to 24, 48 or 72 hours. For example, rbtn_d2 gives 48 no matter
				// what the hour group held.
				switch (groupB.getCheckedRadioButtonId()) {
				case R.id.rbtn_d1:
					term = 24;
					break;
				case R.id.rbtn_d2:
					term = 48;
					break;
				case R.id.rbtn_d3:
					term = 72;
					break;
				case R.id.rbtn_forever:
					break;
				// With no day chosen, the hour choice is used, so rbtn_h5 alone gives a term of 5.
				// With nothing chosen in either group, the term is 0.
				default:
					term = hours;
					break;
				}
				if (term == -1)
					return;
				saveShareLink(term);
				shareDialog.cancel();
			}
		});
		((TextView) v.findViewById(R.id.tv_clear))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Asks for confirmation first. Only the confirm button calls
						// clearShareLink.
						final ConfirmDialog d = new ConfirmDialog(activity,
								R.string.clear_share_PS);
						d.show();
						d.confirmButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								clearShareLink();
								d.cancel();
							}
						});
						// The share dialog closes as soon as the confirmation appears, whichever
						// button the user then presses.
						shareDialog.cancel();
					}
				});

		// Applies the full-width, wrap-height size set above before the dialog is shown.
		shareDialog.onWindowAttributesChanged(params);
		shareDialog.setCanceledOnTouchOutside(true);
		shareDialog.show();
	}

	/**
	 * Opens a geo: URI with the OLat/OLng pair from the location reply, not the Latitude/Longitude
	 * used for the marker. Any installed app that handles ACTION_VIEW for geo URIs may open it.
	 */
	private void navigate() {
		if (deviceInfo == null)
			return;
		try {
			Uri uri = Uri.parse("geo:" + deviceInfo.getOLat() + ","
					+ deviceInfo.getOLng());
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		} catch (ActivityNotFoundException e) {
			// Thrown by startActivity when no app handles geo URIs.
			MessageToast.makeText(R.string.install_navi_first).show();
		}
	}

	/**
	 * Asks the server for the device's latest position. It is skipped while the activity is not in
	 * the foreground, so timer ticks after onPause send nothing. The reply arrives as
	 * locationRequest.
	 */
	private void requestLocation() {
		if (!active)
			return;
		HttpRequest r = new HttpRequest(activity, locationRequest, false,
				"GetLocation");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", Settings.getInstance().getString("LoginName"));
		params.put("password", Settings.getInstance().getString("LoginPwd"));
		params.put("deviceId", deviceId);
		params.put("loginType", Settings.getInstance().getInt("LoginMode"));
		params.put("mapType", Settings.getInstance().getString("MapType"));
		params.put("language", Locale.getDefault().toString());
		r.setResponseListener(MainDevice.this);
		r.execute(params);
	}

	/**
	 * Chinese locales ask the server for the address. Other locales use the map's reverse
	 * geocoder, whose result goes through addressHandler. It needs a non-null deviceInfo.
	 */
	private void requestAddress() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.equals("zh")) {
			HttpRequest r = new HttpRequest(activity, addressRequest, false,
					"GetAddress");
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("loginName", Settings.getInstance().getString("LoginName"));
			params.put("password", Settings.getInstance().getString("LoginPwd"));
			params.put("loginType", Settings.getInstance().getInt("LoginMode"));
			params.put("deviceId", deviceInfo.getDeviceId());
			params.put("lat", deviceInfo.getLatitude() + "");
			params.put("lng", deviceInfo.getLongitude() + "");
			params.put("mapType", Settings.getInstance().getString("MapType"));
			params.put("language", Locale.getDefault().toString());
			r.setResponseListener(MainDevice.this);
			r.execute(params);
		} else {
			// Stores the trimmed address on the device object. The view is only updated when the
			// reply still belongs to the device shown here.
			mapFragment.geocodeAddress(deviceInfo.getLatitude(),
					deviceInfo.getLongitude(), Locale.getDefault()
							.toString(),
					new YWMap.AddressCallback() {
						@Override
						public void onAddressResult(
								String detailedAddress) {
							deviceInfo
									.setAddress(detailedAddress.trim());
							// deviceInfo.getDeviceId comes from the server reply, so this check
							// drops results whose DeviceID differs from the screen's deviceId.
							if (deviceInfo.getDeviceId() == deviceId) {
								Message msg = new Message();
								msg.obj = detailedAddress;
								addressHandler.sendMessage(msg);
							}
						}
					});
		}
	}

	/**
	 * Sends a device command with optional parameters. Its reply arrives as commandRequest.
	 * sensorCount is not used in the request.
	 */
	private void sendCommand(String command, String params, int sensorCount) {
		// Recorded before sending so onResponse can tell which command a reply belongs to.
		commandType = command;
		HttpRequest r = new HttpRequest(this, "http://command.example:8080/openapiv3.asmx",
				commandRequest, true, "SendCommandByAPP");
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("SN", "");
		args.put("DeviceID", deviceId);
		args.put("CommandType", command);
		args.put("Model", 0);
		args.put("Paramter", params);
		r.setResponseListener(MainDevice.this);
		r.execute(args);
	}

	private String shareUrl;

	/**
	 * Requests a share link valid for term hours. A successful reply opens the system share sheet
	 * with the link.
	 */
	private void saveShareLink(int term) {
		// Cleared so a failed reply never leaves an older link behind.
		shareUrl = "";
		HttpRequest r = new HttpRequest(activity, "http://share.example:8085/ajax/openapi.asmx",
				saveShareRequest, true, "SaveShareURL");
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("DeviceID", deviceId);
		args.put("TypeID", 0);
		args.put("StartTime", "");
		args.put("EndTime", "");
		args.put("Term", term);
		args.put("Key", "YOUR_SHARE_KEY");
		r.setResponseListener(MainDevice.this);
		r.execute(args);
	}

	/**
	 * Asks the server to remove this device's share links. Success shows a toast.
	 */
	private void clearShareLink() {
		HttpRequest r = new HttpRequest(activity, "http://share.example:8085/ajax/openapi.asmx",
				clearShareRequest, true, "ClearShareURL");
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("DeviceID", deviceId);
		args.put("TypeID", 0);
		args.put("Key", "YOUR_SHARE_KEY");
		r.setResponseListener(MainDevice.this);
		r.execute(args);
	}

	/**
	 * Polls the current alarm text for the banner. It runs together with every location poll from
	 * the timer.
	 */
	private void requestDeviceStatus() {
		HttpRequest h = new HttpRequest(this, "http://command.example:8080/openapiv3.asmx",
				deviceStatusRequest, false, "GetDeviceStatus");
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("DeviceID", deviceId);
		// Always sends the same fixed time-zone name, whatever the phone's locale. The server uses
		// it for the alarm times it returns.
		args.put("TimeZones", "China Standard Time");
		args.put("FilterWarn", deviceSetting.getFilterWarn());
		args.put("Language", getResources().getConfiguration().locale
				.getLanguage());
		h.setResponseListener(MainDevice.this);
		h.execute(args);
	}

	/**
	 * Tags passed to each HttpRequest and returned to onResponse. They must stay distinct because
	 * they are the only way replies are told apart.
	 */
	private static final int locationRequest = 0, addressRequest = 1,
			commandRequest = 2, saveShareRequest = 3, clearShareRequest = 4,
			authRequest = 5, deviceStatusRequest = 6;

	/**
	 * Single callback for every request this activity makes. It branches on the request type,
	 * parses the JSON and updates the UI. JSON errors are printed and otherwise ignored, so a bad
	 * reply leaves the screen as it was.
	 */
	@Override
	public void onResponse(String method, int type, String result) {
		// The auth reply is a plain integer rather than JSON. A non-numeric result throws
		// NumberFormatException, which the JSONException catch below does not cover.
		if (type == authRequest) {
			int authResult = Integer.parseInt(result);
			// 0 means the login is no longer valid. All saved credentials and the server path are
			// wiped, every activity is closed, the notification service is stopped, and the app
			// restarts at Loading in a new task.
			if (authResult == 0) {
				Settings.getInstance().putBoolean("LoginAuto", false);
				Settings.getInstance().putBoolean("IMEIRemPwd", false);
				Settings.getInstance().putBoolean("CarPlateRemPwd", false);
				Settings.getInstance().putBoolean("UserRemPwd", false);
				Settings.getInstance().putString("LoginUser", "");
				Settings.getInstance().putString("LoginUserPwd", "");
				Settings.getInstance().putString("LoginIMEI", "");
				Settings.getInstance().putString("LoginIMEIPwd", "");
				Settings.getInstance().putString("LoginCarPlate", "");
				Settings.getInstance().putString("LoginCarPlatePwd", "");
				Settings.getInstance().putString("Server", "");
				Settings.getInstance().putString("ServerPath", "");
				// Login mode 2 also clears the selected-device list stored under the selected
				// user's id.
				if (Settings.getInstance().getInt("LoginMode") == 2) {
					Settings.getInstance().putStringById("SelectDevices", Settings.getInstance().getInt("SelectUserID"), "");
				}
				App.getInstance().finishAllActivities();
				App.clearAccountCache();
				stopService(new Intent(activity, MService.class));
				Intent i = new Intent(activity, Loading.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		} else {
			try {
				if (type == locationRequest) {
					JSONObject json = new JSONObject(result);
					// Only Code 1 is treated as a valid position. Any other code leaves the
					// previous deviceInfo and map untouched.
					if (json.getInt("Code") == 1) {
						deviceInfo = new DeviceLocation();
						deviceInfo.setDeviceId(json.getInt("DeviceID"));
						deviceInfo.setDeviceName(json.getString("DeviceName"));
						deviceInfo.setDeviceUtcDate(json
								.getString("DeviceUtcDate"));
						deviceInfo.setLatitude(json.getDouble("Latitude"));
						deviceInfo.setLongitude(json.getDouble("Longitude"));
						deviceInfo.setOLat(json.getDouble("OLat"));
						deviceInfo.setOLng(json.getDouble("OLng"));
						deviceInfo.setCourse(json.getString("Course"));
						deviceInfo.setSpeed(json.getString("Speed"));
						deviceInfo.setCarNowStatus(json
								.getString("CarNowStatus"));
						deviceInfo.setStatus(json.getString("Status"));
						deviceInfo
								.setCarStopTime(json.getString("CarStopTime"));
						deviceInfo.setIcon(json.getInt("icon"));
						deviceInfo.setBattery(json.getInt("battery"));
						deviceInfo.setServerUtcDate(json
								.getString("ServerUtcDate"));
						deviceInfo.setBatteryLevel(json
								.getInt("batdj"));
						// Every valid reply is written to the local location store before the map
						// is updated.
						new LocationDao().saveLocation(deviceInfo);
						
						// 位置未变且已有地址时复用地址，否则重新查询
						if(lastLatLng.latitude==deviceInfo.getLatitude()&&lastLatLng.longitude==deviceInfo.getLongitude()){
							// Example: if the device reports the same coordinates as last time and
							// an address is cached, that address is reused and no request is sent.
							// If it moved, lastLatLng is updated and a fresh lookup starts. Until
							// that lookup returns, the window shows "no data".
							if(TextUtils.isEmpty(address)){
								requestAddress();
								lastLatLng.latitude=deviceInfo.getLatitude();
								lastLatLng.longitude=deviceInfo.getLongitude();
							}else{
								deviceInfo.setAddress(address);
							}
						}else{
							lastLatLng.latitude=deviceInfo.getLatitude();
							lastLatLng.longitude=deviceInfo.getLongitude();
							requestAddress();
						}
						
						// The map is cleared and only the current marker is redrawn, so the
						// own-location marker has to be added again below.
						addTrackPoint(deviceInfo);
						mapFragment.clearMap();
						mapFragment.addMarker(deviceInfo.getLatitude(), deviceInfo.getLongitude(),
								getMarkerIcon(deviceInfo.getIcon(), deviceInfo.getCarNowStatus(),
										deviceInfo.getCourse()),
								String.valueOf(json.getInt("DeviceID")), false);
						// Redraws the own-location marker and the distance line that clearMap
						// removed, with the same formatting as the location listener.
						if (myLocationReady) {
							mapFragment.setLocationMarker(myLat, myLng,
									R.drawable.map_gps_direction,
									getResources().getString(
											R.string.my_location), false);
							if (deviceInfo != null) {
								if (distanceShown) {
									double lat = deviceInfo.getLatitude();
									double lng = deviceInfo.getLongitude();
									mapFragment.updatePolyline(new YWLatLng(
											myLat, myLng), new YWLatLng(lat, lng));
									double distance = mapFragment.getDistance(
											new YWLatLng(myLat,myLng), new YWLatLng(
													lat, lng));
									distanceText.setVisibility(View.VISIBLE);
									if (distance > 1000) {
										distance = distance / 1000;
										BigDecimal bd = new BigDecimal(String
												.valueOf(distance));
										distanceText.setText(getResources()
												.getString(R.string.distance)
												+ getResources().getString(
														R.string.mh)
												+ bd.setScale(0,
														BigDecimal.ROUND_HALF_UP)
												+ "km");
									} else {
										distanceText.setText(getResources()
												.getString(R.string.distance)
												+ getResources().getString(
														R.string.mh)
												+ String.valueOf((int) distance)
												+ "m");
									}
								} else {
									distanceText.setVisibility(View.INVISIBLE);
								}
							}
						}
						// The camera follows the device on the first fix, while locked to it, or
						// while it is moving. firstLocate goes in the same argument slot that the
						// buttons fill with getZoom() < 12.
						if (firstLocate || lockedToDevice
								|| deviceInfo.getCarNowStatus().equals("Move")) {
							mapFragment.animateCameraTo(deviceInfo.getLatitude(),
									deviceInfo.getLongitude(), firstLocate);
							firstLocate = false;
						}
						// Redraws the window with the new data if it was open, or keeps it hidden
						// if the user closed it.
						setInfoWindowVisible(infoWindowShown);
					}
				} else if (type == addressRequest) {
					JSONObject json = new JSONObject(result);
					if (json.getInt("Code") == 1) {
						// Both an empty address and a non-1 code show "no data". A found address
						// is also cached in address for reuse when the device has not moved.
						if (!TextUtils.isEmpty(json.getString("Address"))) {
							address = json.getString("Address");
							deviceInfo.setAddress(address);
							addressText.setText(getResources().getString(
									R.string.address)
									+ getResources().getString(R.string.mh)
									+ deviceInfo.getAddress());
						} else {
							addressText.setText(getResources().getString(
									R.string.address)
									+ getResources().getString(R.string.mh)
									+ getResources().getString(R.string.no_data));
						}
					} else {
						addressText.setText(getResources().getString(
								R.string.address)
								+ getResources().getString(R.string.mh)
								+ getResources().getString(R.string.no_data));
					}
					// The address line is made visible in every outcome, replacing the "view
					// address" link.
					addressText.setVisibility(View.VISIBLE);
				} else if (type == commandRequest) {
					// Wake replies are dropped until the user has pressed the wake button at least
					// once.
					if(!awakeRequested && commandType.equals("N1SMSWAKE")) {
						return;
					}
					// Negative codes from the server map to specific error toasts. Any other
					// result, including unexpected text, is reported as success.
					if (result.equals("-1")) {
						Toast.makeText(this, R.string.device_notexist, Toast.LENGTH_LONG)
								.show();
					} else if (result.equals("-2")) {
						Toast.makeText(this, R.string.device_offline, Toast.LENGTH_LONG)
								.show();
					} else if (result.equals("-3")) {
						Toast.makeText(this, R.string.command_send_failed, Toast.LENGTH_LONG)
								.show();
					} else if (result.equals("-4")) {
						Toast.makeText(this, R.string.command_invalid, Toast.LENGTH_LONG)
								.show();
					} else if (result.equals("-5")) {
						Toast.makeText(this, R.string.command_save, Toast.LENGTH_LONG)
								.show();
					} else if (result.equals("-9")) {
						Toast.makeText(this, R.string.shutdown_state_can_not_send_commands, Toast.LENGTH_LONG)
								.show();
					} else {
						Toast.makeText(this, R.string.commandsendsuccess, Toast.LENGTH_LONG).show();
					}
				} else if (type == saveShareRequest) {
					JSONObject json = new JSONObject(result);
					// state 0 means the link was created. The share text is the localised title
					// with "$$" replaced by the device name, followed by the link.
					if (json.getInt("state") == 0) {
						shareUrl = json.getString("url");
						String title = getString(R.string.share_tracking_title).replace("$$", deviceSetting.getDeviceName());
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, title + shareUrl);
						startActivity(Intent.createChooser(intent,
								getString(R.string.share_tracking_description)));
					}
				} else if (type == clearShareRequest) {
					JSONObject json = new JSONObject(result);
					if (json.getInt("state") == 0) {
						MessageToast.makeText(R.string.delete_success).show();
					}							
				} else if (type == deviceStatusRequest) {
					JSONObject json = new JSONObject(result);
					if (json.getInt("state") == 0) {
						// A non-empty warnTxt shows the alarm banner as "warnTime warnTxt". An
						// empty one hides the banner. A non-zero state leaves the banner as it
						// was.
						if (json.getString("warnTxt") != null && json.getString("warnTxt").length() > 0) {
							alarmLayout.setVisibility(View.VISIBLE);
							alarmText.setText(json.getString("warnTime") + " " + json.getString("warnTxt"));
						} else {
							alarmLayout.setVisibility(View.GONE);
						}
					}
				}
			} catch (JSONException e) {
				// Parsing failures are only logged, and no UI state changes.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates the map fragment and puts it into content_frame. Callers set listeners on the
	 * returned object straight after the commit.
	 */
	private void initMapFragment() {
		mapFragment = new YWMap();
		Bundle bundle = new Bundle();
		bundle.putString("key", "");
		mapFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, mapFragment).commit();
	}

	/**
	 * Picks the marker image. Status selects the moving, stopped or offline set, and every status
	 * other than Move and Stop uses the offline set. Icon codes 101–106 have their own images, and
	 * any other code uses a direction arrow. For example, status "Stop", icon 7 and course
	 * "southwest" give m_static_sw. An unknown course falls back to the plain point.
	 */
	private int getMarkerIcon(int icon, String status, String course) {
		if (status.equals("Move")) {
			if (icon == 101) {
				return R.drawable.cattle_sport;
			} else if (icon == 102) {
				return R.drawable.electrombile_sport;
			} else if (icon == 103) {
				return R.drawable.horse_sport;
			} else if (icon == 104) {
				return R.drawable.sheep_sport;
			} else if (icon == 105) {
				return R.drawable.user_sport;
			} else if (icon == 106) {
				return R.drawable.car_sport;
			} else {
				if (course.equals("due north")) {
					return R.drawable.m_sport_n;
				} else if (course.equals("northeast")) {
					return R.drawable.m_sport_ne;
				} else if (course.equals("due east")) {
					return R.drawable.m_sport_e;
				} else if (course.equals("southeast")) {
					return R.drawable.m_sport_se;
				} else if (course.equals("due south")) {
					return R.drawable.m_sport_s;
				} else if (course.equals("southwest")) {
					return R.drawable.m_sport_sw;
				} else if (course.equals("due west")) {
					return R.drawable.m_sport_w;
				} else if (course.equals("northwest")) {
					return R.drawable.m_sport_nw;
				}
			}
		} else if (status.equals("Stop")) {
			if (icon == 101) {
				return R.drawable.cattle_static;
			} else if (icon == 102) {
				return R.drawable.electrombile_static;
			} else if (icon == 103) {
				return R.drawable.horse_static;
			} else if (icon == 104) {
				return R.drawable.sheep_static;
			} else if (icon == 105) {
				return R.drawable.user_static;
			} else if (icon == 106) {
				return R.drawable.car_static;
			} else {
				if (course.equals("due north")) {
					return R.drawable.m_static_n;
				} else if (course.equals("northeast")) {
					return R.drawable.m_static_ne;
				} else if (course.equals("due east")) {
					return R.drawable.m_static_e;
				} else if (course.equals("southeast")) {
					return R.drawable.m_static_se;
				} else if (course.equals("due south")) {
					return R.drawable.m_static_s;
				} else if (course.equals("southwest")) {
					return R.drawable.m_static_sw;
				} else if (course.equals("due west")) {
					return R.drawable.m_static_w;
				} else if (course.equals("northwest")) {
					return R.drawable.m_static_nw;
				}
			}
		} else {
			if (icon == 101) {
				return R.drawable.cattle_offline;
			} else if (icon == 102) {
				return R.drawable.electrombile_offline;
			} else if (icon == 103) {
				return R.drawable.horse_offline;
			} else if (icon == 104) {
				return R.drawable.sheep_offline;
			} else if (icon == 105) {
				return R.drawable.user_offline;
			} else if (icon == 106) {
				return R.drawable.car_offline;
			} else {
				if (course.equals("due north")) {
					return R.drawable.m_offline_n;
				} else if (course.equals("northeast")) {
					return R.drawable.m_offline_ne;
				} else if (course.equals("due east")) {
					return R.drawable.m_offline_e;
				} else if (course.equals("southeast")) {
					return R.drawable.m_offline_se;
				} else if (course.equals("due south")) {
					return R.drawable.m_offline_s;
				} else if (course.equals("southwest")) {
					return R.drawable.m_offline_sw;
				} else if (course.equals("due west")) {
					return R.drawable.m_offline_w;
				} else if (course.equals("northwest")) {
					return R.drawable.m_offline_nw;
				}
			}
		}
		// Reached when the icon code has no image of its own and the course matches none of the
		// eight directions.
		return R.drawable.point;
	}

	/**
	 * Receives reverse-geocode results from requestAddress. Created with the no-argument
	 * constructor, it is bound to the thread that builds the activity, so the view update runs
	 * there.
	 */
	Handler addressHandler = new Handler() {
		public void handleMessage(final Message msg) {
			try {
				super.handleMessage(msg);
				// An empty result shows "no data". A non-empty one is cached in address and stored
				// on deviceInfo for reuse.
				if (!TextUtils.isEmpty(String.valueOf(msg.obj))) {
					address = String.valueOf(msg.obj);
					deviceInfo.setAddress(address);
					addressText.setText(getResources()
							.getString(R.string.address)
							+ getResources().getString(R.string.mh)
							+ address);
				} else {
					addressText.setText(getResources().getString(
							R.string.address)
							+ getResources().getString(R.string.mh)
							+ getResources().getString(R.string.no_data));
				}
				addressText.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Last device position that triggered an address lookup. The location reply compares new
	 * coordinates against it to avoid repeat lookups.
	 */
	YWLatLng lastLatLng=new YWLatLng();
	/**
	 * Marks the activity active first, so the immediate refresh from onFinish actually sends a
	 * request. The title style and unread badge are then reapplied in case they changed elsewhere.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		active = true;
		refreshTimer.onFinish();
		applyTitleStyle();
		refreshUnreadMessages();
	}

	/**
	 * Unregistering here pairs with the registration in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		active = false;
		unregisterUnreadReceiver();
	}

	/**
	 * Stops polling. Replies already in flight can still reach onResponse afterwards.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		active = false;
		refreshTimer.cancel();
	}

	/**
	 * Repeating refresh timer: each finish fetches data and starts a new countdown, and each tick
	 * shows the seconds left.
	 */
	class CountdownRefresh extends CountDownTimer {
		public CountdownRefresh(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Also called directly by the refresh controls and onResume to fetch at once. start() then
		 * restarts the countdown from the full 10 seconds.
		 */
		@Override
		public void onFinish() {
			requestLocation();
			requestDeviceStatus();
			refreshTimer.start();
		}

		/**
		 * Shows the whole seconds left as two digits, so 9400 ms becomes "09".
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			DecimalFormat df = new DecimalFormat("00");
			timerText.setText(String.valueOf(df
					.format(millisUntilFinished / 1000)));
		}
	}

	// 两组单选按钮互斥：选中一组时清除另一组
	class ExclusiveGroupListener implements RadioGroup.OnCheckedChangeListener {
		RadioGroup groupA, groupB;
		/**
		 * Set while one group is being cleared. clearCheck fires this listener again on the other
		 * group, and the flag stops that callback from clearing the first group in turn.
		 */
		boolean updating;

		public ExclusiveGroupListener(RadioGroup a, RadioGroup b) {
			groupA = a;
			groupB = b;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Nested callbacks caused by clearCheck return here, so the user's new choice
			// survives.
			if (updating)
				return;
			updating = true;
			if (group == groupA)
				groupB.clearCheck();
			else
				groupA.clearCheck();
			updating = false;
		}
	}

	/**
	 * Back in login mode 2 simply closes this screen. Otherwise a first press shows an exit hint,
	 * and a second press within 2000 ms ends the whole process.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (Settings.getInstance().getInt("LoginMode") == 2) {
				finish();
			} else {
				if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
					MessageToast.makeText(R.string.press_exit).show();
					lastBackPressTime = System.currentTimeMillis();
				} else {
					overridePendingTransition(R.anim.slide_up_in,
							R.anim.slide_down_out);
					// System.exit terminates the process at once, so the lines after it do not
					// run.
					System.exit(0);
					super.onBackPressed();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
