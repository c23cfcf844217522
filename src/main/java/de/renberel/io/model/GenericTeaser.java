/*
 * Describes an article teaser as a plain bean with getters and setters, which Gson fills from
 * short JSON keys such as pdate, ar and cl. Besides the accessors, getCategoriesAsString joins the
 * category array into one comma-separated string.
 */
package de.renberel.io.model;

import com.google.gson.annotations.SerializedName;

public class GenericTeaser {

    private int id;
    private String title;
    /**
     * class is a Java keyword, so the JSON key class is mapped onto className.
     */
    @SerializedName("class")
    private String className;
    @SerializedName("rtype")
    private String reviewType;
    /**
     * Both dates are stored as the long values received; nothing here converts or checks their
     * unit.
     */
    @SerializedName("pdate")
    private long publishingDate;
    @SerializedName("mdate")
    private long modificationDate;
    @SerializedName("ar")
    private int averageRating;
    @SerializedName("nc")
    private int numComments;
    @SerializedName("pi")
    private String previewImageUrl;
    @SerializedName("cl")
    private String[] categories;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getReviewType() {
        return reviewType;
    }

    public void setReviewType(String reviewType) {
        this.reviewType = reviewType;
    }

    public long getPublishingDate() {
        return publishingDate;
    }

    public void setPublishingDate(long publishingDate) {
        this.publishingDate = publishingDate;
    }

    public long getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(long modificationDate) {
        this.modificationDate = modificationDate;
    }

    public int getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(int averageRating) {
        this.averageRating = averageRating;
    }

    public int getNumComments() {
        return numComments;
    }

    public void setNumComments(int numComments) {
        this.numComments = numComments;
    }

    public String getPreviewImageUrl() {
        return previewImageUrl;
    }

    public void setPreviewImageUrl(String previewImageUrl) {
        this.previewImageUrl = previewImageUrl;
    }

    public String[] getCategories() {
        return categories;
    }

    public void setCategories(String[] categories) {
        this.categories = categories;
    }

    /**
     * Returns an empty string for a null or empty array. Otherwise the loop appends every element
     * except the last, each followed by a comma, and then the last element alone. So {"a","b","c"}
     * becomes "a,b,c", {"a"} becomes "a", no spaces are added, and a null element appears as the
     * text null.
     */
    public String getCategoriesAsString() {

        if (categories == null || categories.length == 0) {
            return "";
        }

        StringBuilder result = new StringBuilder();

        for (int i = 0; i < categories.length - 1; i++) {
            result.append(categories[i] + ",");
        }

        result.append(categories[categories.length - 1]);

        return result.toString();
    }
}
