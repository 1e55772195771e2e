/*
 * Edits a device's fence on a YWMap fragment. The fence centre is always the camera centre, and
 * fenceView is a circle overlay sized to the radius. Once the map is ready, the screen adds the
 * device marker, shows the stored radius and asks the server for the fence (request type 0); the
 * reply moves the camera and sets the radius. A radius change flows from the seek bar to
 * setRadius, which zooms and calls drawFence; camera moves and layout changes also call drawFence.
 * Saving (type 1) sends the camera centre, the name and the radius. mapReady guards every map call
 * made before the ready callback.
 */
package com.yw.ocwl.qchl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.yw.database.DeviceDao;
import com.yw.database.LocationDao;
import com.yw.maputils.YWMap;
import com.yw.model.DeviceLocation;
import com.yw.model.DeviceSetting;
import com.yw.model.YWLatLng;
import com.yw.utils.App;
import com.yw.utils.HttpRequest;
import com.yw.utils.Settings;
import com.yw.views.MessageToast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电子围栏: the one round fence of a device, kept in DeviceSetting's fence centre ("lat,lng" in the
 * datum of the map shown), radius (metres) and name. The fence is the circle round the map centre,
 * shown over the device's last position; dragging the map, or an address found by SearchAddress,
 * moves it. The server keeps it (GetDeviceFence, UpdateDeviceFence) and raises the fence alarms.
 */
public class Fence extends BaseFragmentActivity implements View.OnClickListener, HttpRequest.ResponseListener {

