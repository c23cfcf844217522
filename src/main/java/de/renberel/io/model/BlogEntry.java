/*
 * Holds one blog entry with its authorship, sources, counters and comment state, filled either
 * through the Gson SerializedName keys or from a database row by the Cursor constructor. Apart
 * from that constructor, every member is a plain getter and there are no setters, so an entry does
 * not change after loading except through the public content and teaser fields.
 */
package de.renberel.io.model;

import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

public class BlogEntry {

	/**
	 * Never assigned by the Cursor constructor, so it stays 0 for entries loaded from the
	 * database.
	 */
	private int id;
	@SerializedName("cb_pn") private final String authorName;
	/**
	 * The author, translator, next and previous entry ids come only from their JSON keys;
	 * database-loaded entries keep 0 for all four.
	 */
	@SerializedName("cb_id") private int authorId;
	@SerializedName("tb_pn") private final String translatorName;
	@SerializedName("tb_id") private int translatorId;
	@SerializedName("nx_id") private int nextEntryId;
	@SerializedName("pr_id") private int previousEntryId;
	@SerializedName("content") public String content;
	@SerializedName("pdate") private final long publishingDate;
	@SerializedName("mdate") private long modificationDate;
	@SerializedName("sn") private String sourceName;
	@SerializedName("su") private String sourceUrl;
	@SerializedName("s2n") private String source2Name;
	@SerializedName("s2u") private String source2Url;
	@SerializedName("s3n") private String source3Name;
	@SerializedName("s3u") private String source3Url;
	@SerializedName("vn") private String viaName;
	@SerializedName("vu") private String viaUrl;
	/**
	 * Only the JSON key "ts" fills this; the Cursor constructor fills teaser instead.
	 */
	@SerializedName("ts") private String teaserShort;
	public String teaser;
	private final String title;
	/**
	 * Not read from the cursor, so entries loaded from the database have null galleries.
	 */
	private Gallery[] galleries;
	@SerializedName("nv") private final int numVisits;
	private int numComments;
	private String url;
	private boolean subscribed;
	private long timestampComments;
	@SerializedName("ca") private boolean commentsAllowed;
	
	private String urlPreviewImage;

	/** Load blog details from DB */
	public BlogEntry(Cursor c) {
		// The column creation_date becomes publishingDate and update_date becomes
		// modificationDate, both kept as raw longs; every final field gets its value in this
		// constructor. No column is guarded the way App guards tags.
		publishingDate = c.getLong(c.getColumnIndex("creation_date"));
		modificationDate = c.getLong(c.getColumnIndex("update_date"));
		title = c.getString(c.getColumnIndex("title"));
		authorName = c.getString(c.getColumnIndex("author_name"));
		numVisits = c.getInt(c.getColumnIndex("num_visits"));
		translatorName = c.getString(c.getColumnIndex("translator_name"));
		content = c.getString(c.getColumnIndex("content"));
		teaser = c.getString(c.getColumnIndex("teaser"));
		numComments = c.getInt(c.getColumnIndex("num_comments"));
		url = c.getString(c.getColumnIndex("url"));
		// Boolean.parseBoolean is true only for the text "true", ignoring case, so a stored "1" or a
		// null value yields false.
		subscribed = Boolean.parseBoolean(c.getString(c.getColumnIndex("subscribed")));
		viaName = c.getString(c.getColumnIndex("via_name"));
		viaUrl = c.getString(c.getColumnIndex("via_url"));
		sourceName = c.getString(c.getColumnIndex("source_name"));
		sourceUrl = c.getString(c.getColumnIndex("source_url"));
		source2Name = c.getString(c.getColumnIndex("source2_name"));
		source2Url = c.getString(c.getColumnIndex("source2_url"));
		source3Name = c.getString(c.getColumnIndex("source3_name"));
		source3Url = c.getString(c.getColumnIndex("source3_url"));
		urlPreviewImage = c.getString(c.getColumnIndex("preview_image_url"));
		timestampComments = c.getLong(c.getColumnIndex("timestamp_comments"));
		// Only the integer 1 counts as allowed; 0, 2 or any other value gives false.
		commentsAllowed = c.getInt(c.getColumnIndex("comments_allowed")) == 1;
	}

	public int getId() { return id; }

	public String getUrl() { return url; }

	public String getTeaserShort() { return teaserShort; }

	public String getTeaser() { return teaser; }

	public int getAuthorId() { return authorId; }

	public int getTranslatorId() { return translatorId; }

	public int getNextEntryId() { return nextEntryId; }

	public int getPreviousEntryId() { return previousEntryId; }

	public long getPublishingDate() { return publishingDate; }

	public String getTitle() { return title; }

	public String getAuthorName() { return authorName; }

	public int getNumVisits() { return numVisits; }

	public String getTranslatorName() { return translatorName; }

	public String getContent() { return content; }

	public String getSourceName() { return sourceName; }

	public String getSourceUrl() { return sourceUrl; }

	public String getSource2Name() { return source2Name; }

	public String getSource2Url() { return source2Url; }

	public String getSource3Name() { return source3Name; }

	public String getSource3Url() { return source3Url; }

	public String getViaName() { return viaName; }

	public String getViaUrl() { return viaUrl; }

	public long getModificationDate() { return modificationDate; }

	public int getNumComments() { return numComments; }

	public boolean getSubscribed() { return subscribed; }

	public Gallery[] getGalleries() { return galleries; }

	public String getUrlPreviewImage() { return urlPreviewImage; }

	public long getTimestampComments() { return timestampComments; }

	public boolean getCommentsAllowed() { return commentsAllowed; }
	
}
