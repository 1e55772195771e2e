// Stand-in for the platform's web service: a device's round fence (GetDeviceFence, UpdateDeviceFence;
// the two names and their parameters are this stand-in's assumption, the app's code names none).
// The fence is kept in the device's record: its name, radius in metres and centre in WGS-84
// (FenceName, FenceRadius, FenceLat, FenceLng); the centre comes from and goes to the app in the
// datum of its map (mapType), as positions do.
package standin;

import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;

public class Fences {

	static void register() {
		// Code 1 with the fence, 2 the device has none, 4 wrong login, 0 not this login's device
		Backend.method("GetDeviceFence", p -> {
			JSONObject device = device(p);
			if (device == null) {
				return SignIn.code(Data.account(p) == null ? 4 : 0).toString();
			}
			if (!device.has("FenceLat")) {
				return SignIn.code(2).toString();
			}
			double[] center = Live.shift(device.getDouble("FenceLat"), device.getDouble("FenceLng"), p.get("mapType"));
			return SignIn.code(1).put("FenceName", device.getString("FenceName"))
					.put("FenceCenter", String.format(Locale.US, "%.6f,%.6f", center[0], center[1]))
					.put("FenceRadius", device.getInt("FenceRadius")).toString();
		});

		// Code 1 saved, 3 no valid centre or radius, 4 wrong login, 0 not this login's device
		Backend.method("UpdateDeviceFence", p -> {
			JSONObject device = device(p);
			if (device == null) {
				return SignIn.code(Data.account(p) == null ? 4 : 0).toString();
			}
			String[] center = String.valueOf(p.get("fenceCenter")).split(",");
			int radius = SignIn.number(p.get("fenceRadius"));
			double lat, lng;
			try {
				lat = Double.parseDouble(center[0]);
				lng = Double.parseDouble(center[1]);
			} catch (RuntimeException e) {
				return SignIn.code(3).toString();
			}
			if (radius <= 0) {
				return SignIn.code(3).toString();
			}
			// back from the map's datum: the WGS-84 point that shifts to the centre, found in a few steps
			double[] wgs = { lat, lng };
			for (int i = 0; i < 5; i++) {
				double[] shown = Live.shift(wgs[0], wgs[1], p.get("mapType"));
				wgs[0] += lat - shown[0];
				wgs[1] += lng - shown[1];
			}
			device.put("FenceName", p.get("fenceName") == null ? "" : p.get("fenceName")).put("FenceRadius", radius)
					.put("FenceLat", wgs[0]).put("FenceLng", wgs[1]);
			return SignIn.code(1).toString();
		});
	}

	/** The device of the request's deviceId when the credentials may see it, else null. */
	private static JSONObject device(Map<String, String> p) {
		JSONObject device = Data.device(SignIn.number(p.get("deviceId")));
		return Data.canSee(Data.account(p), device) ? device : null;
	}
}
