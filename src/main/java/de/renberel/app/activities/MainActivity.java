/*
 * Hosts four tab controllers, each shown in its own frame view, and switches between them when the
 * NavView tab bar reports a selection through onSelection. onCreate picks the theme from shared
 * preferences, orders tabs and frames by package name and decides which controller name to select,
 * but the selection itself waits until onWindowFocusChanged. Lifecycle, key, menu and context-menu
 * events are passed on to the selected controller. The forum controller also receives activity
 * results and saved state, and it drives the forum-only menu items.
 */
package de.renberel.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import de.renberel.app.RenbeRelApp;
import de.renberel.app.R;
import de.renberel.app.controllers.AppsRecommendationsController;
import de.renberel.app.controllers.BlogController;
import de.renberel.app.controllers.Controller;
import de.renberel.app.controllers.ForumController;
import de.renberel.app.controllers.TestsController;
import de.renberel.app.db.DbAdapter;
import de.renberel.app.interfaces.OnSelectionListener;
import de.renberel.app.util.PartnerLogin;
import de.renberel.app.views.NavView;

public class MainActivity extends Activity implements OnSelectionListener, DialogInterface.OnClickListener, View.OnClickListener {
	/**
	 * Option-menu item ids; they only need to be distinct so onOptionsItemSelected and
	 * prepareStandardMenu can tell the items apart.
	 */
	private final static int MENU_ALL_POSTS_READ = Menu.NONE + 80;
	private final static int MENU_PREFERENCES = Menu.NONE + 100;
	private final static int MENU_RELOAD = Menu.NONE + 110;
	private final static int MENU_BACK = Menu.NONE + 210;
	private final static int MENU_FORWARD = Menu.NONE + 220;

	/**
	 * Bundle key under which the simple class name of the selected controller is saved and
	 * restored.
	 */
	private final static String SELECTED_CONTROLLER_KEY = "selectedController";

	/**
	 * Request codes for child activities; every result is forwarded to the forum controller in
	 * onActivityResult.
	 */
	public final static int REQUEST_CODE_FORUM_POST_ACTIVITY = 1;
	public final static int REQUEST_CODE_FORUM_THREAD_ACTIVITY = 2;
	public final static int REQUEST_CODE_BLOG_ENTRY = 3;
	public final static int REQUEST_CODE_TEST_REPORT = 4;
	/**
	 * Dialog id handled by onCreateDialog, which builds a wait dialog for it.
	 */
	public static final int ID_DIALOG_SET_ALL_POSTS_READ_SENDER = 30;

	public RenbeRelApp mApp;
	public NavView mNavView;
	/**
	 * Stays null until the first onSelection call, which is why several handlers check it.
	 */
	private Controller mSelectedController;
	/**
	 * Parallel to mFrames and to the NavView tab titles: index i of each array belongs to the same
	 * tab.
	 */
	private Controller[] mControllers;
	private View[] mFrames;
	public AppsRecommendationsController mAppsController;
	public ForumController mForumController;
	/**
	 * Simple class name to select at the next window focus; onWindowFocusChanged sets it back to
	 * null so the selection happens only once.
	 */
	private String mControllerToSelect;
	/**
	 * True between onResume and onPause, so onSelection resumes a newly selected controller only
	 * while the activity itself is running.
	 */
	private boolean mResumed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final SharedPreferences settings = getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
	    boolean darkSkin = settings.getBoolean("ds", false);
	    // A pending skin change inverts the stored flag: with "ds" true and "dsjc" true, the
	    // default theme fallback is used.
	    boolean skinJustChanged = settings.getBoolean("dsjc", false);
	    if(skinJustChanged) {
	    	if(darkSkin) {
	    		darkSkin = false;
	    	} else {
	    		darkSkin = true;
	    	}
	    }
	    // Both branches read "theme_resid" first; only the fallback style differs.
	    if(darkSkin) {
	    	setTheme(settings.getInt("theme_resid",R.style.AppCenterDarkTheme));
	    } else {
	    	setTheme(settings.getInt("theme_resid",R.style.AppCenterDefaultTheme));
	    }
	    
