/*
 * Sends the "app-gar" request through the AbsCommAsync hooks it overrides, then replaces the
 * stored recommendation list for the request language with the server's list and records both the
 * local time and the server's timestamp. In the foreground, with a controller and a handler, it
 * posts a view refresh plus any promotion or partner dialog the response carries. In the
 * background it reads extra top-level response keys and turns each enabled kind into a status-bar
 * notification. notifyOnce checks and records each (notification id, item) pair in the database,
 * so an item already notified is skipped on later runs.
 */
package de.renberel.app.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import de.renberel.app.R;
import de.renberel.app.RenbeRelApp;
import de.renberel.app.activities.BlogEntryActivity;
import de.renberel.app.activities.TestReportActivity;
import de.renberel.app.controllers.AppsRecommendationsController;
import de.renberel.app.controllers.MainThreadTaskRunner;
import de.renberel.app.controllers.ProgressViewController;
import de.renberel.app.db.DbAdapter;
import de.renberel.app.vo.AppVO;
import de.renberel.app.vo.TrackingInfoVO;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the app recommendations ("app-gar") and stores them for the current language. In the
 * foreground it refreshes the Apps tab and offers the promotion and partner dialogs the server
 * holds; in the background (no handler, no controller) it posts a status-bar notification for
 * each new item of a kind the user enabled, each item once.
 */
public class AppsBlogTestAOTWUpdater extends AbsCommAsync {

	private final RenbeRelApp mApp;
	private final DbAdapter mDbAdapter;
	private final Handler mHandler;
	private final AppsRecommendationsController mController;
	/**
	 * Selects notification mode over dialog mode, and also changes which parameters the request
	 * carries.
	 */
	private final boolean mBackground;

	public AppsBlogTestAOTWUpdater(RenbeRelApp app, Handler handler, ProgressViewController pvc,
			AtomicBoolean updatingFlag, AppsRecommendationsController controller, boolean background) {
		super(app, handler, pvc, updatingFlag);
		mApp = app;
		mDbAdapter = app.mDbAdapter;
		mHandler = handler;
		mController = controller;
		mBackground = background;
	}

	@Override
	protected String createQueryForURL(String language) {
		return "app-gar";
	}

