/*
 * Holds the payload of one HomepageSection. Gson maps every field by its own name except imageUrl,
 * which is read from img. One object may carry news teasers, test report teasers, threads, an app
 * list, a single app or an image, and any field the JSON omits stays null.
 */
package de.renberel.io.model;

import com.google.gson.annotations.SerializedName;

public class SectionContent {

    private BlogTeaser[] teasersNews;
    private TestReportTeaser[] teasersAppTests;
    private ForumThread[] threads;
    private App[] apps;
    private App app;
    @SerializedName("img")
    private String imageUrl;

    public BlogTeaser[] getTeasersNews() {
        return teasersNews;
    }

    public ForumThread[] getThreads() {
        return threads;
    }

    public TestReportTeaser[] getTeasersAppTests() {
        return teasersAppTests;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public App[] getApps() {
        return apps;
    }

    public App getApp() {
        return app;
    }
}
