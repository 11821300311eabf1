package backend;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The users of the backend stand-in (data/user.json). A client is known by the uid that it sends
 * with each request, or before it has one by its imei; login registers a client it doesn't know
 * yet from the data's newUser template. getinfo answers the requesting user, updateinfo changes
 * his profile when all five fields are given (an empty answer refuses it).
 */
public class Users {

	static void register(Backend b) {
		b.route("client/user/login", req -> wire(login(b, req)));
		b.route("client/user/getinfo", req -> {
			JSONObject user = current(b, req);
			return user == null ? "" : wire(user);
		});
		b.route("client/user/updateinfo", req -> {
			JSONObject user = current(b, req);
			String[][] fields = { { "nikename", "NikeName" }, { "contactor", "contactor" }, { "phone", "phone" },
					{ "qq", "QQ" }, { "address", "address" } };
			for (String[] field : fields) {
				if (user == null || req.get(field[0]).isEmpty()) {
					return "";
				}
			}
			for (String[] field : fields) {
				user.put(field[1], req.get(field[0]));
			}
			return wire(user);
		});
	}

	static JSONObject login(Backend b, Backend.Request req) throws JSONException {
		JSONObject user = current(b, req);
		if (user == null) {
			JSONArray users = b.data.get("user").getJSONArray("users");
			user = new JSONObject(b.data.get("user").getJSONObject("newUser").toString());
			user.put("Uid", String.valueOf(10001 + users.length()));
			user.put("imei", req.get("imei"));
			user.put("RegisterTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			users.put(user);
		}
		return user;
	}

	/** The user who sent the request, or null for a client that has not logged in. */
	public static JSONObject current(Backend b, Backend.Request req) throws JSONException {
		JSONArray users = b.data.get("user").getJSONArray("users");
		String uid = req.get("uid"), imei = req.get("imei");
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			if (uid.isEmpty() ? user.getString("imei").equals(imei) : user.getString("Uid").equals(uid)) {
				return user;
			}
		}
		return null;
	}

	/** The user as the app reads it: NikeName, contactor and address URL-encoded. */
	static JSONObject wire(JSONObject user) throws JSONException {
		JSONObject out = new JSONObject(user.toString());
		out.remove("imei");
		for (String key : new String[] { "NikeName", "contactor", "address" }) {
			out.put(key, Backend.encode(user.optString(key)));
		}
		return out;
	}
}
