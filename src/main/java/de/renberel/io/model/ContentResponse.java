/*
 * Gson-mapped reply naming a piece of content by id and type, with an extra rtype string, on top
 * of the inherited Response fields.
 */
package de.renberel.io.model;

public class ContentResponse extends Response {

    private int contentId;
    private String contentType;
    private String rtype;
    
    public int getContentId() {
        return contentId;
    }
    
    public String getContentType() {
        return contentType;
    }
    
    public String getRtype() {
        return rtype;
    }
    
}
