// Stand-in for the platform's pay and SIM services (payservice.asmx, service.asmx, PayService.asmx):
// the SIM card data (GetSIMInfo, from "sims" of data.json), the device manuals (GetUrlByModel, from
// "manuals") and the WeChat/Alipay orders (WxPay, AliPay). Billing is not rebuilt: an order is
// made and kept in "orders" as unpaid, and nothing here ever marks one paid or renews anything.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class Payments {

	static void register() {
		Backend.method("GetSIMInfo", p -> {
			JSONObject sim = find("sims", "cNo", p.get("SimNum"));
			if (owner(p) == null) {
				return new JSONObject().put("code", 10001).put("msg", "login failed").toString();
			}
			if (sim == null) {
				return new JSONObject().put("code", 10002).put("msg", "no such card").toString();
			}
			return new JSONObject().put("code", 10000).put("data", sim).toString();
		});

		Backend.method("GetUrlByModel", p -> {
			JSONObject manuals = Data.root().optJSONObject("manuals");
			String url = manuals == null ? "" : manuals.optString(String.valueOf(p.get("Model")));
			return url.isEmpty() ? SignIn.code(2).toString() : SignIn.code(1).put("InstructionsUrl", url).toString();
		});

		Backend.method("WxPay", p -> {
			JSONObject order = order(p, p.get("TotalFee"));
			if (order.has("Message")) {
				return order.toString();
			}
			JSONObject reply = new JSONObject().put("partnerid", "standin")
					.put("prepay_id", order.getString("OrderNo")).put("nonce_str", UUID.randomUUID().toString().replace("-", ""))
					.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("package", "Sign=WXPay");
			return reply.put("sign", sign(reply)).put("Code", 0).toString();
		});

		Backend.method("AliPay", p -> {
			JSONObject order = order(p, p.get("WIDtotal_fee"));
			if (order.has("Message")) {
				return order.toString();
			}
			String info = "out_trade_no=\"" + order.getString("OrderNo") + "\"&subject=\"" + p.get("WIDsubject")
					+ "\"&total_fee=\"" + p.get("WIDtotal_fee") + "\"";
			return SignIn.code(0).put("result", info + "&sign=\"" + sign(new JSONObject().put("order", info)) + "\"").toString();
		});
	}

	/** A new unpaid order of the device for this fee, kept in "orders"; or Code 1 and a Message. */
	private static JSONObject order(Map<String, String> p, String fee) throws JSONException {
		JSONObject account = Data.account(p);
		JSONObject device = Data.device(SignIn.number(p.get("DeviceId")));
		if (account == null) {
			return SignIn.code(1).put("Message", "login failed");
		}
		if (!Data.canSee(account, device)) {
			device = account.has("DeviceId") ? account : null;
		}
		double amount;
		try {
			amount = Double.parseDouble(fee);
		} catch (RuntimeException e) {
			amount = 0;
		}
		if (device == null || amount <= 0) {
			return SignIn.code(1).put("Message", device == null ? "no such device" : "wrong amount");
		}
		JSONArray orders = Data.root().optJSONArray("orders");
		if (orders == null) {
			Data.root().put("orders", orders = new JSONArray());
		}
		JSONObject order = new JSONObject(new TreeMap<String, Object>(p)).put("OrderNo", "SO" + (100001 + orders.length()))
				.put("DeviceId", device.getInt("DeviceId")).put("State", "unpaid");
		order.remove("Password");
		orders.put(order);
		return order;
	}

	/** The account of the credentials, whichever way (IMEI, account, plate) it logs in. */
	private static JSONObject owner(Map<String, String> p) {
		Map<String, String> login = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		login.putAll(p);
		for (String type : new String[] { "1", "2", "3" }) {
			login.put("loginType", type);
			JSONObject account = Data.account(login);
			if (account != null) {
				return account;
			}
		}
		return null;
	}

	private static JSONObject find(String list, String key, String value) {
		JSONArray items = Data.root().optJSONArray(list);
		for (int i = 0; items != null && i < items.length(); i++) {
			if (items.optJSONObject(i).optString(key).equals(value)) {
				return items.optJSONObject(i);
			}
		}
		return null;
	}

	/** MD5 of the fields in key order, upper-case hex. */
	private static String sign(JSONObject fields) throws JSONException {
		TreeMap<String, Object> sorted = new TreeMap<>();
		for (Iterator<String> keys = fields.keys(); keys.hasNext();) {
			String key = keys.next();
			sorted.put(key, fields.get(key));
		}
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, Object> field : sorted.entrySet()) {
			text.append(field.getKey()).append('=').append(field.getValue()).append('&');
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
			return String.format("%032X", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
