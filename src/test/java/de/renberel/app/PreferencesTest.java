/*
 * Drives the Preferences dialog, the dialogs it opens, the notification prompt and the quit prompt
 * through their widgets and buttons. Each test then checks what the app stored, what it shows,
 * what it asks the server and which alarms or exits follow. The dialog steps come from
 * SettingsDialogs. Each press is followed by an idle main looper, so the app's posted reactions
 * have run before anything is asserted. Stored values are read back from the app's own preference
 * files, not from in-memory fields, so each check covers what later starts will see.
 */
package de.renberel.app;

import static de.renberel.app.SettingsDialogs.chooseMenuItem;
import static de.renberel.app.SettingsDialogs.click;
import static de.renberel.app.SettingsDialogs.exitStatus;
import static de.renberel.app.SettingsDialogs.idle;
import static de.renberel.app.SettingsDialogs.message;
import static de.renberel.app.SettingsDialogs.open;
import static de.renberel.app.SettingsDialogs.press;
import static de.renberel.app.SettingsDialogs.shownCount;
import static de.renberel.app.SettingsDialogs.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import de.renberel.app.activities.MainActivity;
import de.renberel.app.activities.TestReportActivity;
import de.renberel.app.db.DbAdapter;
import de.renberel.app.util.Preferences;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** The Preferences dialog and the dialogs it opens, the notification prompt and the quit prompt. */
public class PreferencesTest extends AppTest {

