// Stand-in for the platform's web service: the positions of an account's watched devices
// (GetLocationList), each as GetLocation (Live) gives it.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fleet {

	static void register() {
		// Code 1 with the devices of deviceIds that the credentials may see, 2 when there are none
		Backend.method("GetLocationList", p -> {
			JSONObject account = Data.account(p);
			if (account == null) {
				return SignIn.code(4).toString();
			}
			JSONArray list = new JSONArray();
			for (String id : String.valueOf(p.get("deviceIds")).split(",")) {
				JSONObject device = Data.device(SignIn.number(id));
				if (Data.canSee(account, device)) {
					list.put(Live.position(device, p.get("mapType")));
				}
			}
			return SignIn.code(list.length() > 0 ? 1 : 2).put("LocationList", list).toString();
		});
	}
}
