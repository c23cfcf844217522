/*
 * Holds one body section of a test report, with a title under h and its text under t.
 */
package de.renberel.io.model;

import com.google.gson.annotations.SerializedName;

public class TestSection {

    @SerializedName("h")
    public String title;

    @SerializedName("t")
    public String text;

}
