package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Goods of the backend stand-in (data/goods.json): the recommended list and the lists of a
 * category, newest (flg=0) or most exchanged (flg=1) first, a page at a time.
 */
public class Goods {

	static final Comparator<JSONObject> NEWEST = Comparator.comparing((JSONObject g) -> g.optString("insertTime")).reversed();
	static final Comparator<JSONObject> HOTTEST = Comparator.comparingInt((JSONObject g) -> g.optInt("hot")).reversed();

	static void register(Backend b) {
		b.route("client/goods/tuijianlist", req -> page(b, req, "client/goods/tuijianlist?",
				select(b, g -> g.optBoolean("tuijian"), HOTTEST)));
		b.route("client/goods/list", req -> page(b, req,
				"client/goods/list?flg=" + req.get("flg") + "&id=" + req.get("id") + "&",
				select(b, g -> g.optString("cate").equals(req.get("id")), req.get("flg").equals("0") ? NEWEST : HOTTEST)));
	}

	/** The goods that match, in the given order. */
	static List<JSONObject> select(Backend b, Predicate<JSONObject> match, Comparator<JSONObject> order)
			throws JSONException {
		JSONArray all = b.data.get("goods").getJSONArray("goods");
		List<JSONObject> goods = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			if (match.test(all.getJSONObject(i))) {
				goods.add(all.getJSONObject(i));
			}
		}
		goods.sort(order);
		return goods;
	}

	/**
	 * One page (the request's "page", from 1) of goods as JSONParserGoods reads them; nextlink is
	 * path (ending in "?" or "&") asking for the next page, or empty on the last one.
	 */
	static JSONObject page(Backend b, Backend.Request req, String path, List<JSONObject> goods)
			throws JSONException {
		int size = b.data.get("goods").getInt("pageSize");
		int page = req.getInt("page", 1);
		JSONArray items = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(goods.size(), page * size); i++) {
			items.put(wire(goods.get(i)));
		}
		JSONObject out = new JSONObject();
		out.put("nextlink", page * size < goods.size() ? Backend.base() + path + "page=" + (page + 1) : "");
		out.put("items", items);
		return out;
	}

	/** A goods item as the app reads it: the text fields URL-encoded. */
	static JSONObject wire(JSONObject goods) throws JSONException {
		JSONObject out = new JSONObject(goods.toString());
		for (String key : new String[] { "name", "faceValue", "description", "xingHao" }) {
			out.put(key, Backend.encode(goods.optString(key)));
		}
		return out;
	}
}