	    setContentView(R.layout.main);

		int[] navigationResIds;

		mApp = (RenbeRelApp)getApplication();
		DbAdapter dbAdapter = mApp.getDbAdapter();

		View frameApps = findViewById(R.id.frameApps);
		View frameTests = findViewById(R.id.frameTests);
		View frameBlog = findViewById(R.id.frameBlog);
		View frameForum = findViewById(R.id.frameForum);

		mAppsController = new AppsRecommendationsController(this, dbAdapter);
		TestsController testsController = new TestsController(this, dbAdapter);
		BlogController blogController = new BlogController(this, dbAdapter);
		mForumController = new ForumController(this, dbAdapter, savedInstanceState);

		// With this package name the tests tab comes first, otherwise apps; whichever is at index
		// 0 is the default start controller.
		if(this.getApplication().getPackageName().equals("de.renberel.app")) {
			navigationResIds = new int[] { R.string.tabTitle_tests,
					R.string.tabTitle_apps, R.string.tabTitle_blog, R.string.tabTitle_forum };
			mFrames = new View[] { frameTests,
					frameApps, frameBlog, frameForum };
			mControllers = new Controller[] { testsController,
					mAppsController, blogController, mForumController };
		} else {
			navigationResIds = new int[] { R.string.tabTitle_apps, R.string.tabTitle_tests, R.string.tabTitle_blog, R.string.tabTitle_forum };
			mFrames = new View[] { frameApps, frameTests, frameBlog, frameForum };
			mControllers = new Controller[] { mAppsController, testsController, blogController, mForumController };		
		}

		mApp.mPreferences.mNavigationResIds = navigationResIds;
		mApp.mPreferences.mNavigationControllers = mControllers;

		mNavView = (NavView)findViewById(R.id.mainNavigation);
		mNavView.setTabResIds(navigationResIds);
		mNavView.setOnSelectionListener(this);

		// Precedence of the controller to select: saved state, then the start-controller
		// preference, where "last" maps to the last selected one, and finally the class name of
		// the first controller.
		if(savedInstanceState != null) {
			mControllerToSelect = savedInstanceState.getString(SELECTED_CONTROLLER_KEY);
		}

		if(mControllerToSelect == null) {
			mControllerToSelect = mApp.mPreferences.mStartController;
			if("last".equals(mControllerToSelect)) {
				mControllerToSelect = mApp.mPreferences.mLastSelectedController;
			}
			if(mControllerToSelect == null) {
				mControllerToSelect = mControllers[0].getClass().getSimpleName();
			}
		}
		// The session is extended for any partner, but the login dialog opens only when the
		// partner id is in the forced list and there is neither an active session nor a specified
		// login. The loop stops at the first match.
		if(mApp.mPartnerId != null) {
			boolean sessionActive = mApp.mAccountPrefs.extendActiveSession();
			final String[] forceLoginPartnerIDs = getResources().getStringArray(R.array.forceLoginPartnerIDs);
			if(forceLoginPartnerIDs != null) {
				for(String forceLoginPartnerID : forceLoginPartnerIDs) {
					if(forceLoginPartnerID.equals(mApp.mPartnerId)) {
						if(!sessionActive && !mApp.mAccountPrefs.isLoginSpecified()) {
							showPartnerAuthenticationDialog();
						}
						break;
					}
				}
			}
		}

