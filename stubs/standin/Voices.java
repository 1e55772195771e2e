// Stand-in for the platform's voice service: the clips that devices record (GetVoiceList,
// GetVoiceNew, DelDeviceVoice, DeleteAllDeviceVoice) and their sound files. It records nothing:
// each device keeps the clips of data.json's "voices", and a recording command sent to it
// (SendCommandByAPP, see Commands) adds a clip of the length the command asks for. A clip's file
// is an AMR file of that length made of "no data" frames (silence), served as Voice.amr?VoiceId=n.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Voices {

	static void register() {
		// state 0 with a page of clips, newest first, or 2002 when the page is empty
		Backend.method("GetVoiceList", p -> {
			List<JSONObject> clips = clips(SignIn.number(p.get("DeviceID")));
			int size = Math.max(1, SignIn.number(p.get("PageCount")));
			int end = clips.size() - (Math.max(1, SignIn.number(p.get("PageNo"))) - 1) * size;
			JSONArray page = new JSONArray();
			for (int i = end - 1; i >= 0 && i >= end - size; i--) {
				page.put(out(clips.get(i)));
			}
			return list(page);
		});

		// state 0 with the clips newer than VoiceId, oldest first, or 2002 when there are none
		Backend.method("GetVoiceNew", p -> {
			int after = SignIn.number(p.get("VoiceId"));
			JSONArray newer = new JSONArray();
			for (JSONObject clip : clips(SignIn.number(p.get("DeviceID")))) {
				if (clip.getInt("VoiceId") > after) {
					newer.put(out(clip));
				}
			}
			return list(newer);
		});

		// Code 1 deleted, 0 no such clip
		Backend.method("DelDeviceVoice", p -> {
			JSONArray all = all();
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getInt("VoiceId") == SignIn.number(p.get("VoiceID"))) {
					all.remove(i);
					return SignIn.code(1).toString();
				}
			}
			return SignIn.code(0).toString();
		});

		// Code 1 deleted, 4 wrong login, 0 not this login's device
		Backend.method("DeleteAllDeviceVoice", p -> {
			JSONObject account = Data.account(p);
			JSONObject device = Data.device(SignIn.number(p.get("deviceID")));
			if (account == null) {
				return SignIn.code(4).toString();
			}
			if (!Data.canSee(account, device)) {
				return SignIn.code(0).toString();
			}
			JSONArray all = all();
			for (int i = all.length() - 1; i >= 0; i--) {
				if (all.getJSONObject(i).getInt("DeviceID") == device.getInt("DeviceId")) {
					all.remove(i);
				}
			}
			return SignIn.code(1).toString();
		});

		// the sound file: the AMR magic, then a 20 ms "no data" frame (0x7C) for each 20 ms of the clip
		Backend.method("Voice.amr", p -> {
			JSONObject clip = clip(SignIn.number(p.get("VoiceId")));
			if (clip == null) {
				throw new IllegalArgumentException("no clip " + p.get("VoiceId"));
			}
			char[] frames = new char[clip.getInt("Length") * 50];
			Arrays.fill(frames, (char) 0x7C);
			return "#!AMR\n" + new String(frames);
		});
	}

	/**
	 * Called for each command sent to a device: a recording command makes the device record a clip,
	 * as long as the command asks (N1REC "1,<minutes>", BSJSOUND <seconds>, K5CONTROL "01" one
	 * minute) or 10 seconds. The other commands record nothing.
	 */
	static void record(int deviceId, String type, String param) throws JSONException {
		String[] values = param == null ? new String[0] : param.split(",");
		if ("N1REC".equals(type) && values.length == 2) {
			addClip(deviceId, SignIn.number(values[1]) * 60);
		} else if ("BSJSOUND".equals(type)) {
			addClip(deviceId, SignIn.number(param));
		} else if ("K5CONTROL".equals(type) && "01".equals(param)) {
			addClip(deviceId, 60);
		} else if ("REC".equals(type) || "YSJSOUND".equals(type)) {
			addClip(deviceId, 10);
		}
	}

	/** Adds a clip that a device has just recorded (Source "1", made on command) and returns it. */
	public static JSONObject addClip(int deviceId, int seconds) throws JSONException {
		JSONArray all = all();
		int id = 1;
		for (int i = 0; i < all.length(); i++) {
			id = Math.max(id, all.getJSONObject(i).getInt("VoiceId") + 1);
		}
		SimpleDateFormat utc = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		JSONObject clip = new JSONObject().put("VoiceId", id).put("DeviceID", deviceId)
				.put("CreateTime", utc.format(new Date())).put("Length", Math.max(1, seconds)).put("Source", "1");
		all.put(clip);
		return clip;
	}

	/** The clips of a device, oldest first. */
	private static List<JSONObject> clips(int deviceId) throws JSONException {
		List<JSONObject> clips = new ArrayList<>();
		JSONArray all = all();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getInt("DeviceID") == deviceId) {
				clips.add(all.getJSONObject(i));
			}
		}
		clips.sort((a, b) -> a.optInt("VoiceId") - b.optInt("VoiceId"));
		return clips;
	}

	private static JSONObject clip(int voiceId) throws JSONException {
		JSONArray all = all();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getInt("VoiceId") == voiceId) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	/** A clip as the app reads it: every value as text, and the address of its file. */
	private static JSONObject out(JSONObject clip) throws JSONException {
		String serverPath = Data.root().getString("serverPath");
		return new JSONObject().put("VoiceId", String.valueOf(clip.getInt("VoiceId")))
				.put("Path", serverPath.substring(0, serverPath.lastIndexOf('/')) + "/voices/Voice.amr?VoiceId="
						+ clip.getInt("VoiceId"))
				.put("CreateTime", clip.getString("CreateTime")).put("Length", String.valueOf(clip.getInt("Length")))
				.put("Source", clip.getString("Source"));
	}

	private static String list(JSONArray clips) throws JSONException {
		return clips.length() == 0 ? new JSONObject().put("state", 2002).toString()
				: new JSONObject().put("state", 0).put("arr", clips).toString();
	}

	private static JSONArray all() throws JSONException {
		JSONArray all = Data.root().optJSONArray("voices");
		if (all == null) {
			all = new JSONArray();
			Data.root().put("voices", all);
		}
		return all;
	}
}
