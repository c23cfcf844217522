/*
 * Holds one recommended app, filled either from a database cursor row or from a server JSON
 * object, and can build its own list row. The two constructors read the same short keys, except
 * that the cursor takes the id from "aid" and never reads removedFromMarket, which then stays
 * false. packageName is always a copy of id, and the installed check uses it. Price text is
 * produced by copying the price fields into an App model and letting that model format them.
 */
package de.renberel.app.vo;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.renberel.app.R;
import de.renberel.app.RenbeRelApp;
import de.renberel.app.util.IOUtils;
import de.renberel.app.util.ImageLoaderQueue;
import de.renberel.app.util.LRUCache;
import de.renberel.app.views.RatingView;
import de.renberel.io.model.App;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One recommended app, as stored in the AppsRecommendation table and sent by the server. The JSON
 * keys are the table's column names, with "id" for the app id and "rfm" for removedFromMarket.
 */
public class AppVO {
	/**
	 * One shared instance is given to every text view this class builds.
	 */
	private static final ViewGroup.LayoutParams WRAP_CONTENT =
			new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	public String id;
	public String packageName;
	public String title;
	public String iconUrl;
	public byte[] iconData;
	public String promoBadgeUrl;
	public byte[] promoBadgeData;
	public String localizedUrl;
	public String ownerName;
	public String ownerId;
	public long priceMicros;
	public long priceMicrosMarket;
	public String priceCurrency;
	public long priceMicrosBillingCurrency;
	public long priceMicrosMarketBillingCurrency;
	public String billingCurrency;
	public float avgRating;
	public int assetId;
	public int versionCode;
	public long size;
	public String permissionsStr;
	public int minSdkVersion;
	public String minSdkVersionString;
	/**
	 * -1 is the default; the JSON constructor keeps it through optInt("maxv", -1), while the
	 * cursor constructor always replaces it with the stored value.
	 */
	public int maxSdkVersion = -1;
	public String maxSdkVersionString;
	public boolean screenFlagsSet;
	public boolean supportsLargeScreens;
	public boolean supportsNormalScreens;
	public boolean supportsSmallScreens;
	public boolean supportsAnyDensity;
	public boolean appOfTheWeek;
	public boolean removedFromMarket;
	/**
	 * Created up front so that both constructors can load into it.
	 */
	public TrackingInfoVO trackingInfo = new TrackingInfoVO();

	public AppVO(Cursor c) {
		id = c.getString(c.getColumnIndex("aid"));
		packageName = id;
		iconUrl = c.getString(c.getColumnIndex("iu"));
		iconData = c.getBlob(c.getColumnIndex("idat"));
		promoBadgeUrl = c.getString(c.getColumnIndex("pbu"));
		promoBadgeData = c.getBlob(c.getColumnIndex("pbdat"));
		title = c.getString(c.getColumnIndex("title"));
		localizedUrl = c.getString(c.getColumnIndex("url"));
		ownerName = c.getString(c.getColumnIndex("oname"));
		ownerId = c.getString(c.getColumnIndex("oid"));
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
		permissionsStr = c.getString(c.getColumnIndex("perm"));
		minSdkVersion = c.getInt(c.getColumnIndex("minv"));
		minSdkVersionString = c.getString(c.getColumnIndex("minvs"));
		maxSdkVersion = c.getInt(c.getColumnIndex("maxv"));
		maxSdkVersionString = c.getString(c.getColumnIndex("maxvs"));
		// Flags are stored as integers, and only 1 counts as true.
		screenFlagsSet = c.getInt(c.getColumnIndex("sfs")) == 1;
		supportsLargeScreens = c.getInt(c.getColumnIndex("sls")) == 1;
		supportsNormalScreens = c.getInt(c.getColumnIndex("sns")) == 1;
		supportsSmallScreens = c.getInt(c.getColumnIndex("sss")) == 1;
		supportsAnyDensity = c.getInt(c.getColumnIndex("sad")) == 1;
		appOfTheWeek = c.getInt(c.getColumnIndex("aotw")) == 1;
		trackingInfo.load(c);
	}