	@Override
	protected ArrayList<NameValuePair> getPostParams(String language) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		addSelectedCurrency(params);
		Communicator.addClientModelCompatibilityInfo(params, mApp.mDisplayMarketAppsInLists);
		if (mBackground) {
			// the background check always wants the notification data, so it asks without "since"
			params.add(new BasicNameValuePair("obn", "1"));
		} else {
			// Element 1 of the stored pair is the server timestamp: handleNotModified keeps it
			// while replacing the local time, and handleResult stores the response's "timestamp"
			// there.
			params.add(new BasicNameValuePair("since",
					String.valueOf(mDbAdapter.getAppsRecommendationsLastUpdate(language)[1])));
		}
		return params;
	}

	@Override
	protected void handleResult(JSONObject json) throws Exception {
		// Both getters throw if the key is missing, and every AppVO is built before anything is
		// deleted, so a malformed response leaves the stored list untouched.
		JSONArray apps = json.getJSONArray("apps");
		long timestamp = json.getLong("timestamp");
		ArrayList<AppVO> appVOs = new ArrayList<AppVO>();
		for (int i = 0; i < apps.length(); i++) {
			appVOs.add(new AppVO(apps.getJSONObject(i)));
		}
		// The old rows go first, and each new row gets its list position i, so the stored order
		// matches the server's array order.
		mDbAdapter.deleteAppsRecommendations(mLanguage);
		for (int i = 0; i < appVOs.size(); i++) {
			mDbAdapter.addAppsRecommendation(mLanguage, i, appVOs.get(i));
		}
		// The next foreground request sends this server timestamp as "since".
		mDbAdapter.setAppsRecommendationsLastUpdate(mLanguage, System.currentTimeMillis(), timestamp);

		if (mBackground) {
			// The whole response is passed on because the notification keys sit at its top level,
			// beside "apps".
			notifyNewItems(json, appVOs);
		} else if (mController != null && mHandler != null) {
			mHandler.post(new MainThreadTaskRunner(MainThreadTaskRunner.UPDATE_VIEW_AND_DATE, mController));
			// optJSONObject gives null when the key is absent, and both offer methods then return
			// without doing anything.
			offerPromotion(json.optJSONObject("promo"));
			offerPartnerNotification(json.optJSONObject("partner"));
		}
	}

	@Override
	protected void handleNotModified() {
		// nothing changed: only the local time moves on, so the 5-minute check does not fire again
		long[] lastUpdate = mDbAdapter.getAppsRecommendationsLastUpdate(mLanguage);
		// Only the local time changes; the stored server timestamp is written back unchanged, so
		// the next "since" stays the same.
		mDbAdapter.setAppsRecommendationsLastUpdate(mLanguage, System.currentTimeMillis(), lastUpdate[1]);
		if (mController != null && mHandler != null) {
			mHandler.post(new MainThreadTaskRunner(MainThreadTaskRunner.UPDATE_VIEW_AND_DATE, mController));
		}
	}

	private void offerPromotion(JSONObject promo) throws Exception {
		// No dialog appears unless the response has a promotion and the user enabled
		// recommendation pop-ups.
		if (promo == null || !mPreferences.mAppRecommendationPopupEnabled) {
			return;
		}
		int promoId = promo.getInt("prid");
		String appId = promo.getString("aid");
		// A promotion is skipped when its app is already installed or its id is marked as ignored
		// in the database.
		if (AppVO.isInstalled(mApp, appId) || mDbAdapter.ignoreAppPromotion(promoId)) {
			return;
		}
		TrackingInfoVO trackingInfo = new TrackingInfoVO();
		trackingInfo.load(promo, "");
		boolean appOfTheWeek = promo.optBoolean("aotw");
		// The image is downloaded here, before posting, so the dialog receives either a finished
		// Bitmap or null; "aotw" picks the title.
		mHandler.post(mController.new PromoDialog(promoId, appId, trackingInfo,
				loadBitmap(promo.optString("img", null)), promo.optString("m1", null), promo.optString("m2", null),
				appOfTheWeek ? R.string.apps_promo_title_aotw : R.string.apps_promo_title_ar,
				R.string.apps_promo_submit));
		// The view event is tracked when the dialog is posted, not when it is shown.
		EventTracker.trackEvent(appOfTheWeek ? EventTracker.VIEWED_AOTW_POPUP : EventTracker.VIEWED_AR_POPUP,
				appId, false, mApp);
	}

	private void offerPartnerNotification(JSONObject partner) throws Exception {
		if (partner == null) {
			return;
		}
		// "id", "ok" and "no" are required and throw if missing; every other field is optional and
		// may be null.
		int id = partner.getInt("id");
		if (mDbAdapter.isIgnorePartnerNotification(id)) {
			return;
		}
		TrackingInfoVO trackingInfo = new TrackingInfoVO();
		trackingInfo.load(partner, "");
		mHandler.post(mController.new PartnerNotificationDialog(id, partner.optString("tt", null),
				loadBitmap(partner.optString("img", null)), partner.optString("tb", null),
				partner.optString("url", null), partner.optString("aid", null), trackingInfo,
				partner.getString("ok"), partner.optString("later", null), partner.getString("no")));
	}

	/**
	 * Returns null for a null URL, a status other than 200, a missing entity or any exception;
	 * decodeStream itself gives null for data it cannot decode.
	 */
	private Bitmap loadBitmap(String url) {
		if (url == null) {
			return null;
		}
		try {
			HttpResponse response = mApp.mCommunicator.createHttpClient(Communicator.SOCKET_TIMEOUT, true)
					.execute(new HttpGet(url));
			HttpEntity entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || entity == null) {
				return null;
			}
			InputStream in = entity.getContent();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				// The stream is closed even when decoding throws.
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The recommendation, blog and test-report checks are independent; each has its own
	 * preference, and the last two also need their key in the response.
	 */
	private void notifyNewItems(JSONObject json, ArrayList<AppVO> appVOs) throws Exception {
		if (mPreferences.mAppRecommendationNotificationEnabled) {
			String appId = json.optString("arpn", null);
			if (appId != null && !AppVO.isInstalled(mApp, appId)) {
				TrackingInfoVO trackingInfo = new TrackingInfoVO();
				trackingInfo.load(json, "arpn_");
				// Request code 0 keeps this PendingIntent apart from the app-of-the-week one,
				// which uses 1; with FLAG_UPDATE_CURRENT a matching intent would otherwise get its
				// extras replaced.
				notifyOnce(AppsRecommendationsController.APP_RECOMMENDATION_NOTIFICATION_ID, appId,
						json.optString("arpnt", mApp.getString(R.string.notif_new_app_title)), json.optString("arpnd", ""),
						PendingIntent.getService(mApp, 0, mApp.getShowInGooglePlayIntent(appId, trackingInfo),
								PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			}
			// Every new app of the week shares one notification id, so when several are new, each
			// is recorded but the last one posted replaces the earlier ones on screen.
			for (AppVO appVO : appVOs) {
				if (appVO.appOfTheWeek && !appVO.isInstalled(mApp)) {
					notifyOnce(AppsRecommendationsController.APP_OF_THE_WEEK_NOTIFICATION_ID, appVO.id,
							mApp.getString(R.string.notif_aotw_title), appVO.title,
							PendingIntent.getService(mApp, 1, mApp.getShowInGooglePlayIntent(appVO.id, appVO.trackingInfo),
									PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
				}
			}
		}
		// has() is checked first because getInt would throw on a missing key.
		if (mPreferences.mBlogEntryNotificationEnabled && json.has("ben")) {
			notifyArticle(AppsRecommendationsController.BLOG_ENTRY_NOTIFICATION_ID, json.getInt("ben"),
					R.string.notif_new_blog_title, json.optString("bent", ""), BlogEntryActivity.class);
		}
		if (mPreferences.mTestReportNotificationEnabled && json.has("trn")) {
			notifyArticle(AppsRecommendationsController.TEST_REPORT_NOTIFICATION_ID, json.getInt("trn"),
					R.string.notif_new_test_title, json.optString("trnt", ""), TestReportActivity.class);
		}
	}

	/**
	 * The notification id doubles as the request code, so blog and test-report intents do not
	 * replace each other.
	 */
	private void notifyArticle(int notificationId, int articleId, int titleResId, String text, Class<?> activity) {
		Intent intent = new Intent(mApp, activity).putExtra("id", articleId)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The article id, as a string, is the item key, so each article is notified once per
		// notification id.
		notifyOnce(notificationId, String.valueOf(articleId), mApp.getString(titleResId), text,
				PendingIntent.getActivity(mApp, notificationId, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
	}

	/**
	 * Items are deduplicated by the pair (notificationId, item), so the same app id can still be
	 * notified once under each id.
	 */
	private void notifyOnce(int notificationId, String item, String title, String text, PendingIntent contentIntent) {
		if (mDbAdapter.hadPromotionNotification(notificationId, item)) {
			return;
		}
		Notification notification = new Notification.Builder(mApp)
				.setSmallIcon(android.R.drawable.star_on)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, notification);
		// The pair is recorded only after the notification has been handed to NotificationManager.
		mDbAdapter.addUpdatePromoNotification(notificationId, item);
	}
}
