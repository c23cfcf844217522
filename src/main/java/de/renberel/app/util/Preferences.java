/*
 * Loads the app's user settings from one private SharedPreferences file into public fields, shows
 * the settings dialog and the notification settings dialog, and writes changes back. The
 * constructor reads every stored value, fills in first-run defaults for the creation time and
 * currency, and clears the dark-skin-changed flag. showPreferencesDialog fills the widgets from
 * the fields. When Save is pressed, onClick copies the widget state back into the fields, notifies
 * the language and currency listeners, and calls save(). The widget references it keeps are valid
 * only while that dialog is open. Several setters persist their own single value straight away
 * instead of going through save().
 */
package de.renberel.app.util;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import de.renberel.app.RenbeRelApp;
import de.renberel.app.R;
import de.renberel.app.controllers.Controller;
import de.renberel.app.interfaces.OnCurrencyChangeListener;
import de.renberel.app.interfaces.OnLanguageChangeListener;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

/**
 * Acts as the listener for the settings dialog buttons, for cancelling that dialog, and for the
 * buttons inside the settings layout.
 */
public class Preferences implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener, View.OnClickListener {
	public static final String PREFERENCES_NAME = "Preferences";
	public static final String PREF_THEME_RESID_ID = "theme_resid";
	public static final String PREFERENCES_KEY_INVOKATIONS = "inv";
	private static final String PREFERENCES_KEY_CONFIRM_QUIT = "cq";
	private static final String PREFERENCES_KEY_START_CONTROLLER = "sc";
	private static final String PREFERENCES_KEY_LAST_SELECTED_CONTROLLER = "lsc";
	private static final String PREFERENCES_KEY_LANGUAGE = "lang";
	private static final String PREFERENCES_KEY_CURRENCY = "cur";
	private static final String PREFERENCES_KEY_CREATION_DATE = "cd";
	private static final String PREFERENCES_KEY_HAS_BILLING_CURRENCY = "curAval";
	private static final String PREFERENCES_KEY_SELECTED_CURRENCY = "selCur";
	private static final String PREFERENCES_KEY_RANDOM_IMEI = "rimei";
	private static final String PREFERENCES_KEY_CUSTOM_ANDROID_ID = "caid";
	private static final String PREFERENCES_KEY_SHOW_FORUM_CATEGORIES_NAVIGATION_HINT = "sfcnh";
	private static final String PREFERENCES_KEY_FIX_SIZE_UP = "fsu3";
	private static final String PREFERENCES_KEY_FIX_SIZE_DOWN = "fsd3";
	private static final String PREFERENCES_KEY_LAST_SYNC_DATE = "lsd";
	private static final String PREFERENCES_KEY_LAST_APP_CENTER_UPDATE_CHECK = "acuc";
	private static final String PREFERENCES_KEY_LAST_APP_CENTER_UPDATE_VERSION = "acuv";
	public static final String PREFERENCES_KEY_DARK_SKIN = "ds";
	public static final String PREFERENCES_KEY_DARK_SKIN_JUST_CHANGED = "dsjc";
	private static final String PREFERENCES_KEY_SHOW_UNREAD_POSTS_ONLY = "supo";
    private static final String PREFERENCES_KEY_NOTIFICATION_AR = "arn";
    private static final String PREFERENCES_KEY_NOTIFICATION_BE = "ben";
    private static final String PREFERENCES_KEY_NOTIFICATION_TR = "trn";
    private static final String PREFERENCES_KEY_POPUP_AR = "arp";
    private static final String PREFERENCES_KEY_BACKGROUND_UPDATE_CHECK_INTERVAL = "buci";
    private static final String PREFERENCES_KEY_IGNORE_APPS_UPDATE = "iap";
	
	public static final String START_CONTROLLER_LAST = "last";
	
	/**
	 * Parallel to LANGUAGE_RES_IDS: both arrays must keep the same order and length, because a
	 * language spinner position is used as an index into this array.
	 */
	public static final String[] SUPPORTED_LANGUAGES = {"en", "de", "es", "fr", "pt", "ru", "it", "tr"};
	
	private static final int[] LANGUAGE_RES_IDS = {
		R.string.prefs_lang_en,
		R.string.prefs_lang_de,
		R.string.prefs_lang_es,
		R.string.prefs_lang_fr,
		R.string.prefs_lang_pt,
		R.string.prefs_lang_ru,
		R.string.prefs_lang_it,
		R.string.prefs_lang_tr
	};
	
	/**
	 * One of the two theme styles; the choice follows the dark-skin setting stored under
	 * PREFERENCES_KEY_DARK_SKIN.
	 */
	public static final int DEFAULT_THEME_RESID = R.style.AppCenterDefaultTheme;
	public static final int DARK_THEME_RESID = R.style.AppCenterDarkTheme;
	
	/**
	 * Position 0 means "show the original currency". Any other position is the index whose
	 * resource string getCurrencyCode returns.
	 */
	private static final int[] CURRENCY_RES_IDS = {
		R.string.prefs_curr_orig,
		R.string.prefs_curr_eur,
		R.string.prefs_curr_usd,
		R.string.prefs_curr_gbp,
		R.string.prefs_curr_jpy
	};
	
