/*
 * Response whose "apps" JSON array is exposed as the public deals field.
 */
package de.renberel.io.model;

import com.google.gson.annotations.SerializedName;

public class AppDealsResponse extends Response {

	@SerializedName("apps")
	public App[] deals;
}
