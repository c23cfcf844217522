/*
 * Gson-mapped device test report with public fields for article metadata, rating and visit count,
 * pro and con lists, and the tested phone's model, brand and root details. It also holds a
 * verdict, one text per review section, and a language. SerializedName maps the short JSON keys,
 * while unannotated fields use their own names as keys.
 */
package de.renberel.io.model;

import com.google.gson.annotations.SerializedName;

public class DeviceTest {

    public String url;
    public String title;
    public String teaser;
    public String previewImg;
    
    @SerializedName("ts")
    public String teaserShort;
    
    @SerializedName("cb_id")
    public int authorId;
    
    @SerializedName("cb_pn")
    public String authorName;
    
    
    @SerializedName("cd")
    public long creationDate;
        
    @SerializedName("tb_id")
    public int translatorId;
    
    @SerializedName("tb_pn")
    public String translatorName;
        
    /**
     * avgRating is an int, so a fractional ar value in the JSON makes Gson fail to parse the
     * report.
     */
    @SerializedName("ar")
    public int avgRating;

    @SerializedName("nv")
    public int numVisits;
    
    @SerializedName("pros")
    public String[] pros;
    
    @SerializedName("cons")
    public String[] cons;
    
    @SerializedName("dev_n")
    public String phoneModel;
    
    @SerializedName("dev_m")
    public String phoneBrand;
    
    @SerializedName("dev_root")
    public String root;

    public String verdict;
        
    @SerializedName("s_t")
    public String sectionSoftwareText;
    
    @SerializedName("perf_t")
    public String sectionPerformanceText;
    
    @SerializedName("c_t")
    public String sectionCameraText;
    
    @SerializedName("b_t")
    public String sectionBatteryText;
    
    @SerializedName("ts_t")
    public String sectionTechSpecsText;
    
    @SerializedName("d_t")
    public String sectionDisplayText;
    
    @SerializedName("dbq_t")
    public String sectionDesignAndBuildText;
    
    public String lang;
    
}
