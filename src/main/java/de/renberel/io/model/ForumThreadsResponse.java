/*
 * Wraps a reply that holds an array of ForumThread entries, plus Response's timestamp.
 */
package de.renberel.io.model;

public class ForumThreadsResponse extends Response {

    private ForumThread[] threads;

    public ForumThread[] getThreads() {
        return threads;
    }
}