	/**
	 * When billing currency is on, the currency spinner shows only these two entries, so its
	 * positions are 0 or 1.
	 */
	private static final int[] BILLING_CURRENCY_RES_IDS = {
		R.string.prefs_curr_orig,
		R.string.prefs_curr_own
	};
	
	/**
	 * The notification spinner position indexes this table, so the spinner's entries must match
	 * its order and must not be more than three.
	 */
	protected static final long[] UPDATE_CHECK_INTERVALS = {AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HALF_DAY, AlarmManager.INTERVAL_DAY}; 
	
	private final RenbeRelApp mApp;
	private final ArrayList<OnLanguageChangeListener> onLanguageChangeListeners = new ArrayList<OnLanguageChangeListener>(); 
	private final ArrayList<OnCurrencyChangeListener> onCurrencyChangeListeners = new ArrayList<OnCurrencyChangeListener>();
	private Button mAccountDataButton;
	private Button mStorageSettingsButton;
	private Button mSysInfoButton;
	private Button mEditNotificationsButton;
	protected Context mCallerContext;
	private Spinner mCurrencySpinner;
	private float mDensity;
	/**
	 * The caller must set this and mNavigationControllers, as parallel arrays, before
	 * showPreferencesDialog or a Save click reads them. Otherwise those methods fail on null.
	 */
	public int[] mNavigationResIds;
	public Controller[] mNavigationControllers;
	public boolean mFixSizeDown = false;
	public boolean mFixSizeUp = false;
	public boolean mShowUnreadPostsOnly = false;
	/**
	 * The constructor always replaces this initial value with the stored value, or with a half-day
	 * default.
	 */
	public long mBackgroundUpdateCheckInterval = AlarmManager.INTERVAL_HOUR;

	public long mCreationDate;
	/**
	 * The count is kept in memory and persisted only by incInvokations.
	 */
	public int mInvokations;
	public String mStartController;
	public String mLastSelectedController;
	public String mLanguage;
	private boolean mShowOriginalCurrency;
	public boolean mHasBillingCurrency;
	private int mSelectedCurrency;
	public boolean mConfirmQuit;
	/**
	 * It is only ever read from storage; nothing in this class writes it, so it stays null unless
	 * another writer stored a value.
	 */
	private final String mRandomIMEI;
	private String mCustomAndroidID;
	public boolean mShowForumCategoriesNavigationHint;
	public long mLastSyncDate;
	public long mLastAppCenterUpdateCheck;
	public int mLastAppCenterUpdateVersion;
	public  boolean mDarkSkin;
	public boolean mAppRecommendationNotificationEnabled;
	public boolean mBlogEntryNotificationEnabled;
	public boolean mTestReportNotificationEnabled;
	public boolean mAppRecommendationPopupEnabled;
	public String mIgnoreUpdateNotificationsForApps;
	
