/*
 * Holds a server search reply: an array of forum threads plus an integer count, each exposed by a
 * getter.
 */
package de.renberel.io.model;

/**
 * Forum search response from server.
 */
public class ForumSearchResponse extends Response {

    private ForumThread[] threads;

    private int count;

    public ForumThread[] getThreads() {
        return threads;
    }

    public int getCount() {
        return count;
    }

}
