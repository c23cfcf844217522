package de.renberel.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in API server (see ApiServer): the test reports and blog entries of each
 * language, seeded from data/content.json, with their comments.
 * <ul>
 * <li>"tests-teasers" and "blog-teasers": the teasers changed after "since", newest first, at most
 * "max", with the time of the list's last change as "timestamp".</li>
 * <li>"tests/&lt;id&gt;" and "blog/&lt;id&gt;": the full article with its comments and the time of
 * its last change (comments included) as "timestamp"; 304 when nothing changed after "since".
 * "blog/0?urlTitle=&lt;slug&gt;" finds an entry by the last part of its URL; 404 when none has it.</li>
 * <li>"add-article-comment": stores a comment ("at" test or blog, "aid", "comment") under the user
 * that "cred" names (401 without one), which makes the article count as changed.</li>
 * </ul>
 * Article pages live under {@link #WEBSITE}, the base URL the app loads article HTML with.
 */
public class ContentApi {
	public static final String WEBSITE = "http://www.website.example";
	private static final String[] SECTIONS = {"fb", "so", "ss", "p"};

	private final ApiServer mServer;
	/** lang -> {"tests": [...], "blog": [...]}; each item carries its "mod" time and its comments. */
	private final JSONObject mContent;
	private long mLastTick;
	private int mNextCommentId = 1000;

	ContentApi(ApiServer server) throws Exception {
		mServer = server;
		mContent = ApiServer.data("content");
		long now = tick();
		for (Iterator<String> it = mContent.keys(); it.hasNext();) {
			JSONObject lang = mContent.getJSONObject(it.next());
			for (String kind : new String[] {"tests", "blog"}) {
				JSONArray items = lang.getJSONArray(kind);
				for (int i = 0; i < items.length(); i++) {
					JSONObject item = items.getJSONObject(i);
					item.put("mod", now);
					JSONArray comments = item.getJSONArray("comments");
					for (int c = 0; c < comments.length(); c++) {
						comments.getJSONObject(c).put("id", mNextCommentId++).put("mod", now);
					}
				}
			}
		}
		server.on("tests-teasers", request -> teasers(request, "tests"));
		server.on("blog-teasers", request -> teasers(request, "blog"));
		server.on("tests", this::testReport);
		server.on("blog", this::blogEntry);
		server.on("add-article-comment", this::addComment);
	}

	/** The newest item ("blog" or "tests") of the language, with at least "id" and "title"; null if none. */
	org.json.JSONObject newest(String lang, String kind) {
		List<JSONObject> items = items(lang, kind);
		return items.isEmpty() ? null : items.get(0);
	}

	/** Changes a field of an article (e.g. its title), as an editor would; it then counts as changed. */
	public void edit(String kind, int id, String key, Object value) throws Exception {
		synchronized (mServer) {
			find(kind, id).put(key, value).put("mod", tick());
		}
	}

	/** A strictly increasing time in ms, so that every change gets its own. */
	private long tick() {
		mLastTick = Math.max(System.currentTimeMillis(), mLastTick + 1);
		return mLastTick;
	}

	/** The items of a language, newest first ("cd"). */
	private List<JSONObject> items(String lang, String kind) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		JSONObject content = mContent.optJSONObject(lang);
		JSONArray items = content == null ? null : content.optJSONArray(kind);
		for (int i = 0; items != null && i < items.length(); i++) {
			result.add(items.optJSONObject(i));
		}
		Collections.sort(result, (a, b) -> Long.compare(b.optLong("cd"), a.optLong("cd")));
		return result;
	}

	/** The article of any language with that id; 404 if none. */
	private JSONObject find(String kind, int id) {
		for (Iterator<String> it = mContent.keys(); it.hasNext();) {
			for (JSONObject item : items(it.next(), kind)) {
				if (item.optInt("id") == id) {
					return item;
				}
			}
		}
		throw new ApiServer.Status(404);
	}

	private String languageOf(JSONObject article) throws Exception {
		for (Iterator<String> it = mContent.keys(); it.hasNext();) {
			String lang = it.next();
			if (items(lang, "tests").contains(article) || items(lang, "blog").contains(article)) {
				return lang;
			}
		}
		throw new IllegalStateException("article without language");
	}

	/** The last change of an article: its own or that of one of its comments. */
	private static long changed(JSONObject article) throws Exception {
		long changed = article.getLong("mod");
		JSONArray comments = article.getJSONArray("comments");
		for (int i = 0; i < comments.length(); i++) {
			changed = Math.max(changed, comments.getJSONObject(i).getLong("mod"));
		}
		return changed;
	}

	private String url(String kind, JSONObject article) throws Exception {
		return "tests".equals(kind)
				? WEBSITE + "/" + languageOf(article) + "/app/tests/test/" + article.getInt("id") + "/"
						+ article.getString("slug")
				: WEBSITE + "/" + article.getString("slug");
	}

	private static void copy(JSONObject from, JSONObject to, String... keys) throws Exception {
		for (String key : keys) {
			if (from.has(key)) {
				to.put(key, from.get(key));
			}
		}
	}

	private JSONObject teasers(ApiServer.Request request, String kind) throws Exception {
		long since = request.longParam("since", 0);
		long max = request.longParam("max", Long.MAX_VALUE);
		long timestamp = 0;
		JSONArray teasers = new JSONArray();
		for (JSONObject item : items(request.lang, kind)) {
			timestamp = Math.max(timestamp, item.getLong("mod"));
			if (item.getLong("mod") > since && teasers.length() < max) {
				JSONObject teaser = new JSONObject();
				copy(item, teaser, "id", "title", "ts", "cd");
				if ("tests".equals(kind)) {
					copy(item, teaser, "ar");
					teaser.put("iu", mServer.image("icon-" + item.getString("ma_id")));
				} else {
					copy(item, teaser, "cb_id", "cb_pn", "tb_id", "tb_pn");
				}
				teasers.put(teaser);
			}
		}
		return new JSONObject().put("teasers", teasers).put("timestamp", timestamp);
	}

	private JSONArray comments(JSONObject article) throws Exception {
		JSONArray result = new JSONArray();
		JSONArray comments = article.getJSONArray("comments");
		for (int i = 0; i < comments.length(); i++) {
			JSONObject comment = comments.getJSONObject(i);
			JSONObject user = mServer.user(comment.getInt("cb_id"));
			result.put(new JSONObject().put("id", comment.getInt("id")).put("comment", comment.getString("comment"))
					.put("cb_id", comment.getInt("cb_id")).put("cb_pn", user.getString("name"))
					.put("cd", comment.getLong("cd")).put("del", comment.optBoolean("del")));
		}
		return result;
	}

	/** "tests/&lt;id&gt;?html=1&amp;since=..." */
	private JSONObject testReport(ApiServer.Request request) throws Exception {
		JSONObject test = find("tests", request.pathId(0));
		long changed = changed(test);
		if (request.longParam("since", 0) >= changed) {
			throw new ApiServer.Status(304);
		}
		int id = test.getInt("id");
		JSONObject report = new JSONObject().put("lang", languageOf(test)).put("url", url("tests", test))
				.put("ma_iu", mServer.image("icon-" + test.getString("ma_id")))
				.put("ref", "utm_source=appcenter&utm_medium=tests&utm_campaign=" + id).put("ttgp", true);
		copy(test, report, "ma_id", "ma_v", "tv", "title", "ts", "teaser", "ar", "nv", "cb_id", "cb_pn", "cd", "tb_id",
				"tb_pn");
		for (String section : SECTIONS) {
			JSONObject s = test.getJSONObject(section);
			report.put(section + "_t", s.getString("t")).put(section + "_r", s.getInt("r"));
		}
		JSONArray screenshots = new JSONArray();
		JSONArray stored = test.getJSONArray("ssl");
		for (int i = 0; i < stored.length(); i++) {
			JSONObject ss = stored.getJSONObject(i);
			String name = "shot-" + id + "-" + (i + 1);
			screenshots.put(new JSONObject().put("id", id * 100 + i + 1).put("fw", ss.getInt("fw"))
					.put("fh", ss.getInt("fh")).put("fu", mServer.image(name + "-full")).put("pw", ss.getInt("pw"))
					.put("ph", ss.getInt("ph")).put("pu", mServer.image(name + "-preview")));
		}
		report.put("ssl", screenshots);
		return new JSONObject().put("testReport", report).put("comments", comments(test)).put("timestamp", changed);
	}

	/** "blog/&lt;id&gt;?html=1&amp;since=..." or "blog/0?html=1&amp;urlTitle=&lt;slug&gt;" */
	private JSONObject blogEntry(ApiServer.Request request) throws Exception {
		JSONObject entry = null;
		String slug = request.param("urlTitle");
		if (request.pathId(0) == 0 && slug != null) {
			for (Iterator<String> it = mContent.keys(); it.hasNext() && entry == null;) {
				for (JSONObject item : items(it.next(), "blog")) {
					if (item.getString("slug").equals(slug)) {
						entry = item;
					}
				}
			}
			if (entry == null) {
				throw new ApiServer.Status(404);
			}
		} else {
			entry = find("blog", request.pathId(0));
		}
		long changed = changed(entry);
		if (request.longParam("since", 0) >= changed) {
			throw new ApiServer.Status(304);
		}
		JSONObject out = new JSONObject().put("url", url("blog", entry));
		copy(entry, out, "id", "title", "ts", "teaser", "content", "nv", "cb_id", "cb_pn", "cd", "tb_id", "tb_pn");
		// neighbours in the entry's language: next = the next newer one, previous = the next older one
		List<JSONObject> entries = items(languageOf(entry), "blog");
		int index = entries.indexOf(entry);
		if (index > 0) {
			out.put("nx_id", entries.get(index - 1).getInt("id"));
		}
		if (index < entries.size() - 1) {
			out.put("pr_id", entries.get(index + 1).getInt("id"));
		}
		return new JSONObject().put("blogEntry", out).put("comments", comments(entry)).put("timestamp", changed);
	}

	/** "add-article-comment": at, aid, comment; answers the new comment's id, author and date. */
	private JSONObject addComment(ApiServer.Request request) throws Exception {
		JSONObject user = request.requireUser();
		String kind = "test".equals(request.param("at")) ? "tests" : "blog".equals(request.param("at")) ? "blog" : null;
		String text = request.param("comment");
		if (kind == null || request.param("aid") == null || text == null || text.trim().length() == 0) {
			throw new ApiServer.Status(400);
		}
		JSONObject article = find(kind, Integer.parseInt(request.param("aid")));
		long now = tick();
		JSONObject comment = new JSONObject().put("id", mNextCommentId++).put("comment", text.trim())
				.put("cb_id", user.getInt("id")).put("cd", now).put("mod", now);
		article.getJSONArray("comments").put(comment);
		return new JSONObject().put("id", comment.getInt("id")).put("cb_id", user.getInt("id"))
				.put("cb_pn", user.getString("name")).put("cd", now);
	}
}