		mApp.mPreferences.incInvokations();
		// The notification preferences prompt appears on exactly the second invocation and never
		// after.
		if(mApp.mPreferences.mInvokations == 2) {
			mApp.mPreferences.showNotificationPreferencesDialog(this, R.string.prefs_prompt_title, true);
		}
		findViewById(R.id.myAppsButton).setOnClickListener(this);
	}

	void showPartnerAuthenticationDialog() {
		PartnerLogin partnerLogin = new PartnerLogin(mApp, this);
		partnerLogin.start(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Every controller is destroyed, not only the selected one.
		for(Controller controller : mControllers) {
			controller.onDestroy();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the apps controller is told about configuration changes, and only while it is
		// selected.
		if(mSelectedController == mAppsController) {
			mAppsController.onConfigurationChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Mirrors the activity lifecycle onto the controller and keeps its mResumed flag in step,
		// which onSelection relies on.
		if(mSelectedController != null) {
			mSelectedController.onResume();
			mSelectedController.mResumed = true;
		}
		mResumed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mSelectedController != null) {
			mSelectedController.onPause();
			mSelectedController.mResumed = false;
		}
		mResumed = false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Falls back to the pending name when nothing was selected yet, so a restart before the
		// first focus still restores the intended tab.
		outState.putString(SELECTED_CONTROLLER_KEY,
				mSelectedController != null
				? mSelectedController.getClass().getSimpleName()
						: mControllerToSelect);

		mForumController.onSaveInstanceState(outState);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Selection happens here rather than in onCreate; if no class name matches, no tab is
		// selected but the pending name is still cleared.
		if(hasFocus && mControllerToSelect != null) {
			for(int i = 0; i < mControllers.length; i++) {
				if(mControllerToSelect.equals(mControllers[i].getClass().getSimpleName())) {
					mNavView.setSelection(i);
				}
			}
			mControllerToSelect = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ALL_POSTS_READ, 0, R.string.menu_all_posts_read).
		setIcon(R.drawable.ic_menu_mark); //TODO: Declare in XML
		menu.add(0, MENU_BACK, 0, R.string.menu_back).
		setIcon(R.drawable.ic_menu_back); //TODO: Declare in XML
		menu.add(0, MENU_FORWARD, 0, R.string.menu_forward).
		setIcon(R.drawable.ic_menu_forward); //TODO: Declare in XML
		menu.add(0, MENU_RELOAD, 0, R.string.menu_reload).
		setIcon(R.drawable.ic_menu_refresh); //TODO: Declare in XML
		menu.add(0, MENU_PREFERENCES, 0, R.string.menu_preferences).
		setIcon(android.R.drawable.ic_menu_preferences);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The three forum items are hidden first and only the forum controller may enable them
		// again, so they never show for other tabs.
		if(!super.onPrepareOptionsMenu(menu)) return false;

		prepareStandardMenu(menu);

		if(mSelectedController != null && mSelectedController == mForumController) {
			mForumController.enableOptionsMenuItems(menu, MENU_ALL_POSTS_READ, MENU_BACK, MENU_FORWARD);
		}

		return true;
	}

	private void prepareStandardMenu(Menu menu) {
		MenuItem mi = menu.findItem(MENU_ALL_POSTS_READ);
		mi.setVisible(false);
		mi = menu.findItem(MENU_BACK);
		mi.setVisible(false);
		mi = menu.findItem(MENU_FORWARD);
		mi.setVisible(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the ids in this switch count as handled; any other id returns false.
		boolean itemHandled = true; 
		switch(item.getItemId()) {
		case MENU_ALL_POSTS_READ:
			mForumController.setAllPostsRead();
			break;
		case MENU_BACK:
			// Back and forward move through the forum's page controller whichever tab is selected.
			mForumController.mPageController.goBack();
			break;
		case MENU_FORWARD:
			mForumController.mPageController.goForward();
			break;
		case MENU_PREFERENCES:
		    
			mApp.mPreferences.showPreferencesDialog(this);
			break;
			
		case MENU_RELOAD:
			if(mSelectedController != null) {
				// Reload is delegated to whichever controller is selected at the moment.
				mSelectedController.reloadContent();
			}
			break;
		default:
			itemHandled = false;
			break;
		}
		return itemHandled;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Context menus are built entirely by the selected controller.
		mSelectedController.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if(mSelectedController.onContextItemSelected(item)) return true;
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The selected controller gets the key first; only an unconsumed back key leads to the
		// quit prompt or straight exit.
		if(mSelectedController != null && mSelectedController.onKeyDown(keyCode, event))
			return true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mApp.mPreferences.mConfirmQuit) {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(R.string.quit_title);
				alert.setView(View.inflate(this, R.layout.quit_prompt, null));
				// The positive button is handled by onClick(DialogInterface, int); the negative
				// button just dismisses.
				alert.setPositiveButton(R.string.quit_yes, this);
				alert.setNegativeButton(R.string.quit_no, null);
				alert.setCancelable(false);
				alert.show();
			} else {
				// The tracker is stopped before the process exits.
				mApp.mTracker.stop();
				System.exit(0);
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The last main page view is tracked again, then the result goes to the forum controller
		// whatever the request code.
		mApp.trackAgainLastMainActivityPageView();
		mForumController.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		String prompt;
		Dialog dialog;
		switch(id) {
		case ID_DIALOG_SET_ALL_POSTS_READ_SENDER:
			prompt = getResources().getString(R.string.setting_all_posts_read);
			// Indeterminate and not cancelable, so the user waits until the dialog is dismissed
			// elsewhere.
			ProgressDialog waitDialog = new ProgressDialog(this);
			waitDialog.setTitle(R.string.please_wait);
			waitDialog.setMessage(prompt);
			waitDialog.setIndeterminate(true);
			waitDialog.setCancelable(false);
			dialog = waitDialog;
			break;
		default:
			// Unknown ids yield null.
			dialog = null;
		}
		return dialog;
	}

	/**
	 * Shows the frame at the selected index and hides the others. It moves the paused or resumed
	 * state from the old controller to the new one and records the choice as the last selected
	 * controller. Reselecting the current tab skips pause, resume and the preference write, and
	 * calls tabSelected(false).
	 */
	public void onSelection(int selection) {
		Controller controller;
		Controller oldController = mSelectedController;
		for(int i = 0; i < mFrames.length; i++) {
			// INVISIBLE keeps the hidden frames in the layout instead of removing them.
			mFrames[i].setVisibility(i == selection ? View.VISIBLE : View.INVISIBLE);
		}
		controller = mControllers[selection];
		mSelectedController = controller;
		if(controller != oldController) {
			if(oldController != null && oldController.mResumed) {
				oldController.onPause();
				oldController.mResumed = false;
			}
			// If a tab is selected before onResume, the controller is not resumed here; onResume
			// resumes it later through mSelectedController.
			if(mResumed && mSelectedController != null && ! mSelectedController.mResumed) {
				mSelectedController.onResume();
				mSelectedController.mResumed = true;
			}
			mApp.mPreferences.setLastSelectedController(mSelectedController.getClass().getSimpleName());
		}
		controller.tabSelected(controller != oldController);
	}

	/**
	 * Reached only from the quit prompt. A checked "dontAskAgain" box turns off mConfirmQuit
	 * permanently through save(), then the app stops tracking and exits.
	 */
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			CheckBox dontAskAgainCheckbox = (CheckBox)((AlertDialog)dialog).findViewById(R.id.dontAskAgain);
			boolean dontAskAgain = dontAskAgainCheckbox.isChecked();
			mApp.mPreferences.mConfirmQuit = !dontAskAgain;
			mApp.mPreferences.save();
			mApp.mTracker.stop();
			System.exit(0);
			finish();
			break;
		default:
		}
	}

	/**
	 * Click handler for myAppsButton: builds a message from six string resources joined by blank
	 * lines and shows it with a close button.
	 */
	public void onClick(View v) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.apps_myApps_headline);

		Resources res = getResources();
		StringBuilder message = new StringBuilder();
		message.append(res.getString(R.string.contentApp_to_appCenter_p1));
		message.append("\n\n");
		message.append(res.getString(R.string.contentApp_to_appCenter_p2));
		message.append("\n\n");
		message.append(res.getString(R.string.contentApp_to_appCenter_i1));
		message.append("\n\n");
		message.append(res.getString(R.string.contentApp_to_appCenter_i2));
		message.append("\n\n");
		message.append(res.getString(R.string.contentApp_to_appCenter_i3));
		message.append("\n\n");
		message.append(res.getString(R.string.contentApp_to_appCenter_i4));

		alert.setMessage(message);
		alert.setNeutralButton(R.string.button_close, null);
		alert.show();

	}

}
