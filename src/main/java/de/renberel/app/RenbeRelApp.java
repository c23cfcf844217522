/*
 * Sets up shared process state when the app starts: it removes leftover .apk files and
 * notifications, reads a one-time customization resource for the partner ID, and prepares device
 * IDs, the database, the network communicator, caches and analytics with visitor-scope custom
 * variables. It then registers itself as a package listener. Package broadcasts reach
 * packageAction, which tracks installs, forwards stored install referrers to newly added apps and
 * queues server sync commits. showInGooglePlay picks a referrer (the default, one taken from a
 * tracking URL redirect, or an external URL) before it opens the store page. Crash traces are
 * queued for upload before the earlier default handler runs. The public fields are read by other
 * classes and are only set once onCreate has run.
 */
package de.renberel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import de.renberel.app.controllers.Controller;
import de.renberel.app.db.DbAdapter;
import de.renberel.app.services.ShowAppInGooglePlayService;
import de.renberel.app.util.AccountPrefs;
import de.renberel.app.util.BootCompletedBroadcastReceiver;
import de.renberel.app.util.Communicator;
import de.renberel.app.util.EventTracker;
import de.renberel.app.util.LRUCache;
import de.renberel.app.util.PackageBroadcastReceiver;
import de.renberel.app.util.PackageListener;
import de.renberel.app.util.Preferences;
import de.renberel.app.util.StorageSettings;
import de.renberel.app.vo.AppVO;
import de.renberel.app.vo.TrackingInfoVO;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RenbeRelApp extends Application
        implements Thread.UncaughtExceptionHandler, PackageListener {

	/**
	 * The partner ID. Leave it null to read the partner ID from the
	 * customization resource.
	 */
    private static final String PARTNER_ID = null;
	
	/**
	 * Preference file and keys for customization; the boolean under the file-read key records that
	 * the raw customization resource has already been parsed.
	 */
	private static final String CUSTOMIZATION_PREF_NAME = "Customization";
	private static final String CUSTOMIZATION_PREF_KEY_FILE_READ = "sip";
	private static final String CUSTOMIZATION_PREF_KEY_PID = "pid";
	
	/**
	 * Compile-time defaults that onCreate copies into the instance flags below.
	 */
	public static final boolean DISPLAY_MARKET_APPS_IN_LISTS = false;
	public static final boolean DISPLAY_MARKET_APPS_IN_SEARCH_RESULT = true;

	/**
	 * Starts as PARTNER_ID and is replaced by checkForCustomization, from the raw resource on
	 * first run or from preferences later.
	 */
	public String mPartnerId = PARTNER_ID;
	/**
	 * Set only while the raw resource is parsed, which happens on first run only, because just the
	 * partner ID is persisted; on later starts it stays null.
	 */
	public String mShowFirstAppId = null;
	/**
	 * True only for exactly 240x320 or 320x240 pixels, so both orientations count.
	 */
	public boolean mQvga; // QVGA display
	public DbAdapter mDbAdapter;
	public Communicator mCommunicator;
	public Preferences mPreferences;
	public AccountPrefs mAccountPrefs;
	public StorageSettings mStorageSettings;
    public boolean mMarketInstalled;
    public boolean mInstallPackagesGranted;
    public boolean mDisplayMarketAppsInLists;
    public boolean mDisplayMarketAppsInSearchResult;

	/**
	 * Holds at most 100 entries, per the size given to LRUCache.
	 */
	public LRUCache<byte[]> mImageCache;
	/**
	 * Holds at most 10 app detail objects.
	 */
	public LRUCache<AppVO> mAppDetailsCache;

	// Saves the apps that must be synced after the package action was broadcast
	public final HashSet<String> mSyncsRequested = new HashSet<String>(); 
	
	/**
	 * Package name to install referrer, filled by addToReferrerMap and read when
	 * ACTION_PACKAGE_ADDED arrives; access is synchronized on the map itself.
	 */
	public final HashMap<String, String> mReferrerMap = new HashMap<String, String>();
	/**
	 * Package name to the time in ms of its latest ACTION_PACKAGE_ADDED broadcast, used only to
	 * suppress a quickly following REPLACED event.
	 */
	private final HashMap<String, Long> mInstallationTimeMap = new HashMap<String, Long>();


	/**
	 * Device ID from the telephony service, or a fallback built in initIMEI.
	 */
	public String mIMEI;
	public String mAndroidID;
	public int mDeviceSdk;
	/**
	 * Handler that was installed before onCreate replaced it; uncaughtException hands every crash
	 * on to it.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	public int mVersionCode;
	public String mVersionName;

	/**
	 * State for trackPageView's de-duplication of repeated page views.
	 */
	private String mLastPageViewURL;
	private long mLastPageViewTimestamp;
	private String mLastMainActivityPageViewURL;

	/**
	 * A reading equal to this value is treated like a missing ID in initAndroidID.
	 */
	private static final String DROID2_ANDROID_ID = "9774d56d682e549c";

	public PackageBroadcastReceiver mPackageBroadcastReceiver;

	private static final String TAG = RenbeRelApp.class.getSimpleName();

	/**
	 * Used whenever no install referrer is supplied; it is URL-encoded into the market URI.
	 */
	private static final String DEFAULT_REFERRER =
			"utm_source=RenbeRel&utm_medium=RenbeRel+App+Center" +
			"&utm_campaign=RenbeRel+App+Center";

	/**
	 * One of these two IDs is picked in onCreate by comparing the package name.
	 */
	private static final String GOOGLE_ANALYTICS_ID_APP_CENTER = "UA-0000000-3";
	private static final String GOOGLE_ANALYTICS_ID_CONTENT_APP = "UA-0000000-9";
	
	public GoogleAnalyticsTracker mTracker;

	@Override
	public void onCreate() {
		super.onCreate();

		// Runs first, so stale notifications and downloaded APKs from a previous process are
		// cleared before anything else starts.
		deleteTemporaryAPKFiles();

		// Must run before the tracker setup, because mPartnerId is sent as custom variable 2.
		checkForCustomization();

        mStorageSettings = new StorageSettings(this);
		// Order matters: initAndroidID may ask mPreferences for a custom ID, and initIMEI needs
		// mAndroidID for its last fallback.
		mPreferences = new Preferences(this);
        initAndroidID();
        initIMEI();

        mAccountPrefs = new AccountPrefs(this);
        mDbAdapter = new DbAdapter(this);
        // Opened here and closed in onTerminate; getAllTrackedApps further down needs it open.
        mDbAdapter.open();
        // The previous handler is saved before this one replaces it, because uncaughtException
        // delegates to it.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        mCommunicator = new Communicator(this);
        mImageCache = new LRUCache<byte[]>(100);
        mAppDetailsCache = new LRUCache<AppVO>(10);
        // Build.VERSION.SDK is a string, so it is parsed into an int here.
        mDeviceSdk = Integer.parseInt(Build.VERSION.SDK);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        mQvga = (displayMetrics.widthPixels == 240
                        && displayMetrics.heightPixels == 320) || 
                (displayMetrics.widthPixels == 320 
                        && displayMetrics.heightPixels == 240);

        String myPackageName = getPackageName();
        // True only if the package manager reports the permission as granted to this app's own
        // package.
        mInstallPackagesGranted =  
                getPackageManager().checkPermission(
                        "android.permission.INSTALL_PACKAGES", 
                        myPackageName) == PackageManager.PERMISSION_GRANTED;
        
        PackageManager pm = getPackageManager();
        // If the lookup fails, mVersionCode stays 0 and mVersionName stays null, so custom
        // variable 4 becomes the string "null".
        try {
        	PackageInfo packageInfo = pm.getPackageInfo(myPackageName, 0);
        	mVersionCode = packageInfo.versionCode;
        	mVersionName = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException ex) {
        	Log.e(TAG, "Could not read my own package info", ex);
        }
        
        // Setup Google analytics; custom variables use visitor scope (1)
        mTracker = GoogleAnalyticsTracker.getInstance();
        mTracker.setCustomVar(1, "pname", myPackageName, 1);
        mTracker.setCustomVar(2, "pid", mPartnerId, 1);
        mTracker.setCustomVar(3, "vcode", String.valueOf(mVersionCode), 1);
        mTracker.setCustomVar(4, "vname", String.valueOf(mVersionName), 1);
        mTracker.setCustomVar(5, "build_model", Build.MODEL, 1);
        mTracker.setCustomVar(6, "build_version_sdk", Build.VERSION.SDK, 1);
        mTracker.setCustomVar(7, "build_version_release", Build.VERSION.RELEASE, 1);

        // The exact package name "de.renberel.app" selects the content-app ID; any other package
        // name running this code selects the app-center ID.
        String googleAnalyticsId = myPackageName.equals("de.renberel.app") ?
        		GOOGLE_ANALYTICS_ID_CONTENT_APP : GOOGLE_ANALYTICS_ID_APP_CENTER;

        mTracker.start(googleAnalyticsId, this);

        // Determine whether a market app is installed on this device
        mMarketInstalled = false;
        // mDisplayMarketAppsInSearchResult is only set when the store client is found below;
        // otherwise it stays false.
        mDisplayMarketAppsInLists = DISPLAY_MARKET_APPS_IN_LISTS;

        // Maps each app earlier sent to the store to its update flag, as stored by
        // showInGooglePlay.
        HashMap<String, Boolean> trackedApps = mDbAdapter.getAllTrackedApps();
        List<PackageInfo> pis = pm.getInstalledPackages(0);
        // Every installed package that appears in the tracked map produces an INSTALLED event. The
        // map is not cleared here, so this repeats on each process start.
        for (PackageInfo pi : pis) {
           if (pi == null) continue;

            String appId = pi.packageName;
            if (appId == null) continue;
            
        	// Presence of this package is taken as the store client being installed.
        	if (appId.equals("com.android.vending")) {
        		mMarketInstalled = true;
        		mDisplayMarketAppsInLists = DISPLAY_MARKET_APPS_IN_LISTS;
        		mDisplayMarketAppsInSearchResult = DISPLAY_MARKET_APPS_IN_SEARCH_RESULT;
        	}
        	Boolean update = trackedApps.get(appId);
        	if (update != null) {
                EventTracker.trackEvent("INSTALLED", appId, update, this);
            }
        }

        // The receiver is registered on the application context and this object is added as its
        // listener, so package broadcasts flow into packageAction.
        mPackageBroadcastReceiver = new PackageBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addDataScheme("package");
        getApplicationContext().registerReceiver(mPackageBroadcastReceiver, intentFilter);
        mPackageBroadcastReceiver.addListener(this);

        BootCompletedBroadcastReceiver.setupAlarm(this);
    }
	
	@Override
	public void onTerminate() {
        mDbAdapter.close();
        mTracker.stop();
        super.onTerminate();
	}

	@Override
	public void packageAction(String action, String packageName) {
        // ACTION_PACKAGE_CHANGED is registered but matches none of these flags, so it has no
        // effect here.
        boolean packageAdded = action.equals(Intent.ACTION_PACKAGE_ADDED);
        boolean packageReplaced = action.equals(Intent.ACTION_PACKAGE_REPLACED);
        boolean packageRemoved = action.equals(Intent.ACTION_PACKAGE_REMOVED); 

        // A "replaced" event within 10 seconds after an "added" event
        // for the same package is not tracked again.
        if (packageAdded || packageReplaced) {
        	Boolean update;
	        long now = System.currentTimeMillis();

        	// The map is guarded by its own lock, so the write for ADDED and the time check for
        	// REPLACED cannot interleave.
        	synchronized (mInstallationTimeMap) {
        		if (packageAdded) {
        			// Remember time of this installation
        			mInstallationTimeMap.put(packageName, now);
        		} else {
        			// Check if an installation of this app occurred within a short time
        			// if so return; otherwise track this event
        			Long installationTime = mInstallationTimeMap.get(packageName); 
	    			// Example: ADDED at t=0 and REPLACED at 4000 ms gives 4000 < 10000, so the
	    			// method returns; a REPLACED at 12000 ms is tracked. Returning also skips the
	    			// later steps, which only act on ADDED or REMOVED.
	    			if (installationTime != null && now - installationTime < 10000) {
        				// Do not track "replaced" event
	    				return;
	    			}
        		}
	    	}

        	// Null means the app was never sent to the store from here, so nothing is tracked.
        	update = mDbAdapter.getAppTrackedUpdateFlag(packageName);
        	if (update != null) {
        		// EVENT TRACKING
        		EventTracker.trackEvent("INSTALLED", packageName, update, this);
        	}
        }
        
        // The stored referrer is forwarded as an INSTALL_REFERRER broadcast aimed only at the new
        // package; FLAG_INCLUDE_STOPPED_PACKAGES lets an app that has never run receive it.
        if (packageAdded) {
        	String referrer;
        	synchronized (mReferrerMap) {
        		referrer = mReferrerMap.get(packageName);
			}
        	if (referrer != null) {
        		Log.i(TAG, "Sending install referrer \"" + referrer + "\" to app " + packageName);
        		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
        		intent.setPackage(packageName);
        		intent.putExtra("referrer", referrer);
        		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        		sendBroadcast(intent);
        	}
        }

        // Only packages queued in mSyncsRequested are handled. The local sync point is updated
        // first, then the server commit runs on the shared pool; the set entry is not removed
        // here.
        if ((packageAdded || packageRemoved) && mSyncsRequested.contains(packageName)) {
        	if (packageAdded) {
        		mDbAdapter.addAppInstalledAtSyncPoint(packageName);
        	} else {
        		mDbAdapter.deleteAppInstalledAtSyncPoint(packageName);
        	}
        	Controller.THREAD_POOL.execute(new SyncCommitter(packageName, packageAdded));
        }
	}

	public DbAdapter getDbAdapter() {
		return mDbAdapter;
	}
	
	/**
	 * Drops a repeat of the same URL within 1000 ms. Example: "/a" at 0 is sent, "/a" at 500 is
	 * dropped, "/a" at 1000 is sent, and "/b" at 500 is sent. url must not be null, since
	 * url.equals would throw.
	 */
	public void trackPageView(String url) {
		long now = System.currentTimeMillis();
		if (!url.equals(mLastPageViewURL) || (now - mLastPageViewTimestamp) >= 1000) {
			try {
				mTracker.trackPageView(url);
			} catch (Exception ex) {
				// Do not notify the user about this; just log it
				Log.e(TAG, "Error while tracking page view", ex);
			}
			// Updated even when the tracker threw, so a failed view is still de-duplicated.
			mLastPageViewURL = url;
			mLastPageViewTimestamp = now;
		}	
	}
	
	public void trackMainActivityPageView(String url) {
		trackPageView(url);
		// Remembered so that trackAgainLastMainActivityPageView can re-send it later.
		mLastMainActivityPageViewURL = url;
	}
	
	public void trackAgainLastMainActivityPageView() {
		if (mLastMainActivityPageViewURL != null) {
			// Still subject to the 1000 ms de-duplication, so nothing is sent if the same URL was
			// tracked within the last second.
			trackPageView(mLastMainActivityPageViewURL);
		}
	}
	
	public Intent getShowInGooglePlayIntent(String appId, TrackingInfoVO trackingInfo) {
		// Only builds the intent for the service; the caller must start it.
		Intent intent = new Intent(this, ShowAppInGooglePlayService.class);
		intent.putExtra("appId", appId);
		intent.putExtra("trackingInfo", trackingInfo);
		return intent;
	}
	
	/**
     * Starts the given app in the Google Play Store client.
     * 
     * @param context
     * 		The context parameter is used to try starting an activity and to open a dialog,
     * 		if activity instances are passed here.
     * @param appId
     * 		The application ID
     * @param trackingInfo
     * 		An instance of the tracking info value object; using this object the installation
     * 		referrer and the installation tracking URL are determined.
     * @see TrackingInfoVO
     */
    public void showInGooglePlay(Context context, String appId, TrackingInfoVO trackingInfo) {
		String referrer = trackingInfo.installReferrer;
		// Null and empty referrers are both replaced with the default.
		if (referrer == null || referrer.length() == 0) {
			referrer = DEFAULT_REFERRER;
		}
		String trackingURL = trackingInfo.installTrackingURL;
		// An external tracking URL is opened in a viewer and returns at once, skipping the store
		// page and the tracked flag; if opening fails, the method falls through to the store flow
		// with the current referrer.
		if (trackingURL != null && trackingURL.length() > 0) {
			if (trackingInfo.installTrackingExternal) {
				try {
					trackPageView("/outbound/" + appId + "/app/external-tracking-url");
					Intent intent = new Intent(Intent.ACTION_VIEW);
	                intent.setData(Uri.parse(trackingInfo.installTrackingURL));
	                context.startActivity(intent);
	                return;
				}
				catch (Exception ex) {
					Log.e(TAG, "Error calling external tracking URL " + trackingInfo.installTrackingURL, ex);
				}
			} else {
				// Runs the HTTP request synchronously on the calling thread; null keeps the
				// earlier referrer.
				String newReferrer = callTrackingUrlAndExtractReferrer(trackingInfo);
				if (newReferrer != null) {
					referrer = newReferrer;
				}
			}
		}
		trackPageView("/outbound/" + appId + "/app/market-mobile");
		Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + appId + "&referrer=" +
	            URLEncoder.encode(referrer)));
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
		} catch (Exception ex) {
			Log.e(TAG, "Error starting activity", ex);
			// A dialog needs an Activity context; the return also skips the tracking below,
			// because the store page was never shown.
			if (context instanceof Activity) {
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setTitle(R.string.error);
				alert.setMessage(R.string.error_market_app_na);
				alert.setNeutralButton(R.string.button_close, null);
				alert.show();
			}
			return;
		}
        // Records whether the app was already installed when sent, so a later INSTALLED event can
        // report an update or a new install.
        boolean update = AppVO.isInstalled(this, appId);
    	mDbAdapter.setAppTracked(appId, update);
    
    	// EVENT TRACKING
    	EventTracker.trackEvent("SENT_TO_GOOGLE_PLAY", appId, update, this);
    }

    public String callTrackingUrlAndExtractReferrer(TrackingInfoVO trackingInfo) {
    	// installTrackingURL must be non-null, because url.contains would throw otherwise;
    	// showInGooglePlay checks this before calling.
    	DefaultHttpClient httpClient = mCommunicator.createHttpClient(10000, false);
    	String url = trackingInfo.installTrackingURL;
    	// Placeholders ${ip}, ${imei} and ${androidId} are substituted before the request; ${ip}
    	// becomes empty when no address is found. The redirect is read from the "location" header
    	// rather than followed.
    	if (url.contains("${ip}")) {
    		final String ip = getLocalIpAddress();
    		url = url.replace("${ip}", ip == null ? "" : ip);
    	}
    	if (url.contains("${imei}")) {
    		// A missing IMEI or a random one with the "RAND-" prefix is replaced by "aid_" plus
    		// the Android ID.
    		url = url.replace("${imei}", mIMEI == null || mIMEI.startsWith("RAND-") ? "aid_" + mAndroidID : mIMEI);
    	}
    	if (url.contains("${androidId}")) {
    		url = url.replace("${androidId}", mAndroidID);
    	}
    	HttpGet method = new HttpGet(url);

    	try {
    		// Any failure here, whether network, parsing or decoding, is caught below and results
    		// in null.
    		HttpResponse response = httpClient.execute(method);
    		Header locationHeader = response.getFirstHeader("location");
    		if (locationHeader == null) {
    			return null;
    		}
    		String location = locationHeader.getValue();
    		int pos = location.indexOf("referrer=");
    		// A redirect without the parameter is only logged and falls through to return null.
    		if (pos == -1) {
    			Log.e(TAG, "Redirect location did not include \"referrer\" parameter; location = " + location);
    		} else {
    			pos += 9;
    			int ampIndex = location.indexOf('&', pos);
    			String referrer;
    			if (ampIndex == -1) {
    				referrer = location.substring(pos);
    			} else {
    				referrer = location.substring(pos, ampIndex);
    			}
    			try {
					referrer = URLDecoder.decode(referrer, "utf8");
				}
				catch (UnsupportedEncodingException ex) {
					// Does not occur with utf8
				}
    			Log.i(TAG, "New referrer from tracking URL: " + referrer);
    			return referrer;
    		}
    	}
    	catch (Exception ex) {
    		Log.e(TAG, "Error calling internal tracking URL " + url, ex);
    	}
		return null;
    }
    
    /**
     * Classifies addresses by string prefix and skips loopback and fe80:: link-local ones. The
     * first public IPv4 is returned at once; otherwise the first private IPv4 wins, then the first
     * other IPv6, then the first fc00: one. The result is null if none is found or listing the
     * interfaces fails.
     */
    private String getLocalIpAddress() {
		try {
			String ip6Private = null;
			String ip6Public = null;
			String ip4Private = null;
			Enumeration<NetworkInterface> eni = NetworkInterface.getNetworkInterfaces();
			while (eni.hasMoreElements()) {
				NetworkInterface ni = eni.nextElement();
				Enumeration<InetAddress> eia = ni.getInetAddresses();
				while (eia.hasMoreElements()) {
					InetAddress ia = eia.nextElement();
					if (!ia.isLoopbackAddress()) {
						String address = ia.getHostAddress();
						if (address.startsWith("fe80::")) {
							// IPv6 link local; ignore
						} else if (address.startsWith("fc00:")) {
							// IPv6 private
							if (ip6Private == null) {
								ip6Private = address;
							}
						} else if (address.indexOf(':') != -1) {
							// IPv6 public
							if (ip6Public == null) {
								ip6Public = address;
							}
						} else if (address.startsWith("10.")
								|| address.startsWith("172.16.")
								|| address.startsWith("172.17.")
								|| address.startsWith("172.18.")
								|| address.startsWith("172.19.")
								|| address.matches("172\\.2\\d\\..*")
								|| address.startsWith("172.30.")
								|| address.startsWith("172.31.")
								|| address.startsWith("192.168.")) {
							// IPv4 private
							if (ip4Private == null) {
								ip4Private = address;
							}
						} else {
							// IPv4 public
							return address;
						}
					}
				}
			}
			if (ip4Private != null) {
				return ip4Private;
			}
			if (ip6Public != null) {
				return ip6Public;
			}
			if (ip6Private != null) {
				return ip6Private;
			}
		} catch (SocketException ex) {
			// Ignored; no address is returned
		}
		return null;
	}

	public void addToReferrerMap(AppVO appVO) {
		synchronized (mReferrerMap) {
			// A null referrer is stored as the default, while an empty string is stored as is; a
			// later call for the same package overwrites the entry.
			String referrer = appVO.trackingInfo.installReferrer;
			mReferrerMap.put(appVO.packageName, 
					referrer == null ? DEFAULT_REFERRER : referrer);
		}
	}

	public static void showAdsOnlyInPortraitMode(Activity activity) {
        // Activities whose layout has no adView are ignored.
        AdView adView = (AdView) activity.findViewById(R.id.adView);
        if (adView != null) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            // Portrait means strictly taller than wide, so a square display hides the ad.
            boolean portrait = dm.widthPixels < dm.heightPixels;
            adView.setVisibility(portrait ? View.VISIBLE : View.GONE);
        }	
	}

    private void initAndroidID() {
    	// Read through Settings.System under the "android_id" key.
    	mAndroidID = Settings.System.getString(
                getContentResolver(), "android_id");

    	// Use a custom Android ID if none was read or the ID
    	// shared by DROID 2 devices was read
    	boolean invalidAndroidId = mAndroidID == null || mAndroidID.length() == 0;
    	boolean androidIdDroid2 = DROID2_ANDROID_ID.equals(mAndroidID);
    	if (invalidAndroidId || androidIdDroid2) {
    		// Passes whether the shared-ID case caused the replacement; the returned ID replaces
    		// the one just read.
    		mAndroidID = mPreferences.getCreateCustomAndroidId(androidIdDroid2);
    	}
    }
    
	private void initIMEI() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			try {
				// Any exception, such as a missing permission, leaves mIMEI null, which triggers
				// the fallbacks below.
				mIMEI = tm.getDeviceId();
			}
			catch (Exception ex) {
				// Ignored; a fallback ID is used below
			}
		}
		if (mIMEI == null || mIMEI.length() == 0) {
            // Fallback chain: a random IMEI from preferences, then "aid_" plus the Android ID,
            // which is why initAndroidID must run first.
            mIMEI = mPreferences.getRandomIMEI();
            if (mIMEI == null) {
                mIMEI = "aid_" + mAndroidID;
            }
        }
	}
	
    /**
     * Delete all previously downloaded temp files and cancel 
     * all remaining notifications from the notification bar.
     */
    private void deleteTemporaryAPKFiles() {
        NotificationManager nm = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification posted by this app, including any left over from a previous
        // process.
        nm.cancelAll();

        File dir = getFilesDir();
        File[] files = dir.listFiles();
        // Only files ending in ".apk" directly in the files directory are removed; subdirectories
        // are not searched and failed deletes are ignored.
        for (File file : files) {
            if (file.getName().endsWith(".apk")) {
                file.delete();
            }
        }
    }
    
    private void checkForCustomization() {
    	SharedPreferences prefs = getSharedPreferences(CUSTOMIZATION_PREF_NAME, Context.MODE_PRIVATE);
		boolean isKeyValueFileIndicator = prefs.getBoolean(CUSTOMIZATION_PREF_KEY_FILE_READ, false);
		// On later starts only the stored partner ID is read, and only when the PARTNER_ID
		// constant is null; a non-null constant always wins.
		if (isKeyValueFileIndicator) {
			if (PARTNER_ID == null) {
				mPartnerId = prefs.getString(CUSTOMIZATION_PREF_KEY_PID, null);
			}
		} else {
    	    InputStream is = getResources().openRawResource(R.raw.customization);
    	    BufferedReader br = new BufferedReader(new InputStreamReader(is));
    
    	    try {
		        String line;
		        // Lines starting with "p=" and "a=" set the partner ID and the first app ID; if a
		        // prefix repeats, its last line wins. For example, "p=abc" gives mPartnerId "abc".
		        while ((line = br.readLine()) != null) {
		            if (line.startsWith("p=")) {
		                mPartnerId = line.substring(2);
		            }
		            else if (line.startsWith("a=")) {
		            	mShowFirstAppId = line.substring(2);
		            }
		        }
			} catch (IOException ex) {
                Log.e(TAG, "Could not read customization file", ex);
		    } finally {
		        try { br.close(); } catch (IOException ex) { }
		    }
			// Store the partner ID and remember that the file has been read
			SharedPreferences.Editor editor = prefs.edit();
			if (PARTNER_ID == null) {
				editor.putString(CUSTOMIZATION_PREF_KEY_PID, mPartnerId);
			}
			editor.putBoolean(CUSTOMIZATION_PREF_KEY_FILE_READ, true);
			editor.commit();
		}
    }
	
    /**
     * Creates a JSON package info object.
     */
    protected JSONObject createPackageInfo()
            throws Exception {
        JSONObject pio = new JSONObject();
        PackageManager pm = getPackageManager();
        PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
        // Short keys pn, vc and vn hold this app's package name, version code and version name; a
        // failed lookup throws to the caller.
        pio.put("pn", pi.packageName);
        pio.put("vc", pi.versionCode);
        pio.put("vn", pi.versionName);
        return pio;
    }
    
    /**
     * Creates a JSON build info object.
     */
    protected JSONObject createBuildInfo() throws Exception {
        JSONObject bio = new JSONObject();
        // Each Build field is stored under a two-letter key; the object is sent with crash
        // reports.
        bio.put("bo", android.os.Build.BOARD);
        bio.put("br", android.os.Build.BRAND);
        bio.put("de", android.os.Build.DEVICE);
        bio.put("di", android.os.Build.DISPLAY);
        bio.put("fi", android.os.Build.FINGERPRINT);
        bio.put("ho", android.os.Build.HOST);
        bio.put("id", android.os.Build.ID);
        bio.put("mo", android.os.Build.MODEL);
        bio.put("pr", android.os.Build.PRODUCT);
        bio.put("ta", android.os.Build.TAGS);
        bio.put("ti", android.os.Build.TIME);
        bio.put("us", android.os.Build.USER);
        bio.put("vi", android.os.Build.VERSION.INCREMENTAL);
        bio.put("vr", android.os.Build.VERSION.RELEASE);
        bio.put("vs", android.os.Build.VERSION.SDK);
        return bio;
    }
    
    /**
     * Creates a JSON memory info object.
     */
    protected JSONObject createMemoryInfo() throws Exception {
        JSONObject mio = new JSONObject();
        // Values in bytes from Runtime: free, max and total heap.
        mio.put("f", Runtime.getRuntime().freeMemory());
        mio.put("m", Runtime.getRuntime().maxMemory());
        mio.put("t", Runtime.getRuntime().totalMemory());
        return mio;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The stack trace is rendered into a string so it can travel as a request parameter.
        StringWriter writer = new StringWriter();
        PrintWriter pwriter = new PrintWriter(writer);
        ex.printStackTrace(pwriter);
        String stackTrace = writer.toString();
        pwriter.close();

        // The report is only queued; delegation follows at once without waiting for the upload to
        // finish.
        Controller.THREAD_POOL.execute(new ExceptionSender(stackTrace));

        // Delegate to the Android default exception
        // handler to finish the crash processing.
        mDefaultHandler.uncaughtException(thread, ex);
    }

    /**
     * One instance per crash, holding the rendered stack trace; run swallows every exception so
     * that reporting cannot raise a second crash.
     */
    private class ExceptionSender implements Runnable {
        private final String mStackTrace;

        protected ExceptionSender(String stackTrace) {
            mStackTrace = stackTrace;
        }

        public void run() {
            try {
                send();
            } catch (Exception ex) {
                // Do nothing
            }
        }

        private void send() throws Exception {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            // Parameters st, pi, bi and mi hold the trace and the JSON package, build and memory
            // info as strings, sent to the "report-exception" query.
            params.add(new BasicNameValuePair("st", mStackTrace));
            params.add(new BasicNameValuePair("pi", createPackageInfo().toString()));
            params.add(new BasicNameValuePair("bi", createBuildInfo().toString()));
            params.add(new BasicNameValuePair("mi", createMemoryInfo().toString()));
            
            mCommunicator.executeQuery("report-exception", params);
        }
    }
    
    /*
     * Commits the installation state change of a single app to the server.
     */
    private class SyncCommitter implements Runnable {
		/**
		 * Sends one install-state change, queued from packageAction, to the "app-csy" query;
		 * failures are swallowed in run.
		 */
		private final String mAppId;
		private final boolean mInstalled;

    	protected SyncCommitter(String appId, boolean installed) {
			mAppId = appId;
			mInstalled = installed;
		}

        public void run() {
            try {
                send();
            } catch (Exception ex) {
                // Do nothing
            }
        }

        private void send() throws Exception {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("na", "1")); // only one pair
            params.add(new BasicNameValuePair("aid0", mAppId));
            // An installed app sends storage flag 1 and a removed app sends 16, both at index 0 to
            // match the count given in "na".
            int storageFlag = mInstalled ? 1 : 16; 
            params.add(new BasicNameValuePair("sf0", String.valueOf(storageFlag)));
            mCommunicator.executeQuery("app-csy", params);
        }
    }
}
