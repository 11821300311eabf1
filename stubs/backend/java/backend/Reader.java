package backend;

import org.json.JSONObject;

/**
 * The book reader's purchase check on the backend stand-in (data/reader.json): a user reads a
 * book once its price in coins has been taken from the user's Score; a book paid for stays
 * readable. The answer is {"message":"OK"} when reading is allowed, else the reason.
 */
public class Reader {

	static void register(Backend b) {
		b.route("client/read/charge", req -> {
			JSONObject user = Users.current(b, req), data = b.data.get("reader");
			String book = req.get("bookId");
			JSONObject out = new JSONObject();
			// Paid books by "uid/bookId".
			JSONObject bought = data.getJSONObject("bought");
			String key = user.getString("Uid") + "/" + book;
			if (!bought.has(key)) {
				int price = data.getJSONObject("prices").getInt(book);
				if (user.getInt("Score") < price) {
					return out.put("message", Backend.encode("金币不足"));
				}
				user.put("Score", user.getInt("Score") - price);
				bought.put(key, price);
			}
			return out.put("message", "OK");
		});
	}
}
