// Stand-in for the platform's web service: the sign-in path (server lookup, Login, the account's
// device, user and tree, the device set formats) and the licence check, which always refuses.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SignIn {

	static void register() {
		// first line: the server path the URL-less web method calls go to
		Backend.method("getapp2.aspx", p -> Data.root().getString("serverPath") + "\r\n");

		// licence check: nothing passes it
		Backend.method("ValidAppLogin", p -> "0");

		Backend.method("Login", p -> {
			if (!Arrays.asList("1", "2", "3").contains(p.get("loginType"))) {
				return code(0).toString();
			}
			JSONObject account = Data.account(p);
			if (account == null) {
				return code(4).toString();
			}
			JSONObject reply = code(1);
			if (account.has("UserID")) {
				reply.put("fkurl", account.optString("fkurl"));
			}
			return reply.toString();
		});

		Backend.method("GetDeviceInfo", p -> {
			JSONObject account = Data.account(p);
			if (account == null) {
				return code(4).toString();
			}
			int deviceId = number(p.get("deviceId"));
			JSONObject device = deviceId == 0 && account.has("DeviceId") ? account : Data.device(deviceId);
			if (!Data.canSee(account, device)) {
				return code(0).toString();
			}
			return Data.copy(device, "Password").put("Code", 1).toString();
		});

		Backend.method("GetUserInfo", p -> {
			JSONObject account = Data.account(p);
			if (account == null || !account.has("UserID")) {
				return code(4).toString();
			}
			return Data.copy(account, "Password", "fkurl").put("Code", 1).toString();
		});

		Backend.method("GetDeviceList", p -> {
			JSONObject account = Data.account(p);
			if (account == null || !account.has("UserID")) {
				return code(4).toString();
			}
			int userId = number(p.get("userId"));
			if (!Data.isUnder(userId, account.getInt("UserID"))) {
				return code(0).toString();
			}
			List<String> monitored = Arrays.asList(p.containsKey("devices") ? p.get("devices").split(",") : new String[0]);
			JSONArray devices = new JSONArray();
			for (JSONObject device : Data.children(Data.devices(), "ParentId", userId)) {
				devices.put(Data.copy(device, "Password").put("IsSelected",
						monitored.contains(device.getString("DeviceId")) ? "1" : "0"));
			}
			JSONArray users = new JSONArray();
			List<JSONObject> tree = Data.children(Data.users(), "ParentID", userId);
			tree.add(0, Data.user(userId));
			for (JSONObject user : tree) {
				// ticked as the app ticks it: a watched device anywhere under the user
				boolean any = false;
				for (int i = 0; i < Data.devices().length(); i++) {
					JSONObject device = Data.devices().getJSONObject(i);
					any |= monitored.contains(device.getString("DeviceId")) && Data.isUnder(device.getInt("ParentId"), user.getInt("UserID"));
				}
				users.put(new JSONObject().put("UserID", user.getInt("UserID"))
						.put("UserName", user.getString("UserName")).put("HeadImg", user.getString("HeadImg"))
						.put("ParentID", user.getString("ParentID")).put("IsSelected", any ? "1" : "0"));
			}
			StringBuilder removed = new StringBuilder();
			for (String id : monitored) {
				if (!id.trim().isEmpty() && !Data.canSee(account, Data.device(number(id)))) {
					removed.append(removed.length() > 0 ? "," : "").append(id.trim());
				}
			}
			return code(1).put("DeviceCode", devices.length() > 0 ? 1 : 2).put("DeviceList", devices)
					.put("UserCode", 1).put("UserList", users).put("RemoveDevices", removed.toString()).toString();
		});

		Backend.method("GetDeviceSetFormat", p -> {
			JSONObject account = Data.account(p);
			if (account == null) {
				return code(4).toString();
			}
			JSONObject formats = Data.root().optJSONObject("deviceSetFormats");
			JSONArray list = new JSONArray();
			List<String> models = new ArrayList<>();
			for (int i = 0; i < Data.devices().length(); i++) {
				JSONObject device = Data.devices().getJSONObject(i);
				String model = device.getString("Model");
				if (Data.canSee(account, device) && !models.contains(model)) {
					models.add(model);
					JSONObject format = formats != null && formats.has(model)
							? Data.copy(formats.getJSONObject(model)) : new JSONObject();
					list.put(format.put("model", model).put("ModelName", device.getString("ModelName")));
				}
			}
			return code(list.length() > 0 ? 1 : 2).put("list", list).toString();
		});
	}

	static JSONObject code(int code) throws JSONException {
		return new JSONObject().put("Code", code);
	}

	/** An id or count sent as text; 0 when it is none. */
	static int number(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