	/** The radii that YWMap has a zoom level for. */
	private static final int[] RADII = { 150, 250, 350, 500, 750, 1000, 2000, 3000, 4000, 5000 };
	/**
	 * Request code for SearchAddress. Its result moves the camera, and so moves the fence.
	 */
	private static final int REQUEST_ADDRESS = 1;
	private int deviceId;
	/**
	 * Loaded from the local database and used as the working copy. The radius, name and centre are
	 * written into it as they change, and saveFence sends them from it.
	 */
	private DeviceSetting device;
	private YWMap mapFragment;
	/**
	 * Set only in the ready callback. Until then setRadius only updates the text, and drawFence
	 * returns at once.
	 */
	private boolean mapReady;
	private RelativeLayout mapLayout;
	private View fenceView;
	private TextView radiusText;
	private SeekBar radiusBar;
	private EditText nameInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fence);
		App.getInstance().addActivity(this);
		deviceId = getIntent().getIntExtra("DeviceID", -1);
		if (deviceId == -1) {
			deviceId = Settings.getInstance().getInt("SelectDeviceID");
		}
		device = new DeviceDao().getDevice(deviceId);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
		findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getThemeStyle().getTitleBarColor());
		findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getThemeStyle().getTopBackground());
		mapLayout = (RelativeLayout) findViewById(R.id.rl_map);
		fenceView = findViewById(R.id.v_fence);
		radiusText = (TextView) findViewById(R.id.tv_radius);
		nameInput = (EditText) findViewById(R.id.et_fence_name);
		radiusBar = (SeekBar) findViewById(R.id.sb_radius);
		// The progress is an index into RADII, so 0 to 9 map to 150 m to 5000 m.
		radiusBar.setMax(RADII.length - 1);
		radiusBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Called both for user drags and for setProgress calls made by showRadius.
				setRadius(RADII[progress]);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// The circle's size needs the map view's pixel width, which is known only after layout.
		mapLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				drawFence();
			}
		});
		initMapFragment();
	}

	private void initMapFragment() {
		mapFragment = new YWMap();
		Bundle bundle = new Bundle();
		bundle.putString("key", "");
		mapFragment.setArguments(bundle);
		mapFragment.setCameraListenerEnabled(true);
		mapFragment.setCameraListener(new YWMap.CameraChangeListener() {
			@Override
			public void onCameraChange(double latitude, double longitude) {
				drawFence();
			}
		});
		mapFragment.setReadyListener(new YWMap.ReadyListener() {
			@Override
			public void onMapReady() {
				mapReady = true;
				DeviceLocation location = new LocationDao().getLocation(deviceId);
				if (location != null) {
					int icon = location.getIcon();
					// The marker's id is the device id as text. It is not a drag target, because
					// its last argument is false.
					mapFragment.addMarker(location.getLatitude(), location.getLongitude(), icon == 101 ? R.drawable.cattle_static
							: icon == 102 ? R.drawable.electrombile_static : icon == 103 ? R.drawable.horse_static
							: icon == 104 ? R.drawable.sheep_static : icon == 105 ? R.drawable.user_static
							: icon == 106 ? R.drawable.car_static : R.drawable.m_static_n, String.valueOf(deviceId), false);
					mapFragment.animateCameraTo(location.getLatitude(), location.getLongitude(), false);
				}
				// Shows the locally stored radius at once. The reply to loadFence may replace it.
				showRadius(device.getFenceRadius());
				loadFence();
			}
		});
		// replace keeps a single map fragment in content_frame.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mapFragment).commit();
	}

	/** The smallest radius of RADII that holds the given one (the largest for more). */
	private void showRadius(int radius) {
		int i = 0;
		// Example: 600 stops at index 4 (750), and 9000 runs to the last index (5000). 0 or a
		// negative radius gives 150.
		while (i < RADII.length - 1 && RADII[i] < radius) {
			i++;
		}
		// setProgress does not call the listener when the progress is unchanged, so setRadius is
		// called directly to apply the snapped radius.
		if (radiusBar.getProgress() == i) {
			setRadius(RADII[i]);
		} else {
			radiusBar.setProgress(i);
		}
	}

	private void setRadius(int radius) {
		// Stores the snapped value, so a saved fence always has one of the RADII.
		device.setFenceRadius(radius);
		radiusText.setText(getString(R.string.fence_radius, radius));
		if (mapReady) {
			// Zooms so the radius fits the map, then resizes the circle for the new scale.
			mapFragment.zoomTo(mapFragment.getZoomForDistance(radius));
			drawFence();
		}
	}

	/** Sizes the circle round the map centre to the radius at the map's scale. */
	private void drawFence() {
		// Until the map is ready and the layout has a width, the scale is unknown, so nothing is
		// sized.
		if (!mapReady || mapLayout.getWidth() == 0) {
			return;
		}
		// The diameter is twice the radius in pixels at the current zoom. For example, 500 m at
		// 0.5 px per metre gives a 500 px circle.
		int size = (int) (2 * mapFragment.getPixelWidthForDistance(device.getFenceRadius(), mapLayout));
		ViewGroup.LayoutParams params = fenceView.getLayoutParams();
		// Only a new size calls setLayoutParams and the relayout that follows it.
		if (params.width != size) {
			params.width = size;
			params.height = size;
			fenceView.setLayoutParams(params);
		}
	}

	/**
	 * Parameters shared by both requests. MapType goes with them, matching the datum the centre is
	 * given in.
	 */
	private HashMap<String, Object> fenceParams() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", Settings.getInstance().getString("LoginName"));
		params.put("password", Settings.getInstance().getString("LoginPwd"));
		params.put("loginType", Settings.getInstance().getInt("LoginMode"));
		params.put("deviceId", deviceId);
		params.put("mapType", Settings.getInstance().getString("MapType"));
		return params;
	}

	private void loadFence() {
		// Type 0 sends the reply to the loading branch of onResponse.
		HttpRequest request = new HttpRequest(this, 0, false, "GetDeviceFence");
		request.setResponseListener(this);
		request.execute(fenceParams());
	}

	private void saveFence() {
		device.setFenceName(nameInput.getText().toString().trim());
		// The centre saved is whatever the camera shows now, as "lat,lng" text.
		device.setFenceCenter(mapFragment.getCameraLatitude() + "," + mapFragment.getCameraLongitude());
		HashMap<String, Object> params = fenceParams();
		params.put("fenceName", device.getFenceName());
		params.put("fenceCenter", device.getFenceCenter());
		params.put("fenceRadius", device.getFenceRadius());
		HttpRequest request = new HttpRequest(this, 1, true, "UpdateDeviceFence");
		request.setResponseListener(this);
		request.execute(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.btn_right:
			// Before the map is ready there is no camera centre to save, so a tap does nothing.
			if (mapReady) {
				saveFence();
			}
			break;
		case R.id.btn_search:
			startActivityForResult(new Intent(this, SearchAddress.class), REQUEST_ADDRESS);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mapReady is checked because the camera cannot move before the map exists.
		if (requestCode == REQUEST_ADDRESS && resultCode == RESULT_OK && mapReady) {
			ArrayList<YWLatLng> list = data.getParcelableArrayListExtra("YWLatLngList");
			if (list != null && !list.isEmpty()) {
				// Only the first place found is used.
				mapFragment.animateCameraTo(list.get(0).latitude, list.get(0).longitude, false);
			}
		}
	}

	@Override
	public void onResponse(String url, int type, String response) {
		try {
			JSONObject json = new JSONObject(response);
			if (type == 0) {
				// Code 1: the device's fence; no fence leaves the circle round the device
				if (json.getInt("Code") == 1) {
					device.setFenceName(json.getString("FenceName"));
					device.setFenceCenter(json.getString("FenceCenter"));
					nameInput.setText(device.getFenceName());
					// Splits the "lat,lng" text, so "22.5,113.9" gives the two camera coordinates.
					String[] center = device.getFenceCenter().split(",");
					mapFragment.animateCameraTo(Double.parseDouble(center[0]), Double.parseDouble(center[1]), false);
					// Snaps the server's radius to RADII, which also zooms and redraws the circle.
					showRadius(json.getInt("FenceRadius"));
				}
			} else if (type == 1) {
				// Type 1 is the reply to a save: Code 1 reports success, and anything else reports
				// failure.
				MessageToast.makeText(json.getInt("Code") == 1 ? R.string.updated_success : R.string.alter_fail).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
