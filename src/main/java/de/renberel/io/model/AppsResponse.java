/*
 * Response holding the "apps" array; each getApps call copies it into a fresh ArrayList.
 */
package de.renberel.io.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AppsResponse extends Response {

	@SerializedName("apps")
	private App[] apps;

	public ArrayList<App> getApps() {
		ArrayList<App> listApps = new ArrayList<App>();
		for (App app : apps) {
			listApps.add(app);
		}
		return listApps;
	}
}
