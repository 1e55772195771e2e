// Stand-in for the platform's web service: the device menus and profiles. A device's settings
// (GetDeviceSetInfo), its profile and map icon, the alarm switches of the signed-in device or
// account, the account profile and its photo, which it also serves as an image.
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public class DeviceMenus {

	/** The keys of UpdateDeviveInfo3 and the device fields they set. */
	private static final String[][] PROFILE = { { "deviceName", "DeviceName" }, { "carNum", "CarNum" },
			{ "phoneNum", "PhoneNum" }, { "carUserName", "CarUserName" }, { "cellPhone", "CellPhone" },
			{ "phoneSOS", "phoneSOS" }, { "isLBS", "isLBS" }, { "isWifi", "isWifi" } };

	/** The flags of UpdateDeviceAlarmSet's alarmSet, in its order. */
	private static final String[] ALARMS = { "IsOpen", "IsSound", "IsShake", "IsSOS", "IsOffLine", "IsLowbat",
			"IsEnter", "IsExit", "IsPowerOff", "IsExpired", "IsVibrate" };

	static void register() {
		Backend.method("GetDeviceSetInfo", p -> {
			JSONObject device = Data.device(SignIn.number(p.get("DeviceID")));
			if (device == null) {
				return new JSONObject().put("state", 2002).toString();
			}
			return Data.copy(Commands.settings(device.getInt("DeviceId"))).put("state", 0).toString();
		});

		// Code 1 saved, 12 the plate is another device's, 4 wrong login, 0 not this login's device
		Backend.method("UpdateDeviveInfo3", p -> {
			JSONObject account = Data.account(p);
			JSONObject device = Data.device(SignIn.number(p.get("deviceId")));
			if (account == null) {
				return SignIn.code(4).toString();
			}
			if (!Data.canSee(account, device)) {
				return SignIn.code(0).toString();
			}
			String plate = p.get("carNum") == null ? "" : p.get("carNum").trim();
			for (int i = 0; i < Data.devices().length(); i++) {
				JSONObject other = Data.devices().getJSONObject(i);
				if (other != device && !plate.isEmpty() && plate.equalsIgnoreCase(other.optString("CarNum"))) {
					return SignIn.code(12).toString();
				}
			}
			for (String[] field : PROFILE) {
				if (p.containsKey(field[0])) {
					device.put(field[1], p.get(field[0]));
				}
			}
			return SignIn.code(1).toString();
		});

		Backend.method("UpdateDeviveInfoIcon", p -> {
			JSONObject account = Data.account(p);
			JSONObject device = Data.device(SignIn.number(p.get("deviceId")));
			if (account == null) {
				return SignIn.code(4).toString();
			}
			if (!Data.canSee(account, device) || SignIn.number(p.get("icon")) == 0) {
				return SignIn.code(0).toString();
			}
			device.put("icon", SignIn.number(p.get("icon")));
			return SignIn.code(1).toString();
		});

		// the switches belong to the signed-in account: the device itself, or the user
		Backend.method("UpdateDeviceAlarmSet", p -> {
			JSONObject account = Data.account(p);
			if (account == null) {
				return SignIn.code(4).toString();
			}
			String[] flags = p.get("alarmSet") == null ? new String[0] : p.get("alarmSet").split("-");
			if (flags.length < ALARMS.length) {
				return SignIn.code(0).toString();
			}
			for (int i = 0; i < ALARMS.length; i++) {
				if (!flags[i].equals("0") && !flags[i].equals("1")) {
					return SignIn.code(0).toString();
				}
			}
			for (int i = 0; i < ALARMS.length; i++) {
				account.put(ALARMS[i], flags[i]);
			}
			return SignIn.code(1).toString();
		});

		Backend.method("UpdateUserInfo", p -> {
			JSONObject account = Data.account(p);
			if (account == null || !account.has("UserID")) {
				return SignIn.code(4).toString();
			}
			String[][] fields = { { "userName", "UserName" }, { "contact", "FirstName" }, { "cellPhone", "CellPhone" },
					{ "primaryEmail", "PrimaryEmail" }, { "address1", "Address1" } };
			for (String[] field : fields) {
				if (p.containsKey(field[0])) {
					account.put(field[1], p.get(field[0]));
				}
			}
			return SignIn.code(1).toString();
		});

		// the photo comes as the hex text of a PNG file; the account is named without a login type
		Backend.method("UpdateUserHeadPhoto", p -> {
			Map<String, String> login = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			login.putAll(p);
			login.put("loginType", "2");
			JSONObject account = Data.account(login);
			if (account == null) {
				return SignIn.code(4).toString();
			}
			byte[] png = bytes(p.get("photo"));
			if (png == null || png.length < 8 || png[0] != (byte) 0x89 || png[1] != 'P') {
				return SignIn.code(0).toString();
			}
			int userId = account.getInt("UserID");
			photos().put(String.valueOf(userId), p.get("photo").toLowerCase());
			String serverPath = Data.root().getString("serverPath");
			String url = serverPath.substring(0, serverPath.lastIndexOf('/')) + "/photos/HeadPhoto.png?UserID=" + userId
					+ "&v=" + Integer.toHexString(p.get("photo").hashCode());
			account.put("HeadImg", url);
			return SignIn.code(1).put("PhotoUrl", url).toString();
		});

		// the image itself: one char a byte (Backend sends a .png reply as such)
		Backend.method("HeadPhoto.png", p -> {
			byte[] png = bytes(photos().optString(String.valueOf(SignIn.number(p.get("UserID"))), null));
			if (png == null) {
				throw new FileNotFoundException("no photo of user " + p.get("UserID"));
			}
			return new String(png, StandardCharsets.ISO_8859_1);
		});
	}

	private static JSONObject photos() throws JSONException {
		if (!Data.root().has("headPhotos")) {
			Data.root().put("headPhotos", new JSONObject());
		}
		return Data.root().getJSONObject("headPhotos");
	}

	/** The bytes that hex text stands for, or null when it is none. */
	private static byte[] bytes(String hex) {
		if (hex == null || hex.isEmpty() || hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]+")) {
			return null;
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
