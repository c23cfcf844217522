package de.renberel.stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in API server (see ApiServer): the forum. Categories, threads and posts per
 * language come from data/forum.json ("ago": a post's age in hours at start; "readAgo": per user,
 * everything older than that many hours counts as read). The server keeps what users post, edit,
 * flag, move, delete and read; post markup (BBCode-like) is rendered to HTML. A "cred" it does not
 * know answers 401; status codes as the app expects them: 410 thread closed, 403 not allowed, 406
 * user silenced, 499 search word too short.
 */
public class ForumApi {
	static class Category {
		int id, pos, pid;
		String lang, ut, name, desc;
		boolean xta;
		long modified;
	}

	static class Post {
		int id, by, nr, nrp;
		long cd, md;
		boolean mm, app;
		String tit, con;
	}

	static class Topic {
		int id, cid, by, views;
		String lang, tit;
		boolean closed, answered;
		final Set<Integer> subs = new HashSet<Integer>();
		final List<Post> posts = new ArrayList<Post>();

		Post last() {
			return posts.get(posts.size() - 1);
		}
	}

	private static final Comparator<Topic> NEWEST_FIRST = (a, b) -> Long.compare(b.last().cd, a.last().cd);

	private final ApiServer mServer;
	private final Map<Integer, Category> mCats = new LinkedHashMap<Integer, Category>();
	private final Map<Integer, Topic> mTopics = new LinkedHashMap<Integer, Topic>();
	/** Per user: every post up to this time counts as read; later ones when in mReadPosts. */
	private final Map<Integer, Long> mReadUpTo = new HashMap<Integer, Long>();
	private final Map<Integer, Set<Integer>> mReadPosts = new HashMap<Integer, Set<Integer>>();
	private long mClock;
	private int mNextId;

	ForumApi(ApiServer server) throws Exception {
		mServer = server;
		reset();
		server.on("forum-categories", this::categories);
		server.on("forum-threads", this::threads);
		server.on("forum-posts", this::posts);
		server.on("forum-post", r -> post(r, true));
		server.on("forum-post-preview", r -> post(r, false));
		server.on("forum-set-thread-flag", this::setFlag);
		server.on("forum-delete-post", this::deletePost);
		server.on("forum-move-thread", this::moveThread);
		server.on("forum-search", this::search);
		server.on("forum-set-all-posts-read", this::setAllPostsRead);
		server.on("forum-gft", this::threadForLink);
	}

	/** Back to the state of the data file. */
	public void reset() throws Exception {
		synchronized (mServer) {
			JSONObject data = ApiServer.data("forum");
			mCats.clear();
			mTopics.clear();
			mReadPosts.clear();
			mReadUpTo.clear();
			mClock = System.currentTimeMillis();
			for (String lang : new String[] {"en", "de"}) {
				JSONArray cats = data.getJSONObject(lang).getJSONArray("categories");
				for (int i = 0; i < cats.length(); i++) {
					JSONObject c = cats.getJSONObject(i);
					Category cat = new Category();
					cat.id = c.getInt("id");
					cat.pos = c.getInt("pos");
					cat.pid = c.getInt("pid");
					cat.lang = lang;
					cat.ut = c.getString("ut");
					cat.name = c.getString("name");
					cat.desc = c.getString("desc");
					cat.xta = c.getBoolean("xta");
					cat.modified = mClock;
					mCats.put(cat.id, cat);
				}
				JSONArray topics = data.getJSONObject(lang).getJSONArray("threads");
				for (int i = 0; i < topics.length(); i++) {
					JSONObject t = topics.getJSONObject(i);
					Topic topic = new Topic();
					topic.id = t.getInt("id");
					topic.cid = t.getInt("cid");
					topic.by = t.getInt("by");
					topic.views = t.getInt("views");
					topic.lang = lang;
					topic.tit = t.getString("tit");
					topic.closed = t.optBoolean("closed");
					topic.answered = t.optBoolean("answered");
					JSONArray subs = t.optJSONArray("subs");
					for (int j = 0; subs != null && j < subs.length(); j++) {
						topic.subs.add(subs.getInt(j));
					}
					JSONArray posts = t.getJSONArray("posts");
					for (int j = 0; j < posts.length(); j++) {
						JSONObject p = posts.getJSONObject(j);
						Post post = new Post();
						post.id = p.getInt("id");
						post.by = p.getInt("by");
						post.cd = mClock - (long) (p.getDouble("ago") * 3600000);
						post.tit = p.optString("tit", j == 0 ? topic.tit : "RE: " + topic.tit);
						post.con = p.getString("con");
						post.app = p.optBoolean("app");
						post.nr = p.optInt("nr");
						post.nrp = p.optInt("nrp");
						topic.posts.add(post);
						mNextId = Math.max(mNextId, post.id);
					}
					mTopics.put(topic.id, topic);
					mNextId = Math.max(mNextId, topic.id);
				}
			}
			JSONObject readAgo = data.getJSONObject("readAgo");
			for (Iterator<String> it = readAgo.keys(); it.hasNext();) {
				String user = it.next();
				mReadUpTo.put(Integer.valueOf(user), mClock - (long) (readAgo.getDouble(user) * 3600000));
			}
		}
	}

