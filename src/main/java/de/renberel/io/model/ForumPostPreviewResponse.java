package de.renberel.io.model;

/**
 * Forum post preview response from server.
 */
public class ForumPostPreviewResponse extends Response {

    /**
     * Gson fills this from the "post" key. It stays null if the response lacks that key.
     */
    private ForumPost post;

    public ForumPost getPost() {
        return post;
    }

}
