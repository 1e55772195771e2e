// Stand-in for the platform's web service: a device's recorded track (GetDevicesHistory). The points
// a device reported are kept under "tracks" in data.json (DeviceUtcDate in UTC, Lat/Lng in WGS-84,
// Speed in km/h, Fix GPS/LBS/WiFi/BDS/GLONASS); the answer holds those of the asked range and fixes,
// in time order and in the datum of the map the app shows, as the platform does.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class History {

	/** Fix names in the order of the app's location types "1".."5". */
	private static final List<String> FIXES = Arrays.asList("GPS", "LBS", "WiFi", "BDS", "GLONASS");

	static void register() {
		Backend.method("GetDevicesHistory", History::history);
	}

	/**
	 * Code 1 with the points between startTime and endTime (local times of timeZone), LBS points only
	 * with showLBS 1 or 3 and Wi-Fi points only with 2 or 3, at most selectCount; Code 2 when there are
	 * none, Code 0 when the credentials may not see the device.
	 */
	public static String history(Map<String, String> p) throws Exception {
		JSONObject device = Data.device(SignIn.number(p.get("deviceId")));
		if (!Data.canSee(Data.account(p), device)) {
			return SignIn.code(0).toString();
		}
		SimpleDateFormat local = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
		local.setTimeZone(TimeZone.getTimeZone(String.valueOf(p.get("timeZone"))));
		Date start = local.parse(p.get("startTime")), end = local.parse(p.get("endTime"));
		SimpleDateFormat utc = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		int showLBS = SignIn.number(p.get("showLBS")), count = SignIn.number(p.get("selectCount"));

		JSONObject tracks = Data.root().optJSONObject("tracks");
		JSONArray track = tracks == null ? null : tracks.optJSONArray(String.valueOf(device.getInt("DeviceId")));
		JSONArray points = new JSONArray();
		for (int i = 0; track != null && i < track.length() && points.length() < count; i++) {
			JSONObject point = track.getJSONObject(i);
			Date time = utc.parse(point.getString("DeviceUtcDate"));
			String fix = point.getString("Fix");
			if (time.before(start) || time.after(end) || fix.equals("LBS") && showLBS != 1 && showLBS != 3
					|| fix.equals("WiFi") && showLBS != 2 && showLBS != 3) {
				continue;
			}
			point = Data.copy(point, "Fix").put("LocationID", i + 1).put("LocationType", String.valueOf(FIXES.indexOf(fix) + 1));
			points.put(point);
		}
		if (points.length() == 0) {
			return SignIn.code(2).toString();
		}
		for (int i = 0; i < points.length(); i++) {
			JSONObject point = points.getJSONObject(i);
			// heading towards the next point (the last keeps the one it came on); a stop lasts until the next report
			JSONObject from = points.getJSONObject(i == points.length() - 1 ? Math.max(0, i - 1) : i);
			JSONObject to = points.getJSONObject(i == points.length() - 1 ? i : i + 1);
			double phi1 = Math.toRadians(from.getDouble("Lat")), phi2 = Math.toRadians(to.getDouble("Lat"));
			double dLng = Math.toRadians(to.getDouble("Lng") - from.getDouble("Lng"));
			double bearing = Math.toDegrees(Math.atan2(Math.sin(dLng) * Math.cos(phi2),
					Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLng)));
			String status = Double.parseDouble(point.getString("Speed")) > 0 ? "Move" : "Stop";
			long stop = !status.equals("Stop") || i == points.length() - 1 ? 0
					: (utc.parse(to.getString("DeviceUtcDate")).getTime() - utc.parse(point.getString("DeviceUtcDate")).getTime()) / 60000;
			point.put("Course", Live.COURSES[(int) Math.round((bearing + 360) % 360 / 45) % 8])
					.put("CarNowStatus", status).put("DataType", status).put("StopTimeMinute", String.valueOf(stop));
		}
		for (int i = 0; i < points.length(); i++) {
			JSONObject point = points.getJSONObject(i);
			double[] shown = Live.shift(point.getDouble("Lat"), point.getDouble("Lng"), p.get("mapType"));
			point.put("Lat", shown[0]).put("Lng", shown[1]);
		}
		JSONObject last = points.getJSONObject(points.length() - 1);
		return SignIn.code(1).put("DeviceName", device.getString("DeviceName")).put("Devices", points)
				.put("LastLocationID", String.valueOf(last.getInt("LocationID")))
				.put("LastDeviceUtcDate", last.getString("DeviceUtcDate")).toString();
	}
}
