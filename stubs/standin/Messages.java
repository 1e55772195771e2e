// Stand-in for the platform's web service: the devices' alarm messages (GetExceptionMessage,
// DeleteExceptionMessage, DeleteAllExceptionMessage) and the background poll for new ones
// (GetNewWarn). data.json seeds some ("alarms"); raise() stands in for a device raising an alarm.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Messages {

	static void register() {
		Backend.method("GetExceptionMessage", p -> {
			JSONObject account = Data.account(p);
			if (account == null) {
				return SignIn.code(4).toString();
			}
			int deviceId = SignIn.number(p.get("deviceId"));
			if (deviceId > 0 && !Data.canSee(account, Data.device(deviceId))) {
				return SignIn.code(0).toString();
			}
			// isNew 0: newer than messageId (the page just above it), 1: older than it, 2: the newest
			int anchor = SignIn.number(p.get("messageId"));
			String isNew = p.get("isNew");
			List<JSONObject> page = new ArrayList<>();
			for (JSONObject alarm : visible(account, deviceId)) {
				int id = alarm.getInt("ExceptionID");
				if ("0".equals(isNew) ? id > anchor : !"1".equals(isNew) || id < anchor) {
					page.add(alarm);
				}
			}
			int size = SignIn.number(p.get("pageSize"));
			page = "0".equals(isNew) ? page.subList(Math.max(0, page.size() - size), page.size())
					: page.subList(0, Math.min(size, page.size()));
			return list(page);
		});

		Backend.method("GetNewWarn", p -> {
			JSONObject account = Data.account(p);
			if (account == null) {
				// the password was changed elsewhere
				return SignIn.code(4).toString();
			}
			int max = SignIn.number(p.get("maxMessageId"));
			List<JSONObject> page = new ArrayList<>();
			for (JSONObject alarm : visible(account, 0)) {
				if (alarm.getInt("ExceptionID") > max && page.size() < SignIn.number(p.get("pageSize"))) {
					page.add(alarm);
				}
			}
			return list(page);
		});

		Backend.method("DeleteExceptionMessage", p -> {
			JSONObject account = Data.account(p);
			if (account == null) {
				return SignIn.code(4).toString();
			}
			List<String> ids = Arrays.asList(String.valueOf(p.get("exceptionIds")).split(","));
			boolean deleted = false;
			for (JSONObject alarm : visible(account, 0)) {
				if (ids.contains(alarm.getString("ExceptionID"))) {
					deleted |= remove(alarm);
				}
			}
			return SignIn.code(deleted ? 1 : 0).toString();
		});

		Backend.method("DeleteAllExceptionMessage", p -> {
			JSONObject account = Data.account(p);
			if (account == null) {
				return SignIn.code(4).toString();
			}
			// -1: every device the account sees
			int deviceId = SignIn.number(p.get("deviceID"));
			if (deviceId > 0 && !Data.canSee(account, Data.device(deviceId))) {
				return SignIn.code(0).toString();
			}
			for (JSONObject alarm : visible(account, deviceId)) {
				remove(alarm);
			}
			return SignIn.code(1).toString();
		});
	}

	/**
	 * A device raises an alarm: it is kept as the newest message of that device and returned by the
	 * next GetNewWarn and GetExceptionMessage. Returns its ExceptionID.
	 */
	public static int raise(int deviceId, int notificationType, String message) {
		synchronized (Data.class) {
			try {
				JSONArray alarms = alarms();
				int id = 0;
				for (int i = 0; i < alarms.length(); i++) {
					id = Math.max(id, alarms.getJSONObject(i).getInt("ExceptionID"));
				}
				SimpleDateFormat utc = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
				utc.setTimeZone(TimeZone.getTimeZone("UTC"));
				JSONObject device = Data.device(deviceId);
				alarms.put(new JSONObject().put("ExceptionID", id + 1).put("DeviceID", deviceId)
						.put("NotificationType", notificationType).put("Message", message)
						.put("DeviceUTCTime", utc.format(new Date()))
						.put("Lat", device.optDouble("Lat", 0)).put("Lng", device.optDouble("Lng", 0)));
				return id + 1;
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static JSONArray alarms() throws JSONException {
		if (!Data.root().has("alarms")) {
			Data.root().put("alarms", new JSONArray());
		}
		return Data.root().getJSONArray("alarms");
	}

	/** The alarms of the devices the account sees (deviceId > 0: of that device only), newest first. */
	private static List<JSONObject> visible(JSONObject account, int deviceId) throws JSONException {
		List<JSONObject> visible = new ArrayList<>();
		JSONArray alarms = alarms();
		for (int i = 0; i < alarms.length(); i++) {
			JSONObject alarm = alarms.getJSONObject(i);
			int device = alarm.getInt("DeviceID");
			if ((deviceId <= 0 || device == deviceId) && Data.canSee(account, Data.device(device))) {
				visible.add(alarm);
			}
		}
		visible.sort((a, b) -> b.optInt("ExceptionID") - a.optInt("ExceptionID"));
		return visible;
	}

	private static boolean remove(JSONObject alarm) throws JSONException {
		JSONArray alarms = alarms();
		for (int i = 0; i < alarms.length(); i++) {
			if (alarms.get(i) == alarm) {
				alarms.remove(i);
				return true;
			}
		}
		return false;
	}

	/** Code 1 with the messages and their device names, or Code 2 when there are none. */
	private static String list(List<JSONObject> page) throws JSONException {
		if (page.isEmpty()) {
			return SignIn.code(2).toString();
		}
		JSONArray list = new JSONArray();
		for (JSONObject alarm : page) {
			list.put(Data.copy(alarm).put("DeviceName", Data.device(alarm.getInt("DeviceID")).getString("DeviceName")));
		}
		return SignIn.code(1).put("MessageList", list).toString();
	}
}