	/**
	 * Reads each setting once. Where a key is missing, the matching default passed to the getter
	 * is used; only the creation time and the currency choice are written back on first run.
	 */
	public Preferences(RenbeRelApp app) {
		mApp = app;
		
		SharedPreferences settings = app.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		mCreationDate = settings.getLong(PREFERENCES_KEY_CREATION_DATE, 0);
		// Zero means no creation time is stored yet, so the current time is recorded once and kept
		// for later starts.
		if(mCreationDate == 0) {
			mCreationDate = System.currentTimeMillis();
			Editor editor = settings.edit();
			editor.putLong(Preferences.PREFERENCES_KEY_CREATION_DATE, mCreationDate);
			editor.commit();
		}
		
		mInvokations = settings.getInt(Preferences.PREFERENCES_KEY_INVOKATIONS, 0);
		
		mStartController = settings.getString(PREFERENCES_KEY_START_CONTROLLER, null);
		mLastSelectedController = settings.getString(PREFERENCES_KEY_LAST_SELECTED_CONTROLLER, null);
		
		// set default language
		mLanguage = settings.getString(PREFERENCES_KEY_LANGUAGE, null);
		if(mLanguage == null) {
			mLanguage = Locale.getDefault().getLanguage();
		}

		// A stored or device language outside SUPPORTED_LANGUAGES would break the language spinner
		// lookups. For example, a device language of "ja" falls back to "en" below.
		boolean supported = false;
		for(String supportedLanguage : Preferences.SUPPORTED_LANGUAGES) {
			if(supportedLanguage.equals(mLanguage)) {
				supported = true;
				break;
			}
		}

		// fall back to the first supported language
		if(!supported) {
			mLanguage = Preferences.SUPPORTED_LANGUAGES[0];
		}
		
		mShowOriginalCurrency = settings.getBoolean(PREFERENCES_KEY_CURRENCY, false);
		
		// This block runs only on the first start: it picks a default currency index from the
		// device locale and records that billing currency is off.
		if(!settings.contains(PREFERENCES_KEY_SELECTED_CURRENCY)) {
			String systemCurrencyCode = "EUR";
			try {
				// Currency.getInstance throws for a locale it has no currency for. In that case
				// the "EUR" value set above is kept.
				systemCurrencyCode = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
			} catch(Exception ex) {
				// ignore that
			}
			
			int i = 0;
			// Finds the index whose resource string equals the locale's currency code. If none
			// matches, the loop ends with i equal to 5, the table length.
			for(i = 0; i < Preferences.CURRENCY_RES_IDS.length; ++i) {
				if(mApp.getResources().getString(Preferences.CURRENCY_RES_IDS[i]).equals(systemCurrencyCode)) {
					break;
				}
			}
			
			Editor editor = settings.edit();
			// Maps "no match" (i == 5) to index 0, the original-currency entry.
			if (i >= CURRENCY_RES_IDS.length) i=0;
			editor.putInt(PREFERENCES_KEY_SELECTED_CURRENCY, i);
			
			// currency billing is not available
			editor.putBoolean(PREFERENCES_KEY_HAS_BILLING_CURRENCY, false);
			mHasBillingCurrency = false;
			editor.commit();
		} else {
			mHasBillingCurrency = settings.getBoolean(PREFERENCES_KEY_HAS_BILLING_CURRENCY, false);
		}
		// Read after the first-run block so that the value just committed is picked up.
		mSelectedCurrency = settings.getInt(PREFERENCES_KEY_SELECTED_CURRENCY, 0);
		
		mConfirmQuit = settings.getBoolean(PREFERENCES_KEY_CONFIRM_QUIT, true);
		
		mRandomIMEI = settings.getString(PREFERENCES_KEY_RANDOM_IMEI, null);
		mCustomAndroidID = settings.getString(PREFERENCES_KEY_CUSTOM_ANDROID_ID, null);
		
		mShowForumCategoriesNavigationHint = settings.getBoolean(PREFERENCES_KEY_SHOW_FORUM_CATEGORIES_NAVIGATION_HINT, true);
		
		mFixSizeDown = settings.getBoolean(PREFERENCES_KEY_FIX_SIZE_DOWN, false);
		mFixSizeUp = settings.getBoolean(PREFERENCES_KEY_FIX_SIZE_UP, false);
		
		mLastSyncDate = settings.getLong(PREFERENCES_KEY_LAST_SYNC_DATE, 0);
		
		mLastAppCenterUpdateCheck = settings.getLong(PREFERENCES_KEY_LAST_APP_CENTER_UPDATE_CHECK, 0);
		mLastAppCenterUpdateVersion = settings.getInt(PREFERENCES_KEY_LAST_APP_CENTER_UPDATE_VERSION, 0);
		
		mDarkSkin = settings.getBoolean(PREFERENCES_KEY_DARK_SKIN, false);
		mShowUnreadPostsOnly = settings.getBoolean(PREFERENCES_KEY_SHOW_UNREAD_POSTS_ONLY, false);
		
		mAppRecommendationNotificationEnabled = settings.getBoolean(PREFERENCES_KEY_NOTIFICATION_AR, false);
		mBlogEntryNotificationEnabled = settings.getBoolean(PREFERENCES_KEY_NOTIFICATION_BE, false);
		mTestReportNotificationEnabled = settings.getBoolean(PREFERENCES_KEY_NOTIFICATION_TR, false);
		mAppRecommendationPopupEnabled = settings.getBoolean(PREFERENCES_KEY_POPUP_AR, true);
        // The default is UPDATE_CHECK_INTERVALS[1], half a day. Stored values below one hour are
        // raised to one hour.
        mBackgroundUpdateCheckInterval = settings.getLong(PREFERENCES_KEY_BACKGROUND_UPDATE_CHECK_INTERVAL, UPDATE_CHECK_INTERVALS[1]);
        if(mBackgroundUpdateCheckInterval < AlarmManager.INTERVAL_HOUR) {
            mBackgroundUpdateCheckInterval = AlarmManager.INTERVAL_HOUR;
        }
        
        mIgnoreUpdateNotificationsForApps = settings.getString(PREFERENCES_KEY_IGNORE_APPS_UPDATE, null);
        
        // reset "dark_skin just changed" flag on app start
        Editor editor = settings.edit();
        // The flag is true only between a save() that changed the skin and the next start of the
        // app.
        editor.putBoolean(PREFERENCES_KEY_DARK_SKIN_JUST_CHANGED, false);
        editor.commit();
	}
	
	/**
	 * Non-null only while the settings dialog is open. onClick and onCancel clear it, and save()
	 * re-reads the dark-skin checkbox only when it is set.
	 */
	private View mPreferencesView;
	
