package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search of the backend stand-in (data/search.json): the hot keywords, a set at a time, each
 * request giving the next set with its first keyword as the suggested word (title), and the goods
 * whose name or description holds the key (all goods without one), most exchanged first.
 */
public class Search {

	static void register(Backend b) {
		b.route("client/search/keyword", req -> keywords(b));
		b.route("client/search/list", req -> Goods.page(b, req,
				"client/search/list?" + (req.get("key").isEmpty() ? "" : "key=" + Backend.encode(req.get("key")) + "&"),
				Goods.select(b, g -> g.optString("name").contains(req.get("key"))
						|| g.optString("description").contains(req.get("key")), Goods.HOTTEST)));
	}

	static JSONObject keywords(Backend b) throws JSONException {
		JSONObject data = b.data.get("search");
		JSONArray all = data.getJSONArray("keywords"), items = new JSONArray();
		int next = data.optInt("next");
		for (int i = 0; i < data.getInt("setSize"); i++) {
			JSONObject item = new JSONObject();
			item.put("name", Backend.encode(all.getString((next + i) % all.length())));
			items.put(item);
		}
		data.put("next", (next + data.getInt("setSize")) % all.length());
		JSONObject out = new JSONObject();
		out.put("title", items.getJSONObject(0).getString("name"));
		out.put("items", items);
		return out;
	}
}
