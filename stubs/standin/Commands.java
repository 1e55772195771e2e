// Stand-in for the platform's command service (SendCommandByAPP, GetResponse on openapiv3.asmx)
// and the login's password change (UpdateUserPassword).
// It commands no real device: each device of data.json keeps the commands sent to it, and when the
// app asks for the reply it answers as a device would, taking a command's value as its setting,
// which GetDeviceSetInfo (DeviceMenus) then reports.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Commands {

	static void register() {
		// the reply is the command's id, or a negative code: -1 no such device, -2 device offline,
		// -4 not a command
		Backend.method("SendCommandByAPP", p -> {
			JSONObject device = Data.device(SignIn.number(p.get("DeviceID")));
			String type = p.get("CommandType") == null ? "" : p.get("CommandType").trim();
			if (device == null) {
				return "-1";
			}
			if ("Offline".equals(device.optString("CarNowStatus"))) {
				return "-2";
			}
			if (!type.matches("[A-Za-z0-9]+")) {
				return "-4";
			}
			JSONArray commands = commands();
			int id = 1001 + commands.length();
			commands.put(new JSONObject().put("CommandID", id).put("DeviceID", device.getInt("DeviceId"))
					.put("CommandType", type).put("Paramter", p.get("Paramter") == null ? "" : p.get("Paramter"))
					.put("isResponse", 0));
			Voices.record(device.getInt("DeviceId"), type, p.get("Paramter"));
			return String.valueOf(id);
		});

		// state 0 with the device's answer, or 2002 for an unknown command
		Backend.method("GetResponse", p -> {
			JSONObject command = command(SignIn.number(p.get("CommandID")));
			if (command == null) {
				return new JSONObject().put("state", 2002).toString();
			}
			if (command.getInt("isResponse") == 0) {
				String type = command.getString("CommandType");
				String value = command.getString("Paramter");
				if (!value.isEmpty()) {
					settings(command.getInt("DeviceID")).put(settingKey(type), value);
				}
				command.put("isResponse", 1).put("ResponseText", type + (value.isEmpty() ? "" : " " + value) + " OK");
			}
			return new JSONObject().put("state", 0).put("isResponse", 1).put("CommandID", command.getInt("CommandID"))
					.put("CommandType", command.getString("CommandType"))
					.put("ResponseText", command.getString("ResponseText")).toString();
		});

		// the signed-in login's new password (the name of this web method is assumed): Code 1
		// changed, 4 wrong login or old password, 0 no new password
		Backend.method("UpdateUserPassword", p -> {
			JSONObject account = Data.account(p);
			String password = p.get("newPassword") == null ? "" : p.get("newPassword").trim();
			if (account == null) {
				return SignIn.code(4).toString();
			}
			if (password.isEmpty()) {
				return SignIn.code(0).toString();
			}
			account.put("Password", password);
			return SignIn.code(1).toString();
		});
	}

	/** The current settings of a device (its "deviceSettings" entry), made when it has none. */
	static JSONObject settings(int deviceId) throws JSONException {
		JSONObject all = Data.root().optJSONObject("deviceSettings");
		if (all == null) {
			all = new JSONObject();
			Data.root().put("deviceSettings", all);
		}
		JSONObject settings = all.optJSONObject(String.valueOf(deviceId));
		if (settings == null) {
			settings = new JSONObject();
			all.put(String.valueOf(deviceId), settings);
		}
		return settings;
	}

	/** The setting a command sets: its own name, but the centre number and timer are in lower case. */
	private static String settingKey(String type) {
		return "CENTER".equals(type) || "TIMER".equals(type) ? type.toLowerCase() : type;
	}

	private static JSONArray commands() throws JSONException {
		JSONArray commands = Data.root().optJSONArray("commands");
		if (commands == null) {
			commands = new JSONArray();
			Data.root().put("commands", commands);
		}
		return commands;
	}

	private static JSONObject command(int id) throws JSONException {
		JSONArray commands = commands();
		for (int i = 0; i < commands.length(); i++) {
			if (commands.getJSONObject(i).getInt("CommandID") == id) {
				return commands.getJSONObject(i);
			}
		}
		return null;
	}
}
