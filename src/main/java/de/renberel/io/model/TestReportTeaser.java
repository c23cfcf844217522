/*
 * Gives a short view of a test report: id, title, icon, both dates, rating, comment count, preview
 * image, main app category type and short teaser, most of them under short JSON keys such as iu,
 * ar and ts.
 */
package de.renberel.io.model;

import com.google.gson.annotations.SerializedName;

public class TestReportTeaser {

    public int id;

    public String title;

    @SerializedName("iu")
    public String iconUrl;

    @SerializedName("mdate")
    public long modificationDate;

    @SerializedName("pdate")
    public long publishingDate;

    @SerializedName("ar")
    public int averageRating;

    @SerializedName("nc")
    public int numComments;

    @SerializedName("pi")
    public String previewImage;

    @SerializedName("ma_ctype")
    public int mainAppCategoryType;

    @SerializedName("ts")
    public String teaserShort;

    private String is;
}
