/*
 * Holds a full test report as Gson fills it: metadata and counts, the main app under test, author
 * and translator, dates, images, verdict, device details, body sections, galleries, screenshots,
 * and pros and cons. Fields without an annotation, such as url, title, numComments and verdict,
 * map to JSON keys of the same name; the others map to short keys such as tv or dev_av.
 */
package de.renberel.io.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TestReport {

    public String url;

    public String lang;

    @SerializedName("tv")
    public String testedVersion;

    @SerializedName("nv")
    public int numVisits;

    @SerializedName("ar")
    public int avgRating;

    public int numComments;

    public long timestampComments;

    public boolean subscribed;

    /**
     * The ma_ fields describe the main app: its category type as an int, its id and version as
     * strings, and an icon URL.
     */
    @SerializedName("ma_ctype")
    public int mainAppCategoryType;

    @SerializedName("ma_id")
    public String mainAppId;

    @SerializedName("ma_v")
    public String mainAppVersion;

    @SerializedName("ma_iu144")
    public String mainAppIconUrl;

    public String title;

    public String teaser;

    @SerializedName("ts")
    public String teaserShort;

    @SerializedName("cb_id")
    public int authorId;

    @SerializedName("cb_pn")
    public String authorName;

    @SerializedName("tb_id")
    public int translatorId;

    @SerializedName("tb_pn")
    public String translatorName;

    @SerializedName("ca")
    public boolean commentsAllowed;

    @SerializedName("pdate")
    public long publishingDate;

    @SerializedName("mdate")
    public long modificationDate;

    @SerializedName("fimg_url")
    public String featureImage;

    @SerializedName("fimg_copy")
    public String copyrightFeatureImage;

    @SerializedName("pi")
    public String previewImage;

    public String verdict;

    public boolean verdictEarly;

    // device info

    @SerializedName("dev_av")
    public String androidVersion;

    /**
     * The dev_ fields are all strings, including root, so no value is parsed into a number or
     * boolean.
     */
    @SerializedName("dev_m")
    public String phoneBrand;

    @SerializedName("dev_n")
    public String phoneModel;

    @SerializedName("dev_mod")
    public String modifications;

    @SerializedName("dev_root")
    public String root;

    /**
     * sections is an ArrayList while the other collections are arrays. Gson fills either kind from
     * a JSON array in document order.
     */
    public ArrayList<TestSection> sections;

    public Gallery[] galleries;

    @SerializedName("ssl")
    public Screenshot[] screenshots;

    @SerializedName("pros")
    public String[] pros;

    @SerializedName("cons")
    public String[] cons;
}
