/*
 * Read-only category record with counts of all, free and paid apps; Gson maps the keys nfa and npa
 * onto the free and paid counts, and nothing here sets any field.
 */
package de.renberel.io.model;

import com.google.gson.annotations.SerializedName;

public class AppCategory {

	private String id;
	private String name;
    private int count;
    @SerializedName("nfa") private int numFreeApps;
    @SerializedName("npa") private int numPaidApps;
    private String client;

    public String getId() { return id; }

	public String getName() { return name; }
	
	public int getCount() { return count; }

	public int getNumPaidApps() { return numPaidApps; }

	public int getNumFreeApps() { return numFreeApps; }

	public String getClient() { return client; }
}
