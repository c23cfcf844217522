package de.renberel.stubserver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in API server (see ApiServer): "app-gar", the app recommendations of a
 * language, with prices in the requested currency ("selcur") where an app has one, the promotion
 * and partner notice the server holds, and in background requests ("obn=1") the newest items to
 * notify about. "since" at or after the last change of the list answers 304.
 */
public class AppsApi {
	private static final String[] PLAIN_KEYS = {"id", "title", "oname", "oid", "pm", "pmm", "pc", "ar", "vc", "s",
			"minv", "minvs", "aotw"};

	private final ApiServer mServer;
	private final JSONObject mApps;
	private final Map<String, Long> mModified = new HashMap<String, Long>();
	/** While not 0, "app-gar" answers only with this status (e.g. 503: the list is being rebuilt). */
	public volatile int unavailableStatus;

	AppsApi(ApiServer server) throws Exception {
		mServer = server;
		mApps = ApiServer.data("apps");
		long now = System.currentTimeMillis();
		for (Iterator<String> it = mApps.keys(); it.hasNext();) {
			mModified.put(it.next(), now);
		}
		server.on("app-gar", this::appRecommendations);
	}

	/** Changes an app's data (e.g. a new price), so that the next request sees a newer list. */
	public void touch(String lang) {
		mModified.put(lang, System.currentTimeMillis());
	}

	private JSONObject appRecommendations(ApiServer.Request request) throws Exception {
		if (unavailableStatus != 0) {
			throw new ApiServer.Status(unavailableStatus);
		}
		JSONObject data = mApps.optJSONObject(request.lang);
		if (data == null) {
			data = mApps.getJSONObject("en");
		}
		long modified = mModified.containsKey(request.lang) ? mModified.get(request.lang) : mModified.get("en");
		if (request.longParam("since", 0) >= modified) {
			throw new ApiServer.Status(304);
		}
		String currency = request.param("selcur");
		JSONArray apps = new JSONArray();
		JSONArray stored = data.getJSONArray("apps");
		for (int i = 0; i < stored.length(); i++) {
			JSONObject app = stored.getJSONObject(i);
			JSONObject out = new JSONObject();
			for (String key : PLAIN_KEYS) {
				if (app.has(key)) {
					out.put(key, app.get(key));
				}
			}
			out.put("iu", mServer.image("icon-" + app.getString("id")));
			if (app.optBoolean("badge")) {
				out.put("pbu", mServer.image("badge-" + app.getString("id")));
			}
			JSONObject prices = app.getJSONObject("prices");
			if (currency != null && prices.has(currency)) {
				long price = prices.getLong(currency);
				out.put("pbc", currency);
				out.put("pbm", price);
				// a market price in the billing currency in the same ratio as the original one
				if (app.has("pmm")) {
					out.put("pbmm", price * app.getLong("pmm") / app.getLong("pm"));
				}
			}
			apps.put(out);
		}
		JSONObject answer = new JSONObject().put("timestamp", modified).put("apps", apps);
		if ("1".equals(request.param("obn"))) {
			JSONObject notify = data.optJSONObject("notify");
			if (notify != null) {
				for (Iterator<String> it = notify.keys(); it.hasNext();) {
					String key = it.next();
					answer.put(key, notify.get(key));
				}
			}
			JSONObject blog = mServer.content.newest(request.lang, "blog");
			if (blog != null) {
				answer.put("ben", blog.getInt("id")).put("bent", blog.getString("title"));
			}
			JSONObject test = mServer.content.newest(request.lang, "tests");
			if (test != null) {
				answer.put("trn", test.getInt("id")).put("trnt", test.getString("title"));
			}
		} else {
			if (data.has("promo")) {
				JSONObject promo = new JSONObject(data.getJSONObject("promo").toString());
				answer.put("promo", promo.put("img", mServer.image("promo-" + promo.getInt("prid"))));
			}
			if (data.has("partner")) {
				JSONObject partner = new JSONObject(data.getJSONObject("partner").toString());
				answer.put("partner", partner.put("img", mServer.image("partner-" + partner.getInt("id"))));
			}
		}
		return answer;
	}
}
