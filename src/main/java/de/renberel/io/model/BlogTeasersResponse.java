/*
 * Gson-mapped reply carrying a list of blog teasers in teasers, read through getTeasers.
 */
package de.renberel.io.model;

public class BlogTeasersResponse extends Response {

    private BlogTeaser[] teasers;
    
    public BlogTeasersResponse() {
        // empty
    }
    
    public BlogTeaser[] getTeasers() {
        return teasers;
    }
    
}
