package backend;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app market of the backend stand-in (data/apps.json, data/cates.json): the app lists and
 * rankings a page at a time under their header banner, an app's detail, the tasks with the stages
 * this user has done, the goods categories with their goods counts, and the installed apps that
 * clients report (kept in the user's "installed").
 */
public class Apps {

	/** The order of client/app/list by flg: 1 推荐 (recommended only), 2 最新, 3 热门, 4 排行. */
	static final String[] LIST_ORDER = { "", "hot", "pubdate", "hot", "downcount" };
	/** The order of toplist.jsp by flg: 1 周排行, 2 上升最快, 3 总排行. */
	static final String[] TOP_ORDER = { "", "week", "rise", "downcount" };

	static void register(Backend b) {
		b.route("client/app/list", req -> {
			int flg = req.getInt("flg", 1);
			return page(b, req, "client/app/list?flg=" + flg + "&", select(b, LIST_ORDER[flg], flg == 1));
		});
		b.route("toplist.jsp", req -> {
			int flg = req.getInt("flg", 1);
			return page(b, req, "toplist.jsp?flg=" + flg + "&", select(b, TOP_ORDER[flg], false));
		});
		b.route("client/app/itemdetail", req -> {
			JSONObject out = new JSONObject();
			out.put("items", new JSONArray().put(wire(app(b, req.get("id")))));
			return out;
		});
		b.route("client/task/list", req -> tasks(b, req));
		b.route("client/goods/catelist", req -> cates(b));
		b.route("client/app/installed", req -> installed(b, req));
	}

	/** The apps, the recommended ones only when asked, the greatest value of the key first. */
	static List<JSONObject> select(Backend b, String key, boolean recommended) throws JSONException {
		JSONArray all = b.data.get("apps").getJSONArray("apps");
		List<JSONObject> apps = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			if (!recommended || all.getJSONObject(i).optBoolean("tuijian")) {
				apps.add(all.getJSONObject(i));
			}
		}
		apps.sort(key.equals("pubdate") ? Comparator.comparing((JSONObject a) -> a.optString(key)).reversed()
				: Comparator.comparingInt((JSONObject a) -> a.optInt(key)).reversed());
		return apps;
	}

	/**
	 * One page (the request's "page", from 1) of apps as JSONParser reads them, under the header
	 * banner; nextlink asks for the next page, or is empty on the last one.
	 */
	static JSONObject page(Backend b, Backend.Request req, String path, List<JSONObject> apps) throws JSONException {
		JSONObject data = b.data.get("apps");
		int size = data.getInt("pageSize");
		int page = req.getInt("page", 1);
		JSONArray items = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(apps.size(), page * size); i++) {
			items.put(wire(apps.get(i)));
		}
		JSONObject out = new JSONObject(data.getJSONObject("header").toString());
		out.put("nextlink", page * size < apps.size() ? Backend.base() + path + "page=" + (page + 1) : "");
		out.put("items", items);
		return out;
	}

	static JSONObject app(Backend b, String id) throws JSONException {
		JSONArray all = b.data.get("apps").getJSONArray("apps");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("id").equals(id)) {
				return all.getJSONObject(i);
			}
		}
		throw new JSONException("no app " + id);
	}

	/** An app as the app reads it: name and desc URL-encoded. */
	static JSONObject wire(JSONObject app) throws JSONException {
		JSONObject out = new JSONObject(app.toString());
		out.put("name", Backend.encode(app.getString("name")));
		out.put("desc", Backend.encode(app.getString("desc")));
		return out;
	}

	/**
	 * flg 1: the tasks, each with the last stage this user has done (taskTypeId, none yet: "");
	 * flg 2, 3, 4: the stages this user has done today, this month, ever, the latest first.
	 */
	static JSONObject tasks(Backend b, Backend.Request req) throws JSONException {
		JSONObject data = b.data.get("apps");
		JSONArray tasks = data.getJSONArray("tasks"), done = data.getJSONArray("done"), items = new JSONArray();
		String uid = Users.current(b, req).getString("Uid");
		int flg = req.getInt("flg", 1);
		LocalDate today = LocalDate.now();
		for (int i = 0; flg == 1 && i < tasks.length(); i++) {
			JSONObject task = tasks.getJSONObject(i), item = task(b, task);
			for (int j = 0; j < done.length(); j++) {
				JSONObject d = done.getJSONObject(j);
				if (d.getString("uid").equals(uid) && d.getString("app").equals(task.getString("app"))
						&& d.getInt("stage") > item.optInt("taskTypeId", -1)) {
					item.put("taskTypeId", String.valueOf(d.getInt("stage")));
				}
			}
			items.put(item);
		}
		List<JSONObject> records = new ArrayList<JSONObject>();
		for (int j = 0; flg > 1 && j < done.length(); j++) {
			JSONObject d = done.getJSONObject(j);
			LocalDate day = today.minusDays(d.getInt("daysAgo"));
			if (d.getString("uid").equals(uid) && (flg == 4 || flg == 3 && day.withDayOfMonth(1).equals(today.withDayOfMonth(1))
					|| day.equals(today))) {
				for (int i = 0; i < tasks.length(); i++) {
					if (tasks.getJSONObject(i).getString("app").equals(d.getString("app"))) {
						JSONObject item = task(b, tasks.getJSONObject(i));
						item.put("taskTypeId", String.valueOf(d.getInt("stage")));
						item.put("taskOverTime", day + " " + d.getString("at"));
						records.add(item);
					}
				}
			}
		}
		records.sort(Comparator.comparing((JSONObject r) -> r.optString("taskOverTime")).reversed());
		for (JSONObject record : records) {
			items.put(record);
		}
		JSONObject out = new JSONObject();
		out.put("nextlink", "");
		out.put("items", items);
		return out;
	}

	/** A task as the app reads it: its app with the points of the four stages. */
	static JSONObject task(Backend b, JSONObject task) throws JSONException {
		JSONObject item = wire(app(b, task.getString("app")));
		for (int stage = 1; stage <= 4; stage++) {
			item.put("point" + stage, String.valueOf(task.getInt("point" + stage)));
		}
		item.put("taskTypeId", "");
		return item;
	}

	/** The groups of goods categories (cateName1.., cateDesc1..), each category with its goods count. */
	static JSONObject cates(Backend b) throws JSONException {
		JSONArray groups = b.data.get("cates").getJSONArray("groups"), items = new JSONArray();
		JSONObject out = new JSONObject();
		for (int g = 0; g < groups.length(); g++) {
			JSONObject group = groups.getJSONObject(g);
			out.put("cateName" + (g + 1), Backend.encode(group.getString("name")));
			out.put("cateDesc" + (g + 1), Backend.encode(group.getString("desc")));
			JSONArray cates = group.getJSONArray("cates");
			for (int i = 0; i < cates.length(); i++) {
				JSONObject cate = cates.getJSONObject(i), item = new JSONObject();
				String id = cate.getString("id");
				item.put("id", id);
				item.put("pid", String.valueOf(g + 1));
				item.put("name", Backend.encode(cate.getString("name")));
				item.put("icon", cate.getString("icon"));
				item.put("downcount", String.valueOf(Goods.select(b, goods -> goods.optString("cate").equals(id),
						Goods.NEWEST).size()));
				items.put(item);
			}
		}
		out.put("items", items);
		return out;
	}

	/**
	 * The installed apps that a client reports: vers is the gzip of "pkg:versionCode|..." with each
	 * byte as one character. The user keeps each "pkg:versionCode" once, in "installed".
	 */
	static JSONObject installed(Backend b, Backend.Request req) throws JSONException, IOException {
		InputStream in = new GZIPInputStream(new ByteArrayInputStream(req.get("vers").getBytes(StandardCharsets.ISO_8859_1)));
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		in.transferTo(text);
		JSONObject user = Users.current(b, req);
		JSONArray installed = user.optJSONArray("installed");
		if (installed == null) {
			installed = new JSONArray();
			user.put("installed", installed);
		}
		for (String app : text.toString(StandardCharsets.UTF_8).split("\\|")) {
			if (!app.isEmpty() && !installed.toString().contains("\"" + app + "\"")) {
				installed.put(app);
			}
		}
		JSONObject out = new JSONObject();
		out.put("feedback", "ok");
		return out;
	}
}
