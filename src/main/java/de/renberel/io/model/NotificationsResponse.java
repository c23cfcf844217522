/*
 * Holds a reply's notification payload: ids and titles for two kinds of test report, a blog entry
 * and an app recommendation, plus the app's icon, id, promotion and install-tracking values. Each
 * field maps to a short JSON key. The arpn_ fields use the tgp, prid, ref and itu suffixes that
 * TrackingInfo.load reads when it is given the prefix arpn_.
 */
package de.renberel.io.model;

import com.google.gson.annotations.SerializedName;

public class NotificationsResponse extends Response {

    @SerializedName("trn")
    public int testReportAppId;

    @SerializedName("dtn")
    public int testReportHwId;

    @SerializedName("trnt")
    public String testReportAppTitle;

    @SerializedName("dtnt")
    public String testReportHwTitle;

    @SerializedName("ben")
    public int blogEntryId;

    @SerializedName("bent")
    public String blogEntryTitle;

    @SerializedName("arpn")
    public int appRecommendationId;

    @SerializedName("arpnt")
    public String appTitle;

    @SerializedName("arpni144")
    public String appIconUrl;

    @SerializedName("arpna")
    public String appId;

    @SerializedName("arpn_tgp")
    public boolean appToGooglePlay;

    @SerializedName("arpn_prid")
    public int appPromotionId;

    @SerializedName("arpn_ref")
    public String appInstallReferrer;

    @SerializedName("arpn_itu")
    public String appInstallTrackingUrl;
}
