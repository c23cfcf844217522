package de.renberel.stubserver;

/**
 * Part of the stand-in API server (see ApiServer).
 */
public class AccountApi {
	AccountApi(ApiServer server) throws Exception {
	}
}
