/*
 * Read-only review teaser record with getters only; its SerializedName keys map short JSON keys
 * onto the fields.
 */
package de.renberel.io.model;

import com.google.gson.annotations.SerializedName;

public class AppReviewTeaser {

	@SerializedName("ar") private int averageRating;
	/**
	 * Kept as a raw long; this class does no date conversion.
	 */
	@SerializedName("cd") private long creationDate;
	@SerializedName("iu") private String iconUrl;
	private int id;
	private String is;
	@SerializedName("ma_ctype") private int mainAppCategoryType;
	private String title;
	@SerializedName("ts") private String teaserShort;

	public int getAverageRating() { return averageRating; }

	public long getCreationDate() { return creationDate; }

	public int getId() {
		return id;
	}

	public String getIs() { return is; }

	public String getIconUrl() { return iconUrl; }

	public int getMainAppCategoryType() { return mainAppCategoryType; }

	public String getTitle() { return title; }

	public String getTeaserShort() {  return teaserShort;  }
}
