/*
 * Describes one home page block: a title, a type string, its SectionContent payload, and a
 * show-more link given as a title and target under sm_title and sm_target.
 */
package de.renberel.io.model;

import com.google.gson.annotations.SerializedName;

public class HomepageSection {

    private String title;
    private String type;
    /**
     * content has no annotation, so Gson matches it to the JSON key content by field name.
     */
    private SectionContent content;
    @SerializedName("sm_title")
    private String showMoreTitle;
    @SerializedName("sm_target")
    private String showMoreTarget;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public SectionContent getContent() {
        return content;
    }

    public String getShowMoreTitle() {
        return showMoreTitle;
    }

    public String getShowMoreTarget() {
        return showMoreTarget;
    }
}
