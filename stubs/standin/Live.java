// Stand-in for the platform's web service: a device's live state (GetLocation, GetDeviceStatus,
// GetAddress) and the live-tracking and track share links (SaveShareURL, ClearShareURL). A device's
// last position is kept in its data.json record (Lat/Lng in WGS-84, Heading in degrees, Battery,
// Batdj, Fix, DeviceUtcDate, ServerUtcDate); it is shifted into the datum of the map the app shows,
// as the platform does, and its alarm state is the newest of its alarm messages (Messages).
package standin;

import com.baidu.mapapi.utils.CoordinateConverter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class Live {

	static final String[] COURSES = {"due north", "northeast", "due east", "southeast", "due south",
			"southwest", "due west", "northwest"};
	private static final String[][] ALARMS = {{"Fence entered", "进入围栏"}, {"Fence left", "离开围栏"},
			{"Low battery", "低电报警"}, {"Speeding", "超速报警"}, {"SOS", "SOS求救"}, {"Power cut", "断电报警"},
			{"Vibration", "震动报警"}, {"Displacement", "位移报警"}, {"Offline", "离线报警"}};

	static void register() {
		Backend.method("GetLocation", Live::location);

		Backend.method("GetAddress", p -> {
			JSONObject device = visible(p);
			if (device == null) {
				return SignIn.code(0).toString();
			}
			double lat = Double.parseDouble(p.get("lat")), lng = Double.parseDouble(p.get("lng"));
			// back from the map's datum: the shift hardly changes over a few hundred metres
			double[] shifted = shift(lat, lng, p.get("mapType"));
			return SignIn.code(1).put("DeviceID", device.getInt("DeviceId"))
					.put("Address", Maps.describe(2 * lat - shifted[0], 2 * lng - shifted[1])).toString();
		});

		// state 0 with the newest alarm not filtered out (FilterWarn: alarm types), at the asked zone's time
		Backend.method("GetDeviceStatus", p -> {
			JSONObject device = Data.device(SignIn.number(p.get("DeviceID")));
			if (device == null) {
				return new JSONObject().put("state", 2002).toString();
			}
			List<String> filtered = Arrays.asList(String.valueOf(p.get("FilterWarn")).split(","));
			JSONObject newest = null;
			JSONArray alarms = Data.root().optJSONArray("alarms");
			for (int i = 0; alarms != null && i < alarms.length(); i++) {
				JSONObject alarm = alarms.getJSONObject(i);
				if (alarm.getInt("DeviceID") == device.getInt("DeviceId")
						&& !filtered.contains(alarm.getString("NotificationType"))
						&& (newest == null || alarm.getInt("ExceptionID") > newest.getInt("ExceptionID"))) {
					newest = alarm;
				}
			}
			JSONObject reply = new JSONObject().put("state", 0).put("warnTxt", "").put("warnTime", "");
			if (newest != null) {
				int type = newest.getInt("NotificationType");
				boolean zh = String.valueOf(p.get("Language")).startsWith("zh");
				SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date time = format.parse(newest.getString("DeviceUTCTime"));
				format.setTimeZone(TimeZone.getTimeZone("China Standard Time".equals(p.get("TimeZones")) ? "Asia/Shanghai" : "UTC"));
				reply.put("warnTime", format.format(time)).put("warnTxt", type >= 1 && type <= ALARMS.length
						? ALARMS[type - 1][zh ? 1 : 0] : (zh ? "报警 " : "Alarm ") + type);
			}
			return reply.toString();
		});

		// a link to a page that follows the device (TypeID 0) or replays its track (TypeID 1) for Term
		// hours (0: no end); the links live until the term ends or ClearShareURL
		Backend.method("SaveShareURL", p -> {
			JSONObject device = Data.device(SignIn.number(p.get("DeviceID")));
			if (device == null || p.get("Key") == null || p.get("Key").isEmpty()) {
				return new JSONObject().put("state", device == null ? 2 : 1).toString();
			}
			JSONArray shares = shares();
			int id = shares.length() == 0 ? 1 : shares.getJSONObject(shares.length() - 1).getInt("ShareID") + 1;
			shares.put(new JSONObject().put("ShareID", id).put("DeviceID", device.getInt("DeviceId"))
					.put("TypeID", SignIn.number(p.get("TypeID"))).put("Term", SignIn.number(p.get("Term")))
					.put("StartTime", p.get("StartTime")).put("EndTime", p.get("EndTime")));
			return new JSONObject().put("state", 0).put("url", "http://share.example/s.aspx?id=" + id).toString();
		});

		Backend.method("ClearShareURL", p -> {
			int deviceId = SignIn.number(p.get("DeviceID")), type = SignIn.number(p.get("TypeID"));
			if (Data.device(deviceId) == null || p.get("Key") == null || p.get("Key").isEmpty()) {
				return new JSONObject().put("state", 1).toString();
			}
			JSONArray shares = shares();
			for (int i = shares.length() - 1; i >= 0; i--) {
				if (shares.getJSONObject(i).getInt("DeviceID") == deviceId && shares.getJSONObject(i).getInt("TypeID") == type) {
					shares.remove(i);
				}
			}
			return new JSONObject().put("state", 0).toString();
		});
	}

	/** GetLocation: Code 1 with the device's last position in the datum of mapType. */
	public static String location(Map<String, String> p) throws Exception {
		JSONObject device = visible(p);
		if (device == null) {
			return SignIn.code(0).put("Message", "No such device").toString();
		}
		return position(device, p.get("mapType")).put("Code", 1).toString();
	}

	/** A device's last position as GetLocation gives it (also for a list of devices). */
	static JSONObject position(JSONObject device, String mapType) throws JSONException {
		double lat = device.getDouble("Lat"), lng = device.getDouble("Lng");
		double[] shown = shift(lat, lng, mapType);
		return new JSONObject().put("DeviceID", device.getInt("DeviceId")).put("DeviceName", device.getString("DeviceName"))
				.put("DeviceUtcDate", device.getString("DeviceUtcDate")).put("ServerUtcDate", device.getString("ServerUtcDate"))
				.put("Latitude", shown[0]).put("Longitude", shown[1]).put("OLat", lat).put("OLng", lng)
				.put("Course", COURSES[(int) Math.round(device.getDouble("Heading") / 45) % 8])
				.put("Speed", device.getString("Speed")).put("CarNowStatus", device.getString("CarNowStatus"))
				.put("CarStopTime", device.getString("CarStopTime")).put("Status", device.getString("Fix"))
				.put("icon", device.getInt("icon")).put("battery", device.getInt("Battery")).put("batdj", device.getInt("Batdj"));
	}

	/** The device of the request's deviceId when the credentials may see it, else null. */
	private static JSONObject visible(Map<String, String> p) {
		JSONObject device = Data.device(SignIn.number(p.get("deviceId")));
		return Data.canSee(Data.account(p), device) ? device : null;
	}

	/** A WGS-84 point in the datum of a map type: Baidu's BD-09, or GCJ-02 for AMap and Google. */
	static double[] shift(double lat, double lng, String mapType) {
		if ("Baidu".equals(mapType)) {
			com.baidu.mapapi.model.LatLng point = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
					.coord(new com.baidu.mapapi.model.LatLng(lat, lng)).convert();
			return new double[] {point.latitude, point.longitude};
		}
		com.amap.api.maps.model.LatLng point = new com.amap.api.maps.CoordinateConverter(null)
				.from(com.amap.api.maps.CoordinateConverter.CoordType.GPS).coord(new com.amap.api.maps.model.LatLng(lat, lng)).convert();
		return new double[] {point.latitude, point.longitude};
	}

	private static JSONArray shares() throws JSONException {
		if (!Data.root().has("shares")) {
			Data.root().put("shares", new JSONArray());
		}
		return Data.root().getJSONArray("shares");
	}
}