	/**
	 * Reads the "Preferences" file that the tests expect the app to write on Save. Asserting
	 * against it proves a value was persisted, not just held in memory.
	 */
	private static SharedPreferences stored() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
	}

	/**
	 * Goes through the options menu as a user would. It returns the open dialog titled
	 * prefs_title, or null if the menu item did not open one.
	 */
	private static AlertDialog openPreferences(Activity activity) {
		chooseMenuItem(activity, R.string.menu_preferences);
		return open(R.string.prefs_title);
	}

	/**
	 * Matches the entry by its displayed text, not by its position, so a test names the choice the
	 * user sees. If no entry has that text, it throws an AssertionError.
	 */
	private static void select(AlertDialog dialog, int spinnerId, String item) {
		Spinner spinner = (Spinner) dialog.findViewById(spinnerId);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (item.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
				return;
			}
		}
		throw new AssertionError("no entry " + item);
	}

	private static void check(AlertDialog dialog, int checkBoxId, boolean checked) {
		((CheckBox) dialog.findViewById(checkBoxId)).setChecked(checked);
	}

	/**
	 * Lists fill asynchronously. Waiting for an adapter with exactly that row count keeps the test
	 * from reading an empty or stale list.
	 */
	private static ListView list(MainActivity main, int id, int count) throws Exception {
		ListView list = (ListView) main.findViewById(id);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	/** Taps the first row; answers the intent of the screen the app starts. */
	private static Intent tapFirstRow(ListView list) {
		// The row view is built fresh from the adapter so the click carries a bound view, position
		// 0 and its id. getNextStartedActivity removes the intent it returns, so a later call sees
		// only newer starts.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Only ACTION_DOWN is sent. The idle afterwards runs whatever the app posted, such as showing
	 * the quit prompt.
	 */
	private static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void languageReloadsTheTabsAndArticlesStillOpenAndClose() throws Exception {
		// Runs create, start and resume, then gives window focus as the host does. The language
		// change is then tested on a fully started screen.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.windowFocusChanged(true);
		MainActivity main = controller.get();
		// The English list has five rows before the change.
		list(main, R.id.listViewTests, 5);
		// the first update has ended once it has fetched the icons
		waitFor(() -> count(main.mApp.getDbAdapter().fetchTestReportsWithoutIcons("en")) == 0);

		AlertDialog prefs = openPreferences(main);
		// Chooses German in the spinner and saves with the positive button.
		select(prefs, R.id.languageSpinner, string(R.string.prefs_lang_de));
		press(prefs, DialogInterface.BUTTON_POSITIVE);
		assertEquals("de", stored().getString("lang", null));
		// After the reload the German list has three rows, which shows the content was fetched
		// anew in the new language.
		ListView list = list(main, R.id.listViewTests, 3);
		// The blog tab is also reloaded. Waiting until its teasers were asked for in German
		// ensures that reload has finished before the article is opened.
		waitFor(() -> server.lastRequest("blog-teasers") != null && "de".equals(server.lastRequest("blog-teasers").lang));

		Intent intent = tapFirstRow(list);
		// The calls follow the platform's lifecycle order: the main screen pauses, the report
		// screen comes up and gets focus, and only then is the main screen stopped.
		controller.pause();
		ActivityController<TestReportActivity> report = Robolectric.buildActivity(TestReportActivity.class, intent).setup();
		report.windowFocusChanged(true);
		controller.stop();
		waitFor(() -> report.get().findViewById(R.id.testScrollView).getVisibility() == View.VISIBLE);
		// The article itself was also requested in the chosen language.
		assertEquals("de", server.lastRequest("tests").lang);
		report.get().finish();
		report.pause();
		// Hands the main screen a cancelled result for the report's intent, as happens when the
		// user leaves the article.
		shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
		controller.restart().resume();
		report.stop().destroy();
		// Coming back from the article keeps the three German rows; the list is not reset to
		// English.
		assertEquals(3, list(main, R.id.listViewTests, 3).getAdapter().getCount());
	}

	@Test
	public void currencyIsStoredAndReachesTheCurrencyListeners() {
		MainActivity main = startMain();
		// A one-element array can be changed from inside the lambda; it counts the listener calls.
		int[] changes = {0};
		main.mApp.mPreferences.addOnCurrencyChangeListener(() -> changes[0]++);
		AlertDialog prefs = openPreferences(main);
		select(prefs, R.id.currencySpinner, string(R.string.prefs_curr_gbp));
		press(prefs, DialogInterface.BUTTON_POSITIVE);
		// GBP is stored as the spinner index 3 under "selCur".
		assertEquals(3, stored().getInt("selCur", -1));
		assertFalse(main.mApp.mPreferences.showOriginalCurrency());
		assertEquals("GBP", main.mApp.mPreferences.getCurrencyCode());
		// Exactly one call proves the listener fired once for one saved change, not once per
		// widget event.
		assertEquals(1, changes[0]);
	}

	@Test
	public void darkSkinShowsTheRestartNoticeAndTheNextStartIsDark() {
		MainActivity main = startMain();
		AlertDialog prefs = openPreferences(main);
		check(prefs, R.id.darkSkin, true);
		press(prefs, DialogInterface.BUTTON_POSITIVE);
		// Switching the skin shows a notice under the "attention" title instead of changing the
		// running screen.
		assertEquals(string(R.string.prefs_darkSkin_changed_msg), message(open(R.string.attention)));
		assertTrue(stored().getBoolean("ds", false));

		// the next start of the app reads the settings anew
		main.mApp.mPreferences = new Preferences(main.mApp);
		assertEquals(R.style.AppCenterDarkTheme, startMain().getThemeResId());
	}

	@Test
	public void startTabIsOpenedAtTheNextStartOrTheLastTabWhenChosen() throws Exception {
		MainActivity main = startMain();
		AlertDialog prefs = openPreferences(main);
		select(prefs, R.id.startTabSpinner, string(R.string.tabTitle_blog));
		press(prefs, DialogInterface.BUTTON_POSITIVE);
		// The stored start tab is the controller's class name, not a position.
		assertEquals("BlogController", stored().getString("sc", null));
		assertEquals(View.VISIBLE, startMain().findViewById(R.id.frameBlog).getVisibility());

		prefs = openPreferences(main);
		select(prefs, R.id.startTabSpinner, string(R.string.prefs_startWithLastTab));
		press(prefs, DialogInterface.BUTTON_POSITIVE);
		// Selecting navigation index 1, the Apps tab, makes it the last tab. With "start with last
		// tab" chosen, the next start opens that tab.
		main.mNavView.setSelection(1);
		assertEquals(View.VISIBLE, startMain().findViewById(R.id.frameApps).getVisibility());
	}

	@Test
	public void unreadPostsOnlyReachesTheForumLists() throws Exception {
		MainActivity main = startMain();
		AlertDialog prefs = openPreferences(main);
		check(prefs, R.id.showUnreadPostsOnly, true);
		press(prefs, DialogInterface.BUTTON_POSITIVE);
		assertTrue(stored().getBoolean("supo", false));

		// Index 3 is the Forum tab, where the recent posts link lives.
		main.mNavView.setSelection(3);
		main.findViewById(R.id.linkForumRecentPosts).performClick();
		waitFor(() -> server.lastRequest("forum-threads") != null);
		// The saved choice reaches the server as the query parameter supo=true.
		assertEquals("true", server.lastRequest("forum-threads").param("supo"));
	}

	@Test
	public void cancelKeepsNothing() {
		MainActivity main = startMain();
		// Copies every stored entry first, so the check after Cancel covers all keys, not just the
		// three that are changed here.
		HashMap<String, ?> before = new HashMap<String, Object>(stored().getAll());
		AlertDialog prefs = openPreferences(main);
		select(prefs, R.id.languageSpinner, string(R.string.prefs_lang_fr));
		check(prefs, R.id.confirmQuit, false);
		check(prefs, R.id.darkSkin, true);
		press(prefs, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(before, stored().getAll());
		assertEquals("en", main.mApp.mPreferences.mLanguage);
		assertTrue(main.mApp.mPreferences.mConfirmQuit);
		assertNull(open(R.string.attention));
	}

	@Test
	public void storageSettingsTrimTheTabsListsAndARaisedLimitShowsItsNotice() throws Exception {
		MainActivity main = startMain();
		// Both lists start with the five rows from the server.
		ListView tests = list(main, R.id.listViewTests, 5);
		main.mNavView.setSelection(2);
		ListView blog = list(main, R.id.listViewBlog, 5);
		// seven older ones, kept from earlier visits
		DbAdapter db = main.mApp.getDbAdapter();
		// Adds seven older rows to each table directly, giving twelve stored rows per list. Ids
		// from 900 up do not collide with the server's ids, and times of 1000000000000 plus i are
		// older than the server's items.
		for (int i = 0; i < 7; i++) {
			db.addUpdateTestReport(900 + i, "en", "", "Old test " + i, "", 3, 1000000000000L + i);
			db.addUpdateBlogEntry(900 + i, "en", "Old entry " + i, "", 51, "Tom Writer", 1000000000000L + i, 0, null);
		}

		click(openPreferences(main), R.id.storageSettingsButton);
		AlertDialog storage = open(R.string.sts_title);
		select(storage, R.id.storageTestReportsSpinner, "10");
		select(storage, R.id.storageBlogEntriesSpinner, "10");
		press(storage, DialogInterface.BUTTON_POSITIVE);
		assertEquals(10, tests.getAdapter().getCount());
		assertEquals(10, blog.getAdapter().getCount());
		// The test reports limit is stored under "trn" in the separate StorageSettings file.
		assertEquals(10, main.getSharedPreferences("StorageSettings", Context.MODE_PRIVATE).getInt("trn", 0));
		assertNull(open(R.string.sts_numInc_title));

		click(openPreferences(main), R.id.storageSettingsButton);
		storage = open(R.string.sts_title);
		// Raising the blog limit from 10 to 30 is a raise, so the notice under sts_numInc_title
		// must appear.
		select(storage, R.id.storageBlogEntriesSpinner, "30");
		press(storage, DialogInterface.BUTTON_POSITIVE);
		assertEquals(string(R.string.sts_numInc_body), message(open(R.string.sts_numInc_title)));
	}

	@Test
	public void trimmingKeepsTheNewestOfTheLanguageAndDropsDetailsWhenNotCached() {
		RenbeRelApp app = (RenbeRelApp) RuntimeEnvironment.getApplication();
		DbAdapter db = app.getDbAdapter();
		// Three English reports with times 1000, 2000 and 3000 and one German report at 500. With
		// a limit of 2, the English report at 1000 must go, even though the German one is older,
		// because each language is trimmed on its own.
		db.addUpdateTestReport(1, "en", "", "Oldest", "", 3, 1000L);
		db.addUpdateTestReport(2, "en", "", "Newer", "", 3, 2000L);
		db.addUpdateTestReport(3, "en", "", "Newest", "", 3, 3000L);
		db.addUpdateTestReport(4, "de", "", "Alt", "", 3, 500L);
		// Comments on the oldest report (id 1) and on the newest (id 3). Only the comments of the
		// deleted report must go at first.
		db.addUpdateTestReportComment(10, 1, "on the oldest", 1, "Anna", 1000L);
		db.addUpdateTestReportComment(11, 3, "on the newest", 1, "Anna", 3000L);
		app.mStorageSettings.mTestReportsNum = 2;
		db.deleteOldTestReports();
		assertEquals(2, count(db.fetchAllTestReportTeasers("en")));
		assertEquals(0, count(db.fetchTestReport(1)));
		assertEquals(1, count(db.fetchAllTestReportTeasers("de")));
		assertEquals(0, count(db.fetchTestReportComments(1)));
		assertEquals(1, count(db.fetchTestReportComments(3)));

		// With the cache off, a second trim keeps the two teasers but drops the details stored
		// with them, here the comment on report 3.
		app.mStorageSettings.mTestReportsCache = false;
		db.deleteOldTestReports();
		assertEquals(2, count(db.fetchAllTestReportTeasers("en")));
		assertEquals(0, count(db.fetchTestReportComments(3)));
	}

	/**
	 * Closes the cursor after counting, so the helper can wrap any fetch call inline.
	 */
	private static int count(Cursor cursor) {
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void notificationPromptOpensOnExactlyTheSecondStartAndSaveStoresTheChoices() {
		startMain();
		// The prompt does not appear on the first start.
		assertEquals(0, shownCount(R.string.prefs_prompt_title));
		startMain();
		AlertDialog prompt = open(R.string.prefs_prompt_title);
		assertTrue(((CheckBox) prompt.findViewById(R.id.arNotification)).isChecked());
		// Only the new-article notification starts checked. The interval spinner stays hidden in
		// the prompt, unlike in the notifications dialog later on.
		assertEquals(View.GONE, prompt.findViewById(R.id.backgroundUpdateCheckIntervalSpinner).getVisibility());
		check(prompt, R.id.beNotification, true);
		press(prompt, DialogInterface.BUTTON_POSITIVE);
		// Each getBoolean default is the opposite of the expected value, so a missing key fails
		// the check. After Save, all three keys are present with the chosen values.
		assertTrue(stored().getBoolean("arn", false));
		assertTrue(stored().getBoolean("ben", false));
		assertFalse(stored().getBoolean("trn", true));
		startMain();
		// A third start does not show the prompt again; the count stays at one.
		assertEquals(1, shownCount(R.string.prefs_prompt_title));
	}

	@Test
	public void changedUpdateIntervalReArmsTheBackgroundAlarm() {
		MainActivity main = startMain();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		// The first start schedules the background check every half day.
		assertEquals(AlarmManager.INTERVAL_HALF_DAY, alarms.peekNextScheduledAlarm().interval);
		click(openPreferences(main), R.id.editNotificationsButton);
		AlertDialog notifications = open(R.string.prefs_editNotifications_h);
		Spinner interval = (Spinner) notifications.findViewById(R.id.backgroundUpdateCheckIntervalSpinner);
		assertEquals(View.VISIBLE, interval.getVisibility());
		// Index 0 of the interval spinner is one hour, as the stored "buci" value then shows.
		interval.setSelection(0);
		press(notifications, DialogInterface.BUTTON_POSITIVE);
		assertEquals(AlarmManager.INTERVAL_HOUR, stored().getLong("buci", 0));
		// There is one alarm with the new interval, so the old alarm was replaced rather than
		// another one added.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(AlarmManager.INTERVAL_HOUR, alarms.peekNextScheduledAlarm().interval);
	}

	@Test
	public void systemInfoFromTheArticleScreenShowsVersionDeviceAndScreen() throws Exception {
		MainActivity main = startMain();
		// Opens the first test report. The Preferences menu, and the system info under it, are
		// reached from that article screen rather than from the main screen.
		Activity report = Robolectric.buildActivity(TestReportActivity.class,
				tapFirstRow(list(main, R.id.listViewTests, 5))).setup().get();
		click(openPreferences(report), R.id.sysInfoButton);
		String info = message(open(R.string.sys_info_title));
		DisplayMetrics metrics = main.getResources().getDisplayMetrics();
		// Each expected line is built from the same values the app can read, so the check does not
		// depend on the device the test runs on. The info text is passed as the failure message.
		assertTrue(info, info.contains("Version: " + main.mApp.mVersionName + " (" + main.mApp.mVersionCode + ")"));
		assertTrue(info, info.contains("Model: " + Build.MODEL));
		assertTrue(info, info.contains("Screen: " + metrics.widthPixels + " x " + metrics.heightPixels + " px"));
	}

	@Test
	public void backAsksToQuitAndNoStays() {
		MainActivity main = startMain();
		pressBack(main);
		// The negative answer closes the prompt and keeps the activity running.
		press(open(R.string.quit_title), DialogInterface.BUTTON_NEGATIVE);
		assertNull(open(R.string.quit_title));
		assertFalse(main.isFinishing());
	}

	@Test
	public void yesWithDontAskAgainStoresTheChoiceAndQuits() {
		MainActivity main = startMain();
		pressBack(main);
		AlertDialog quit = open(R.string.quit_title);
		check(quit, R.id.dontAskAgain, true);
		// exitStatus turns the System.exit call into a returned status. Yes with "don't ask again"
		// exits with status 0.
		assertEquals(0, exitStatus(() -> press(quit, DialogInterface.BUTTON_POSITIVE)));
		// The default of true means a missing "cq" key would fail; the choice must be stored as
		// false.
		assertFalse(stored().getBoolean("cq", true));
	}

	@Test
	public void withoutConfirmQuitBackQuitsAtOnce() {
		MainActivity main = startMain();
		AlertDialog prefs = openPreferences(main);
		check(prefs, R.id.confirmQuit, false);
		press(prefs, DialogInterface.BUTTON_POSITIVE);
		assertFalse(stored().getBoolean("cq", true));
		// With the prompt turned off, Back exits with status 0 at once, and the quit prompt is
		// never shown.
		assertEquals(0, exitStatus(() -> pressBack(main)));
		assertEquals(0, shownCount(R.string.quit_title));
	}
}
