/*
 * Runs the login screen: it checks the typed name and password, makes sure a server path is known,
 * and sends a Login request whose reply, handled in onResponse, starts a chain of further requests
 * that fill the local device and user stores before opening MainDevice or MainUser. Each
 * HttpRequest carries one of the state constants, and onResponse uses that id to pick the next
 * step. The server-path lookup runs on a worker thread and reaches the UI only through three
 * Handlers. Settings is the shared store every step reads and writes, so the order of writes
 * matters to the requests that follow.
 */
package com.yw.ocwl.qchl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.yw.database.DeviceDao;
import com.yw.database.LoginDao;
import com.yw.database.UserDao;
import com.yw.model.DeviceSetting;
import com.yw.model.LoginInfo;
import com.yw.model.UserAlarmSetting;
import com.yw.utils.App;
import com.yw.utils.HttpRequest;
import com.yw.utils.Settings;
import com.yw.views.ConfirmDialog;
import com.yw.views.DropEditText;
import com.yw.views.MessageToast;
import com.yw.views.WaitDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the response listener for every HttpRequest it starts, so
 * all replies arrive in onResponse.
 */
public class Login extends BaseActivity implements View.OnClickListener, HttpRequest.ResponseListener {

	private DrawerLayout drawerLayout;
	private LinearLayout rightDrawer;
	private View currentDrawer;
	/**
	 * drawerOpen follows only the right drawer, while drawerClosed follows any drawer; onClick
	 * reads drawerOpen and onKeyDown reads drawerClosed.
	 */
	private boolean drawerOpen = false;
	private boolean drawerClosed = true;
	private TextView titleText;
	private TextView googleText;
	private ImageView clearServerButton;
	private ImageView clearPasswordButton;
	private EditText serverEdit;
	DropEditText loginNameEdit;
	private EditText passwordEdit;
	private CheckBox showPasswordBox;
	private CheckBox rememberBox;
	private RadioGroup mapGroup;
	private UserDao userStore;
	private DeviceDao deviceStore;
	/**
	 * Persists remembered logins. loginRecords holds the rows for the current loginMode, and the
	 * adapter keeps the same list object, so a row removed through the adapter is gone from here
	 * too.
	 */
	LoginDao recordStore = new LoginDao();
	List<LoginInfo> loginRecords;
	LoginNameAdapter loginNameAdapter;
	ConfirmDialog deleteDialog;

	/**
	 * Request ids handed to HttpRequest and returned as stateId in onResponse, which compares them
	 * to decide how to parse the reply and which request comes next.
	 */
	private final int stateLogin = 0;
	private final int stateDeviceInfo = 1;
	private final int stateUserInfo = 2;
	private final int stateDeviceList = 3;
	private final int stateDeviceSetFormat = 4;

	/**
	 * Values 1, 2 and 3 select the IMEI, user-account and car-plate flows. The intent default of 0
	 * matches none of them: nothing is prefilled, and a successful login starts no device or user
	 * request.
	 */
	private int loginMode;
	private Login loginActivity;

	/**
	 * Set by attemptLogin before the worker thread starts. True means the login request has
	 * already been sent, so fetchServerPath only refreshes the stored path: no wait dialog, no
	 * second login and no error toast.
	 */
	private boolean loginRequested;
	/**
	 * Runs fetchServerPath on a new thread so the blocking network read stays off the main thread.
	 */
	private Runnable serverCheckTask = new Runnable() {

		@Override
		public void run() {
			// Gives this worker thread its own Looper, which a new thread lacks by default, before
			// fetchServerPath runs.
			Looper.prepare();
			fetchServerPath();
			// Nothing is posted to this thread's looper: it quits, so loop returns and the thread ends.
			Looper.myLooper().quit();
			Looper.loop();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		loginActivity = this;

		loginMode = this.getIntent().getIntExtra("loginMode", 0);
		// Loads only the records saved under this login type, so the drop-down shows names from
		// the same mode.
		loginRecords = recordStore.getLogins(loginMode);
		loginNameAdapter = new LoginNameAdapter(Login.this);
		loginNameAdapter.updateRecords(loginRecords);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.rbtn_amap).setOnClickListener(this);
		findViewById(R.id.rbtn_baidu).setOnClickListener(this);
		findViewById(R.id.rbtn_google).setOnClickListener(this);

		userStore = new UserDao();
		deviceStore = new DeviceDao();

		clearServerButton = (ImageView) findViewById(R.id.iv1);
		clearPasswordButton = (ImageView) findViewById(R.id.iv3);
		clearServerButton.setOnClickListener(this);
		clearPasswordButton.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.tv_title);
		googleText = (TextView) findViewById(R.id.tv_google);
		serverEdit = (EditText) findViewById(R.id.et_server);
		loginNameEdit = (DropEditText) findViewById(R.id.et_login_name);
		passwordEdit = (EditText) findViewById(R.id.et_password);
		rememberBox = (CheckBox) findViewById(R.id.cb_rem);
		mapGroup = (RadioGroup) findViewById(R.id.rg_map);

		loginNameEdit.setAdapter(loginNameAdapter);

