/*
 * Wraps a reply whose hp key holds the home page as an array of HomepageSection entries, plus
 * Response's timestamp.
 */
package de.renberel.io.model;

import com.google.gson.annotations.SerializedName;

public class HomepageResponse extends Response {

    @SerializedName("hp")
    private HomepageSection[] homepageSections;

    public HomepageSection[] getHomepageSections() {
        return homepageSections;
    }
}
