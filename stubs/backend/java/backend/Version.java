package backend;

import org.json.JSONObject;

/**
 * The version check of the backend stand-in (data/version.json): compares the client's version
 * code with the newest one and answers in the app's "|" text; with no newest version in the data it
 * gives an empty answer.
 */
public class Version {

	static void register(Backend b) {
		b.route("client/more/checkver", req -> {
			JSONObject data = b.data.get("version"), newest = data.optJSONObject("newest");
			if (newest == null) {
				return "";
			}
			if (req.getInt("vercode", 0) >= newest.getInt("vercode")) {
				return "0|" + data.getString("latestTip");
			}
			return "1|" + newest.getString("url") + "|" + newest.getString("tip") + "|" + newest.getString("pkg")
					+ "|" + newest.getInt("vercode") + "|" + newest.getString("vername") + "|"
					+ newest.getString("icon") + "|" + newest.getString("name");
		});
	}
}