	/**
	 * Shows the preferences dialog
	 */
	public void showPreferencesDialog(Context caller) {
		// Each call inflates a new view, so widget state always starts from the current field
		// values rather than from a previous dialog.
		mPreferencesView = View.inflate(caller, R.layout.preferences, null);
		
		CheckBox confirmQuit = (CheckBox) mPreferencesView.findViewById(R.id.confirmQuit);
		confirmQuit.setChecked(mConfirmQuit);
		
		Spinner languageSpinner = (Spinner) mPreferencesView.findViewById(R.id.languageSpinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(caller, android.R.layout.simple_spinner_item);
		int pos = 0;
		// Adds each language's display name in array order and remembers the position of the
		// current language. If none matches, position 0 stays selected.
		for(int i = 0; i < Preferences.LANGUAGE_RES_IDS.length; ++i) {
			adapter.add(caller.getResources().getString(Preferences.LANGUAGE_RES_IDS[i]));
			if(Preferences.SUPPORTED_LANGUAGES[i].equals(mLanguage)) {
				pos = i;
			}
		}
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		languageSpinner.setAdapter(adapter);
		languageSpinner.setSelection(pos);
		
		mAccountDataButton = (Button) mPreferencesView.findViewById(R.id.accountDataButton);
		mAccountDataButton.setOnClickListener(this);
		
		TextView currencyText = (TextView) mPreferencesView.findViewById(R.id.currencyText);
		
		mCurrencySpinner = (Spinner) mPreferencesView.findViewById(R.id.currencySpinner);
		// Must run after mCurrencySpinner is assigned, since buildCurrencySpinner does nothing
		// while the field is null.
		buildCurrencySpinner();
		mCurrencySpinner.setEnabled(true);
		mCurrencySpinner.setVisibility(View.VISIBLE);
		currencyText.setVisibility(View.VISIBLE);
		
		CheckBox darkSkin = (CheckBox) mPreferencesView.findViewById(R.id.darkSkin);
        darkSkin.setChecked(mDarkSkin);
		
		mStorageSettingsButton = (Button) mPreferencesView.findViewById(R.id.storageSettingsButton);
		mStorageSettingsButton.setOnClickListener(this);
		
		mSysInfoButton = (Button) mPreferencesView.findViewById(R.id.sysInfoButton);
		mSysInfoButton.setOnClickListener(this);
		
		mEditNotificationsButton = (Button) mPreferencesView.findViewById(R.id.editNotificationsButton);
		mEditNotificationsButton.setOnClickListener(this);
		
		CheckBox unreadPostOnlyCb = (CheckBox)mPreferencesView.findViewById(R.id.showUnreadPostsOnly);
		unreadPostOnlyCb.setChecked(mShowUnreadPostsOnly);
		
		Spinner startTabSpinner = (Spinner) mPreferencesView.findViewById(R.id.startTabSpinner);
		adapter = new ArrayAdapter<String>(caller, android.R.layout.simple_spinner_item);
		pos = 0;
		// The spinner gets one entry per navigation controller, plus a final "last tab" entry.
		// With four controllers, positions 0 to 3 name a controller and position 4 means
		// START_CONTROLLER_LAST. Controllers are matched by simple class name, the form onClick
		// stores.
		for(int i = 0; i < mNavigationControllers.length; ++i) {
			adapter.add(caller.getResources().getString(mNavigationResIds[i]));
			if(mNavigationControllers[i].getClass().getSimpleName().equals(mStartController)) {
				pos = i;
			}
		}
		adapter.add(caller.getResources().getString(R.string.prefs_startWithLastTab));
		if(Preferences.START_CONTROLLER_LAST.equals(mStartController)) {
			pos = mNavigationControllers.length;
		}
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		startTabSpinner.setAdapter(adapter);
		startTabSpinner.setSelection(pos);
		
		// WebView bug fix
		TextView webviewBugLabel = (TextView) mPreferencesView.findViewById(R.id.webviewBugLabel);
		Spinner webviewBugSpinner = (Spinner) mPreferencesView.findViewById(R.id.webviewBugSpinner);
		Resources res = caller.getResources();
		// Kept in a field because onClick must decide again whether the workaround spinner was
		// shown.
		mDensity = res.getDisplayMetrics().density;
		// The workaround spinner is shown only on screens whose density is not exactly 1.0. Its
		// positions are 0 for none, 1 for size down and 2 for size up. On 1.0 screens both flags
		// are cleared, and the next save() stores them as false.
		if(mDensity != 1.0) {
			webviewBugLabel.setVisibility(View.VISIBLE);
			webviewBugSpinner.setVisibility(View.VISIBLE);
			webviewBugSpinner.setSelection(mFixSizeDown ? 1 : (mFixSizeUp ? 2 : 0));
		} else {
			webviewBugLabel.setVisibility(View.GONE);
			webviewBugSpinner.setVisibility(View.GONE);
			mFixSizeDown = false;
			mFixSizeUp = false;
		}
		
		// new dialog builder
		AlertDialog.Builder alert = new AlertDialog.Builder(caller);
		
		alert.setTitle(R.string.prefs_title);
		alert.setView(mPreferencesView);
		
		// Both buttons and cancelling go back to this object's onClick and onCancel methods.
		alert.setPositiveButton(R.string.button_save, this);
		alert.setNegativeButton(R.string.button_cancel, this);
		alert.setOnCancelListener(this);
		
		alert.show();
		
		// Kept so that the follow-up notices in onClick can open on the caller's context after the
		// dialog has closed.
		mCallerContext = caller;
	}
	
	/**
	 * Builds the currency Spinner
	 */
	private void buildCurrencySpinner() {
		// Rebuilds the adapter from getCurrencies(), so the list has five entries or two depending
		// on mHasBillingCurrency.
		if(mCurrencySpinner != null) {
			final Context context = mApp.getApplicationContext();
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
			final int[] currencies = getCurrencies();
			for(int i = 0; i < currencies.length; ++i) {
				adapter.add(mApp.getResources().getString(currencies[i]));
			}
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mCurrencySpinner.setAdapter(adapter);
			
			int selection;
			// In billing mode only "original" (0) and "own" (1) exist, so any nonzero stored index
			// is shown as 1. Otherwise the stored index is used directly as the position.
			if(mHasBillingCurrency) {
				selection = mSelectedCurrency == 0 ? 0 : 1;
			} else {
				selection = mSelectedCurrency;
			}
			
			mCurrencySpinner.setSelection(selection);
		}
	}
	
	/**
	 * Saves the preferences
	 */
	public void save() {
		// Writes all fields this class owns in one commit. The invocation count, billing flag,
		// custom ID, last selected controller and ignored-apps list are written by their own
		// methods instead.
		final SharedPreferences settings = mApp.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		final Editor editor = settings.edit();
		
		editor.putBoolean(PREFERENCES_KEY_CONFIRM_QUIT, mConfirmQuit);
		editor.putString(PREFERENCES_KEY_LANGUAGE, mLanguage);
		editor.putInt(PREFERENCES_KEY_SELECTED_CURRENCY, mSelectedCurrency);
		editor.putBoolean(PREFERENCES_KEY_CURRENCY, mShowOriginalCurrency);
        // The old value is taken before the checkbox is read, so that a changed skin can raise the
        // just-changed flag, which the constructor clears on the next start.
        boolean oldDarkSkinCb = mDarkSkin;

        // When no settings dialog is open (for example when called from the notification dialog),
        // mDarkSkin is stored as it is.
        if (mPreferencesView!=null) {
            CheckBox darkSkin = (CheckBox) mPreferencesView.findViewById(R.id.darkSkin);
            mDarkSkin = darkSkin.isChecked();
            if (oldDarkSkinCb!=mDarkSkin) {
                editor.putBoolean(Preferences.PREFERENCES_KEY_DARK_SKIN_JUST_CHANGED, true);
            }
        } 
		editor.putBoolean(PREFERENCES_KEY_DARK_SKIN, mDarkSkin);
		
		editor.putBoolean(PREFERENCES_KEY_NOTIFICATION_AR, mAppRecommendationNotificationEnabled);
		editor.putBoolean(PREFERENCES_KEY_NOTIFICATION_BE, mBlogEntryNotificationEnabled);
		editor.putBoolean(PREFERENCES_KEY_NOTIFICATION_TR, mTestReportNotificationEnabled);
		editor.putBoolean(PREFERENCES_KEY_POPUP_AR, mAppRecommendationPopupEnabled);
		editor.putLong(PREFERENCES_KEY_BACKGROUND_UPDATE_CHECK_INTERVAL, mBackgroundUpdateCheckInterval);
		
		editor.putBoolean(PREFERENCES_KEY_SHOW_UNREAD_POSTS_ONLY, mShowUnreadPostsOnly);
		
		editor.putString(PREFERENCES_KEY_START_CONTROLLER, mStartController);
		
		editor.putBoolean(PREFERENCES_KEY_FIX_SIZE_DOWN, mFixSizeDown);
		editor.putBoolean(PREFERENCES_KEY_FIX_SIZE_UP, mFixSizeUp);
		
		editor.putBoolean(PREFERENCES_KEY_SHOW_FORUM_CATEGORIES_NAVIGATION_HINT, mShowForumCategoriesNavigationHint);
		editor.putLong(PREFERENCES_KEY_LAST_SYNC_DATE, mLastSyncDate);
		
		editor.putLong(PREFERENCES_KEY_LAST_APP_CENTER_UPDATE_CHECK, mLastAppCenterUpdateCheck);
		editor.putInt(PREFERENCES_KEY_LAST_APP_CENTER_UPDATE_VERSION, mLastAppCenterUpdateVersion);
		
		editor.commit();
	}
	
	/**
	 * Adds an {@link OnLanguageChangeListener}
	 */
	public void addOnLanguageChangeListener(final OnLanguageChangeListener listener) {
		// Duplicates are not checked, so a listener added twice is called twice.
		onLanguageChangeListeners.add(listener);
	}
	
	/**
	 * Removes an {@link OnLanguageChangeListener}
	 */
	public void removeOnLanguageChangeListener(final OnLanguageChangeListener listener) {
		onLanguageChangeListeners.remove(listener);
	}
	
	/**
	 * Adds an {@link OnCurrencyChangeListener}
	 */
	public void addOnCurrencyChangeListener(final OnCurrencyChangeListener listener) {
		onCurrencyChangeListeners.add(listener);
	}
	
	/**
	 * Removes an {@link OnCurrencyChangeListener}
	 */
	public void removeOnCurrencyChangeListener(final OnCurrencyChangeListener listener) {
		onCurrencyChangeListeners.remove(listener);
	}
	
	/**
	 * Fires the {@link OnCurrencyChangeListener}
	 */
	public void fireOnCurrencyChange() {
	    // Called in registration order. A listener that adds or removes listeners during this loop
	    // would make the ArrayList iterator throw.
	    for(final OnCurrencyChangeListener l : onCurrencyChangeListeners) {
	        l.onCurrencyChange();
        }
    }
	
	/**
	 * Returns the stored random IMEI
	 * @return The stored random IMEI, or null if none is stored
	 */
	public String getRandomIMEI() {
		return mRandomIMEI;
	}
	
	/**
	 * Returns the custom Android ID and creates it if needed
	 * @return The custom Android ID
	 */
	public String getCreateCustomAndroidId(final boolean forDroid2) {
		// Generates the ID once and persists it, so every later call, including after a restart,
		// returns the same string.
		if(mCustomAndroidID != null) {
			return mCustomAndroidID;
		} else {
			// Generate Android ID
			long rand = (long)(Math.random() * Long.MAX_VALUE);
			mCustomAndroidID = (forDroid2 ? "d2_" : "rand_") + Long.toHexString(rand);

			// Save
			final SharedPreferences settings = mApp.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			settings.edit().putString(PREFERENCES_KEY_CUSTOM_ANDROID_ID, mCustomAndroidID).commit();
			
			return mCustomAndroidID;
		}
	}

	/**
	 * Handles the settings dialog buttons and the neutral Close button of the notices shown below.
	 * For Close and Cancel it only drops the view references.
	 */
	public void onClick(DialogInterface dialog, int which) {
		// the OK button was clicked
		if (which == DialogInterface.BUTTON_POSITIVE) {
			mConfirmQuit = ((CheckBox) mPreferencesView.findViewById(R.id.confirmQuit)).isChecked();
			
			Spinner languageSpinner = (Spinner) mPreferencesView.findViewById(R.id.languageSpinner);
			// The spinner position indexes SUPPORTED_LANGUAGES, which relies on the two language
			// arrays staying parallel.
			final String newLanguage = Preferences.SUPPORTED_LANGUAGES[languageSpinner.getSelectedItemPosition()];
			if(!newLanguage.equals(mLanguage)) {
				mLanguage = newLanguage;
				// Listeners run only when the language actually changed, and they run before
				// save() persists the new value.
				for(OnLanguageChangeListener listener : onLanguageChangeListeners) {
					listener.onLanguageChange(mLanguage);
				}
			}
			
			Spinner currencySpinner = (Spinner) mPreferencesView.findViewById(R.id.currencySpinner);
			final int newSelectedCurrency = currencySpinner.getSelectedItemPosition();
			// The spinner position is stored as is. Position 0 also turns on the original-currency
			// display, and any other position turns it off.
			if(newSelectedCurrency != mSelectedCurrency) {
				mSelectedCurrency = newSelectedCurrency;
				mShowOriginalCurrency = newSelectedCurrency == 0;
				fireOnCurrencyChange();
			}
            // Taken before save(), which updates mDarkSkin from the checkbox. The comparison after
            // save() then detects a skin change.
            boolean oldDarkSkinCb = mDarkSkin;

			CheckBox unreadPostOnlyCb = (CheckBox)mPreferencesView.findViewById(R.id.showUnreadPostsOnly);
			mShowUnreadPostsOnly = unreadPostOnlyCb.isChecked();
			
			boolean confirmFixSize = false;
			// Must use the same density test as showPreferencesDialog: the workaround spinner is
			// read only when it was visible.
			if(mDensity != 1.0) {
				Spinner webviewBugSpinner = (Spinner) mPreferencesView.findViewById(R.id.webviewBugSpinner);
				int webviewBugWorkaround = webviewBugSpinner.getSelectedItemPosition();
				boolean fixSizeDown = webviewBugWorkaround == 1;
				boolean fixSizeUp = webviewBugWorkaround == 2;
				// True when either flag changes, which triggers the notice below.
				confirmFixSize = fixSizeDown != mFixSizeDown || fixSizeUp != mFixSizeUp;
				mFixSizeDown = fixSizeDown;
				mFixSizeUp = fixSizeUp;
			}
			
			Spinner startTabSpinner = (Spinner) mPreferencesView.findViewById(R.id.startTabSpinner);
			int startTabIndex = startTabSpinner.getSelectedItemPosition();
			// Positions below the controller count name a controller. The extra final entry stores
			// START_CONTROLLER_LAST.
			if(startTabIndex < mNavigationControllers.length) {
				mStartController = mNavigationControllers[startTabIndex].getClass().getSimpleName();
			} else {
				mStartController = Preferences.START_CONTROLLER_LAST;
			}
			
			// Must run before mPreferencesView is cleared, since save() reads the dark-skin
			// checkbox from it.
			save();
			if (oldDarkSkinCb!=mDarkSkin) {
				
			    final AlertDialog.Builder alert = new AlertDialog.Builder(mCallerContext); 
			
			    alert.setTitle(R.string.attention);
			    alert.setMessage(R.string.prefs_darkSkin_changed_msg);
			    // Passes this object as the listener, so Close comes back into onClick with
			    // BUTTON_NEUTRAL and only resets the view fields.
			    alert.setNeutralButton(R.string.button_close, this);
			    alert.show();
			}

			if(confirmFixSize) {
			    final AlertDialog.Builder alert = new AlertDialog.Builder(mCallerContext); 
			
			    alert.setTitle(R.string.prefs_webViewBug_changed_title);
			    alert.setMessage(R.string.prefs_webViewBug_changed_msg);
			    alert.setNeutralButton(R.string.button_close, this);
			    alert.show();
			}
		}
		
		// After this, the dialog's widgets are no longer reachable. mStorageSettingsButton and
		// mEditNotificationsButton keep their values.
		mPreferencesView = null;
		mAccountDataButton = null;
		mSysInfoButton = null;
	}

	public void onCancel(DialogInterface dialog) {
		mPreferencesView = null;
		mAccountDataButton = null;
		mSysInfoButton = null;
	}
	
	/**
	 * Tells the buttons apart by identity against the references stored when the dialog was built.
	 * A click whose view matches none of them does nothing.
	 */
	public void onClick(View clickedView) {
		final Context context = clickedView.getContext();
		
		if(clickedView == mAccountDataButton) {
			mApp.mAccountPrefs.showDialog(context, null);
		} else if(clickedView == mStorageSettingsButton) {
			mApp.mStorageSettings.showDialog(context);
		} else if(clickedView == mSysInfoButton) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			String sysInfo = context.getResources().getString(
				R.string.sys_info_body,
				mApp.mVersionName,
				mApp.mVersionCode,
				mApp.getPackageName(),
				android.os.Build.MODEL, 
				android.os.Build.VERSION.RELEASE,
				android.os.Build.BRAND,
				android.os.Build.DEVICE,
				android.os.Build.DISPLAY,
				android.os.Build.FINGERPRINT,
				android.os.Build.ID,
				android.os.Build.MANUFACTURER,
				android.os.Build.PRODUCT,
				metrics.widthPixels,
				metrics.heightPixels,
				(int)(DisplayMetrics.DENSITY_DEFAULT*metrics.density),
				metrics.density);
			
			// new dialog builder
		    final AlertDialog.Builder alert = new AlertDialog.Builder(context); 

		    alert.setTitle(R.string.sys_info_title);
		    alert.setMessage(sysInfo);
		    alert.setPositiveButton(R.string.button_close, null);
		    alert.show();
		} else if(clickedView == mEditNotificationsButton) {
			showNotificationPreferencesDialog(context, R.string.prefs_editNotifications_h, false);
		}
	}
	
