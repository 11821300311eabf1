package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Videos of the backend stand-in (data/videos.json): the list a page at a time, one video's
 * detail, and the charge that takes a video's points from the user before it plays.
 */
public class Videos {

	static void register(Backend b) {
		b.route("client/video/list", req -> list(b, req.getInt("page", 1)));
		b.route("client/video/itemdetail", req -> items(b, find(b, req.get("id")), ""));
		b.route("client/video/charge", req -> charge(b, req));
	}

	/** One page (from 1) of the videos; nextlink asks for the next page, or is empty on the last. */
	static JSONObject list(Backend b, int page) throws JSONException {
		JSONArray all = b.data.get("videos").getJSONArray("videos"), videos = new JSONArray();
		int size = b.data.get("videos").getInt("pageSize");
		for (int i = (page - 1) * size; i < Math.min(all.length(), page * size); i++) {
			videos.put(all.getJSONObject(i));
		}
		return items(b, videos, page * size < all.length() ? Backend.base() + "client/video/list?page=" + (page + 1) : "");
	}

	/** The videos as JSONParserVideo reads them: the text fields URL-encoded. */
	static JSONObject items(Backend b, JSONArray videos, String nextlink) throws JSONException {
		JSONArray items = new JSONArray();
		for (int i = 0; i < videos.length(); i++) {
			JSONObject item = new JSONObject(videos.getJSONObject(i).toString());
			for (String key : new String[] { "name", "fileName", "fileLength", "keyWords", "description" }) {
				item.put(key, Backend.encode(item.optString(key)));
			}
			items.put(item);
		}
		JSONObject out = new JSONObject();
		out.put("nextlink", nextlink);
		out.put("items", items);
		return out;
	}

	/** The video of this id, alone in an array (empty when there is none). */
	static JSONArray find(Backend b, String id) throws JSONException {
		JSONArray all = b.data.get("videos").getJSONArray("videos"), found = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("id").equals(id)) {
				found.put(all.getJSONObject(i));
			}
		}
		return found;
	}

	/**
	 * Takes the video's own points (not the ones the request names) from the requesting user and
	 * answers "OK", or says that they are too few.
	 */
	static JSONObject charge(Backend b, Backend.Request req) throws JSONException {
		int point = find(b, req.get("videoId")).getJSONObject(0).getInt("point");
		JSONObject user = Users.current(b, req), out = new JSONObject();
		if (user.getInt("Score") < point) {
			out.put("message", Backend.encode("金币不足"));
		} else {
			user.put("Score", user.getInt("Score") - point);
			out.put("message", "OK");
		}
		return out;
	}
}
