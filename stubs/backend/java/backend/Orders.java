package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exchange orders of the backend stand-in (data/orders.json, where exchanges for score add
 * theirs): the records of a goods, everybody's but the hidden ones (flg=0) or the requesting
 * user's (flg=1), the user's orders in one state (flg=2 受理中, 3 已成功, 4 已失败), newest
 * first, and one order by id, as JSONParserExchangeRecord reads them.
 */
public class Orders {

	static void register(Backend b) {
		b.route("client/goods/exchangerecord", req -> {
			JSONObject user = Users.current(b, req);
			int flg = req.getInt("flg", 0);
			List<JSONObject> orders = new ArrayList<JSONObject>();
			for (JSONObject order : all(b)) {
				boolean mine = order.optString("userId").equals(user.getString("Uid"));
				boolean goods = order.optString("goodsId").equals(req.get("id"));
				if (flg == 0 ? goods && order.optInt("hidden") == 0
						: flg == 1 ? goods && mine : mine && order.getInt("convertStatus") == flg) {
					orders.add(order);
				}
			}
			orders.sort(Comparator.comparing((JSONObject o) -> o.optString("insertTime")).reversed());
			return records(orders);
		});
		b.route("client/goods/exchangedetail", req -> {
			List<JSONObject> orders = new ArrayList<JSONObject>();
			for (JSONObject order : all(b)) {
				if (order.optString("id").equals(req.get("id"))) {
					orders.add(order);
				}
			}
			return records(orders);
		});
	}

	private static List<JSONObject> all(Backend b) throws JSONException {
		JSONArray all = b.data.get("orders").getJSONArray("orders");
		List<JSONObject> orders = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			orders.add(all.getJSONObject(i));
		}
		return orders;
	}

	/** The orders as the app reads them: the text fields URL-encoded. */
	private static JSONObject records(List<JSONObject> orders) throws JSONException {
		JSONArray items = new JSONArray();
		for (JSONObject order : orders) {
			JSONObject item = new JSONObject(order.toString());
			for (String key : new String[] { "userId", "name", "faceValue", "description", "resultInfo", "result", "xingHao" }) {
				item.put(key, Backend.encode(order.optString(key)));
			}
			items.put(item);
		}
		JSONObject out = new JSONObject();
		out.put("nextlink", "");
		out.put("items", items);
		return out;
	}
}
