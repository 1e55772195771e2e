/*
 * Shows a paged list of exception messages from the server, either for one device (when a DeviceID
 * extra is passed) or for all, and lets the user delete selected messages or all of them. Every
 * network call goes through HttpRequest with one of the five type codes, and onResponse dispatches
 * on that code to merge results into messageList, the single list that both adapters read.
 * topMessageId and bottomMessageId track the newest and oldest loaded IDs, so pull-to-refresh asks
 * for newer messages and load-more asks for older ones. Delete mode is shown by swapping in
 * delAdapter and showing btn_rights, and the visibility of btn_rights is what the click and
 * back-key handlers test to decide whether to leave delete mode or close the screen.
 */
package com.yw.ocwl.qchl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.yw.model.ExceptionMessage;
import com.yw.utils.App;
import com.yw.utils.FormatUtils;
import com.yw.utils.HttpRequest;
import com.yw.utils.Settings;
import com.yw.utils.StringUtils;
import com.yw.views.ConfirmDialog;
import com.yw.views.LJListView;
import com.yw.views.MessageToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgCenter extends BaseActivity implements View.OnClickListener, HttpRequest.ResponseListener {
	private Activity activity;
	private LJListView listView;
	private MessageAdapter adapter, delAdapter;
	private List<ExceptionMessage> messageList = new ArrayList<ExceptionMessage>();

	/**
	 * ExceptionID of messageList's first entry, sent as the paging anchor when pulling down for
	 * newer messages; 0 until the first successful load.
	 */
	private int topMessageId;
	/**
	 * ExceptionID of messageList's last entry, sent as the anchor when loading older messages.
	 */
	private int bottomMessageId;
	/**
	 * -1 when the screen was opened without a DeviceID extra, meaning messages for all devices.
	 */
	private int deviceId;
	ConfirmDialog confirmDialog;
	/**
	 * Keys are selected ExceptionIDs and values are the same IDs as strings, ready to be joined
	 * for the delete request. It stays null until delete mode is first entered and is replaced by
	 * an empty map on each entry, so earlier ticks do not carry over.
	 */
	private Map<Integer, String> selectedMap;
	/**
	 * Only non-zero between parsing a loadInit response and the refreshListView call right after
	 * it, so the count shown on the list is the number of new messages from that one refresh.
	 */
	int totalCount = 0;
	/**
	 * Request type codes. They are handed to HttpRequest and come back in onResponse to pick
	 * the branch.
	 */
	private final int loadInitType = 0;
	private final int loadMoreType = 1;
	private final int refreshType = 2;
	private final int deleteType = 3;
	private final int deleteAllType = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_center);
		App.getInstance().addActivity(this);
		activity = this;
		// -1 is the sentinel tested in requestMessages and onResponse; it selects the all-devices
		// request and turns on the MaxMsgID bookkeeping.
		deviceId = getIntent().getIntExtra("DeviceID", -1);
		if (deviceId != -1) {
			((TextView) findViewById(R.id.tv_title)).setText(R.string.single_devicInfo);
		}

		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		findViewById(R.id.btn_rights).setOnClickListener(this);
		findViewById(R.id.btn_del).setOnClickListener(this);
		findViewById(R.id.btn_del_all).setOnClickListener(this);
		// onResponse uses listView and both adapters, which are assigned below. This works
		// only if the response arrives after onCreate has finished.
		requestMessages(0, refreshType);
		listView = (LJListView) findViewById(R.id.lv);
		listView.setPullLoadEnable(false, "");
		listView.setPullRefreshEnable(true);
		listView.setIsAnimation(true);
		listView.setXListViewListener(new LJListView.RefreshListener() {
			@Override
			public void onRefresh() {
				requestMessages(topMessageId, loadInitType);
			}

			@Override
			public void onLoadMore() {
				requestMessages(bottomMessageId, loadMoreType);
			}
		});
		adapter = new MessageAdapter(activity);
		delAdapter = new MessageAdapter(activity, true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// btn_rights is visible only in delete mode; taps on rows do nothing in either
				// mode.
				if (findViewById(R.id.btn_rights).getVisibility() == View.VISIBLE) {
					return;
				}

			}
		});
		applyTheme();
	}

	/**
	 * Takes the title bar and top line backgrounds from the app-wide theme style, so this screen
	 * matches the theme chosen elsewhere.
	 */
	private void applyTheme() {
		findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getThemeStyle().getTitleBarColor());
		findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getThemeStyle().getTopBackground());
	}

	/**
	 * Called after every list response, including a JSON parse failure, so that the
	 * pull-to-refresh and load-more indicators are always stopped.
	 */
	private void refreshListView() {
		listView.setCount(String.valueOf(totalCount));

		listView.stopRefresh();
		listView.stopLoadMore();
		// The first time the screen ever shows, no refresh time is stored yet, so the current time
		// is saved first and the label below has a value to format.
		if (TextUtils.isEmpty(Settings.getInstance().getString("MsgRefreshTime"))) {
			Settings.getInstance().putString("MsgRefreshTime", FormatUtils.getNowTime());
		}
		listView.setRefreshTime(FormatUtils.formatRefreshTime(Settings.getInstance().getString("MsgRefreshTime"), ""));

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_del:
				// Joins the selected IDs with commas and sends one request when the last entry is
				// reached; for keys 12 and 15 the string becomes "12,15" or "15,12", because
				// HashMap order is not fixed. With nothing selected the loop never runs and no
				// request is sent.
				Iterator iter = selectedMap.entrySet().iterator();
				String ids = "";
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					ids += (String) entry.getValue();
					if (iter.hasNext()) {
						ids += ",";
					} else {
						deleteMessages(ids);
					}
				}

				break;
			case R.id.btn_del_all:
				confirmDeleteAll();
				break;
			case R.id.btn_left:
				// Same exit from delete mode as btn_rights and the back key: restore the normal
				// adapter and swap the header buttons back.
				if (findViewById(R.id.btn_rights).getVisibility() == View.VISIBLE) {
					listView.setAdapter(adapter);
					findViewById(R.id.btn_rights).setVisibility(View.GONE);
					findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
					findViewById(R.id.ll_del).setVisibility(View.GONE);
				} else {
					finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
				}
				break;
			case R.id.btn_right:
				// Delete mode cannot be entered on an empty list.
				if (messageList.size() <= 0) {
					return;
				}
				selectedMap = new HashMap<>();
				listView.setAdapter(delAdapter);
				findViewById(R.id.btn_right).setVisibility(View.GONE);
				findViewById(R.id.btn_rights).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_del).setVisibility(View.VISIBLE);
				break;
			case R.id.btn_rights:
				listView.setAdapter(adapter);
				findViewById(R.id.btn_rights).setVisibility(View.GONE);
				findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_del).setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Loads one page of up to 30 messages; id is the anchor (0 for the first load, topMessageId
	 * for newer, bottomMessageId for older), and requestType is both the HttpRequest code and the
	 * isNew value the server receives.
	 */
	private void requestMessages(int id, int requestType) {
		HttpRequest httpRequest = new HttpRequest(activity, requestType, false, "GetExceptionMessage");
		HashMap<String, Object> params = new HashMap<>();
		params.put("loginName", Settings.getInstance().getString("LoginName"));
		params.put("password", Settings.getInstance().getString("LoginPwd"));
		params.put("loginType", Settings.getInstance().getInt("LoginMode"));
		if (deviceId != -1) {
			params.put("deviceId", deviceId);
		} else {
			// Sent as the string "0", not the int, when all devices are requested.
			params.put("deviceId", "0");
		}

		// messageId is the anchor for paging and isNew carries the request type (0, 1 or 2).
		// pageSize must stay equal to requestNum in onResponse, or the end of the list is
		// detected wrongly.
		params.put("messageId", id);
		params.put("pageSize", 30);
		params.put("isNew", requestType);
		params.put("mapType", Settings.getInstance().getString("MapType"));
		httpRequest.setResponseListener(this);
		httpRequest.execute(params);
	}

	/**
	 * Sends the comma-joined IDs built in onClick; on success, onResponse removes those same IDs
	 * from messageList by reading selectedMap, so selectedMap must not change while the request is
	 * running.
	 */
	private void deleteMessages(String ids) {
		HttpRequest httpRequest = new HttpRequest(activity, deleteType, true, "DeleteExceptionMessage");
		HashMap<String, Object> params = new HashMap<>();
		params.put("loginName", Settings.getInstance().getString("LoginName"));
		params.put("password", Settings.getInstance().getString("LoginPwd"));
		params.put("loginType", Settings.getInstance().getInt("LoginMode"));
		params.put("exceptionIds", ids);
		httpRequest.setResponseListener(this);
		httpRequest.execute(params);
	}

	/**
	 * Cancels any dialog still open so that repeated taps never stack several confirm dialogs.
	 */
	private void confirmDeleteAll() {
		if (confirmDialog != null) {
			confirmDialog.cancel();
		}
		confirmDialog = new ConfirmDialog(activity, R.string.sure_del_all);
		confirmDialog.show();
		confirmDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				confirmDialog.cancel();
				// Sends deviceID as the raw field, so it is -1 when the screen shows all devices.
				HttpRequest httpRequest = new HttpRequest(activity, deleteAllType, true, "DeleteAllExceptionMessage");
				HashMap<String, Object> params = new HashMap<>();
				params.put("loginName", Settings.getInstance().getString("LoginName"));
				params.put("password", Settings.getInstance().getString("LoginPwd"));
				params.put("loginType", Settings.getInstance().getInt("LoginMode"));
				params.put("deviceID", deviceId);
				// MsgCenter.this is needed because plain this here would be the anonymous click
				// listener.
				httpRequest.setResponseListener(MsgCenter.this);
				httpRequest.execute(params);
			}
		});

	}

	@Override
	public void onResponse(String url, int requestTypeV1, String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (requestTypeV1 == loadInitType) {
				int code = jsonObject.getInt("Code");
				if (code == 1) {
					Settings.getInstance().putString("MsgRefreshTime", FormatUtils.getNowTime());
					JSONArray jsonArray = jsonObject.getJSONArray("MessageList");
					// Walks the page backwards and inserts each item at index 0, which keeps the
					// server's order while putting the block above the existing rows. For [A, B,
					// C]: C goes in first, then B before it, then A, giving A, B, C, old rows.
					for (int i = jsonArray.length() - 1; i >= 0; i--) {
						JSONObject object = jsonArray.getJSONObject(i);
						ExceptionMessage message = new ExceptionMessage();
						message.setExceptionID(object.getInt("ExceptionID"));
						message.setDeviceID(object.getInt("DeviceID"));
						message.setDeviceName(object.getString("DeviceName"));
						message.setDeviceUTCTime(object.getString("DeviceUTCTime"));
						message.setNotificationType(object.getInt("NotificationType"));
						message.setMessage(object.getString("Message"));
						message.setLat(object.getDouble("Lat"));
						message.setLng(object.getDouble("Lng"));
						messageList.add(0, message);
					}
					totalCount = jsonArray.length();
					int requestNum = 30;
					// These are messages newer than the top: a short page says nothing of the older
					// pages, so load-more is turned on for a full page and otherwise left as it is.
					if (jsonArray.length() >= requestNum) {
						listView.setPullLoadEnable(true, "");
					}
					// Index 0 is now the first item of this page, which becomes the anchor for the
					// next pull-down.
					topMessageId = messageList.get(0).getExceptionID();
					// For the all-devices view, item 0's ExceptionID is stored as MaxMsgID, keyed
					// by the selected user when LoginMode is 2 and by the selected device
					// otherwise.
					if (deviceId == -1) {
						if (Settings.getInstance().getInt("LoginMode") == 2) {
							Settings.getInstance().putLoginModeInt("MaxMsgID", Settings.getInstance().getInt("SelectUserID"),
									jsonArray.getJSONObject(0).getInt("ExceptionID"));
						} else {
							Settings.getInstance().putLoginModeInt("MaxMsgID", Settings.getInstance().getInt("SelectDeviceID"),
									jsonArray.getJSONObject(0).getInt("ExceptionID"));
						}
					}
					adapter.notifyDataSetChanged();
				} else if (code == 2) {
					// No new messages: only the last-refresh time is moved forward.
					Settings.getInstance().putString("MsgRefreshTime", FormatUtils.getNowTime());
				} else {
					MessageToast.makeText(R.string.get_data_fail).show();
				}
				refreshListView();
				totalCount = 0;
			} else if (requestTypeV1 == loadMoreType) {
				int code = jsonObject.getInt("Code");
				if (code == 1) {
					JSONArray jsonArray = jsonObject.getJSONArray("MessageList");
					// Older messages are appended in server order, so the last one read becomes
					// the new bottom anchor.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						ExceptionMessage message = new ExceptionMessage();
						message.setExceptionID(object.getInt("ExceptionID"));
						message.setDeviceID(object.getInt("DeviceID"));
						message.setDeviceName(object.getString("DeviceName"));
						message.setDeviceUTCTime(object.getString("DeviceUTCTime"));
						message.setNotificationType(object.getInt("NotificationType"));
						message.setMessage(object.getString("Message"));
						message.setLat(object.getDouble("Lat"));
						message.setLng(object.getDouble("Lng"));
						messageList.add(message);
					}
					int requestNum = 30;
					// A page shorter than 30 means the oldest message has been reached, so
					// load-more is turned off; a full page leaves it on, so one more request may
					// come back empty.
					if (jsonArray.length() < requestNum) {
						listView.setPullLoadEnable(false, "");
					} else {
						listView.setPullLoadEnable(true, "");
					}

					bottomMessageId = messageList.get(messageList.size() - 1).getExceptionID();
					adapter.notifyDataSetChanged();
				} else if (code != 2) {
					MessageToast.makeText(R.string.get_data_fail).show();
				}
				refreshListView();
			} else if (requestTypeV1 == refreshType) {
				int code = jsonObject.getInt("Code");
				// First load at startup: fills the empty list in server order and sets both
				// anchors from its ends. A code 1 response with an empty MessageList would make
				// the get calls below fail with an index error.
				if (code == 1) {
					JSONArray jsonArray = jsonObject.getJSONArray("MessageList");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						ExceptionMessage message = new ExceptionMessage();
						message.setExceptionID(object.getInt("ExceptionID"));
						message.setDeviceID(object.getInt("DeviceID"));
						message.setDeviceName(object.getString("DeviceName"));
						message.setDeviceUTCTime(object.getString("DeviceUTCTime"));
						message.setNotificationType(object.getInt("NotificationType"));
						message.setMessage(object.getString("Message"));
						message.setLat(object.getDouble("Lat"));
						message.setLng(object.getDouble("Lng"));
						messageList.add(message);
					}
					int requestNum = 30;
					if (jsonArray.length() < requestNum) {
						listView.setPullLoadEnable(false, "");
					} else {
						listView.setPullLoadEnable(true, "");
					}

					bottomMessageId = messageList.get(messageList.size() - 1).getExceptionID();
					topMessageId = messageList.get(0).getExceptionID();
					if (deviceId == -1) {
						if (Settings.getInstance().getInt("LoginMode") == 2) {
							Settings.getInstance().putLoginModeInt("MaxMsgID", Settings.getInstance().getInt("SelectUserID"),
									jsonArray.getJSONObject(0).getInt("ExceptionID"));
						} else {
							Settings.getInstance().putLoginModeInt("MaxMsgID", Settings.getInstance().getInt("SelectDeviceID"),
									jsonArray.getJSONObject(0).getInt("ExceptionID"));
						}
					}
					adapter.notifyDataSetChanged();
				} else if (code != 2) {
					MessageToast.makeText(R.string.get_data_fail).show();
				}
				refreshListView();
			} else if (requestTypeV1 == deleteType) {
				int code = jsonObject.getInt("Code");
				if (code == 1) {
					// Removes only the first row with each selected ID; the break also stops the
					// inner loop before the shifted indices after remove could be used.
					for (Map.Entry<Integer, String> entry : selectedMap.entrySet()) {
						for (int i = 0; i < messageList.size(); i++) {
							if (messageList.get(i).getExceptionID() == entry.getKey()) {
								messageList.remove(i);
								break;
							}
						}
					}
					// Delete mode stays on after a partial delete, so both adapters are notified
					// and the cleared map unticks every checkbox.
					selectedMap.clear();
					adapter.notifyDataSetChanged();
					delAdapter.notifyDataSetChanged();
					MessageToast.makeText(R.string.delete_success).show();
				} else {
					MessageToast.makeText(R.string.del_fail).show();
				}

			} else if (requestTypeV1 == deleteAllType) {
				int code = jsonObject.getInt("Code");
				if (code == 1) {
					// Everything is gone, so delete mode is left here as well, the same way
					// btn_rights does it.
					messageList.clear();
					selectedMap.clear();
					adapter.notifyDataSetChanged();
					delAdapter.notifyDataSetChanged();
					findViewById(R.id.btn_rights).setVisibility(View.GONE);
					findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
					findViewById(R.id.ll_del).setVisibility(View.GONE);
					listView.setAdapter(adapter);
					MessageToast.makeText(R.string.delete_success).show();
				} else {
					MessageToast.makeText(R.string.del_fail).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			refreshListView();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back works like btn_left: it leaves delete mode first and closes the screen only when
		// delete mode is off. Returning true stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (findViewById(R.id.btn_rights).getVisibility() == View.VISIBLE) {
				listView.setAdapter(adapter);
				findViewById(R.id.btn_rights).setVisibility(View.GONE);
				findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_del).setVisibility(View.GONE);
			} else {

				finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Caches row views on the convertView tag; checkBox is filled only for rows from the
	 * delete-mode layout.
	 */
	class ViewHolder {
		TextView titleView;
		TextView contentView;
		TextView timeView;
		CheckBox checkBox;
	}

	/**
	 * Both instances read the activity's messageList, so any change to it needs
	 * notifyDataSetChanged on whichever adapter is attached. deleteMode picks the row layout and
	 * turns on the checkbox handling.
	 */
	private class MessageAdapter extends BaseAdapter {
		private boolean deleteMode;
		private Context context;

		public MessageAdapter(Context context) {
			this.context = context;
		}

		public MessageAdapter(Context context, boolean deleteMode) {
			this.context = context;
			this.deleteMode = deleteMode;
		}

		@Override
		public int getCount() {
			return messageList.size();
		}

		@Override
		public Object getItem(int i) {
			// Returns the position, not the message; callers must index messageList themselves.
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				if (deleteMode) {
					convertView = LayoutInflater.from(context).inflate(R.layout.msg_center_del_item, parent, false);
					holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
					holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
					holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
					holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb);
				} else {
					convertView = LayoutInflater.from(context).inflate(R.layout.msg_center_item, parent, false);
					holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
					holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
					holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
				}

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.titleView.setText(StringUtils.ellipsize(10, messageList.get(position).getDeviceName()));
			// Each known notification type maps to a fixed string resource after the shared
			// prefix. Types 1 and 2 also append the server message in brackets, and any type not
			// listed shows the server message itself.
			int type = messageList.get(position).getNotificationType();
			switch (type) {

				case 1:
					holder.contentView.setText(getResources().getString(R.string.produce) + " " + getResources().getString(R.string.alarmZoneIn) + "(" + messageList.get(position).getMessage() + ")");
					break;
				case 2:
					holder.contentView.setText(getResources().getString(R.string.produce) + " " + getResources().getString(R.string.alarmZoneOut) + "(" + messageList.get(position).getMessage() + ")");
					break;
				case 3:
					holder.contentView.setText(getResources().getString(R.string.produce) + " " + getResources().getString(R.string.alarmLowPower));
					break;
				case 4:
					holder.contentView.setText(getResources().getString(R.string.produce) + " " + getResources().getString(R.string.Speed_Alarm));
					break;
				case 5:
					holder.contentView.setText(getResources().getString(R.string.produce) + " " + getResources().getString(R.string.alarmSOS));
					break;
				case 6:
					holder.contentView.setText(getResources().getString(R.string.produce) + " " + getResources().getString(R.string.alarmDisPower));
					break;
				case 7:
					holder.contentView.setText(getResources().getString(R.string.produce) + " " + getResources().getString(R.string.alarmVibration));
					break;
				case 8:
					holder.contentView.setText(getResources().getString(R.string.produce) + " " + getResources().getString(R.string.alarmDisplacement));
					break;
				case 9:
					holder.contentView.setText(getResources().getString(R.string.produce) + " " + getResources().getString(R.string.alarmOffline));
					break;
				case 10:
					holder.contentView.setText(getResources().getString(R.string.produce) + " " + getResources().getString(R.string.alarmFatigue));
					break;
				case 11:
					holder.contentView.setText(getResources().getString(R.string.produce) + " " + getResources().getString(R.string.alarmVSS));
					break;
				case 12:
					holder.contentView.setText(getResources().getString(R.string.produce) + " " + getResources().getString(R.string.alarmOilAnomaly));
					break;
				case 13:
					holder.contentView.setText(getResources().getString(R.string.produce) + " " + getResources().getString(R.string.alarmRouteDeviation));
					break;
				case 14:
					holder.contentView.setText(getResources().getString(R.string.produce) + " " + getResources().getString(R.string.alarmIllegalLaunch));
					break;
				case 15:
					holder.contentView.setText(getResources().getString(R.string.produce) + " " + getResources().getString(R.string.alarmDeviceFailure));
					break;
				case 28:
					holder.contentView.setText(getResources().getString(R.string.produce) + " " + getResources().getString(R.string.remove_alarm));
					break;
				case 29:
					holder.contentView.setText(getResources().getString(R.string.produce) + " " + getResources().getString(R.string.Full_electric_reminder));
					break;
				case 61:
					holder.contentView.setText(getResources().getString(R.string.produce) + " " + getResources().getString(R.string.sound_alarm_setting));
					break;
				case 31:
					holder.contentView.setText(getResources().getString(R.string.produce) + " " + getResources().getString(R.string.alarmFallOff));
					break;
				case 32:
					holder.contentView.setText(getResources().getString(R.string.produce) + " " + getResources().getString(R.string.alarmCutLine));
					break;
				case 33:
					holder.contentView.setText(getResources().getString(R.string.produce) + " " + getResources().getString(R.string.alarmUncap));
					break;
				case 34:
					holder.contentView.setText(getResources().getString(R.string.produce) + " " + getResources().getString(R.string.alarmPhone));
					break;
				case 35:
					holder.contentView.setText(getResources().getString(R.string.produce) + " " + getResources().getString(R.string.Tilting_alarm));
					break;
				default:
					holder.contentView.setText(getResources().getString(R.string.produce) + " " + messageList.get(position).getMessage());
			}


			holder.timeView.setText(FormatUtils.utcToLocal(messageList.get(position).getDeviceUTCTime()));
			// Rows are recycled, so the checkbox state is set from selectedMap on every bind
			// instead of being kept by the view.
			if (deleteMode) {
				holder.checkBox.setChecked(false);
				if (selectedMap.containsKey(messageList.get(position).getExceptionID())) {
					holder.checkBox.setChecked(true);
				} else {
					holder.checkBox.setChecked(false);
				}
				// The listener is set again on each bind so it uses this row's current position
				// and not one left over from a recycled view.
				holder.checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (((CheckBox) view).isChecked()) {
							// Keyed by ExceptionID instead of position, so the selection stays
							// valid after rows are removed or added.
							selectedMap.put(messageList.get(position).getExceptionID(), String.valueOf(messageList.get(position).getExceptionID()));
						} else {
							selectedMap.remove(messageList.get(position).getExceptionID());
						}
					}
				});
			}
			return convertView;
		}
	}

}
