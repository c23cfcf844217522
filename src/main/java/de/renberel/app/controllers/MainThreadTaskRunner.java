/*
 * Carries one UI action, chosen by an integer task code, to the thread of the Handler it is posted
 * to. Each constructor stores only the fields its task needs, and run switches on mTask and uses
 * just those. A code must therefore come with the matching constructor: UPDATE_VIEW built with a
 * ProgressViewController, for example, would find mUpdateable null. A code that matches no case
 * makes run do nothing. BlogTeaserUpdater, for instance, posts one with UPDATE_VIEW_AND_DATE to
 * refresh its controller.
 */
package de.renberel.app.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import de.renberel.app.R;
import de.renberel.app.activities.ForumThreadActivity;
import de.renberel.app.activities.TestReportActivity;
import de.renberel.app.interfaces.Repeatable;
import de.renberel.app.interfaces.Updateable;
import de.renberel.app.util.AccountPrefs;

import java.util.ArrayList;

/**
 * Führt eine Operation im Main-Thread aus, wird von verschiedenen Updater-
 * und Sender-Threads benutzt.
 *
 */

public class MainThreadTaskRunner implements Runnable {
	/**
	 * Fixed at construction; the constructors without a task argument set it to their own code.
	 */
	private final int mTask;
	private ProgressViewController mProgressViewController;
	private Controller mController;
	private ArrayList<? extends Object> mListData;
	private Updateable mUpdateable;
	private TestReportActivity mTestReportActivity;
    private String mImageURL;
    private byte[] mImageData;
    private AccountPrefs mAccountPrefs;
    private boolean mShowWarningIfInvalid;
    private Context mContext;
	private Repeatable mRepeatable;
	private int mTitleResId;
	private String mMessage;
	private Activity mActivity;	
	
	// Funktionen ohne weitere Parameter
	public static final int SHOW_REFRESH_ANIMATION = 11;
	public static final int HIDE_REFRESH_ANIMATION = 12;
	public static final int UPDATE_VIEW_AND_DATE = 21;
	public static final int UPDATE_VIEW = 22;
	public static final int UPDATE_DATE = 23;
	// Updater-Thread mit Parametern
	public static final int UPDATE_SECONDARY_LIST = 31;
	public static final int UPDATE_SCREENSHOT = 32;
	public static final int UNAUTHORIZED = 41;
	public static final int SHOW_ALERT = 51;
	public static final int ENABLE_BUTTONS = 61;

	/**
	 * For SHOW_REFRESH_ANIMATION and HIDE_REFRESH_ANIMATION.
	 */
	public MainThreadTaskRunner(int task, ProgressViewController progressViewController) {
		mTask = task;
		mProgressViewController = progressViewController;
	}

	/**
	 * For UPDATE_VIEW_AND_DATE, UPDATE_VIEW and UPDATE_DATE.
	 */
	public MainThreadTaskRunner(int task, Updateable updateable) {
		mTask = task;
		mUpdateable = updateable;
	}

	// Neue Liste wird an den Controller uebergeben
	public MainThreadTaskRunner(int task, Controller controller,
			ArrayList<? extends Object> listData) {
		mTask = task;
		mController = controller;
		mListData = listData;
	}

	/**
	 * For UPDATE_SCREENSHOT; the URL and bytes are passed on to updateScreenshot as given.
	 */
	public MainThreadTaskRunner(int task, TestReportActivity testReportActivity,
			String imageURL, byte[] imageData) {
		mTask = task;
		mTestReportActivity = testReportActivity;
		mImageURL = imageURL;
		mImageData = imageData;
	}
	
	/**
	 * Always builds an UNAUTHORIZED task; the context, warning flag and repeatable all go to
	 * showUnauthorizedDialog.
	 */
	public MainThreadTaskRunner(AccountPrefs accountPrefs, boolean showWarningIfInvalid,
			Context context, Repeatable repeatable) {
		mTask = UNAUTHORIZED;
		mAccountPrefs = accountPrefs;
		mShowWarningIfInvalid = showWarningIfInvalid;
		mContext = context;
		mRepeatable = repeatable;
	}
	
	/**
	 * Shorthand for an alert titled with R.string.error.
	 */
	public MainThreadTaskRunner(Context context, String message) {
		this(context, R.string.error, message);
	}

	public MainThreadTaskRunner(Context context, int titleResId, String message) {
		mTask = SHOW_ALERT;
		mContext = context;
		mTitleResId = titleResId;
		mMessage = message;
	}
	
	/**
	 * The activity is kept as a plain Activity and cast back in run.
	 */
	public MainThreadTaskRunner(ForumThreadActivity forumThreadActivity) {
		mTask = ENABLE_BUTTONS;
		mActivity = forumThreadActivity;
	}

	public void run() {
		switch (mTask) {
		case SHOW_REFRESH_ANIMATION:
			mProgressViewController.showRefreshAnimation(true);
			break;
		case HIDE_REFRESH_ANIMATION:
			mProgressViewController.showRefreshAnimation(false);
			break;
		case UPDATE_VIEW_AND_DATE:
			mUpdateable.displayLastUpdate();
			// No break; also calls next case
		case UPDATE_VIEW:
			mUpdateable.updateView();
			break;
		case UPDATE_DATE:
			mUpdateable.displayLastUpdate();
			break;
		case UPDATE_SECONDARY_LIST:
			mController.updateSecondaryList(mListData);
			break;
		case UPDATE_SCREENSHOT:
			mTestReportActivity.updateScreenshot(mImageURL, mImageData);
			break;
		case UNAUTHORIZED:
			mAccountPrefs.showUnauthorizedDialog(mShowWarningIfInvalid, mContext, mRepeatable);
			break;
		case SHOW_ALERT:
			// A one-button dialog; close has no listener and only dismisses it.
			AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
	        alert.setTitle(mTitleResId);
	        alert.setMessage(mMessage);
	        alert.setPositiveButton(R.string.button_close, null);
	        alert.show();
	        break;
		case ENABLE_BUTTONS:
			((ForumThreadActivity)mActivity).enableButtons();
			break;
		}
	}
}
