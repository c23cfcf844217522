package de.renberel.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in API server (see ApiServer): records the app's events ("track-event": one
 * entry per app id, with the event name and the update flag) and crash reports
 * ("report-exception": stack trace, package, build and memory info).
 */
public class EventsApi {
	public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());
	public final List<JSONObject> crashReports = Collections.synchronizedList(new ArrayList<JSONObject>());

	EventsApi(ApiServer server) {
		server.on("track-event", this::trackEvent);
		server.on("report-exception", this::reportException);
	}

	private JSONObject trackEvent(ApiServer.Request request) throws Exception {
		List<String> appIds = new ArrayList<String>();
		if (request.param("appId") != null) {
			appIds.add(request.param("appId"));
		} else {
			int count = Integer.parseInt(request.param("mnum"));
			for (int i = 0; i < count; i++) {
				appIds.add(request.param("maid" + i));
			}
		}
		for (String appId : appIds) {
			events.add(new JSONObject().put("event", request.param("event")).put("appId", appId)
					.put("update", "1".equals(request.param("update"))).put("uceid", request.param("uceid")));
		}
		return new JSONObject();
	}

	private JSONObject reportException(ApiServer.Request request) throws Exception {
		crashReports.add(new JSONObject().put("st", request.param("st"))
				.put("pi", new JSONObject(request.param("pi"))).put("bi", new JSONObject(request.param("bi")))
				.put("mi", new JSONObject(request.param("mi"))));
		return new JSONObject();
	}

	/** The recorded events of that name, oldest first, as JSON {event, appId, update, uceid}. */
	public JSONArray events(String event) throws Exception {
		JSONArray result = new JSONArray();
		synchronized (events) {
			for (JSONObject e : events) {
				if (e.getString("event").equals(event)) {
					result.put(e);
				}
			}
		}
		return result;
	}
}
