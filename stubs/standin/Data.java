// Stand-in for the platform's web service: its accounts, user tree and devices, loaded from
// stubs/standin/data.json at start and changed in memory by what the app sends.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Data {

	private static JSONObject root;

	static void load() {
		String file = System.getProperty("standin.data", "stubs/standin/data.json");
		try {
			root = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			throw new RuntimeException("stand-in data " + file, e);
		}
	}

	/** The whole data set (keys: serverPath, users, devices, deviceSetFormats, and what others add). */
	public static JSONObject root() {
		return root;
	}

	public static JSONArray users() {
		return root.optJSONArray("users");
	}

	public static JSONArray devices() {
		return root.optJSONArray("devices");
	}

	public static JSONObject user(int userId) {
		return find(users(), "UserID", userId);
	}

	public static JSONObject device(int deviceId) {
		return find(devices(), "DeviceId", deviceId);
	}

	/**
	 * The account the credentials name, or null: loginType 2 a user by LoginName, 1 a device by its
	 * IMEI (SerialNumber), 3 a device by its plate (CarNum); the password must match.
	 */
	public static JSONObject account(Map<String, String> params) {
		String name = params.get("loginName");
		String password = params.get("password");
		String type = params.get("loginType");
		JSONArray list = "2".equals(type) ? users() : devices();
		String key = "2".equals(type) ? "LoginName" : "1".equals(type) ? "SerialNumber" : "3".equals(type) ? "CarNum" : null;
		if (name == null || password == null || key == null) {
			return null;
		}
		for (int i = 0; i < list.length(); i++) {
			JSONObject account = list.optJSONObject(i);
			if (name.equalsIgnoreCase(account.optString(key)) && password.equals(account.optString("Password"))) {
				return account;
			}
		}
		return null;
	}

	/** Whether an account (a user, or a device logged in as itself) may see this device. */
	public static boolean canSee(JSONObject account, JSONObject device) {
		if (account == null || device == null) {
			return false;
		}
		if (account.has("DeviceId")) {
			return account.optInt("DeviceId") == device.optInt("DeviceId");
		}
		return isUnder(device.optInt("ParentId"), account.optInt("UserID"));
	}

	/** Whether user userId is the user ancestorId or one of its sub-users at any depth. */
	public static boolean isUnder(int userId, int ancestorId) {
		for (JSONObject user = user(userId); user != null; user = user(user.optInt("ParentID"))) {
			if (user.optInt("UserID") == ancestorId) {
				return true;
			}
		}
		return false;
	}

	/** The users (parentKey "ParentID") or devices (parentKey "ParentId") directly under a user. */
	public static List<JSONObject> children(JSONArray list, String parentKey, int userId) {
		List<JSONObject> children = new ArrayList<>();
		for (int i = 0; i < list.length(); i++) {
			if (list.optJSONObject(i).optInt(parentKey) == userId) {
				children.add(list.optJSONObject(i));
			}
		}
		return children;
	}

	/** A copy of an object without the given keys (e.g. "Password"), to send out. */
	public static JSONObject copy(JSONObject object, String... without) throws JSONException {
		JSONObject copy = new JSONObject(object.toString());
		for (String key : without) {
			copy.remove(key);
		}
		return copy;
	}

	private static JSONObject find(JSONArray list, String key, int id) {
		for (int i = 0; list != null && i < list.length(); i++) {
			if (list.optJSONObject(i).optInt(key) == id) {
				return list.optJSONObject(i);
			}
		}
		return null;
	}
}
