package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "more" pages of the backend stand-in (data/more.json): the info pages (notice, help, about,
 * contact and the items banners link to), feedback, phone card and UnionPay recharge, and the
 * leisure hall's lists and pages. Feedback and accepted cards are kept in the data; an empty
 * answer refuses a request, as the app reads it.
 */
public class More {

	static void register(Backend b) {
		for (String name : new String[] { "gonggao", "helper", "about", "contact" }) {
			b.route("client/more/" + name, req -> info(b.data.get("more").getJSONObject("pages").getJSONObject(name)));
		}
		b.route("client/more/item", req -> {
			JSONObject item = byId(b.data.get("more").getJSONArray("items"), req.get("id"));
			return item == null ? "" : info(item);
		});
		b.route("client/more/feedback", req -> {
			JSONObject user = Users.current(b, req);
			if (user == null || req.get("content").isEmpty()) {
				return "";
			}
			b.data.get("more").getJSONArray("feedbacks").put(new JSONObject().put("uid", user.getString("Uid"))
					.put("content", req.get("content")).put("lx", req.get("lx")));
			return reply("反馈已收到");
		});
		b.route("client/chongzhi/submit", req -> submit(b, req));
		b.route("client/chongzhi/yinlian", req -> {
			JSONObject user = Users.current(b, req), page = b.data.get("more").getJSONObject("yinlian");
			return page(page.getString("title"), page.getString("text") + "</p><p>" + (user == null ? "" : user.getString("Uid")));
		});
		b.route("client/enjory/list", req -> {
			JSONObject hall = b.data.get("more").getJSONObject("enjory");
			JSONArray all = hall.getJSONArray("items"), items = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject item = all.getJSONObject(i);
				if (item.getString("flg").equals(req.get("flg"))) {
					items.put(new JSONObject(item.toString()).put("name", Backend.encode(item.getString("name")))
							.put("description", Backend.encode(item.getString("description")))
							.put("url", Backend.base() + "client/enjory/item?id=" + item.getString("id")));
				}
			}
			return new JSONObject().put("feedback", hall.getString("feedback")).put("linkto", hall.getString("linkto"))
					.put("nextlink", "").put("items", items);
		});
		b.route("client/enjory/item", req -> {
			JSONObject item = byId(b.data.get("more").getJSONObject("enjory").getJSONArray("items"), req.get("id"));
			return item == null ? "" : page(item.getString("name"), item.getString("description"));
		});
	}

	/**
	 * Keeps a phone card when it is the requesting user's and its type, amount, number and password
	 * fit the card rules of the data.
	 */
	static Object submit(Backend b, Backend.Request req) throws JSONException {
		JSONObject more = b.data.get("more"), user = Users.current(b, req);
		JSONObject card = byId(more.getJSONArray("cards"), req.get("cardType"));
		JSONArray amounts = more.getJSONArray("cardMoney");
		boolean amount = false;
		for (int i = 0; i < amounts.length(); i++) {
			amount |= amounts.getString(i).equals(req.get("cardMoney"));
		}
		if (user == null || card == null || !amount || !user.getString("Uid").equals(req.get("userID"))
				|| !req.get("cardNO").matches("[0-9]{" + card.getInt("noLength") + "}")
				|| !req.get("cardPassword").matches("[0-9]{" + card.getInt("passwordLength") + "}")) {
			return "";
		}
		JSONObject recharge = new JSONObject();
		for (String key : new String[] { "userID", "nikeName", "cardType", "cardMoney", "cardNO", "cardPassword" }) {
			recharge.put(key, req.get(key));
		}
		more.getJSONArray("recharges").put(recharge);
		return reply(card.getString("name") + "充值卡已提交");
	}

	static JSONObject byId(JSONArray all, String id) throws JSONException {
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("id").equals(id)) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	/** An info page as JSONParserCommon reads it: title and content URL-encoded. */
	static JSONObject info(JSONObject page) throws JSONException {
		return new JSONObject().put("title", Backend.encode(page.getString("title")))
				.put("content", Backend.encode(page.getString("content")));
	}

	static JSONObject reply(String title) throws JSONException {
		return new JSONObject().put("title", Backend.encode(title));
	}

	static String page(String title, String text) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1><p>" + text + "</p></body></html>";
	}
}
