// Stand-in for Google's geocoding web service (maps.googleapis.com/maps/api/geocode/json): YWMap
// asks it for the address of a position (latlng=) and AddressSearcher for the places of a text
// (address=). It answers in that service's JSON form from the small gazetteer "places" of
// data.json: an address is told from the nearest place by distance and direction.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;

public class Maps {

	public static void register() {
		Backend.method("json", Maps::geocode);
	}

	static String geocode(Map<String, String> params) throws JSONException {
		JSONArray results = new JSONArray();
		String latlng = params.get("latlng");
		String text = params.get("address");
		if (latlng != null) {
			String[] parts = latlng.split(",");
			double lat = Double.parseDouble(parts[0].trim()), lng = Double.parseDouble(parts[1].trim());
			// Google's service answers a latlng with several results, each also holding
			// address_components, place_id and types; this stub gives a single result with only
			// formatted_address and geometry, its address made up from the gazetteer.
			results.put(result(describe(lat, lng), lat, lng));
		} else if (text != null && !text.trim().isEmpty()) {
			text = text.trim().toLowerCase(Locale.ROOT);
			JSONArray places = Data.root().getJSONArray("places");
			for (int i = 0; i < places.length(); i++) {
				JSONObject place = places.getJSONObject(i);
				String address = place.getString("address");
				// Google geocodes free text; this stub only keeps gazetteer places whose address
				// contains the text, ignoring case.
				if (address.toLowerCase(Locale.ROOT).contains(text)) {
					results.put(result(address, place.getDouble("lat"), place.getDouble("lng")));
				}
			}
		} else {
			return new JSONObject().put("results", results).put("status", "INVALID_REQUEST").toString();
		}
		return new JSONObject().put("results", results).put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS").toString();
	}

	private static JSONObject result(String address, double lat, double lng) throws JSONException {
		return new JSONObject().put("formatted_address", address)
				.put("geometry", new JSONObject().put("location", new JSONObject().put("lat", lat).put("lng", lng)));
	}

	/** "At <place>" within 100 m of the nearest place, else "<km> km <direction> of <place>". */
	static String describe(double lat, double lng) throws JSONException {
		JSONArray places = Data.root().getJSONArray("places");
		JSONObject nearest = null;
		double best = Double.MAX_VALUE;
		for (int i = 0; i < places.length(); i++) {
			JSONObject place = places.getJSONObject(i);
			double d = distance(place.getDouble("lat"), place.getDouble("lng"), lat, lng);
			if (d < best) {
				best = d;
				nearest = place;
			}
		}
		if (best < 100) {
			return "At " + nearest.getString("address");
		}
		double phi1 = Math.toRadians(nearest.getDouble("lat")), phi2 = Math.toRadians(lat);
		double dLng = Math.toRadians(lng - nearest.getDouble("lng"));
		double bearing = Math.toDegrees(Math.atan2(Math.sin(dLng) * Math.cos(phi2),
				Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLng)));
		String[] directions = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
		String direction = directions[(int) Math.round((bearing + 360) % 360 / 45) % 8];
		return String.format(Locale.US, "%.1f km %s of %s", best / 1000, direction, nearest.getString("address"));
	}

	/** Metres between two points (haversine). */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
