package de.renberel.io.model;

import com.google.gson.annotations.SerializedName;

/**
 * Forum posts thread response from server.
 */
public class ForumPostsThreadResponse extends Response {

    /**
     * Gson leaves posts and thread null, and adminOrModerator false, when their keys are missing.
     */
    @SerializedName("posts")
    private ForumPost[] posts;

    @SerializedName("thread")
    private ForumThread thread;

    @SerializedName("xam")
    private boolean adminOrModerator;

    public ForumPost[] getPosts() {
        return posts;
    }

    public boolean isAdminOrModerator() {
        return adminOrModerator;
    }

    public ForumThread getThread() {
        return thread;
    }

}
