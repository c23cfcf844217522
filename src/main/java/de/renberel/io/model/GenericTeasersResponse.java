/*
 * Wraps a reply that holds an array of GenericTeaser entries, plus Response's timestamp.
 */
package de.renberel.io.model;

public class GenericTeasersResponse extends Response {

    private GenericTeaser[] teasers;

    public GenericTeaser[] getTeasers() {
        return teasers;
    }
}
