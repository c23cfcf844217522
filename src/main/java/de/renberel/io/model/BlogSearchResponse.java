/*
 * Holds the blog teasers a search returns; Gson fills results and callers read them through
 * getResults.
 */
package de.renberel.io.model;

public class BlogSearchResponse extends Response {

    private BlogTeaser[] results;
    
    public BlogSearchResponse() {
        // empty
    }
    
    public BlogTeaser[] getResults() {
        return results;
    }
    
}
