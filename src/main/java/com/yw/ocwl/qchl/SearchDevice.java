/*
 * Searches the devices stored locally for the selected user's whole sub-tree and lists the
 * matches. search clears and refills found and the adapter together, so a tapped row's position
 * indexes the same device in found. collect walks the user tree depth-first, and select updates
 * three records together: the device object, its database row and the per-user SelectDevices list.
 */
package com.yw.ocwl.qchl;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.yw.database.DeviceDao;
import com.yw.database.UserDao;
import com.yw.model.DeviceSetting;
import com.yw.model.SelectionRef;
import com.yw.utils.App;
import com.yw.utils.Settings;
import com.yw.views.MessageToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 搜索设备: finds the account's stored devices (the Devices rows under the selected user and its
 * sub-users) by name, IMEI or plate. A tap watches the device under the drawer's rules and makes it
 * the selected device; MainUser then reloads the tree and the map (result RESULT_OK, "ChangeID" 1).
 */
public class SearchDevice extends BaseActivity implements View.OnClickListener
{
	private EditText searchInput;
	private ArrayAdapter<String> adapter;
	/**
	 * Kept in the same order as the adapter rows, so a row's position is its index here.
	 */
	private final List<DeviceSetting> found = new ArrayList<DeviceSetting>();
	private DeviceDao deviceDao;
	private UserDao userDao;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_device);
		App.getInstance().addActivity(this);
		deviceDao = new DeviceDao();
		userDao = new UserDao();
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
		findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getThemeStyle().getTitleBarColor());
		findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getThemeStyle().getTopBackground());
		searchInput = (EditText) findViewById(R.id.et_search);
		ListView resultList = (ListView) findViewById(R.id.lv);
		adapter = new ArrayAdapter<String>(this, R.layout.search_address_item, R.id.tv, new ArrayList<String>());
		resultList.setAdapter(adapter);
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position indexes found directly, which holds because search rebuilds both lists
				// together.
				select(found.get(position));
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_search:
			// Surrounding spaces are dropped, so input made only of spaces counts as empty.
			search(searchInput.getText().toString().trim());
			break;
		}
	}

	private void search(String text)
	{
		if (TextUtils.isEmpty(text))
		{
			MessageToast.makeText(R.string.no_null).show();
			return;
		}
		found.clear();
		// Locale.ROOT keeps the lower-casing independent of the device language; collect
		// lowercases each field the same way, so matching ignores case.
		collect(Settings.getInstance().getInt("SelectUserID"), text.toLowerCase(Locale.ROOT));
		adapter.clear();
		for (DeviceSetting device : found)
		{
			adapter.add(device.getDeviceName() + "\n" + device.getSerialNumber()
					+ (TextUtils.isEmpty(device.getCarNum()) ? "" : "  " + device.getCarNum()));
		}
		// The no-result text shows only when nothing matched.
		findViewById(R.id.tv_no_result).setVisibility(found.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/** The matching devices of a user, then those of its sub-users. */
	private void collect(int userId, String text)
	{
		// This user's own devices come first, then each sub-user's devices in turn through
		// recursion.
		for (SelectionRef ref : deviceDao.getDevicesByParentId(userId))
		{
			DeviceSetting device = ref.getDevice();
			for (String value : new String[] { device.getDeviceName(), device.getSerialNumber(), device.getCarNum() })
			{
				// A null field is skipped; a hit in any of name, IMEI or plate adds the device,
				// and break stops it being added twice.
				if (value != null && value.toLowerCase(Locale.ROOT).contains(text))
				{
					found.add(device);
					break;
				}
			}
		}
		for (SelectionRef ref : userDao.getUsersByParent(userId))
		{
			collect(ref.id, text);
		}
	}

	/** Watches the device as a tick in MainUser's drawer does (at most 50), and selects it. */
	private void select(DeviceSetting device)
	{
		int userId = Settings.getInstance().getInt("SelectUserID");
		// SelectDevices is a comma-separated id list kept per user.
		String ids = Settings.getInstance().getStringById("SelectDevices", userId);
		String id = String.valueOf(device.getDeviceId());
		if (!Arrays.asList(ids.split(",")).contains(id))
		{
			// With 50 ids already stored a new one is refused; a device already in the list is
			// never blocked by this limit.
			if (ids.split(",").length >= 50)
			{
				MessageToast.makeText(R.string.select_top).show();
				return;
			}
			// The object, its database row and the stored list are all updated, so the tree and
			// the map see the same watched set.
			device.setIsSelected("1");
			ContentValues cv = new ContentValues();
			cv.put("IsSelected", "1");
			deviceDao.updateDevice(device.getDeviceId(), cv);
			Settings.getInstance().putStringById("SelectDevices", userId, TextUtils.isEmpty(ids) ? id : ids + "," + id);
		}
		// The device becomes the selected one even when it was already watched.
		Settings.getInstance().putInt("SelectDeviceID", device.getDeviceId());
		setResult(RESULT_OK, new Intent().putExtra("ChangeID", 1));
		finish();
	}
}
