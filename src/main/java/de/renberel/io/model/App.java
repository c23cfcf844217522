/*
 * Models an app listing that can be filled from three sources: a database cursor row, an org.json
 * object read through loadBasicInfo, or just an id. The SerializedName annotations let Gson map
 * the same short JSON keys onto the fields. getAppsFromJSONObject turns a JSON array into App
 * objects and keeps an LruCache of detailed App objects consistent with them, either dropping a
 * stale entry or copying the fresh basic fields into it. getPriceStr formats the price as styled
 * text, and the install helpers ask the PackageManager whether the package is present.
 */
package de.renberel.io.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.annotations.SerializedName;

import de.renberel.app.R;
import de.renberel.app.util.IOUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class App implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Bit 0 and bit 4 act as two flags, so PRESENT (17) is ADDED (1) and REMOVED (16) together,
	 * and ABSENT (0) is neither; loadBasicInfo stores -1 in syncFlag when the key "sf" is missing.
	 */
	public static final int SYNC_FLAG_00_APP_ABSENT = 0;
	public static final int SYNC_FLAG_01_APP_ADDED = 1;
	public static final int SYNC_FLAG_10_APP_REMOVED = 1 << 4;
	public static final int SYNC_FLAG_11_APP_PRESENT = (1 << 4) + 1;

	private static final ViewGroup.LayoutParams MATCH_PARENT_WRAP_CONTENT 
	= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	private static final ViewGroup.LayoutParams WRAP_CONTENT_1
	= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT, 1);
	private static final ViewGroup.LayoutParams WRAP_CONTENT 
	= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);

	@SerializedName("a") // Android internal ID, compare with packageName
	public String packageId;
	/**
	 * Every constructor sets this; the cursor and JSON constructors also copy it into packageName,
	 * while App(String) leaves packageName null.
	 */
	public String id;
	@SerializedName("i144")
	public String icon;
	@SerializedName("iu_64dp")
	public String iconUrl64;
	@SerializedName("iu_96dp")
	public String iconUrl96;
	@SerializedName("fgu")
	public String featureGraphicUrl;
	@SerializedName("t")
	public String title;
	@SerializedName("d")
	public String description;
	@SerializedName("url")
	public String localizedUrl;
	@SerializedName("on")
	public String ownerName;
	public String ownerId;
	public int categoryType;
	public String categoryName;
	@SerializedName("pm")
	public long priceMicros;
	@SerializedName("pmm")
	public long priceMicrosMarket; // for showing the strikethrough price
	@SerializedName("pc")
	public String priceCurrency;

	/**
	 * Billing-currency counterparts of the prices above, used by getPriceStr when dollarPermitted
	 * is false; loadBasicInfo sets them only when "bcu" is present.
	 */
	@SerializedName("pmbcu")
	public long priceMicrosBillingCurrency;
	@SerializedName("pmmbcu")
	public long priceMicrosMarketBillingCurrency;
	@SerializedName("bcu")
	public String billingCurrency;

	@SerializedName("ar")
	public float avgRating;

	public String downloadCount;

	public int assetId;
	public int versionCode;
	public String versionName;
	public Date creationDate;
	public Date versionDate;
	public Date extendedInfoDate;
	public long size;
	public int minSdkVersion = -1;
	public String minSdkVersionString;
	/**
	 * -1 means no value was read; the JSON path overwrites the max values only when "maxv" is
	 * present, while the cursor path overwrites both min and max in every case.
	 */
	public int maxSdkVersion = -1;
	public String maxSdkVersionString;
	public String tags;
	public String packageName;

	public int numberOfComments;

	/**
	 * promotionId, installReferrer, installTrackingURL and toGooglePlay are not used directly;
	 * setTrackingInfo copies them into a new TrackingInfo.
	 */
	@SerializedName("prid")
	public int promotionId;
	@SerializedName("ref")
	public String installReferrer;
	@SerializedName("itu")
	public String installTrackingURL;
	public TrackingInfo trackingInfo;

	public int notificationId = -1;
	/**
	 * Set by loadBasicInfo from whether the key "prid" exists, not from its value.
	 */
	public boolean isPromoted;

	@SerializedName("tgp")
	public boolean toGooglePlay;

	public String recentChanges;
	public String contactEmail;
	public String contactWebsite;
	public String contactPhone;

	public String[] screenshotsUrls;
	public String[] previewScreenshotsUrls;
	public ArrayList<App> similarApps;
	public ArrayList<Object[]> testReports;

	public int syncFlag;

	/**
	 * Reads one database row whose column names differ from the JSON keys, for example pbm, pbmm
	 * and pbc for the billing-currency prices. Only tags is guarded, so any exception while
	 * reading it leaves tags null instead of failing the constructor.
	 */
	public App(Cursor c) {
		trackingInfo = new TrackingInfo();

		id = c.getString(c.getColumnIndex("app_id"));
		iconUrl64 = c.getString(c.getColumnIndex("icon_url"));
		iconUrl96 = c.getString(c.getColumnIndex("icon_url_hd"));
		featureGraphicUrl = c.getString(c.getColumnIndex("fgu"));
		title = c.getString(c.getColumnIndex("title"));
		localizedUrl = c.getString(c.getColumnIndex("url"));
		ownerName = c.getString(c.getColumnIndex("oname"));
		ownerId = c.getString(c.getColumnIndex("oid"));
		categoryType = c.getInt(c.getColumnIndex("ctype"));
		priceMicros = c.getLong(c.getColumnIndex("pm"));
		priceMicrosMarket = c.getLong(c.getColumnIndex("pmm"));
		priceCurrency = c.getString(c.getColumnIndex("pc"));
		priceMicrosBillingCurrency = c.getLong(c.getColumnIndex("pbm"));
		priceMicrosMarketBillingCurrency = c.getLong(c.getColumnIndex("pbmm"));
		billingCurrency = c.getString(c.getColumnIndex("pbc"));
		avgRating = c.getFloat(c.getColumnIndex("ar"));
		assetId = c.getInt(c.getColumnIndex("asid"));
		versionCode = c.getInt(c.getColumnIndex("vc"));
		size = c.getLong(c.getColumnIndex("s"));
		minSdkVersion = c.getInt(c.getColumnIndex("minv"));
		minSdkVersionString = c.getString(c.getColumnIndex("minvs"));
		maxSdkVersion = c.getInt(c.getColumnIndex("maxv"));
		maxSdkVersionString = c.getString(c.getColumnIndex("maxvs"));
		try {
			tags = c.getString(c.getColumnIndex("tags"));
		} catch (Exception e) {
			tags = null;
		}
		// The package name is taken to be the app id, as loadBasicInfo also does.
		packageName = id;

		trackingInfo.load(c);
	}

	/**
	 * Throws JSONException when "id" or any key that loadBasicInfo reads without a has() check is
	 * missing; id is assigned first because loadBasicInfo copies it into packageName.
	 */
	public App(JSONObject json) throws JSONException {
		trackingInfo = new TrackingInfo();

		id = json.getString("id");
		loadBasicInfo(json);
	}

	/**
	 * Leaves every other field at its default, including a null packageName, so the instance
	 * isInstalled falls back to packageId.
	 */
	public App(String appId) {
		trackingInfo = new TrackingInfo();

		id = appId;
	}

	/**
	 * Load the app list and update the details cache. The app objects don't have all the details that are determined by the
	 * details request, that's why we update their basic info depending on the app id (invalidate if necessary).
	 */
	public static ArrayList<App> getAppsFromJSONObject(JSONObject jsonParent, LruCache<String, App> appDetailsCache,
			String keyApps) throws JSONException {
		// Returns null, not an empty list, when the key is absent; an empty array yields an empty
		// list.
		if (!jsonParent.has(keyApps))
			return null;

		JSONArray jsonApps = jsonParent.getJSONArray(keyApps);
		final int length = jsonApps.length();
		ArrayList<App> apps = new ArrayList<App>();
		for (int i = 0; i < length; i++) {
			JSONObject jsonApp = jsonApps.getJSONObject(i);
			App app = new App(jsonApp);
			apps.add(app);

			// A cached details entry is kept only while versionCode and assetId both match. For
			// example, cached versionCode 12 against list versionCode 13 removes it, so a later
			// lookup misses; equal values refresh the cached basic fields in place.
			App detailsApp = appDetailsCache.get(app.id);
			if (detailsApp != null) {
				if (detailsApp.versionCode != app.versionCode || detailsApp.assetId != app.assetId) {
					appDetailsCache.remove(app.id);
				} else {
					// Just copy the new info
					detailsApp.copyBasicInfoFrom(app);
				}
			}
		}
		return apps;
	}

	/**
	 * Returns false for a null context or when the PackageManager throws NameNotFoundException;
	 * flags 0 asks for no extra package data.
	 */
	public static boolean isInstalled(Context context, String packageName) {
		boolean result = false;
		if (context != null) {
			PackageManager pm = context.getPackageManager();
			try {
				PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
				result = packageInfo != null;
			} catch (PackageManager.NameNotFoundException e) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Overwrites only the basic listing fields; id, description, packageId, syncFlag, isPromoted
	 * and the detail fields such as screenshots keep their values. trackingInfo is assigned by
	 * reference, so both objects then share one TrackingInfo.
	 */
	public void copyBasicInfoFrom(App appInfo) {
		iconUrl64 = appInfo.iconUrl64;
		iconUrl96 = appInfo.iconUrl96;
		featureGraphicUrl = appInfo.featureGraphicUrl;
		title = appInfo.title;
		localizedUrl = appInfo.localizedUrl;
		ownerName = appInfo.ownerName;
		ownerId = appInfo.ownerId;
		categoryType = appInfo.categoryType;
		priceMicros = appInfo.priceMicros;
		priceMicrosMarket = appInfo.priceMicrosMarket;
		priceCurrency = appInfo.priceCurrency;
		priceMicrosBillingCurrency = appInfo.priceMicrosBillingCurrency;
		priceMicrosMarketBillingCurrency = appInfo.priceMicrosMarketBillingCurrency;
		billingCurrency = appInfo.billingCurrency;
		avgRating = appInfo.avgRating;
		assetId = appInfo.assetId;
		versionCode = appInfo.versionCode;
		size = appInfo.size;
		minSdkVersion = appInfo.minSdkVersion;
		minSdkVersionString = appInfo.minSdkVersionString;
		maxSdkVersion = appInfo.maxSdkVersion;
		maxSdkVersionString = appInfo.maxSdkVersionString;
		packageName = appInfo.packageName;

		trackingInfo = appInfo.trackingInfo;
		recentChanges = appInfo.recentChanges;
		tags = appInfo.tags;
	}

	/**
	 * Required keys are read with get methods and throw JSONException if absent; optional keys are
	 * checked with has() and fall back to null, -1 or the field's current value.
	 */
	private void loadBasicInfo(JSONObject json) throws JSONException {
		iconUrl64 = json.getString("iu_64dp");
		iconUrl96 = json.getString("iu_96dp");
		featureGraphicUrl = json.has("fgu") ? json.getString("fgu") : null;
		title = json.getString("t");
		localizedUrl = json.getString("url");
		ownerName = json.getString("on");
		ownerId = json.getString("oid");
		categoryType = json.getInt("ctype");
		priceMicros = json.getLong("pm");
		// Without "pmm" the market price keeps its previous value, which is 0 on a new object, and
		// getPriceStr then shows no strikethrough.
		if (json.has("pmm")) {
			priceMicrosMarket = json.getLong("pmm");
		}
		priceMicros = json.getLong("pm");
		priceCurrency = json.has("pc") ? json.getString("pc") : null;
		// When "bcu" is missing the billing fields stay unset, so billingCurrency is null and
		// getPriceStr falls back to priceCurrency; once "bcu" is present, "pmbcu" becomes
		// required.
		if (json.has("bcu")) {
			priceMicrosBillingCurrency = json.getLong("pmbcu");
			if (json.has("pmmbcu")) {
				priceMicrosMarketBillingCurrency = json.getLong("pmmbcu");
			}
			billingCurrency = json.getString("bcu");
		}
		avgRating = (float) json.getDouble("ar");

		// -1 when "aid" is missing; getAppsFromJSONObject compares this value with the cached
		// entry's.
		assetId = json.has("aid") ? json.getInt("aid") : -1;
		versionCode = json.getInt("vc");
		size = json.getLong("s");
		minSdkVersion = json.getInt("minv");
		minSdkVersionString = json.getString("minvs");
		if (json.has("maxv")) {
			maxSdkVersion = json.getInt("maxv");
			maxSdkVersionString = json.getString("maxvs");
		}
		syncFlag = json.has("sf") ? json.getInt("sf") : -1;

		// Load promotion stuff
		trackingInfo.load(json, "");

		isPromoted = json.has("prid");

		tags = json.has("tags") ? json.getString("tags") : null;

		packageName = id;
	}

	/**
	 * Builds the price text: the free-price string resource when priceMicros is 0, otherwise an
	 * optional struck-through market price in small type, a space, and then the current price.
	 * dollarPermitted selects the priceCurrency fields; otherwise the billing-currency fields are
	 * used unless billingCurrency is null.
	 */
	public Spanned getPriceStr(Resources r, boolean dollarPermitted, boolean boldIfDifferent) {
		Spanned priceStr;
		if (priceMicros == 0)
			priceStr = new SpannedString(r.getString(R.string.app_price_free));
		else {
			SpannableStringBuilder priceStrStrike = new SpannableStringBuilder();
			long priceMicrosStrike;
			String currencyStrike;
			if (dollarPermitted) {
				priceMicrosStrike = priceMicrosMarket;
				currencyStrike = priceCurrency;
			} else {
				priceMicrosStrike = priceMicrosMarketBillingCurrency;
				currencyStrike = billingCurrency;
			}

			final long priceMicrosCurrent;
			final String currencyCurrent;
			if (dollarPermitted) {
				priceMicrosCurrent = priceMicros;
				currencyCurrent = priceCurrency;
			} else if (currencyStrike == null) {
				// Fall back to the original currency
				Log.w("App", "billingCurrency is null for app " + id);
				priceMicrosStrike = priceMicrosMarket;
				priceMicrosCurrent = priceMicros;
				currencyStrike = priceCurrency;
				currencyCurrent = priceCurrency;
			} else {
				priceMicrosCurrent = priceMicrosBillingCurrency;
				currencyCurrent = currencyStrike;
			}

			// Example: a current price of 1990000 and a strike price of 2990000 are both positive
			// and differ, so the strike amount is printed first; a strike price of 0 or equal
			// values prints only the current price.
			if (priceMicrosCurrent > 0
					&& priceMicrosStrike > 0
					&& priceMicrosCurrent != priceMicrosStrike) {
				priceStrStrike.append(IOUtils.printAmountInCurrency(priceMicrosStrike, currencyStrike));
				priceStrStrike.setSpan(new StrikethroughSpan(), 0, priceStrStrike.length(), 0);
				// Converts 11 dp to pixels with the display density, since AbsoluteSizeSpan with
				// one int takes pixels; at density 2.0 the struck price is drawn at 22 px.
				float scaledDensity = r.getDisplayMetrics().density;
				int size = (int) (11f * scaledDensity);
				priceStrStrike.setSpan(new AbsoluteSizeSpan(size), 0, priceStrStrike.length(), 0);
				priceStrStrike.append(' ');
			}

			// Marks where the current price starts, so the bold span covers only the current price
			// and not the struck text.
			final int startPriceStr = priceStrStrike.length();

			priceStrStrike.append(IOUtils.printAmountInCurrency(priceMicrosCurrent, currencyCurrent));
			// Bold needs a non-zero market price that differs from the current one; this test is
			// separate from the strikethrough test, so with a current price of 0 the text can be
			// bold without a struck price.
			if (boldIfDifferent && priceMicrosStrike != 0 && priceMicrosStrike != priceMicrosCurrent) {
				priceStrStrike.setSpan(new StyleSpan(Typeface.BOLD), startPriceStr, priceStrStrike.length(), 0);
			}

			priceStr = priceStrStrike;
		}

		return priceStr;
	}

	/* Simple getters */

	public int getRatingInt() {
		// Rounds half up for non-negative ratings: 3.5 gives 4 and 3.49 gives 3.
		return (int) (avgRating + 0.5f);
	}

	/**
	 * Unlike isInstalled, this checks packageName only, without the packageId fallback, and it
	 * dereferences context without a null check.
	 */
	public int getInstalledStatus(Context context) {
		int installedStatus = NOT_INSTALLED;

		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			installedStatus = INSTALLED;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return installedStatus;
	}

	public boolean isInstalled(Context context) {
		// Falls back to packageId when packageName is null, as with an App built by
		// AppsTopResponse.buildAppOfTheDay.
		return isInstalled(context, packageName == null ? packageId : packageName);
	}

	/* Tracking info */

	public void setTrackingInfo() {
		// Replaces any TrackingInfo loaded earlier with one built from the four promotion fields;
		// an instance shared through copyBasicInfoFrom is left unchanged in the other App.
		trackingInfo = new TrackingInfo();
		trackingInfo.promotionId = promotionId;
		trackingInfo.installReferrer = installReferrer;
		trackingInfo.installTrackingURL = installTrackingURL;
		trackingInfo.toGooglePlay = toGooglePlay;
	}

	/* Installed status */

	public static final int	NOT_INSTALLED	= 0;
	/**
	 * Return values of getInstalledStatus.
	 */
	public static final int	INSTALLED		= 1;

}