	/**
	 * "id" and "title" are required and throw JSONException if absent; other fields fall back to
	 * 0, null or false. The icon and badge bytes stay null, so toView loads the icon by URL.
	 */
	public AppVO(JSONObject json) throws JSONException {
		id = json.getString("id");
		packageName = id;
		title = json.getString("title");
		iconUrl = json.optString("iu", null);
		promoBadgeUrl = json.optString("pbu", null);
		localizedUrl = json.optString("url", null);
		ownerName = json.optString("oname", null);
		ownerId = json.optString("oid", null);
		priceMicros = json.optLong("pm");
		priceMicrosMarket = json.optLong("pmm");
		priceCurrency = json.optString("pc", null);
		priceMicrosBillingCurrency = json.optLong("pbm");
		priceMicrosMarketBillingCurrency = json.optLong("pbmm");
		billingCurrency = json.optString("pbc", null);
		// optDouble falls back to 0 when "ar" is missing or not a number.
		avgRating = (float) json.optDouble("ar", 0);
		assetId = json.optInt("asid");
		versionCode = json.optInt("vc");
		size = json.optLong("s");
		permissionsStr = json.optString("perm", null);
		minSdkVersion = json.optInt("minv");
		minSdkVersionString = json.optString("minvs", null);
		maxSdkVersion = json.optInt("maxv", -1);
		maxSdkVersionString = json.optString("maxvs", null);
		screenFlagsSet = json.optBoolean("sfs");
		supportsLargeScreens = json.optBoolean("sls");
		supportsNormalScreens = json.optBoolean("sns");
		supportsSmallScreens = json.optBoolean("sss");
		supportsAnyDensity = json.optBoolean("sad");
		appOfTheWeek = json.optBoolean("aotw");
		removedFromMarket = json.optBoolean("rfm");
		trackingInfo.load(json, "");
	}

	public static boolean isInstalled(Context context, String packageName) {
		return App.isInstalled(context, packageName);
	}

	public boolean isInstalled(Context context) {
		return isInstalled(context, packageName);
	}

	/**
	 * The price in the original currency, or in the billing currency when there is one and the
	 * original is not wanted, as the app model of the newer version computes it.
	 */
	public CharSequence getPriceStr(Resources r, boolean showOriginalCurrency, boolean boldIfDifferent) {
		// The App object is temporary and receives only the six price fields that getPriceStr
		// needs.
		App app = new App(id);
		app.priceMicros = priceMicros;
		app.priceMicrosMarket = priceMicrosMarket;
		app.priceCurrency = priceCurrency;
		app.priceMicrosBillingCurrency = priceMicrosBillingCurrency;
		app.priceMicrosMarketBillingCurrency = priceMicrosMarketBillingCurrency;
		app.billingCurrency = billingCurrency;
		return app.getPriceStr(r, showOriginalCurrency, boldIfDifferent);
	}

	/**
	 * A list row: icon, then title, owner, price and rating. The row carries this object as its
	 * tag, so a click handler can read it back.
	 */
	public View toView(Activity a, RenbeRelApp app, LRUCache<byte[]> imageCache,
			HashMap<String, ImageView> imageViews, ImageLoaderQueue q, boolean darkSkin) {
		Resources r = a.getResources();
		// Sizes in dp are converted to pixels: at density 2.0, the padding is 16 px and the icon
		// is 96 px.
		int padding = (int) (8 * r.getDisplayMetrics().density);
		int iconSize = (int) (48 * r.getDisplayMetrics().density);

		LinearLayout row = new LinearLayout(a);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setPadding(padding, padding, padding, padding);
		row.setTag(this);

		ImageView icon = new ImageView(a);
		icon.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
		// The platform's default app icon shows until a real image replaces it.
		icon.setImageResource(android.R.drawable.sym_def_app_icon);
		row.addView(icon);
		// Stored bytes win over the URL; with neither, the placeholder stays.
		if (iconData != null) {
			IOUtils.storeImageInCacheAndDisplay(iconUrl, iconData, imageCache, icon, null);
		} else if (iconUrl != null) {
			IOUtils.displayImageOrAddToQueue(iconUrl, icon, imageCache, q, imageViews);
		}

		LinearLayout texts = new LinearLayout(a);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(padding, 0, 0, 0);
		row.addView(texts);

		TextView titleView = new TextView(a);
		titleView.setLayoutParams(WRAP_CONTENT);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setTextColor(r.getColor(darkSkin ? R.color.head_text_dark : R.color.head_text_default));
		titleView.setText(title);
		texts.addView(titleView);

		TextView ownerView = new TextView(a);
		ownerView.setLayoutParams(WRAP_CONTENT);
		ownerView.setTextColor(r.getColor(darkSkin ? R.color.dark_grey_dark : R.color.dark_grey_default));
		ownerView.setText(ownerName);
		texts.addView(ownerView);

		TextView priceView = new TextView(a);
		priceView.setLayoutParams(WRAP_CONTENT);
		priceView.setTextColor(r.getColor(darkSkin ? R.color.main_text_dark : R.color.main_text_default));
		// Price text uses the application's resources and preference, not the activity's.
		priceView.setText(getPriceStr(app.getResources(), app.mPreferences.showOriginalCurrency(), true));
		texts.addView(priceView);

		RatingView ratingView = new RatingView(a);
		// Adding 0.5 before the int cast rounds to the nearest star: 3.5 becomes 4, while 3.49
		// becomes 3.
		ratingView.setRating((int) (avgRating + 0.5f));
		texts.addView(ratingView);
		return row;
	}
}
