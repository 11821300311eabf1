package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Goods of the backend stand-in (data/goods.json): the recommended list and the lists of a
 * category, newest (flg=0) or most exchanged (flg=1) first, a page at a time; one goods' detail;
 * and the exchange of a goods for score, which records an order in data/orders.json's list.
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
		b.route("client/goods/itemdetail", req -> page(b, req, "", select(b, g -> g.optString("id").equals(req.get("id")), NEWEST)));
		b.route("client/goods/process", req -> process(b, req));
	}

	/**
	 * An exchange: the form (id, contactor, phone, address, remark, xingHao, hidden) is read decoded
	 * from the request's parameters. The user's score must cover the goods' point and the goods
	 * must be in stock; then the points are taken, the stock lowered and the order recorded as in
	 * progress. The answer's message tells which.
	 */
	static JSONObject process(Backend b, Backend.Request req) throws JSONException {
		JSONObject user = Users.current(b, req);
		JSONObject goods = select(b, g -> g.optString("id").equals(req.get("id")), NEWEST).get(0);
		String message = "系统已受理,请您稍后关注！";
		if (user.getInt("Score") < goods.getInt("point")) {
			message = "您的金币不足，无法兑换！";
		} else if (goods.getInt("count") <= 0) {
			message = "该商品已兑换完毕！";
		} else {
			user.put("Score", user.getInt("Score") - goods.getInt("point"));
			goods.put("count", goods.getInt("count") - 1);
			JSONArray orders = b.data.get("orders").getJSONArray("orders");
			int id = 0;
			for (int i = 0; i < orders.length(); i++) {
				id = Math.max(id, orders.getJSONObject(i).getInt("id"));
			}
			Date now = new Date();
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
			JSONObject order = new JSONObject();
			for (String key : new String[] { "name", "faceValue", "description", "point", "status", "startDate", "endDate", "icon" }) {
				order.put(key, goods.get(key));
			}
			order.put("id", id + 1).put("userId", user.getString("Uid")).put("goodsId", goods.getInt("id"))
					.put("typeId", goods.getInt("typeId")).put("validPeriod", "").put("count", 1)
					.put("insertTime", time).put("updateTime", time)
					.put("convertDate", new SimpleDateFormat("yyyy-MM-dd").format(now)).put("processDate", "")
					.put("resultInfo", "订单已受理，等待发货").put("result", "受理中").put("convertStatus", 2)
					.put("hidden", Integer.parseInt(req.get("hidden")));
			for (String key : new String[] { "xingHao", "contactor", "phone", "address", "remark" }) {
				order.put(key, req.get(key));
			}
			orders.put(order);
		}
		return new JSONObject().put("message", Backend.encode(message));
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
