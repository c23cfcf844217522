/*
 * Response for top apps that also carries one promoted app in flat fields keyed with the arpn
 * prefix, next to the top list itself. buildAppOfTheDay turns those flat fields into an App with
 * its tracking data.
 */
package de.renberel.io.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("serial")
public class AppsTopResponse extends Response {

	public long ianp;
	@SerializedName("arpn_itu") public String installTrackingURL;
	@SerializedName("arpn")     public String id;
	@SerializedName("arpna")    public String packageId;
	@SerializedName("arpni144") public String icon144;
	@SerializedName("arpni")    public String icon;
	@SerializedName("arpnt")    public String title;
	@SerializedName("arpnd")    public String description;
	@SerializedName("arpn_prid") public int promotionId;
	@SerializedName("arpn_tgp") public boolean toGooglePlay;
	@SerializedName("apps")     public App[] topApps;

	/**
	 * App(String) leaves packageName null, so install checks on this App fall back to packageId;
	 * icon goes to iconUrl64 and icon144 goes to iconUrl96.
	 */
	public App buildAppOfTheDay() {
		App appOfTheDay = new App(id);
		appOfTheDay.packageId = packageId;
		appOfTheDay.iconUrl64 = icon;
		appOfTheDay.iconUrl96 = icon144;
		appOfTheDay.title = title;
		appOfTheDay.description = description;

		if (appOfTheDay.trackingInfo == null)
			appOfTheDay.trackingInfo = new TrackingInfo();
		appOfTheDay.trackingInfo.setPromotionId(promotionId);
		appOfTheDay.trackingInfo.setInstallTrackingURL(installTrackingURL);
		appOfTheDay.trackingInfo.setToGooglePlay(toGooglePlay);
		return appOfTheDay;
	}
}
