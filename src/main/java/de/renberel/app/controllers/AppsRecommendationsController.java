/*
 * Drives a tab that lists app recommendations read from the local database. It puts a row of promo
 * badges on top and a list of further apps below, and skips apps that are already installed.
 * Images come from a shared cache or a download queue, and downloaded bytes are written back to
 * the database. Selecting the tab starts a background update when the local data is older than
 * five minutes, and a shared flag keeps two updates from running at once. Two nested dialog
 * runnables record the user's answer to a partner notice or a promotion in the database.
 */
package de.renberel.app.controllers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.renberel.app.RenbeRelApp;
import de.renberel.app.R;
import de.renberel.app.activities.MainActivity;
import de.renberel.app.db.DbAdapter;
import de.renberel.app.interfaces.OnCurrencyChangeListener;
import de.renberel.app.interfaces.OnImageLoadedListener;
import de.renberel.app.util.AppsBlogTestAOTWUpdater;
import de.renberel.app.util.EventTracker;
import de.renberel.app.util.IOUtils;
import de.renberel.app.util.ImageLoaderQueue;
import de.renberel.app.util.LRUCache;
import de.renberel.app.util.PackageListener;
import de.renberel.app.vo.AppVO;
import de.renberel.app.vo.TrackingInfoVO;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Serves as its own click listener for every badge and row, as the image callback of its queue,
 * and as its own currency and package listener.
 */