	/** A strictly increasing time stamp for changes. */
	private long tick() {
		mClock = Math.max(System.currentTimeMillis(), mClock + 1);
		return mClock;
	}

	/** The request's user: required, or only checked when a "cred" is sent. */
	private static JSONObject user(ApiServer.Request r, boolean required) {
		String cred = r.param("cred");
		return required || cred != null && cred.length() > 0 ? r.requireUser() : null;
	}

	private static int intParam(ApiServer.Request r, String name, int defaultValue) {
		return (int) r.longParam(name, defaultValue);
	}

	private boolean isModerator(int userId) throws Exception {
		return mServer.user(userId).optBoolean("moderator");
	}

	private String name(int userId) throws Exception {
		return mServer.user(userId).getString("name");
	}

	private Topic topic(int id) {
		Topic t = mTopics.get(id);
		if (t == null) {
			throw new ApiServer.Status(404);
		}
		return t;
	}

	/** A category of the request's language that takes threads, else 404. */
	private Category threadCategory(ApiServer.Request r, int id) {
		Category c = mCats.get(id);
		if (c == null || !c.lang.equals(r.lang) || !c.xta) {
			throw new ApiServer.Status(404);
		}
		return c;
	}

	private JSONObject categories(ApiServer.Request r) throws Exception {
		long since = r.longParam("since", 0);
		long last = 0;
		JSONArray cats = new JSONArray();
		for (Category c : mCats.values()) {
			if (!c.lang.equals(r.lang)) {
				continue;
			}
			last = Math.max(last, c.modified);
			if (c.modified > since) {
				int nt = 0, np = 0;
				for (Topic t : mTopics.values()) {
					if (t.cid == c.id) {
						nt++;
						np += t.posts.size();
					}
				}
				cats.put(new JSONObject().put("id", c.id).put("pos", c.pos).put("ut", c.ut).put("name", c.name)
						.put("desc", c.desc).put("pid", c.pid).put("xta", c.xta).put("nt", nt).put("np", np)
						.put("del", false));
			}
		}
		if (since > 0 && since >= last) {
			throw new ApiServer.Status(304);
		}
		return new JSONObject().put("cats", cats).put("timestamp", last);
	}

	/** Index of the user's first unread post in the thread, or -1. */
	private int firstUnread(Topic t, JSONObject user) {
		if (user != null) {
			int uid = user.optInt("id");
			long upTo = mReadUpTo.containsKey(uid) ? mReadUpTo.get(uid) : 0;
			Set<Integer> read = mReadPosts.get(uid);
			for (int i = 0; i < t.posts.size(); i++) {
				Post p = t.posts.get(i);
				if (p.by != uid && p.cd > upTo && (read == null || !read.contains(p.id))) {
					return i;
				}
			}
		}
		return -1;
	}

