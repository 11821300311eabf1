package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Banners of the backend stand-in (data/banners.json), picked by the screen's flag. */
public class Banners {

	static void register(Backend b) {
		b.route("client/banners/data", req -> banners(b, req.get("flag")));
	}

	static JSONObject banners(Backend b, String flag) throws JSONException {
		JSONObject data = b.data.get("banners");
		JSONArray all = data.getJSONArray("banners"), items = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject banner = all.getJSONObject(i);
			if (banner.getString("flag").equals(flag)) {
				JSONObject item = new JSONObject(banner.toString());
				item.put("title", Backend.encode(banner.optString("title")));
				item.put("desc", Backend.encode(banner.optString("desc")));
				items.put(item);
			}
		}
		JSONObject out = new JSONObject();
		out.put("remoteSleepTime", data.getInt("remoteSleepTime"));
		out.put("items", items);
		return out;
	}
}