public class AppsRecommendationsController extends Controller implements OnClickListener,
	OnImageLoadedListener, OnCurrencyChangeListener, PackageListener {
	
	public static final int APP_RECOMMENDATION_NOTIFICATION_ID = 9999986;
	public static final int BLOG_ENTRY_NOTIFICATION_ID = 9999987;
	public static final int TEST_REPORT_NOTIFICATION_ID = 9999988;
	public static final int APP_OF_THE_WEEK_NOTIFICATION_ID = 9999989;
	/**
	 * Caps only the list rows; promo badges are counted separately against mMaxPromoBadges.
	 */
	private static final int MAX_IN_LIST_BELOW_PROMOS = 20;
   	/**
   	 * One day: choosing "Later" in the partner dialog moves the notice's next time this far ahead.
   	 */
   	private static final long DEFER_PERIOD = DateUtils.DAY_IN_MILLIS;
   	/**
   	 * A single params instance shared by every badge container built in updateView.
   	 */
   	private static final ViewGroup.LayoutParams WRAP_CONTENT = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	/**
	 * Is 2 or 3 once updateView has built the list, and 0 before that, so the first
	 * onConfigurationChanged always rebuilds.
	 */
	private int mMaxPromoBadges = 0;

	/**
	 * When true, the next updateView shows the empty view even if rows exist, then clears the
	 * flag.
	 */
	protected boolean mShowLoadingOnce = false;
	/**
	 * Suppresses view tracking for exactly one updateView call; that call clears it again.
	 */
	private boolean mDontTrackViewsInNextUpdate = false;
	private final LRUCache<byte[]> mImageCache;
	
	/**
	 * Five minutes; local data older than this triggers a background update when the tab is
	 * selected.
	 */
	public static final long APPS_UPDATE_INTERVAL = DateUtils.MINUTE_IN_MILLIS * 5;

	/**
	 * Replaced on every build and handed to IOUtils and AppVO.toView to pair pending image
	 * downloads with their views; imageLoaded reads it.
	 */
	private HashMap<String, ImageView> mImageViews;
	protected final ProgressViewController mProgressViewController;
	protected ImageLoaderQueue mImageLoaderQueue;
	
	/**
	 * mMainActivity must be set before the progress controller and the cache lookup use it;
	 * listeners are registered last, once all fields are set.
	 */
	public AppsRecommendationsController (MainActivity mainActivity, DbAdapter dbAdapter) {
		mMainActivity = mainActivity;
		mProgressViewController = new ProgressViewController(mMainActivity, mHandler,
			R.id.appsRecommendationsEmptyWaitIcon, R.id.appsRecommendationsEmptyText, -1);
		mDbAdapter = dbAdapter;
		mImageLoaderQueue = new ImageLoaderQueue(THREAD_POOL, this);
		mImageCache = mainActivity.mApp.mImageCache;
		
		registerListeners();
	}
	
	@Override
	public void tabSelected (boolean tabChanged) {
		if (tabChanged) {
			mMainActivity.mApp.trackMainActivityPageView("/apps/top-apps");
			// Element 0 of the pair serves as the last update time; for example, data updated six
			// minutes ago exceeds the five-minute interval.
			boolean updateNeeded = System.currentTimeMillis() - getLastUpdateLocalAndServer()[0] > APPS_UPDATE_INTERVAL;
			if (updateNeeded) {
				// The list drawn right below is the stale one, so its views are not tracked.
				mDontTrackViewsInNextUpdate = true;
			}
			updateView();
			
			//check automatic update depending on the set update interval
			if (updateNeeded && mUpdating.compareAndSet(false, true)) {
		        THREAD_POOL.execute(new AppsBlogTestAOTWUpdater(mMainActivity.mApp, mHandler, mProgressViewController, mUpdating, this, false));
			}
		} 
	}
	
	@Override
	protected long[] getLastUpdateLocalAndServer() {
		String language = mMainActivity.mApp.mPreferences.mLanguage;
		return mDbAdapter.getAppsRecommendationsLastUpdate(language);
	}
	
	@Override
	public void onResume() {
	    mMainActivity.mApp.mPackageBroadcastReceiver.addListener(this);
	}
	
	@Override
	public void onPause() {
	    mMainActivity.mApp.mPackageBroadcastReceiver.removeListener(this);
	}
	
	public void showLoadingOnce () {
		mShowLoadingOnce = true;
	}
	
	@Override
	public void updateView () {
		SharedPreferences settings = mMainActivity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		boolean darkSkin = settings.getBoolean("ds", false);
		boolean skinJustChanged = settings.getBoolean("dsjc", false);
		// When "dsjc" is set, the stored "ds" value is taken as its opposite; for example, ds=true
		// with dsjc=true draws the default colors.
		if (skinJustChanged) { darkSkin = darkSkin ? false : true; }

		LinearLayout appsRecommendationsTop = (LinearLayout)mMainActivity.findViewById(R.id.appsRecommendationsTop);
		LinearLayout appsRecommendations = (LinearLayout)mMainActivity.findViewById(R.id.appsRecommendations);
		View appsRecommendationsEmpty = mMainActivity.findViewById(R.id.appsRecommendationsEmpty);
		// Both containers are emptied first so that repeated calls do not stack duplicate views.
		appsRecommendationsTop.removeAllViews();
		appsRecommendations.removeAllViews();
		String language = mMainActivity.mApp.mPreferences.mLanguage;
		Cursor cursor = mDbAdapter.fetchAllAppsRecommendations(language);
		// Data is drawn only if the cursor has a first row and no one-time loading view was
		// requested.
		if (cursor != null && cursor.moveToFirst() && !mShowLoadingOnce) {
			appsRecommendationsEmpty.setVisibility(View.GONE);
			
			float density = mMainActivity.getResources().getDisplayMetrics().density;
			// Converts dp to pixels; at density 2.0 a badge is 288 by 192 px with a 20 px gap.
			int promoBadgeWidth = (int)(144 * density);
			int promoBadgeHeight = (int)(96 * density);
			int promoSeparatorWidth = (int)(10 * density);
			
			// wider screens show one more promo badge
			int displayWidthDP = (int)(mMainActivity.getResources().getDisplayMetrics().widthPixels / density);
			// For example, 1080 px at density 3 gives 360 dp and 2 badges; 1920 px at density 3
			// gives 640 dp and 3 badges.
			mMaxPromoBadges = displayWidthDP > 480 ? 3 : 2;
			
			int listRowsAdded = 0;
			int promoBadgesAdded = 0;
			AppVO appVO;
			final int head_text_color = darkSkin ? mMainActivity.getResources().getColor(R.color.head_text_dark) : mMainActivity.getResources().getColor(R.color.head_text_default); 
			ImageView imageView, separator;
			LinearLayout innerLinearLayout;
			TextView titleView, priceView;
			// A fresh map means downloads finishing for views of an earlier build find no entry
			// here.
			mImageViews = new HashMap<String, ImageView>();
			ArrayList<String> appIds = new ArrayList<String>();
			synchronized (mImageViews)
			{
				RenbeRelApp renbeRelApp = mMainActivity.mApp;
				// listRowsAdded counts only list rows, so one pass shows up to
				// MAX_IN_LIST_BELOW_PROMOS list rows plus up to mMaxPromoBadges badges on top.
				while (listRowsAdded < MAX_IN_LIST_BELOW_PROMOS && !cursor.isAfterLast()) {
					appVO = new AppVO(cursor);
					// Installed apps are skipped without counting toward badges or rows.
					if (appVO.isInstalled(mMainActivity)) {
						cursor.moveToNext();
						continue;
					}
					
					// Badge and row apps alike go into the id list used for view tracking.
					appIds.add(appVO.id);
					// An app becomes a badge only while a badge slot is free and it has a badge
					// URL; every other app goes into the list below.
					if (promoBadgesAdded < mMaxPromoBadges && appVO.promoBadgeUrl != null) {
						imageView = new ImageView(mMainActivity);
						imageView.setLayoutParams(new ViewGroup.LayoutParams(promoBadgeWidth, promoBadgeHeight));
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						
						titleView = new TextView(mMainActivity);
						titleView.setLayoutParams(new ViewGroup.LayoutParams(promoBadgeWidth, LayoutParams.WRAP_CONTENT));
						titleView.setGravity(Gravity.CENTER_HORIZONTAL);
						titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
						titleView.setTextColor(head_text_color);
						titleView.setText(appVO.title);
						
						priceView = new TextView(mMainActivity);
						priceView.setLayoutParams(new ViewGroup.LayoutParams(promoBadgeWidth, LayoutParams.WRAP_CONTENT));
						priceView.setGravity(Gravity.CENTER_HORIZONTAL);
						priceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						priceView.setTextColor(head_text_color);
						priceView.setText(appVO.getPriceStr(renbeRelApp.getResources(), renbeRelApp.mPreferences.showOriginalCurrency(), true));
						
						innerLinearLayout = new LinearLayout(mMainActivity);
						innerLinearLayout.setLayoutParams(WRAP_CONTENT);
						innerLinearLayout.setOrientation(LinearLayout.VERTICAL);
						innerLinearLayout.setTag(appVO);
						innerLinearLayout.setOnClickListener(this);
						innerLinearLayout.addView(imageView);
						innerLinearLayout.addView(titleView);
						innerLinearLayout.addView(priceView);
						
						// Separators go only between badges, never before the first one.
						if (promoBadgesAdded > 0) {
							separator = new ImageView(mMainActivity);
							separator.setLayoutParams(new ViewGroup.LayoutParams(promoSeparatorWidth, LayoutParams.WRAP_CONTENT));
							appsRecommendationsTop.addView(separator);
						}
						
						appsRecommendationsTop.addView(innerLinearLayout);
						
						// Badge bytes already stored in the database are shown directly; otherwise
						// the cache is used or a download is queued.
						if (appVO.promoBadgeData != null) {
							IOUtils.storeImageInCacheAndDisplay(appVO.promoBadgeUrl, appVO.promoBadgeData, mImageCache, imageView, null);
						} else{
							IOUtils.displayImageOrAddToQueue(appVO.promoBadgeUrl, imageView, mImageCache, mImageLoaderQueue, mImageViews);
						}
						promoBadgesAdded++;
					}
					else {
						IOUtils.addDivider(appsRecommendations, mMainActivity, false);
						View viewToAdd = appVO.toView(mMainActivity, renbeRelApp, mImageCache, mImageViews, mImageLoaderQueue, darkSkin);
				    	viewToAdd.setOnClickListener(this);
			    		appsRecommendations.addView(viewToAdd);
					
			    		listRowsAdded++;
					}
			    	cursor.moveToNext();
				}
			}
			// The cursor is closed in both branches.
			cursor.close();
			if (!mDontTrackViewsInNextUpdate) {
				// The shown app ids are reported unless tracking was suppressed for this build.
				EventTracker.trackMultipleViewsOnlyInstalls(appIds, mMainActivity.mApp);
			}
			mDontTrackViewsInNextUpdate = false;
		}
		else {
			appsRecommendationsEmpty.setVisibility(View.VISIBLE);
			if (cursor != null) {
				cursor.close();
			}
			// Resets the flag so the loading view is shown only once.
			mShowLoadingOnce = false;
		}
	}

	@Override
	public void reloadContent() {
		mMainActivity.mApp.trackMainActivityPageView("/apps/top-apps");
		// A manual reload uses the same guard, so it starts nothing while an update is already
		// running.
		if (mUpdating.compareAndSet(false, true)) {
	        THREAD_POOL.execute(new AppsBlogTestAOTWUpdater(mMainActivity.mApp, mHandler, mProgressViewController, mUpdating, this, false));
		}
	}

	@Override
	public void onClick(View v) {
		// Every view given this listener must carry its AppVO as its tag; badges get theirs in
		// updateView.
		AppVO appVO = (AppVO)v.getTag();
		mMainActivity.mApp.showInGooglePlay(mMainActivity, appVO.id, appVO.trackingInfo);
	}

	@Override
	public void imageLoaded(String imageURL, InputStream imageDataIn) {
		// Returns the stored bytes, or null, in which case nothing is persisted.
		byte[] imageData = IOUtils.storeImageInCacheAndDisplay(imageURL, imageDataIn, mImageCache, mImageViews, mHandler);
		if (imageData != null) {
			// Both updates are keyed by the URL, so whichever record uses it as an icon or as a
			// promo badge keeps the bytes for later builds.
			mDbAdapter.updateAppRecommendationIcon(imageURL, imageData);
			mDbAdapter.updateAppRecommendationPromoBadge(imageURL, imageData);
		}
	}

	@Override
	protected void registerListeners() {
		// The base registration runs first, then the currency listener; onDestroy removes that
		// listener.
		super.registerListeners();
		mMainActivity.mApp.mPreferences.addOnCurrencyChangeListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMainActivity.mApp.mPreferences.removeOnCurrencyChangeListener(this);
	}

	@Override
	public void onCurrencyChange() {
		// The stored prices are in the old currency: the empty view shows once, and an update
		// without "since" fetches the list again in the new one, at once only while the tab is
		// shown, otherwise at its next selection.
		showLoadingOnce();
		mDbAdapter.setAppsRecommendationsLastUpdate(mMainActivity.mApp.mPreferences.mLanguage, 0, 0);
		if (mResumed) {
			tabSelected(true);
		}
	}
	
	@Override
	public void onLanguageChange(String language) {
		// While the tab is shown, the new language's list shows as on a selection of the tab.
		if (mResumed) {
			tabSelected(true);
		}
	}
	
	@Override
	public void packageAction(String action, String packageName) {
		// Rebuilds the list from the database, which skips installed apps.
		updateView();
	}
	
	public void onConfigurationChanged()
	{
		float density = mMainActivity.getResources().getDisplayMetrics().density;
		int displayWidthDP = (int)(mMainActivity.getResources().getDisplayMetrics().widthPixels / density); 
		int newMaxPromoBadges = displayWidthDP > 480 ? 3 : 2;
		// rebuild only when the number of promo badges changes
		if(newMaxPromoBadges!=mMaxPromoBadges){
    		// The same apps are drawn again, so views are not tracked a second time.
    		mDontTrackViewsInNextUpdate = true;
			updateView();
		}
	}
	
	/**
	 * Built and shown only when run() is called. Each button writes the notice's next time via
	 * addUpdatePartnerNotification: Long.MAX_VALUE for open and no, now plus one day for later.
	 * Cancelling counts as later.
	 */
	public class PartnerNotificationDialog implements Runnable, OnClickListener, DialogInterface.OnCancelListener {
		private final String mTextTop, mTextBottom, mUrl, mAppId, mOkText, mLaterText, mNoText;
		private final Bitmap mImageBitmap;
		private final TrackingInfoVO mTrackingInfo;
		/**
		 * Identifies the notice's database record.
		 */
		private final int id;
		private Dialog mPartnerNotificationDialog;
		private Button mOkButton, mLaterButton, mNoButton;
		
		public PartnerNotificationDialog (int id, String textTop, Bitmap imageBitmap, String textBottom, String url, String appId, TrackingInfoVO trackingInfo, String okText, String laterText, String noText) {
			this.id = id;
			mTextTop = textTop;
			mImageBitmap = imageBitmap;
			mTextBottom = textBottom;
			mUrl = url;
			mAppId = appId;
			mTrackingInfo = trackingInfo;
			mOkText = okText;
			mLaterText = laterText;
			mNoText = noText;
		}
		
		@Override
		public void run() {
			mPartnerNotificationDialog = new Dialog(mMainActivity);
			mPartnerNotificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mPartnerNotificationDialog.setContentView(R.layout.partner_dialog);
			mPartnerNotificationDialog.setCancelable(true);
			
			TextView textTopView = (TextView)mPartnerNotificationDialog.findViewById(R.id.partnerDialogMessage1);
			// An empty or null top text hides its view instead of showing a blank line.
			if (mTextTop != null && mTextTop.length() > 0) {
				textTopView.setText(mTextTop);
			} else {
				textTopView.setVisibility(View.GONE);
			}
			
			ImageView imageView = (ImageView)mPartnerNotificationDialog.findViewById(R.id.partnerDialogImage);
			if (mImageBitmap != null) {
				imageView.setImageBitmap(mImageBitmap);
			} else {
				imageView.setVisibility(View.GONE);
			}
			
			TextView textBottomView = (TextView)mPartnerNotificationDialog.findViewById(R.id.partnerDialogMessage2);
			if (mTextBottom != null && mTextBottom.length() > 0) {
				textBottomView.setText(mTextBottom);
			} else {
				textBottomView.setVisibility(View.GONE);
			}
			
			mOkButton = (Button)mPartnerNotificationDialog.findViewById(R.id.partnerDialogOpenPageButton);
			mOkButton.setText(mOkText);
			mOkButton.setOnClickListener(this);
			
			mLaterButton = (Button)mPartnerNotificationDialog.findViewById(R.id.partnerDialogLaterButton);
			// Without "later" text the button is hidden, yet cancelling still defers by a day,
			// because onCancel passes this same button.
			if (mLaterText != null && mLaterText.length() > 0) {
				mLaterButton.setText(mLaterText);
				mLaterButton.setOnClickListener(this);
			} else {
				mLaterButton.setVisibility(View.GONE);
			}
			
			mNoButton = (Button)mPartnerNotificationDialog.findViewById(R.id.partnerDialogCancelButton);
			mNoButton.setText(mNoText);
			mNoButton.setOnClickListener(this);
			
			mPartnerNotificationDialog.setOnCancelListener(this);
			
			mPartnerNotificationDialog.show();
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Routes back-press and outside-touch cancels through the "later" branch.
			this.onClick(mLaterButton);
		}

		@Override
		public void onClick(View v) {
			if(v == mOkButton) {
				// Long.MAX_VALUE as the next time is a time that is never reached.
				mDbAdapter.addUpdatePartnerNotification(id, Long.MAX_VALUE);
        		mPartnerNotificationDialog.dismiss();
				// A non-empty app id opens the store page; otherwise the URL opens in a browser.
				if (mAppId != null && !mAppId.equals("")) {
					mMainActivity.mApp.showInGooglePlay(mMainActivity, mAppId, mTrackingInfo);
				} else {
            		openUrl(mUrl);
				}
            } else if(v == mLaterButton) {
        		// For example, now plus 86,400,000 ms puts the next showing a day from now.
        		mDbAdapter.addUpdatePartnerNotification(id, System.currentTimeMillis() + DEFER_PERIOD);
        		mPartnerNotificationDialog.dismiss();
            } else if(v == mNoButton) {
            	mDbAdapter.addUpdatePartnerNotification(id, Long.MAX_VALUE);
            	mPartnerNotificationDialog.dismiss();
            }
            
		}

    	private void openUrl(String url) {
    		String fullUrl = (!url.startsWith("http://") && !url.startsWith("https://")) ? "http://" + url : url;
    		Intent browserIntent = new Intent( Intent.ACTION_VIEW, Uri.parse(fullUrl));
    		mMainActivity.startActivity(browserIntent);
    	}
		
	}
	
	/**
	 * Same pattern as the partner dialog: submit opens the app in the store and deletes the
	 * promotion. Defer and cancel both store the current time with a flag, and a cancelled dialog
	 * counts as deferred.
	 */
	public class PromoDialog implements Runnable, OnClickListener, DialogInterface.OnCancelListener {
		private final String mMessage1, mMessage2;
		private final Bitmap mImageBitmap;
		private final String mAppId;
		private final TrackingInfoVO mTrackingInfo;
		private final int mSubmitButtonResId, mTitleResId, mPromoId;
		private Dialog mPromoDialog;
		private Button mSubmitButton, mDeferButton, mCancelButton;
		
		public PromoDialog (int promoId, String appId, TrackingInfoVO trackingInfo, Bitmap imageBitmap, String message1, String message2, 
				int titleResId, int submitButtonResId) {
			mPromoId = promoId;
			mAppId = appId;
			mTrackingInfo = trackingInfo;
			mImageBitmap = imageBitmap;
			mMessage1 = message1;
			mMessage2 = message2;
			mSubmitButtonResId = submitButtonResId;
			mTitleResId = titleResId;
		}
		
		@Override
		public void run() {
			mPromoDialog = new Dialog(mMainActivity);
			mPromoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mPromoDialog.setContentView(R.layout.promo_dialog);
			mPromoDialog.setCancelable(true);
			mPromoDialog.setTitle(R.string.promoTitle);
			
			TextView messageView1 = (TextView)mPromoDialog.findViewById(R.id.promoMessage1);
			messageView1.setText(mMessage1);
			
			ImageView imageView = (ImageView)mPromoDialog.findViewById(R.id.promoImage);
			if (mImageBitmap != null) {
				imageView.setImageBitmap(mImageBitmap);
			}
			
			TextView messageView2 = (TextView)mPromoDialog.findViewById(R.id.promoMessage2);
			messageView2.setText(mMessage2);
			
			TextView titleView = (TextView)mPromoDialog.findViewById(R.id.promoTitleView);
			// The title comes from a string resource id, not from literal text.
			titleView.setText(mTitleResId);
			
			mSubmitButton = (Button)mPromoDialog.findViewById(R.id.promoSubmitButton);
			mSubmitButton.setText(mSubmitButtonResId);
			mSubmitButton.setOnClickListener(this);
			
			mDeferButton = (Button)mPromoDialog.findViewById(R.id.promoDeferButton);
			mDeferButton.setOnClickListener(this);
			
			mCancelButton = (Button)mPromoDialog.findViewById(R.id.promoCancelButton);
			mCancelButton.setOnClickListener(this);
			
			mPromoDialog.setOnCancelListener(this);
			
			mPromoDialog.show();
		}
		
		void dismissDialog() {
			mPromoDialog.dismiss();
		}
		
		void goToApp() {
			mMainActivity.mApp.showInGooglePlay(mMainActivity, mAppId, mTrackingInfo);
			// The promotion record is deleted once the store page has been opened.
			mDbAdapter.deleteAppPromotion(mPromoId);
		}
		
		@Override
		public void onClick(View v) {
			if(v == mSubmitButton) {
				goToApp();
				dismissDialog();
            } else if(v == mDeferButton) {
            	// Defer and cancel store the same current time; only the boolean passed differs,
            	// false here and true for cancel.
            	mDbAdapter.addUpdateAppPromotion(mPromoId, new Date().getTime(), false);
            	dismissDialog();
            } else if(v == mCancelButton) {
            	mDbAdapter.addUpdateAppPromotion(mPromoId, new Date().getTime(), true);
            	dismissDialog();
            }
            
		}

		@Override
		public void onCancel(DialogInterface dialog) {
        	// Dismissing the dialog without a button counts as deferring.
        	onClick(mDeferButton);
		}
		
	}
	
}
