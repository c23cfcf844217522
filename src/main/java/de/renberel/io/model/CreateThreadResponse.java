/*
 * Gson-mapped reply after creating a forum thread: the thread itself, plus the last post id and
 * its index in the thread under keys lp_id and lp_iit.
 */
package de.renberel.io.model;

import com.google.gson.annotations.SerializedName;

public class CreateThreadResponse extends Response {
    
    private ForumThread thread;
    
    @SerializedName("lp_id")
    public int lastPostId;
    
    @SerializedName("lp_iit")
    public int lastPostIndexInThread;
    
    public ForumThread getThread() {
        return thread;
    }

}