    /**
     * Serves two modes. Prompt mode shows the prompt text and footer, hides the popup and interval
     * controls, and pre-checks the app-recommendation box. Settings mode shows the reverse.
     */
    public void showNotificationPreferencesDialog(final Context context, final int titleResId, final boolean isPromptDialog) {
        final View notificationView = View.inflate(context, R.layout.notifications_preferences, null);       
        
        final AlertDialog.Builder alert = new AlertDialog.Builder(context); 
        
        alert.setTitle(titleResId);
        alert.setView(notificationView);
        
        final int promptDialogVisibility = isPromptDialog ? View.VISIBLE : View.GONE;
        final int preferenceDialogVisiblity = isPromptDialog ?  View.GONE : View.VISIBLE;
        
        View view = notificationView.findViewById(R.id.promptMsg);
        view.setVisibility(promptDialogVisibility);
        view = notificationView.findViewById(R.id.pushNotificationsLabel);
        view.setVisibility(preferenceDialogVisiblity);
        CheckBox cb = (CheckBox) notificationView.findViewById(R.id.arNotification);
        cb.setChecked(isPromptDialog || mAppRecommendationNotificationEnabled);
        cb = (CheckBox) notificationView.findViewById(R.id.beNotification);
        cb.setChecked(mBlogEntryNotificationEnabled);
        cb = (CheckBox) notificationView.findViewById(R.id.trNotification);
        cb.setChecked(mTestReportNotificationEnabled);
        view = notificationView.findViewById(R.id.popupNotificationsLabel);
        view.setVisibility(preferenceDialogVisiblity);
        cb = (CheckBox) notificationView.findViewById(R.id.arPopup);
        cb.setChecked(mAppRecommendationPopupEnabled);
        cb.setVisibility(preferenceDialogVisiblity);
        view = notificationView.findViewById(R.id.updateCheckIntervalLabel);
        view.setVisibility(preferenceDialogVisiblity);
        final Spinner spinner = (Spinner) notificationView.findViewById(R.id.backgroundUpdateCheckIntervalSpinner);
        // The stored interval is matched by exact value. If it is not in the table, the spinner
        // keeps its default position.
        for(int i = 0; i < UPDATE_CHECK_INTERVALS.length; ++i) {
            if(UPDATE_CHECK_INTERVALS[i] == mBackgroundUpdateCheckInterval) {
                spinner.setSelection(i);
                break;
            }
        }
        spinner.setVisibility(preferenceDialogVisiblity);
        view = notificationView.findViewById(R.id.notificationSettingsFooter);
        view.setVisibility(promptDialogVisibility);
        
        // set listeners
        DialogInterface.OnClickListener edNotificationsListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int button) {
                // the OK button was clicked
                if (DialogInterface.BUTTON_POSITIVE == button) {
                    CheckBox cb = (CheckBox) notificationView.findViewById(R.id.arNotification);
                    mAppRecommendationNotificationEnabled = cb.isChecked();
                    cb = (CheckBox) notificationView.findViewById(R.id.beNotification);
                    mBlogEntryNotificationEnabled = cb.isChecked();
                    cb = (CheckBox) notificationView.findViewById(R.id.trNotification);
                    mTestReportNotificationEnabled = cb.isChecked();
                    cb = (CheckBox) notificationView.findViewById(R.id.arPopup);
                    mAppRecommendationPopupEnabled = cb.isChecked();
                    final Spinner spinner = (Spinner) notificationView.findViewById(R.id.backgroundUpdateCheckIntervalSpinner);
                    int selectedIntervalIndex = spinner.getSelectedItemPosition();
                    // The alarm is set up again only when the interval really changed; the
                    // notification checkboxes alone do not reschedule it.
                    boolean anyChangeForAlarm = UPDATE_CHECK_INTERVALS[selectedIntervalIndex] != mBackgroundUpdateCheckInterval;
                    mBackgroundUpdateCheckInterval = UPDATE_CHECK_INTERVALS[selectedIntervalIndex]; 
                    // Persists every field through save(), including the values read from the
                    // checkboxes just above.
                    save();
                    if (anyChangeForAlarm) BootCompletedBroadcastReceiver.setupAlarm(context);
                } else if (DialogInterface.BUTTON_NEGATIVE == button) {
                    dialog.cancel();
                }
            }
        };
        alert.setPositiveButton(R.string.button_save, edNotificationsListener);
        alert.setNegativeButton(R.string.button_cancel, edNotificationsListener);
        alert.show();
    }

	/**
	 * Increments the invokations
	 */
	public void incInvokations() {
		// Incremented in memory first, then committed right away as a single value.
		mInvokations++;
		
		final SharedPreferences settings = mApp.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		settings.edit().putInt(PREFERENCES_KEY_INVOKATIONS, mInvokations).commit();
	}
	
	/**
	 * Sets the billing currency state
	 * @param available
	 */
	public void setHasBillingCurrency(final boolean available) {
		// Acts only on a change of state. When billing currency is being turned on, the selection
		// is reduced to 0 for original currency or 1 for own currency, to fit the two-entry list.
		// When it is turned off, the index is left as it is.
		if(mHasBillingCurrency != available) {
			// restore the selected currency
			final SharedPreferences settings = mApp.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			final Editor editor = settings.edit();
			if(!mHasBillingCurrency) {
				mSelectedCurrency = mShowOriginalCurrency ? 0 : 1;
				editor.putInt(Preferences.PREFERENCES_KEY_SELECTED_CURRENCY, mSelectedCurrency);
			}
			mHasBillingCurrency = available;
			
			// save billing currency state
			editor.putBoolean(Preferences.PREFERENCES_KEY_HAS_BILLING_CURRENCY, mHasBillingCurrency);
			editor.commit();
		}
	}
	
	public void setShowOriginalCurrency(boolean showOriginalCurrency) {
		// Persisted at once, independent of save().
		this.mShowOriginalCurrency = showOriginalCurrency;
		
		// save 'show original currency' state
		final SharedPreferences settings = mApp.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		final Editor editor = settings.edit();
		editor.putBoolean(Preferences.PREFERENCES_KEY_CURRENCY, mShowOriginalCurrency);
		editor.commit();
	}
	
	public boolean showOriginalCurrency() {
		return mShowOriginalCurrency;
	}
	
	public void disableCurrencySpinner() {
		// Has an effect only once a settings dialog has been built in this object.
		if (mCurrencySpinner!=null) {
			mCurrencySpinner.setEnabled(false);
		}
		
	}
	
	private int[] getCurrencies() {
		return mHasBillingCurrency ? Preferences.BILLING_CURRENCY_RES_IDS : Preferences.CURRENCY_RES_IDS;
	}
	
	public String getCurrencyCode() {
		// Returns null for index 0, the original currency. Any other index returns the resource
		// string from the five-entry currency table.
		return mSelectedCurrency == 0 ? null : 
			mApp.getResources().getString(Preferences.CURRENCY_RES_IDS[mSelectedCurrency]);
	}
	
	public void setLastSelectedController(final String lastSelectedController) {
		mLastSelectedController = lastSelectedController;
		// Committed at once, separately from save().
		mApp.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(PREFERENCES_KEY_LAST_SELECTED_CONTROLLER, mLastSelectedController).commit();
	}
	
	/**
	 * The list is stored as package names, each followed by a comma, for example "com.a,com.b,".
	 * An add only appends when the name is not already present, so entries stay unique.
	 */
	public void setAppUpdateIgnored(final String packageName, final boolean ignored) {
		if(ignored) {
			if(!isAppUpdateIgnored(packageName)) {
				if(mIgnoreUpdateNotificationsForApps == null) {
					mIgnoreUpdateNotificationsForApps = "";
				}
				mIgnoreUpdateNotificationsForApps += packageName + ",";
				
				final SharedPreferences settings = mApp.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
				Editor editor = settings.edit();
				editor.putString(PREFERENCES_KEY_IGNORE_APPS_UPDATE, mIgnoreUpdateNotificationsForApps);
				editor.commit();
			}
		} else {
			if(isAppUpdateIgnored(packageName)) {
				// match whole comma-separated entries only
				int pos = ("," + mIgnoreUpdateNotificationsForApps).indexOf("," + packageName + ",");
				// Skips the name and its trailing comma. In the example, 6 + 5 + 1 = 12, the end
				// of the string, so the list becomes "com.a,".
				int nextPos = pos + packageName.length() + 1;
				
				String firstPart = mIgnoreUpdateNotificationsForApps.substring(0, pos);
				String secondPart = mIgnoreUpdateNotificationsForApps.substring(nextPos);
				
			    final SharedPreferences settings = mApp.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			    mIgnoreUpdateNotificationsForApps = firstPart + secondPart;
			    Editor editor = settings.edit();
			    editor.putString(PREFERENCES_KEY_IGNORE_APPS_UPDATE, mIgnoreUpdateNotificationsForApps);
			    editor.commit();
			}
		}
	}
	
	public boolean isAppUpdateIgnored(final String packageName) {
		// Wrapping both sides in commas matches whole entries only. For example, "a.b" does not
		// match inside "x.a.b,".
		return mIgnoreUpdateNotificationsForApps != null && ("," + mIgnoreUpdateNotificationsForApps).indexOf("," + packageName + ",") != -1;
	}
	
	public boolean isShowUnreadPostsOnly() {
		return mShowUnreadPostsOnly;
	}
}