		// Stores the chosen map both as a name and as a number; onCreate reads the number back
		// below. Google is stored as 3 only when Google Maps is installed and the default locale
		// has no "zh" in it, and as 4 otherwise. For example, locale zh_CN gives 4 even with the
		// app installed.
		mapGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {

				switch (arg1) {
				case R.id.rbtn_amap:
					mapGroup.check(R.id.rbtn_amap);
					Settings.getInstance().putString("MapType", "AMap");
					Settings.getInstance().putInt("MapTypeInt", 1);
					break;
				case R.id.rbtn_baidu:
					mapGroup.check(R.id.rbtn_baidu);
					Settings.getInstance().putString("MapType", "Baidu");
					Settings.getInstance().putInt("MapTypeInt", 2);
					break;
				case R.id.rbtn_google:
					if (isGoogleMapInstalled() && !Locale.getDefault().toString().contains("zh")) {
						mapGroup.check(R.id.rbtn_google);
						Settings.getInstance().putString("MapType", "Google");
						Settings.getInstance().putInt("MapTypeInt", 3);
					} else {
						mapGroup.check(R.id.rbtn_google);
						Settings.getInstance().putString("MapType", "Google");
						Settings.getInstance().putInt("MapTypeInt", 4);
					}
					break;
				}
			}
		});
		// Restores the radio selection from the stored number, with 3 and 4 both showing the
		// Google button. Because the listener above is already attached, a check that changes the
		// selection also runs it, so the stored value is rewritten from the current install and
		// locale. Any other number falls back to Baidu and writes 2.
		int mapTypeInt = Settings.getInstance().getInt("MapTypeInt");
		switch (mapTypeInt) {
		case 1:
			mapGroup.check(R.id.rbtn_amap);
			break;
		case 2:
			mapGroup.check(R.id.rbtn_baidu);
			break;
		case 3:
			mapGroup.check(R.id.rbtn_google);
			break;
		case 4:
			mapGroup.check(R.id.rbtn_google);
			break;
		default:
			mapGroup.check(R.id.rbtn_baidu);
			Settings.getInstance().putString("MapType", "Baidu");
			Settings.getInstance().putInt("MapTypeInt", 2);
			break;
		}

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		rightDrawer = (LinearLayout) findViewById(R.id.right_drawer);
		currentDrawer = rightDrawer;
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		// Keeps both drawer flags in step with drawer moves, whether they come from a swipe or
		// from the buttons.
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int arg0) {

			}

			@Override
			public void onDrawerSlide(View arg0, float arg1) {

			}

			@Override
			public void onDrawerOpened(View arg0) {
				drawerClosed = false;

				if (arg0 == rightDrawer) {
					drawerOpen = true;
				}
			}

			@Override
			public void onDrawerClosed(View arg0) {
				drawerClosed = true;

				if (arg0 == rightDrawer) {
					drawerOpen = false;
				}
			}
		});

		// This is the last server that fetchServerPath saved; attemptLogin compares against this
		// stored value.
		serverEdit.setText(Settings.getInstance().getString("Server"));

		// Each mode prefills from its own keys. The password is filled only when that mode's
		// remember flag was saved as true by an earlier successful login.
		if (loginMode == 1) {
			titleText.setText(R.string.personal_login);
			rememberBox.setChecked(Settings.getInstance().getBoolean("IMEIRemPwd"));
			loginNameEdit.setHint(R.string.IMEI_hint);
			loginNameEdit.setText(Settings.getInstance().getString("LoginIMEI"));
			if (rememberBox.isChecked()) {
				passwordEdit.setText(Settings.getInstance().getString("LoginIMEIPwd"));
			}
		} else if (loginMode == 2) {
			titleText.setText(R.string.multi_device_login);
			rememberBox.setChecked(Settings.getInstance().getBoolean("UserRemPwd"));
			loginNameEdit.setText(Settings.getInstance().getString("LoginUser"));
			loginNameEdit.setHint(R.string.user_hint);
			if (rememberBox.isChecked()) {
				passwordEdit.setText(Settings.getInstance().getString("LoginUserPwd"));
			}
		} else if (loginMode == 3) {
			titleText.setText(R.string.LoginbyPlate);
			rememberBox.setChecked(Settings.getInstance().getBoolean("CarPlateRemPwd"));
			loginNameEdit.setText(Settings.getInstance().getString("LoginCarPlate"));
			loginNameEdit.setHint(R.string.car_plate_hint);
			if (rememberBox.isChecked()) {
				passwordEdit.setText(Settings.getInstance().getString("LoginCarPlatePwd"));
			}
		}

		// Observe the change of server name input
		serverEdit.addTextChangedListener(new TextWatcher() {

			// Any edit shows the clear button. afterTextChanged hides it again when the trimmed
			// text is empty, so a field holding only spaces also shows no button.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				clearServerButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String serverStr = serverEdit.getText().toString().trim();
				if (TextUtils.isEmpty(serverStr)) {
					clearServerButton.setVisibility(View.INVISIBLE);
				}
			}
		});

		// Observe the change of password input
		passwordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Works the same way for the password clear button: any edit shows it, and a
				// trimmed-empty field hides it after the change.
				clearPasswordButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String serverStr = passwordEdit.getText().toString().trim();
				if (TextUtils.isEmpty(serverStr)) {
					clearPasswordButton.setVisibility(View.INVISIBLE);
				}
			}
		});

		showPasswordBox = (CheckBox) findViewById(R.id.cb_show_pass);
		showPasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Changing the input type resets the cursor, so both branches move the selection
				// back to the end of the text.
				if (isChecked) {
					passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
					Editable pwdText = passwordEdit.getText();
					Selection.setSelection(pwdText, pwdText.length());
				} else {
					passwordEdit
							.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
					Editable pwdText = passwordEdit.getText();
					Selection.setSelection(pwdText, pwdText.length());
				}
			}
		});

		applyTheme();
	}

	/**
	 * Colors the title bar, the top line and the login button from the app's current theme. The
	 * button text uses the title bar color so that it matches the header.
	 */
	private void applyTheme() {
		findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getThemeStyle().getTitleBarColor());

		findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getThemeStyle().getTopBackground());

		findViewById(R.id.btn_login).setBackgroundResource(App.getInstance().getThemeStyle().getRoundButtonBackground());
		((Button) findViewById(R.id.btn_login)).setTextColor(getResources().getColor(
				App.getInstance().getThemeStyle().getTitleBarColor()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finishWithAnimation(R.anim.zoom_enter, R.anim.zoom_exit);
			break;
		case R.id.btn_right:
			// currentDrawer is only ever assigned rightDrawer, so this test always passes; the
			// button opens or closes that drawer according to drawerOpen.
			if (currentDrawer == rightDrawer) {
				if (!drawerOpen) {
					drawerLayout.openDrawer(rightDrawer);
					drawerOpen = true;
					currentDrawer = rightDrawer;
				} else {
					drawerLayout.closeDrawer(rightDrawer);
					drawerOpen = false;
				}
			}
			break;
		case R.id.btn_login:
			attemptLogin();
			break;
		// iv1 and iv3 are the clear buttons for the server and password fields. Clearing the text
		// fires the TextWatchers, which hide the buttons again.
		case R.id.iv1:
			serverEdit.getText().clear();
			break;
		case R.id.iv3:
			passwordEdit.getText().clear();
			break;
		// Picking a map only closes the drawer here; the map setting itself is saved by the
		// RadioGroup listener set in onCreate.
		case R.id.rbtn_amap:
			drawerLayout.closeDrawer(rightDrawer);
			drawerOpen = false;
			break;
		case R.id.rbtn_baidu:
			drawerLayout.closeDrawer(rightDrawer);
			drawerOpen = false;
			break;
		case R.id.rbtn_google:
			drawerLayout.closeDrawer(rightDrawer);
			drawerOpen = false;
			break;
		}
	}

	/**
	 * After checking that server, name and password are non-empty (one shared toast otherwise), it
	 * decides who sends the login. If the server matches the stored Server, a path is already
	 * known: the login goes out now and the worker thread only refreshes the path. Otherwise the
	 * worker thread must first fetch and store the path, then send the login itself.
	 */
	private void attemptLogin() {
		String server = "18";
		server=server.replace("http://", "");
		String loginName = loginNameEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();

		if (TextUtils.isEmpty(server)) {
			MessageToast.makeText(R.string.no_null).show();
			return;
		}
		if (TextUtils.isEmpty(loginName)) {
			MessageToast.makeText(R.string.no_null).show();
			return;
		}
		if (TextUtils.isEmpty(password)) {
			MessageToast.makeText(R.string.no_null).show();
			return;
		}

		if (server.equals(Settings.getInstance().getString("Server"))) {
			loginRequested = true;
			HttpRequest request = new HttpRequest(loginActivity, stateLogin, getResources().getString(
					R.string.login_loading), "Login");

			// fetchServerPath builds the same parameter set for its own login request, so a change
			// here must be mirrored there.
			HashMap<String, Object> parm = new HashMap<String, Object>();
			parm.put("program", "OCWL");
			parm.put("loginName", loginName);
			parm.put("password", password);
			parm.put("loginType", loginMode);
			parm.put("phoneType", 1);
			parm.put("appId", "");
			parm.put("language", Locale.getDefault().toString());

			request.setResponseListener(loginActivity);
			request.execute(parm);

			// Started even though the login is already sent, so that Server and ServerPath are
			// fetched and stored again. With loginRequested true, the thread sends nothing more.
			new Thread(serverCheckTask).start();
		} else {
			loginRequested = false;

			new Thread(serverCheckTask).start();
		}
	}

	/**
	 * Reads the credentials from Settings. onResponse writes them on login success before calling
	 * here, so this must not run before that write. Mode 2 asks for the stored SelectDeviceID; the
	 * other modes send "0".
	 */
	private void requestDeviceInfo() {
		HttpRequest request = new HttpRequest(loginActivity, stateDeviceInfo, true, "GetDeviceInfo");

		HashMap<String, Object> parm = new HashMap<String, Object>();
		parm.put("loginName", Settings.getInstance().getString("LoginName"));
		parm.put("password", Settings.getInstance().getString("LoginPwd"));
		if (loginMode == 2) {
			parm.put("deviceId", Settings.getInstance().getInt("SelectDeviceID"));
		} else {
			parm.put("deviceId", "0");
		}
		parm.put("loginType", loginMode);

		request.setResponseListener(loginActivity);
		request.execute(parm);
	}

	/**
	 * Asks for the account's own profile. Its reply stores SelectUserID, which requestDeviceList
	 * then depends on.
	 */
	private void requestUserInfo() {
		HttpRequest request = new HttpRequest(loginActivity, stateUserInfo, true, "GetUserInfo");

		HashMap<String, Object> parm = new HashMap<String, Object>();
		parm.put("loginName", Settings.getInstance().getString("LoginName"));
		parm.put("password", Settings.getInstance().getString("LoginPwd"));
		parm.put("loginType", loginMode);

		request.setResponseListener(loginActivity);
		request.execute(parm);
	}

	/**
	 * Sends the user id together with that user's saved comma-separated SelectDevices list. After
	 * the request is handed off, it makes SelectDeviceID point at a device in that list.
	 */
	private void requestDeviceList() {
		HttpRequest request = new HttpRequest(loginActivity, stateDeviceList, true, "GetDeviceList");

		HashMap<String, Object> parm = new HashMap<String, Object>();

		parm.put("loginName", Settings.getInstance().getString("LoginName"));
		parm.put("password", Settings.getInstance().getString("LoginPwd"));
		parm.put("loginType", loginMode);
		parm.put("userId", Settings.getInstance().getInt("SelectUserID"));

		String selectedDevices = Settings.getInstance().getStringById("SelectDevices",
				Settings.getInstance().getInt("SelectUserID"));
		parm.put("devices", selectedDevices);

		request.setResponseListener(loginActivity);
		request.execute(parm);

		selectedDevices = Settings.getInstance().getStringById("SelectDevices",
				Settings.getInstance().getInt("SelectUserID"));
		// With SelectDevices "3,7,9" and SelectDeviceID 5, ",3,7,9," contains no ",5,", so the
		// last id, 9, is chosen. With "4" the id becomes 4, and with an empty list it becomes 0.
		// Wrapping both sides in commas stops 7 from matching inside 17.
		if (!TextUtils.isEmpty(selectedDevices)) {
			if (selectedDevices.contains(",")) {
				if (("," + selectedDevices + ",").contains("," + Settings.getInstance().getInt("SelectDeviceID")
						+ ",")) {
					// Do Nothing
				} else {
					String[] ids_str = selectedDevices.split(",");
					Settings.getInstance().putInt("SelectDeviceID",
							Integer.valueOf(ids_str[ids_str.length - 1]));
				}
			} else {
				Settings.getInstance().putInt("SelectDeviceID", Integer.valueOf(selectedDevices));
			}
		} else {
			Settings.getInstance().putInt("SelectDeviceID", 0);
		}
	}

	/**
	 * Fired at the end of the login success branch, alongside the device or user chain. It takes
	 * loginType from the stored LoginMode, which onResponse has just set to the field's value.
	 */
	private void requestDeviceSetFormat() {
		HttpRequest request = new HttpRequest(this, stateDeviceSetFormat, false, "GetDeviceSetFormat");

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", Settings.getInstance().getString("LoginName"));
		params.put("password", Settings.getInstance().getString("LoginPwd"));
		params.put("loginType", Settings.getInstance().getInt("LoginMode"));
		params.put("language", Locale.getDefault().toString());

		request.setResponseListener(this);
		request.execute(params);
	}

	@Override
	public void onResponse(String requestId, int stateId, String response) {
		JSONObject result;

		try {
			result = new JSONObject(response);
			if (stateId == stateLogin) {
				int errorCode;
				errorCode = result.getInt("Code");
				// Code 1 is success. The trimmed name and password are written to LoginName and
				// LoginPwd first, because every later request reads its credentials from there.
				if (errorCode == 1) {
					Settings.getInstance().putString("LoginName", loginNameEdit.getText().toString().trim());
					Settings.getInstance().putString("LoginPwd", passwordEdit.getText().toString().trim());
					Settings.getInstance().putInt("LoginMode", loginMode);
					// Only logins with the remember box checked are added to the drop-down store.
					if (rememberBox.isChecked()) {
						LoginInfo loginInfo = new LoginInfo();
						loginInfo.loginMode = loginMode;
						loginInfo.loginName = loginNameEdit.getText().toString().trim();
						loginInfo.pwd = passwordEdit.getText().toString().trim();
						recordStore.saveLogin(loginInfo);
					}

					// Modes 1 and 3 go straight to device info. Mode 2 also saves fkurl from the
					// reply and must load its user profile and device list first.
					switch (loginMode) {
					case 1:
						Settings.getInstance().putBoolean("IMEIRemPwd", rememberBox.isChecked());
						if (rememberBox.isChecked()) {
							Settings.getInstance().putString("LoginIMEI", loginNameEdit.getText().toString().trim());
							Settings.getInstance().putString("LoginIMEIPwd", passwordEdit.getText().toString().trim());
						}
						Settings.getInstance().putString("FKUrl", "");
						requestDeviceInfo();
						break;
					case 2:
						Settings.getInstance().putBoolean("UserRemPwd", rememberBox.isChecked());
						if (rememberBox.isChecked()) {
							Settings.getInstance().putString("LoginUser", loginNameEdit.getText().toString().trim());
							Settings.getInstance().putString("LoginUserPwd", passwordEdit.getText().toString().trim());
						}
						Settings.getInstance().putString("FKUrl", result.getString("fkurl"));
						requestUserInfo();
						break;
					case 3:
						Settings.getInstance().putBoolean("CarPlateRemPwd", rememberBox.isChecked());
						if (rememberBox.isChecked()) {
							Settings.getInstance().putString("LoginCarPlate", loginNameEdit.getText().toString().trim());
							Settings.getInstance().putString("LoginCarPlatePwd", passwordEdit.getText().toString().trim());
						}
						Settings.getInstance().putString("FKUrl", "");
						requestDeviceInfo();
						break;
					default:
						break;
					}

					// Read inside its own try, so a problem with the optional warning is only
					// logged and does not skip LoginAuto or the format request below.
					try {
						if (result.has("warnMsg")) {
							if (result.getString("warnMsg") != null && result.getString("warnMsg").length() > 0) {
								MessageToast.makeText(result.getString("warnMsg").toString()).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					Settings.getInstance().putBoolean("LoginAuto", rememberBox.isChecked());
					requestDeviceSetFormat();
				}else if(errorCode==4){

					switch (loginMode) {
					case 1:
						MessageToast.makeText(R.string.IMEI_or_pwd_error).show();
						break;
					case 2:
						MessageToast.makeText(R.string.user_or_pwd_error).show();
						break;
					case 3:
						MessageToast.makeText(R.string.car_plate_or_pwd_error).show();
						break;
					default:
						break;
					}
				} else {
					MessageToast.makeText(R.string.login_fail).show();
				}
			} else if (stateId == stateDeviceInfo) {
				// Copies the device into the store. Keys read without a has check are required,
				// and a missing one fails the whole step. Alarm flags arrive as strings where "1"
				// means on: IsOpen "1" sets IsNoti true, while "0" or any other text sets it
				// false.
				int errorCode = result.getInt("Code");
				if (errorCode == 1) {
					Settings.getInstance().putInt("SelectDeviceID", result.getInt("DeviceId"));
					DeviceSetting deviceSetting = new DeviceSetting();
					deviceSetting.setDeviceId(result.getInt("DeviceId"));
					deviceSetting.setCellPhone(result.getString("CellPhone"));
					deviceSetting.setDeviceName(result.getString("DeviceName"));
					deviceSetting.setSerialNumber(result.getString("SerialNumber"));
					deviceSetting.setCarNum(result.getString("CarNum"));
					deviceSetting.setHireExpireDate(result.getString("HireExpireDate"));
					deviceSetting.setModelName(result.getString("ModelName"));
					deviceSetting.setModel(result.getInt("Model"));
					if (result.has("ShowDW")) {
						deviceSetting.setShowDW(result.getInt("ShowDW"));
					}
					
					deviceSetting.setSimNumber(result.getString("PhoneNum"));
					deviceSetting.setCarUserName(result.getString("CarUserName"));
					deviceSetting.setSosAlarm(result.getString("IsSOS"));
					deviceSetting.setVibrateAlarm(result.getString("IsVibrate"));
					deviceSetting.setOfflineAlarm(result.getString("IsOffLine"));
					deviceSetting.setLowPowerAlarm(result.getString("IsLowbat"));
					deviceSetting.setPowerOffAlarm(result.getString("IsPowerOff"));
					deviceSetting.setEntryFenceAlarm(result.getString("IsEnter"));
					deviceSetting.setExitFenceAlarm(result.getString("IsExit"));
					deviceSetting.setExpireAlarm(result.getString("IsExpired"));
					deviceSetting.setNotificationOn(result.getString("IsOpen"));
					deviceSetting.setSoundAlarm(result.getString("IsSound"));
					deviceSetting.setShakeAlarm(result.getString("IsShake"));
					
					if(result.has("sendCommand")){
						deviceSetting.setSendCommand(result.getString("sendCommand"));
					}
					
					if(result.has("model2")){
						deviceSetting.setModel2(result.getInt("model2"));
					}
					
					if(result.has("icon")){
						deviceSetting.setIcon(result.getInt("icon"));
					}
					
					// isCall arrives as a JSON boolean but is stored as "1" or "0", like the other
					// flags.
					if(result.has("isCall")){
						deviceSetting.setIsCall(result.getBoolean("isCall")?"1":"0");
					}
					
					if(result.has("phoneSOS")){
						deviceSetting.setPhoneSOS(result.getString("phoneSOS"));
					}
					
					if(result.has("phoneCount")){
						deviceSetting.setPhoneCount(result.getInt("phoneCount"));
					}
					
					if(result.has("isLBS")){
						deviceSetting.setIsLBS(result.getString("isLBS"));
					}
					
					if(result.has("isWifi")){
						deviceSetting.setIsWifi(result.getString("isWifi"));
					}
					
					Settings.getInstance().putBoolean("IsNoti", deviceSetting.getNotificationOn().equals("1") ? true : false);
					Settings.getInstance().putBoolean("IsNotiSound", deviceSetting.getSoundAlarm().equals("1") ? true : false);
					Settings.getInstance().putBoolean("IsNotiVibrate", deviceSetting.getShakeAlarm().equals("1") ? true : false);
					deviceStore.saveDevice(deviceSetting);

					// Marks the session as logged in before opening MainDevice; this activity is
					// not finished here.
					App.getInstance().setLoggedIn(true);
					Intent intent = new Intent(loginActivity, MainDevice.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else {
					MessageToast.makeText(R.string.get_device_info_fail).show();
				}
			} else if (stateId == stateUserInfo) {
				int errorCode = result.getInt("Code");
				if (errorCode == 1) {
					// SelectUserID is stored first, because requestDeviceList sends it and uses it
					// to find that user's saved device selection.
					Settings.getInstance().putInt("SelectUserID", result.getInt("UserID"));
					UserAlarmSetting userSetting = new UserAlarmSetting();
					userSetting.setUserId(result.getInt("UserID"));
					userSetting.setUserName(result.getString("UserName"));
					userSetting.setLoginName(result.getString("LoginName"));
					userSetting.setAvatar(result.getString("HeadImg"));
					userSetting.setNickname(result.getString("FirstName"));
					userSetting.setPhone(result.getString("CellPhone"));
					userSetting.setEmail(result.getString("PrimaryEmail"));
					userSetting.setAddress(result.getString("Address1"));
					userSetting.setSosAlarm(result.getString("IsSOS"));
					userSetting.setVibrateAlarm(result.getString("IsVibrate"));
					userSetting.setOfflineAlarm(result.getString("IsOffLine"));
					userSetting.setLowPowerAlarm(result.getString("IsLowbat"));
					userSetting.setPowerOffAlarm(result.getString("IsPowerOff"));
					userSetting.setEntryFenceAlarm(result.getString("IsEnter"));
					userSetting.setExitFenceAlarm(result.getString("IsExit"));
					userSetting.setExpireAlarm(result.getString("IsExpired"));
					userSetting.setNotificationOn(result.getString("IsOpen"));
					userSetting.setSoundAlarm(result.getString("IsSound"));
					userSetting.setShakeAlarm(result.getString("IsShake"));
					
					Settings.getInstance().putBoolean("IsNoti", userSetting.getNotificationOn().equals("1") ? true : false);
					Settings.getInstance().putBoolean("IsNotiSound", userSetting.getSoundAlarm().equals("1") ? true : false);
					Settings.getInstance().putBoolean("IsNotiVibrate", userSetting.getShakeAlarm().equals("1") ? true : false);
					// The user store is emptied so that the logged-in account is its only row
					// before the device list adds further users.
					userStore.deleteAllUsers();
					userStore.saveUser(userSetting);

					requestDeviceList();
				} else {
					MessageToast.makeText(R.string.get_user_info_fail).show();
				}
			} else if (stateId == stateDeviceList) {
				int errorCode = result.getInt("Code");
				if (errorCode == 1) {
					int deviceCode = result.getInt("DeviceCode");
					// The device store is emptied whatever DeviceCode says; DeviceList is read
					// only when DeviceCode is 1, so other codes leave the store empty.
					deviceStore.deleteAllDevices();
					if (deviceCode == 1) {
						JSONArray devices = result.getJSONArray("DeviceList");
						for (int i = 0; i < devices.length(); i++) {
							JSONObject device = devices.getJSONObject(i);
							DeviceSetting deviceSetting = new DeviceSetting();
							deviceSetting.setDeviceId(device.getInt("DeviceId"));
							deviceSetting.setCellPhone(device.getString("CellPhone"));
							deviceSetting.setDeviceName(device.getString("DeviceName"));
							deviceSetting.setSerialNumber(device.getString("SerialNumber"));
							deviceSetting.setCarNowStatus(device.getString("CarNowStatus"));
							if (device.has("ShowDW")) {
								deviceSetting.setShowDW(device.getInt("ShowDW"));
							}
							if (device.has("Model")) {
								deviceSetting.setModel(device.getInt("Model"));
							}
							if (device.has("ModelName")) {
								deviceSetting.setModelName(device.getString("ModelName"));
							}
							deviceSetting.setParentId(device.getString("ParentId"));
							deviceSetting.setIsSelected(device.getString("IsSelected"));
							deviceSetting.setLevel(1);
							
							if(device.has("sendCommand")){
								deviceSetting.setSendCommand(device.getString("sendCommand"));
							}
							
							if(device.has("model2")){
								deviceSetting.setModel2(device.getInt("model2"));
							}
							
							if(device.has("icon")){
								deviceSetting.setIcon(device.getInt("icon"));
							}
							
							if(device.has("isCall")){
								deviceSetting.setIsCall(device.getBoolean("isCall")?"1":"0");
							}
							
							if(device.has("phoneSOS")){
								deviceSetting.setPhoneSOS(device.getString("phoneSOS"));
							}
							
							if(device.has("phoneCount")){
								deviceSetting.setPhoneCount(device.getInt("phoneCount"));
							}
							
							if(device.has("isLBS")){
								deviceSetting.setIsLBS(device.getString("isLBS"));
							}
							
							if(device.has("isWifi")){
								deviceSetting.setIsWifi(device.getString("isWifi"));
							}
							
							if(device.has("Speed")){
								deviceSetting.setSpeed(device.getString("Speed"));
							}
							
							if(device.has("Status")){
								deviceSetting.setStatus(device.getString("Status"));
							}
							
							if(device.has("CarStopTime")){
								deviceSetting.setCarStopTime(device.getString("CarStopTime"));
							}
							deviceStore.saveDevice(deviceSetting);
						}
					}
					// Each listed user is inserted at level 1, except the logged-in account. That
					// account was saved in the user-info step, so it is updated in place instead.
					int userCode = result.getInt("UserCode");
					if (userCode == 1) {
						JSONArray users = result.getJSONArray("UserList");
						for (int i = 0; i < users.length(); i++) {
							JSONObject user = users.getJSONObject(i);
							UserAlarmSetting userSetting = new UserAlarmSetting();
							userSetting.setUserId(user.getInt("UserID"));
							userSetting.setUserName(user.getString("UserName"));
							userSetting.setAvatar(user.getString("HeadImg"));
							userSetting.setParentId(user.getString("ParentID"));
							userSetting.setIsSelected(user.getString("IsSelected"));
							if (userSetting.getUserId() != Settings.getInstance().getInt("SelectUserID")) {
								userSetting.setLevel(1);
								userStore.saveUser(userSetting);
							} else {
								userStore.updateUser(Settings.getInstance().getInt("SelectUserID"),
										userSetting);
							}
						}
					}

					// Removes the ids in RemoveDevices from the saved selection. For selection
					// "3,7,9" and removal "7", "3,7,9," contains ",7,", so ",7\b" is deleted,
					// giving "3,9". Removing "3" finds no ",3,", so "3," is deleted instead,
					// giving "7,9". The \b keeps ",7" from matching ",72". A single selected id is
					// cleared only when it appears in the removal list, e.g. "5" with removal
					// "2,5".
					String removeDevices = result.getString("RemoveDevices");
					if (!TextUtils.isEmpty(removeDevices)) {
						String selectedDevices = Settings.getInstance().getStringById("SelectDevices",
								Settings.getInstance().getInt("SelectUserID"));
						if (selectedDevices.contains(",")) {
							if (removeDevices.contains(",")) {
								String[] ids_str = removeDevices.split(",");
								for (String id : ids_str) {
									if ((selectedDevices + ",").contains("," + id + ",")) {
										selectedDevices = selectedDevices.replaceAll("," + id + "\\b", "");
									} else {
										selectedDevices = selectedDevices.replaceAll("\\b" + id + ",", "");
									}
								}
							} else {
								if ((selectedDevices + ",").contains("," + removeDevices + ",")) {
									selectedDevices = selectedDevices.replaceAll("," + removeDevices + "\\b", "");
								} else {
									selectedDevices = selectedDevices.replaceAll("\\b" + removeDevices + ",", "");
								}
							}
						} else {
							if (("," + removeDevices + ",").contains("," + selectedDevices + ",")) {
								selectedDevices = "";
							}
						}
						Settings.getInstance().putStringById("SelectDevices",
								Settings.getInstance().getInt("SelectUserID"), selectedDevices);
					}

					// MainUser opens when either list came back with code 1 or 2; any other pair
					// of codes shows get_data_fail. clearAccountCache runs before the logged-in
					// flag is set.
					if (deviceCode == 1 || deviceCode == 2 || userCode == 1 || userCode == 2) {
						App.clearAccountCache();
						App.getInstance().setLoggedIn(true);
						startActivity(new Intent(loginActivity, MainUser.class));
					} else {
						MessageToast.makeText(R.string.get_data_fail).show();
					}
				} else {
					MessageToast.makeText(R.string.get_data_fail).show();
				}
			} else if (stateId == stateDeviceSetFormat) {
				// Stores each entry's JSON under a key built from its model and the current
				// locale; for example, model 5 in en_US gives "Model5Languageen_US" under
				// DeviceSet. The loop walks from the last entry to the first.
				if (result.getInt("Code") == 1) {
					JSONArray array = result.getJSONArray("list");
					for (int i = array.length() - 1; i >= 0; i--) {
						JSONObject obj = array.getJSONObject(i);
						Settings.getInstance().putSuffixedString("DeviceSet",
								"Model" + obj.getString("model") + "Language" + Locale.getDefault().toString(),
								obj.toString());
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			MessageToast.makeText(R.string.get_data_fail).show();
		}
	}

	/**
	 * Runs on the worker thread started by serverCheckTask. When no login has been sent yet, it
	 * shows the wait dialog through waitHandler, reads the first line of the lookup page as the
	 * path and stores Server and ServerPath. Only then does it send the login, so the request is
	 * built after the path is saved.
	 */
	public void fetchServerPath() {
		if (!loginRequested) {
			waitHandler.sendEmptyMessage(0);
		}
		String url;
		try {
			String server = "18";
			server=server.replace("http://", "");
			// Known server keys map to fixed lookup hosts; any other value is used as the host
			// name itself.
			if (server.equals("18")) {
				url = "http://tracker-a.example/getapp2.aspx";
			} else if (server.equals("666")) {
				url = "http://tracker-b.example/getapp2.aspx";
			} else if (server.equals("lkgps")) {
				url = "http://tracker-c.example/getapp2.aspx";
			} else if (server.equals("LKGPS")) {
				url = "http://tracker-c.example/getapp2.aspx";
			} else if (server.equals("888")) {
				url = "http://tracker-d.example/getapp2.aspx";
			} else {
				url = "http://" + server + "/getapp2.aspx";
			}

			HttpURLConnection conn = (HttpURLConnection) (new URL(url)).openConnection();
			// Only the read is limited, to 10 seconds. A read timeout throws
			// SocketTimeoutException, which is an IOException, so it takes the catch branch below.
			conn.setReadTimeout(10000);
			conn.connect();

			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String serverpath = br.readLine();
			Log.i("ServerPath", serverpath);
			br.close();
			conn.disconnect();

			// Written only after a successful read, so a failed lookup leaves the previous values
			// in place.
			Settings.getInstance().putString("Server", server);
			Settings.getInstance().putString("ServerPath", serverpath);

			if (!loginRequested) {
				dismissHandler.sendEmptyMessage(0);
				String loginName = loginNameEdit.getText().toString().trim();
				String password = passwordEdit.getText().toString().trim();
				HttpRequest request = new HttpRequest(this, stateLogin, getResources()
						.getString(R.string.login_loading), "Login");

				HashMap<String, Object> parm = new HashMap<String, Object>();
				parm.put("program", "OCWL");
				parm.put("loginName", loginName);
				parm.put("password", password);
				parm.put("loginType", loginMode);
				parm.put("phoneType", 1);
				parm.put("appId", "");
				parm.put("language", Locale.getDefault().toString());

				request.setResponseListener(this);
				request.execute(parm);
			}
		} catch (IOException e) {
			if (!loginRequested) {
				dismissHandler.sendEmptyMessage(0);
				errorHandler.sendEmptyMessage(0);
			}
			e.printStackTrace();
		}
	}

	/**
	 * Created lazily by showWaitDialog and set back to null on dismiss, so each wait gets a fresh
	 * dialog.
	 */
	WaitDialog waitDialog = null;

	/**
	 * These Handlers are built during activity construction on the main thread, so messages sent
	 * from the worker thread run their UI work there. The message content is ignored.
	 */
	private Handler waitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				showWaitDialog(getResources().getString(R.string.wait));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	private void showWaitDialog(String msg) {
		try {
			if (waitDialog == null) {
				waitDialog = WaitDialog.create(loginActivity);
				waitDialog.setMessageText(msg);
				waitDialog.setCancelable(false);
			}
			waitDialog.show();
		} catch (WindowManager.BadTokenException e) {
			// The activity window is no longer valid; skip showing the dialog
		}
	}

	private Handler dismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				dismissWaitDialog();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	private void dismissWaitDialog() {
		if (waitDialog != null) {
			waitDialog.dismiss();
			waitDialog = null;
		}
	}

	private Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				MessageToast.makeText(R.string.waring_internet_error).show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Looks up the Google Maps package by name; a missing package throws NameNotFoundException,
	 * which gives false.
	 */
	private boolean isGoogleMapInstalled() {
		try {
			getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}

	}

	/**
	 * Feeds the login-name drop-down from saved LoginInfo records. Tapping a name fills both
	 * fields. The row's clear button asks for confirmation, then clears matching remembered
	 * settings, deletes the record from the store and from the shared list, and refreshes the
	 * drop-down.
	 */
	private class LoginNameAdapter extends BaseAdapter {

		private Context context;
		private List<LoginInfo> loginRecords;

		public LoginNameAdapter(Context context) {
			this.context = context;
			// Starts with an empty list so that getCount works before updateRecords supplies the
			// activity's records.
			if (loginRecords == null) {
				loginRecords = new ArrayList<LoginInfo>();
			}
		}

		public void updateRecords(List<LoginInfo> records) {
			// Keeps the caller's list object itself, so removals made through the adapter also
			// change Login.loginRecords.
			this.loginRecords = records;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return loginRecords.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the record; rows read loginRecords directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			View view = convertView;

			// Reuses recycled rows through the ViewHolder tag. Listeners are set again on every
			// bind, so each one captures the row's current position.
			if (convertView == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.loginname_item, parent, false);
				holder.nameText = (TextView) view.findViewById(R.id.tv);
				holder.clearButton = (ImageButton) view.findViewById(R.id.btn_clear);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.nameText.setText(loginRecords.get(position).loginName);
			holder.nameText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					loginNameEdit.setText(loginRecords.get(position).loginName);
					passwordEdit.setText(loginRecords.get(position).pwd);
					loginNameEdit.dismissDropDown();
				}
			});
			holder.clearButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Dismisses any earlier dialog, so only one confirm dialog is open at a time.
					if (deleteDialog != null) {
						deleteDialog.dismiss();
					}
					deleteDialog = new ConfirmDialog(Login.this, R.string.sure_to_delete);
					deleteDialog.show();
					deleteDialog.confirmButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// The fields are cleared only when the deleted name is the one
							// currently typed.
							if (loginRecords.get(position).loginName.equals(loginNameEdit.getText()
									.toString())) {
								loginNameEdit.getText().clear();
								passwordEdit.getText().clear();
							}
							// If the deleted name is the remembered name for the current mode,
							// that name and its password are blanked too, so onCreate will not
							// prefill them again.
							switch (loginMode) {
							case 1:
								if (Settings.getInstance().getString("LoginIMEI").equals(loginRecords.get(position).loginName)) {
									Settings.getInstance().putString("LoginIMEI", "");
									Settings.getInstance().putString("LoginIMEIPwd", "");
								}
								break;
							case 2:
								if (Settings.getInstance().getString("LoginUser").equals(loginRecords.get(position).loginName)) {
									Settings.getInstance().putString("LoginUser", "");
									Settings.getInstance().putString("LoginUserPwd", "");
								}
								break;
							case 3:
								if (Settings.getInstance().getString("LoginCarPlate").equals(loginRecords.get(position).loginName)) {
									Settings.getInstance().putString("LoginCarPlate", "");
									Settings.getInstance().putString("LoginCarPlatePwd", "");
								}
								break;
							default:
								break;
							}
							recordStore.deleteLogin(loginRecords.get(position).loginMode,
									loginRecords.get(position).loginName);
							// Removes the record by position after the store delete;
							// notifyDataSetChanged then rebinds the remaining rows with their new
							// positions.
							loginRecords.remove(position);
							loginNameAdapter.notifyDataSetChanged();
							loginNameEdit.dismissDropDown();
							deleteDialog.dismiss();
						}
					});
					deleteDialog.cancelButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							loginNameEdit.dismissDropDown();
							deleteDialog.dismiss();
						}
					});
				}
			});

			return view;
		}

	}

	/**
	 * Caches one row's views so that getView avoids repeated findViewById calls.
	 */
	class ViewHolder {
		TextView nameText;
		ImageButton clearButton;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here: with every drawer closed it finishes with the zoom
		// animation, otherwise it only closes the open drawer.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (drawerClosed) {
				finishWithAnimation(R.anim.zoom_enter, R.anim.zoom_exit);
			} else {
				drawerLayout.closeDrawer(currentDrawer);
			}
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
