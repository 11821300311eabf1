package backend;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comments of the backend stand-in (data/comments.json) on goods, apps, videos and books: the
 * list of an item, newest first, as JSONParser reads it; a POST (score, comment) adds the
 * requesting user's comment and answers the list with it.
 */
public class Comments {

	static void register(Backend b) {
		for (String kind : new String[] { "goods", "app", "video", "read" }) {
			b.route("client/" + kind + "/itemcomments", req -> comments(b, req, kind));
		}
	}

	static JSONObject comments(Backend b, Backend.Request req, String kind) throws JSONException {
		JSONArray all = b.data.get("comments").getJSONArray("comments");
		if (req.method.equals("POST")) {
			JSONObject user = Users.current(b, req);
			JSONObject comment = new JSONObject();
			comment.put("kind", kind);
			comment.put("itemId", req.get("id"));
			comment.put("name", user.optString("NikeName").isEmpty() ? user.getString("Uid") : user.getString("NikeName"));
			comment.put("pubdate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			comment.put("desc", req.get("comment"));
			comment.put("scorecount", req.get("score"));
			all.put(comment);
		}
		JSONArray items = new JSONArray();
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject comment = all.getJSONObject(i);
			if (comment.getString("kind").equals(kind) && comment.getString("itemId").equals(req.get("id"))) {
				JSONObject item = new JSONObject(comment.toString());
				item.put("name", Backend.encode(comment.getString("name")));
				item.put("desc", Backend.encode(comment.getString("desc")));
				items.put(item);
			}
		}
		JSONObject out = new JSONObject();
		out.put("items", items);
		return out;
	}
}
