package de.renberel.stubserver;

/**
 * Part of the stand-in API server (see ApiServer).
 */
public class ForumApi {
	ForumApi(ApiServer server) throws Exception {
	}
}
