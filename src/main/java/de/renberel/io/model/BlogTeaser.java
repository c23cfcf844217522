/*
 * Teaser data for one blog article, filled either by Gson from short JSON keys or from a local
 * database Cursor row. The Cursor constructor sets only id, title, short teaser, author name, both
 * dates, preview image and comment count. Author id, translator id, translator name and categories
 * therefore keep their defaults on that path. getCategoriesAsString joins the category array into
 * one comma-separated string.
 */
package de.renberel.io.model;

import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

public class BlogTeaser {

    private int id;
    private String title;
    
    @SerializedName("ts")
    private String teaserShort;
    
    @SerializedName("cb_id")
    private int authorId;
    
    @SerializedName("cb_pn")
    private String authorName;
    
    @SerializedName("pdate")
    private long publishingDate;
    
    @SerializedName("mdate")
    private long modificationDate;
    
    @SerializedName("tb_id")
    private int translatorId;
    
    @SerializedName("tb_pn")
    private String translatorName;
    
    @SerializedName("nc")
    private int numComments;
    
    @SerializedName("pi")
    private String previewImageUrl;
    
    @SerializedName("cl")
    private String[] categories;
    
    
    public BlogTeaser() {
        // empty
    }
    
    /**
     * Each column is looked up by name, so the cursor must be positioned on a row and its query
     * must select all eight columns named here.
     */
    public BlogTeaser(Cursor c) {
        id = c.getInt(c.getColumnIndex("_id"));
        title = c.getString(c.getColumnIndex("title"));
        teaserShort = c.getString(c.getColumnIndex("teaser_short"));
        authorName = c.getString(c.getColumnIndex("author_name"));
        publishingDate = c.getLong(c.getColumnIndex("creation_date"));
        modificationDate = c.getLong(c.getColumnIndex("update_date"));
        previewImageUrl = c.getString(c.getColumnIndex("preview_image_url"));
        numComments = c.getInt(c.getColumnIndex("num_comments"));
    }
    
    public int getId() {
        return id;
    }
    public String getTitle() {
        return title;
    }
    public String getTeaserShort() {
        return teaserShort;
    }
    public int getAuthorId() {
        return authorId;
    }
    public String getAuthorName() {
        return authorName;
    }
    public long getPublishingDate() {
        return publishingDate;
    }
    public long getModificationDate() {
        return modificationDate;
    }
    public int getTranslatorId() {
        return translatorId;
    }
    public String getTranslatorName() {
        return translatorName;
    }
    public String getPreviewImageUrl() {
        return previewImageUrl;
    }
    public int getNumComments() {
        return numComments;
    }
    public String getCategoriesAsString() {

        // A null or empty category array yields an empty string instead of throwing.
        if (categories == null || categories.length == 0) {
            return "";
        }
    
        StringBuilder b = new StringBuilder();

        // Every element but the last gets a trailing comma, then the last is appended bare, so [a,
        // b, c] becomes a,b,c and a single entry gets no comma.
        for (int i = 0; i < categories.length - 1; i++) {
            b.append(categories[i] + ",");
        }
        b.append(categories[categories.length - 1]);
        
        return b.toString();
    }
    
}
