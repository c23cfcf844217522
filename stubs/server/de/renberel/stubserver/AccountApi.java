package de.renberel.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in API server (see ApiServer): "register-user" adds a user to the server's
 * user list (409 for an e-mail address in use), "reset-password" records a reset for a known
 * address (404 unknown, 400 invalid), "partner-login" answers whether "cred" names a user.
 */
public class AccountApi {
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

	/** The addresses a password reset was asked for, oldest first. */
	public final List<String> passwordResets = Collections.synchronizedList(new ArrayList<String>());
	private final ApiServer mServer;

	AccountApi(ApiServer server) throws Exception {
		mServer = server;
		server.on("register-user", this::registerUser);
		server.on("reset-password", this::resetPassword);
		server.on("partner-login", this::partnerLogin);
	}

	/** e: e-mail address, p: password, n: full name. */
	private JSONObject registerUser(ApiServer.Request request) throws Exception {
		String email = validEmail(request.param("e"));
		String password = request.param("p");
		String name = request.param("n");
		if (password == null || password.length() == 0 || name == null || name.trim().length() == 0) {
			throw new ApiServer.Status(400);
		}
		if (mServer.user(email) != null) {
			throw new ApiServer.Status(409);
		}
		JSONArray users = mServer.users();
		int id = 0;
		for (int i = 0; i < users.length(); i++) {
			id = Math.max(id, users.getJSONObject(i).getInt("id"));
		}
		users.put(new JSONObject().put("id", id + 1).put("email", email).put("password", password)
				.put("name", name.trim()).put("moderator", false));
		return new JSONObject();
	}

	/** e: e-mail address. */
	private JSONObject resetPassword(ApiServer.Request request) throws Exception {
		String email = validEmail(request.param("e"));
		if (mServer.user(email) == null) {
			throw new ApiServer.Status(404);
		}
		passwordResets.add(email);
		return new JSONObject();
	}

	private JSONObject partnerLogin(ApiServer.Request request) throws Exception {
		return new JSONObject().put("logged", request.user != null);
	}

	private static String validEmail(String email) {
		if (email == null || !EMAIL.matcher(email.trim()).matches()) {
			throw new ApiServer.Status(400);
		}
		return email.trim();
	}
}
