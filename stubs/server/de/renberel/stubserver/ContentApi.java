package de.renberel.stubserver;

/**
 * Part of the stand-in API server (see ApiServer).
 */
public class ContentApi {
	ContentApi(ApiServer server) throws Exception {
	}

	/** The newest item ("blog" or "tests") of the language, with at least "id" and "title"; null if none. */
	org.json.JSONObject newest(String lang, String kind) {
		return null;
	}
}
