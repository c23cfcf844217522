/*
 * Gson-mapped reply with a blog entry's comments plus a subscribed flag, read through
 * getSubscribed.
 */
package de.renberel.io.model;

public class CommentsBlogEntryResponse extends Response {

    private Comment[] comments;
    private boolean subscribed;
    
    public Comment[] getComments() {
        return comments;
    }
    
    public boolean getSubscribed() {
        return subscribed;
    }
    
}
