/*
 * Describes one screenshot with an id and two sizes, full and preview, each given as a width,
 * height and URL under fw, fh, fu and pw, ph, pu. TestReport holds an array of these under ssl.
 * The fields have getters only and no setters.
 */
package de.renberel.io.model;

import com.google.gson.annotations.SerializedName;

public class Screenshot {

    private int id;
    @SerializedName("fw")
    private int fullWidth;
    @SerializedName("fh")
    private int fullHeight;
    @SerializedName("fu")
    private String fullUrl;
    @SerializedName("pw")
    private int previewWidth;
    @SerializedName("ph")
    private int previewHeight;
    @SerializedName("pu")
    private String previewUrl;

    public int getId() {
        return id;
    }

    public int getFullWidth() {
        return fullWidth;
    }

    public int getFullHeight() {
        return fullHeight;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }
}