	private JSONObject threadJson(Topic t, JSONObject user) throws Exception {
		Post last = t.last();
		JSONObject o = new JSONObject().put("id", t.id).put("cid", t.cid).put("cat", mCats.get(t.cid).name)
				.put("tit", t.tit).put("xc", t.closed).put("xa", t.answered).put("cb_pn", name(t.by))
				.put("np", t.posts.size()).put("nv", t.views).put("lp_id", last.id).put("lp_iit", t.posts.size() - 1)
				.put("lp_cb_pn", name(last.by)).put("lp_cd", last.cd)
				.put("lurl", "http://www.website.example/" + t.lang + "/forum/thread/" + t.id + "/"
						+ t.tit.toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", ""));
		int fup = firstUnread(t, user);
		o.put("xu", fup >= 0);
		if (fup >= 0) {
			o.put("fup_id", t.posts.get(fup).id).put("fup_iit", fup);
		}
		if (user != null) {
			o.put("xm", t.by == user.getInt("id")).put("xs", t.subs.contains(user.getInt("id")));
		}
		return o;
	}

	/** A page [si, si + max) of the threads that pass, newest last post first, as "threads" and "tc". */
	private JSONObject threadPage(ApiServer.Request r, JSONObject user, Predicate<Topic> filter, int si, int max)
			throws Exception {
		List<Topic> found = new ArrayList<Topic>();
		for (Topic t : mTopics.values()) {
			if (t.lang.equals(r.lang) && filter.test(t)) {
				found.add(t);
			}
		}
		found.sort(NEWEST_FIRST);
		JSONArray threads = new JSONArray();
		for (int i = Math.max(si, 0); i < found.size() && i < si + max; i++) {
			threads.put(threadJson(found.get(i), user));
		}
		return new JSONObject().put("threads", threads).put("tc", found.size());
	}

	private JSONObject threads(ApiServer.Request r) throws Exception {
		int cid = r.pathId(0);
		JSONObject user = user(r, cid == -2 || cid == -3);
		int max = intParam(r, "max", 20) > 0 ? intParam(r, "max", 20) : 20;
		boolean unreadOnly = "true".equals(r.param("supo"));
		if (cid > 0) {
			threadCategory(r, cid);
		} else if (cid < -3 || cid == 0) {
			throw new ApiServer.Status(404);
		}
		int uid = user == null ? 0 : user.getInt("id");
		Predicate<Topic> inList = cid > 0 ? t -> t.cid == cid : cid == -2 ? t -> t.by == uid
				: cid == -3 ? t -> t.subs.contains(uid) : t -> true;
		Predicate<Topic> filter = t -> inList.test(t) && (!unreadOnly || firstUnread(t, user) >= 0);
		return threadPage(r, user, filter, intParam(r, "si", 0), max).put("mtpp", max);
	}

	private JSONObject postJson(Topic t, int index, JSONObject user) throws Exception {
		Post p = t.posts.get(index);
		JSONObject o = new JSONObject().put("id", p.id).put("iit", index).put("tit", p.tit).put("con", p.con)
				.put("htm", html(p.con)).put("nrp", p.nrp).put("nr", p.nr).put("app", p.app).put("cd", p.cd)
				.put("cb_id", p.by).put("cb_pn", name(p.by));
		if (isModerator(p.by)) {
			o.put("cb_st", "Moderator");
		}
		if (p.md > 0) {
			o.put("md", p.md).put("mm", p.mm);
		}
		if (user != null) {
			o.put("xm", p.by == user.getInt("id"));
		}
		return o;
	}

	/** A page of a thread's posts; the user has read them then. */
	private JSONObject posts(ApiServer.Request r) throws Exception {
		Topic t = topic(r.pathId(0));
		JSONObject user = user(r, false);
		int si = Math.max(intParam(r, "si", 0), 0);
		int max = intParam(r, "max", 10) > 0 ? intParam(r, "max", 10) : 10;
		JSONArray posts = new JSONArray();
		for (int i = si; i < t.posts.size() && i < si + max; i++) {
			posts.put(postJson(t, i, user));
			if (user != null) {
				mReadPosts.computeIfAbsent(user.getInt("id"), k -> new HashSet<Integer>()).add(t.posts.get(i).id);
			}
		}
		t.views++;
		return new JSONObject().put("posts", posts).put("xam", user != null && user.optBoolean("moderator"))
				.put("tc", t.posts.size()).put("mppp", max).put("thread", threadJson(t, user));
	}

	/** forum-post (save) and forum-post-preview. */
	private JSONObject post(ApiServer.Request r, boolean save) throws Exception {
		JSONObject user = user(r, true);
		int uid = user.getInt("id");
		boolean moderator = user.optBoolean("moderator");
		if (user.optBoolean("silenced")) {
			throw new ApiServer.Status(406);
		}
		String title = r.param("title") == null ? "" : r.param("title").trim();
		String content = r.param("content") == null ? "" : r.param("content").trim();
		if (title.length() == 0 || content.length() < 5) {
			throw new ApiServer.Status(400);
		}
		Post post = new Post();
		post.by = uid;
		post.cd = tick();
		post.tit = title;
		post.con = content;
		post.app = true;
		if (!save) {
			Topic preview = new Topic();
			preview.posts.add(post);
			return new JSONObject().put("post", postJson(preview, 0, user));
		}
		int tid = intParam(r, "tid", 0);
		Topic t;
		if (tid == 0) {
			t = new Topic();
			t.cid = threadCategory(r, intParam(r, "cid", 0)).id;
			t.id = ++mNextId;
			t.by = uid;
			t.lang = r.lang;
			t.tit = title;
			mTopics.put(t.id, t);
		} else {
			t = topic(tid);
			if ("1".equals(r.param("edit"))) {
				int pid = intParam(r, "pid", 0);
				for (int i = 0; i < t.posts.size(); i++) {
					Post p = t.posts.get(i);
					if (p.id == pid) {
						if (p.by != uid && !moderator) {
							throw new ApiServer.Status(403);
						}
						if (t.closed && !moderator) {
							throw new ApiServer.Status(410);
						}
						p.tit = title;
						p.con = content;
						p.md = post.cd;
						p.mm = p.by != uid;
						if (i == 0) {
							t.tit = title;
						}
						return new JSONObject().put("lp_id", pid).put("lp_iit", i).put("thread", threadJson(t, user));
					}
				}
				throw new ApiServer.Status(404);
			}
			if (t.closed) {
				throw new ApiServer.Status(410);
			}
		}
		post.id = ++mNextId;
		t.posts.add(post);
		mCats.get(t.cid).modified = post.cd;
		return new JSONObject().put("lp_id", post.id).put("lp_iit", t.posts.size() - 1)
				.put("thread", threadJson(t, user));
	}

	private JSONObject setFlag(ApiServer.Request r) throws Exception {
		JSONObject user = user(r, true);
		int uid = user.getInt("id");
		boolean moderator = user.optBoolean("moderator");
		Topic t = topic(intParam(r, "tid", 0));
		boolean value = "1".equals(r.param("value"));
		String flag = String.valueOf(r.param("flag"));
		if (flag.equals("sub")) {
			if (value && t.closed) {
				throw new ApiServer.Status(410);
			}
			if (value) {
				t.subs.add(uid);
			} else {
				t.subs.remove(uid);
			}
		} else if (flag.equals("ans")) {
			if (t.by != uid && !moderator) {
				throw new ApiServer.Status(403);
			}
			if (t.closed) {
				throw new ApiServer.Status(410);
			}
			t.answered = value;
		} else if (flag.equals("clo")) {
			if (!moderator) {
				throw new ApiServer.Status(403);
			}
			t.closed = value;
		} else {
			throw new ApiServer.Status(400);
		}
		return new JSONObject().put("xc", t.closed).put("xa", t.answered).put("xs", t.subs.contains(uid));
	}

	/** Moderators only; deleting a thread's first post deletes the thread. */
	private JSONObject deletePost(ApiServer.Request r) throws Exception {
		if (!user(r, true).optBoolean("moderator")) {
			throw new ApiServer.Status(403);
		}
		int pid = intParam(r, "pid", 0);
		for (Topic t : mTopics.values()) {
			for (int i = 0; i < t.posts.size(); i++) {
				if (t.posts.get(i).id == pid) {
					if (i == 0) {
						mTopics.remove(t.id);
					} else {
						t.posts.remove(i);
					}
					mCats.get(t.cid).modified = tick();
					return new JSONObject();
				}
			}
		}
		throw new ApiServer.Status(404);
	}

	private JSONObject moveThread(ApiServer.Request r) throws Exception {
		if (!user(r, true).optBoolean("moderator")) {
			throw new ApiServer.Status(403);
		}
		Topic t = topic(intParam(r, "threadId", 0));
		Category to = threadCategory(r, intParam(r, "categoryId", 0));
		mCats.get(t.cid).modified = to.modified = tick();
		t.cid = to.id;
		return new JSONObject();
	}

	/** True if the category is the given one or lies below it. */
	private boolean within(int cid, int ancestor) {
		for (Category c = mCats.get(cid); c != null; c = mCats.get(c.pid)) {
			if (c.id == ancestor) {
				return true;
			}
		}
		return false;
	}

	/** Threads with every word in the title (or in a post), within a context, changed since "cs". */
	private JSONObject search(ApiServer.Request r) throws Exception {
		int cid = intParam(r, "cid", 0);
		JSONObject user = user(r, cid == -2 || cid == -3);
		int uid = user == null ? 0 : user.getInt("id");
		String text = r.param("st") == null ? "" : r.param("st").trim().toLowerCase();
		String[] words = text.split("\\s+");
		for (String word : words) {
			if (word.length() < 2) {
				throw new ApiServer.Status(499);
			}
		}
		boolean titleOnly = "1".equals(r.param("to"));
		long since = r.longParam("cs", -1);
		Predicate<Topic> filter = t -> {
			if (cid == -2 ? t.by != uid : cid == -3 ? !t.subs.contains(uid) : cid > 0 && !within(t.cid, cid)) {
				return false;
			}
			if (since >= 0 && t.last().cd < since) {
				return false;
			}
			StringBuilder searched = new StringBuilder(t.tit.toLowerCase());
			for (Post p : titleOnly ? new ArrayList<Post>() : t.posts) {
				searched.append('\n').append(p.con.toLowerCase());
			}
			for (String word : words) {
				if (searched.indexOf(word) < 0) {
					return false;
				}
			}
			return true;
		};
		int max = intParam(r, "mr", 20) > 0 ? intParam(r, "mr", 20) : 20;
		return threadPage(r, user, filter, intParam(r, "fr", 0), max);
	}

	private JSONObject setAllPostsRead(ApiServer.Request r) throws Exception {
		int uid = user(r, true).getInt("id");
		mReadUpTo.put(uid, tick());
		mReadPosts.remove(uid);
		return new JSONObject();
	}

	/** A linked thread ("ti") and the index of the linked post ("pi") in it. */
	private JSONObject threadForLink(ApiServer.Request r) throws Exception {
		Topic t = topic(intParam(r, "ti", 0));
		JSONObject o = threadJson(t, user(r, false));
		int pid = intParam(r, "pi", -1);
		for (int i = 0; i < t.posts.size(); i++) {
			if (t.posts.get(i).id == pid) {
				o.put("xx_iit", i);
			}
		}
		return o;
	}

	/** The markup as HTML: [b] [i] [u] [url] [url=..] [quote] [quote=..] [code], line breaks. */
	static String html(String markup) {
		String s = markup.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		s = s.replaceAll("(?is)\\[(b|i|u)\\](.*?)\\[/\\1\\]", "<$1>$2</$1>");
		s = s.replaceAll("(?is)\\[url\\](.*?)\\[/url\\]", "<a href=\"$1\">$1</a>");
		s = s.replaceAll("(?is)\\[url=([^\\]]+)\\](.*?)\\[/url\\]", "<a href=\"$1\">$2</a>");
		s = s.replaceAll("(?is)\\[code\\](.*?)\\[/code\\]\\n?", "<div class=\"code\">$1</div>");
		String before;
		do {
			// innermost quotes first, so that nested quotes nest
			before = s;
			s = s.replaceAll("(?is)\\[quote=([^\\]]+)\\]((?:(?!\\[quote).)*?)\\[/quote\\]\\n?",
					"<div class=\"quote\"><div class=\"quote-title\">$1 wrote:</div><div class=\"quote-content\">$2</div></div>");
			s = s.replaceAll("(?is)\\[quote\\]((?:(?!\\[quote).)*?)\\[/quote\\]\\n?",
					"<div class=\"quote\"><div class=\"quote-content\">$1</div></div>");
		} while (!s.equals(before));
		return s.replace("\n", "<br/>");
	}
}
