/*
 * Extends GenericTeaser with subscription state: an unread-comment count under nuc, an updated
 * flag under upd and a first-unread-comment id under fucid.
 */
package de.renberel.io.model;

import com.google.gson.annotations.SerializedName;

public class SubscribedTeaser extends GenericTeaser {

    @SerializedName("nuc")
    private int numUnreadComments;

    @SerializedName("upd")
    private boolean updatedArticle;

    /**
     * fucid is held as a long, unlike the int ids elsewhere in the teaser.
     */
    @SerializedName("fucid")
    private long firstUnreadCommentId;

    public int getNumUnreadComments() {
        return numUnreadComments;
    }

    public void setNumUnreadComments(int numUnreadComments) {
        this.numUnreadComments = numUnreadComments;
    }

    public void setUpdatedArticle(boolean updatedArticle) {
        this.updatedArticle = updatedArticle;
    }

    /**
     * Returns the upd flag.
     */
    public boolean getUpdateArticle() {
        return updatedArticle;
    }
}
