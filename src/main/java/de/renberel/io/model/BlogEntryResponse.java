/*
 * Gson maps a blog entry reply onto this type, which adds the entry, its comments and related
 * article teasers to the inherited Response fields.
 */
package de.renberel.io.model;

import com.google.gson.annotations.SerializedName;

public class BlogEntryResponse extends Response {

    private BlogEntry blogEntry;
    private Comment[] comments;
    
    /**
     * The JSON key here is ra, not the field name.
     */
    @SerializedName("ra")
    private BlogTeaser[] relatedArticles;
    
    public BlogEntry getBlogEntry() {
        return blogEntry;
    }
    
    public Comment[] getComments() {
        return comments;
    }
    
    public BlogTeaser[] getRelatedArticles() {
        return relatedArticles;
    }
    
}
