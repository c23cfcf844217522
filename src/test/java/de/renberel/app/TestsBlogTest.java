/*
 * Runs the main screen's Tests and Blog tabs, the report, blog entry, screenshot viewer and
 * comment screens against the test server. The tests check what the screens show, which server
 * queries and parameters the app sends, and which intents it starts. Taps start screens through
 * intents. The helper open(Class) picks up the latest started intent and builds that activity
 * itself. Because loading runs in the background, most checks poll with waitFor. The server's
 * request log serves as a record of what the app sent, and its content can be edited to simulate a
 * changed article.
 */
package de.renberel.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.renberel.app.activities.AddArticleCommentActivity;
import de.renberel.app.activities.AppScreenshotsActivity;
import de.renberel.app.activities.BlogEntryActivity;
import de.renberel.app.activities.MainActivity;
import de.renberel.app.activities.TestReportActivity;
import de.renberel.app.util.LRUCache;
import de.renberel.stubserver.ApiServer;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The Tests and Blog tabs, their article screens and the comment form, against the replacement server. */
public class TestsBlogTest extends AppTest {
	/**
	 * Options-menu item ids that reload(...) clicks, on the main screen and on article screens.
	 */
	private static final int MAIN_RELOAD = 110;
	private static final int ARTICLE_RELOAD = 100;

	// --- Jobs ---------------------------------------------------------------------------------

	@Test
	public void testsTabListsTeasersStoresIconsAndReloadAsksForChangesSince() throws Exception {
		MainActivity main = startMain();
		ListView list = list(main, R.id.listViewTests, 5);
		// The first update ends once every English report has its icon stored. Waiting for that
		// keeps it from running into the reload below.
		waitFor(() -> count(app(main).getDbAdapter().fetchTestReportsWithoutIcons("en")) == 0);
		// Each row shows the title, the teaser and the date in the device's date format.
		assertEquals(Arrays.asList("Photo Frame", "Turns your phone into a picture frame.", date(main, 1302004800000L)),
				visibleTexts(row(list, 0)));
		assertTrue(text(main, R.id.testsLastUpdate).startsWith("Updated on "));

		// Element 1 of the stored last-update pair is the value the app must send as "since" on
		// the next reload.
		long since = app(main).getDbAdapter().getTestReportLastUpdate("en")[1];
		// Changing the teaser of report 101 on the server simulates a change after the first load.
		server.content.edit("tests", 101, "ts", "Now with reminders.");
		reload(main, MAIN_RELOAD, "tests-teasers");
		// The changed teaser shows up in the last row, row 4.
		waitFor(() -> visibleTexts(row(list, 4)).contains("Now with reminders."));
		assertEquals(String.valueOf(since), server.lastRequest("tests-teasers").param("since"));
	}

	@Test
	public void testReportShowsSectionsScreenshotsCommentsAndGoesToGooglePlay() throws Exception {
		TestReportActivity report = openReport(startMain(), 3);
		// A report that is not stored yet is requested with since=0.
		assertEquals("0", server.lastRequest("tests").param("since"));
		List<String> texts = visibleTexts(report.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Chess Trainer", "Excellent",
				"Tested version: 1.8, current version: 1.8", "The puzzles got me back into chess.")));
		// The section views and the snippets are paired by index; each WebView's loaded HTML must
		// contain its own snippet.
		int[] sections = {R.id.testFeaturesBenefit, R.id.testScreenOperation, R.id.testSpeedStability, R.id.testPrice};
		String[] sectionTexts = {"move explorer", "large enough", "within a second", "a few euros"};
		for (int i = 0; i < sections.length; i++) {
			assertTrue(html(report, sections[i]).contains(sectionTexts[i]));
		}
		assertEquals(3, ((ViewGroup) report.findViewById(R.id.testScreenshots)).getChildCount());

		report.findViewById(R.id.buttonTestReportGoToApp).performClick();
		// The referrer is URL-encoded into the market link and carries the tab as utm_medium and
		// the article id as utm_campaign.
		assertEquals("market://details?id=org.example.chess&referrer="
				+ URLEncoder.encode("utm_source=appcenter&utm_medium=tests&utm_campaign=102", "UTF-8"),
				shadowOf(report).getNextStartedActivity().getDataString());
		// The server also records the hand-off to the store as an event that names the package.
		waitFor(() -> server.events.events("SENT_TO_GOOGLE_PLAY").toString().contains("org.example.chess"));
	}

	@Test
	public void screenshotViewerShowsFullSizeImagesAndStopsAtBothEnds() throws Exception {
		TestReportActivity report = openReport(startMain(), 3);
		// The thumbnails are tagged with their index; tag 0 opens the viewer at the first
		// screenshot.
		report.findViewById(R.id.testScreenshots).findViewWithTag(0).performClick();
		AppScreenshotsActivity viewer = open(AppScreenshotsActivity.class);
		assertArrayEquals(new String[] {server.image("shot-102-1-full"), server.image("shot-102-2-full"),
				server.image("shot-102-3-full")}, viewer.getIntent().getStringArrayExtra("screenshot_urls"));
		// Full-size images are cached by file name, and the waits below use the cache to know when
		// each image has loaded.
		LRUCache<byte[]> images = app(viewer).mImageCache;
		waitFor(() -> images.containsKey("shot-102-1-full.png"));
		// requested orientation (1 portrait, 0 landscape), "back" and "forward" enabled
		assertEquals("1 false true", state(viewer));
		// A rightward stroke on the first image changes nothing, because there is no earlier
		// image.
		swipe(viewer, 100, 300);
		assertEquals("1 false true", state(viewer));
		shadowOf(viewer).clickMenuItem(R.id.opt_screenshotForward);
		// Forward moves to the second image. Both directions become enabled and the requested
		// orientation changes to 0.
		assertEquals("0 true true", state(viewer));
		waitFor(() -> images.containsKey("shot-102-2-full.png"));
		// A leftward stroke moves forward to the third and last image, which disables forward; a
		// further stroke there changes nothing.
		swipe(viewer, 300, 100);
		assertEquals("1 true false", state(viewer));
		swipe(viewer, 300, 100);
		assertEquals("1 true false", state(viewer));
		shadowOf(viewer).clickMenuItem(R.id.opt_screenshotBack);
		assertEquals("0 true true", state(viewer));

		AppScreenshotsActivity empty = Robolectric.buildActivity(AppScreenshotsActivity.class,
				new Intent().putExtra("tu", "/tests/screenshots/102")).setup().get(); // no screenshots
		swipe(empty, 300, 100);
		// With no screenshots the orientation stays unspecified (-1) and both directions stay
		// disabled, even after a swipe.
		assertEquals("-1 false false", state(empty));
	}

	@Test
	public void blogTabListsTeasersAndEntryMovesToPreviousAndNext() throws Exception {
		MainActivity main = startMain();
		ListView list = blogList(main);
		assertEquals(Arrays.asList("New in March", "This month's tests and articles.",
				"Tom Writer, " + date(main, 1301400000000L)), visibleTexts(row(list, 0)));
		BlogEntryActivity entry = openBlogEntry(main, list, 0, "New in March");
		// The newest entry has no next entry, so that button is hidden. Previous then leads to the
		// older entry, and Next leads back.
		assertEquals(View.GONE, entry.findViewById(R.id.nextArticleButton).getVisibility());
		entry.findViewById(R.id.previousArticleButton).performClick();
		waitFor(() -> shown(entry, "Keeping your notes in sync"));
		entry.findViewById(R.id.nextArticleButton).performClick();
		waitFor(() -> shown(entry, "New in March"));
	}

	@Test
	public void commentOnReportIsStoredUnderTheUserAndReturnedWithTheReport() throws Exception {
		MainActivity main = startMain();
		// Stores credentials that the server accepts, so the comment is saved without a login
		// prompt.
		app(main).mAccountPrefs.update("anna@example.org", "anna-secret", true);
		TestReportActivity report = openReport(main, 1);
		// Element 1 is the report's server time before the comment. It must grow after the reload
		// below.
		long serverTime = times(report, 104)[1];
		report.findViewById(R.id.addCommentButton).performClick();
		AddArticleCommentActivity form = open(AddArticleCommentActivity.class);
		((EditText) form.findViewById(R.id.comment)).setText("  My first 10 km with it. ");
		form.findViewById(R.id.saveButton).performClick();
		waitFor(form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// Hands the report screen the form's OK result, as the platform does when the form
		// finishes.
		shadowOf(report).receiveResult(form.getIntent(), Activity.RESULT_OK, null);
		List<String> comments = visibleTexts(report.findViewById(R.id.commentsContainer));
		// Element 0 is the author line and element 1 is the comment text.
		assertEquals(Arrays.asList("My first 10 km with it."), comments.subList(1, 2));
		assertTrue(comments.get(0).startsWith("Anna Berger, "));

		// The new comment changed the report, so the reload asks with the old server time and
		// receives a newer one.
		reload(report, ARTICLE_RELOAD, "tests");
		waitFor(() -> times(report, 104)[1] > serverTime);
		assertEquals(String.valueOf(serverTime), server.lastRequest("tests").param("since"));
		// The comment is also stored locally under report 104.
		Cursor stored = app(main).getDbAdapter().fetchTestReportComments(104);
		assertEquals(1, stored.getCount());
		stored.close();
	}

	@Test
	public void shareSendsTheArticleUrl() throws Exception {
		MainActivity main = startMain();
		BlogEntryActivity entry = openBlogEntry(main, blogList(main), 2, "Chess on the train");
		entry.findViewById(R.id.shareButton).performClick();
		// The share button starts a chooser. The SEND intent inside it carries the article's web
		// address as text.
		Intent chooser = shadowOf(entry).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("http://www.website.example/chess-on-the-train", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void linksInArticleHtmlOpenAppScreensOrTheBrowser() throws Exception {
		MainActivity main = startMain();
		BlogEntryActivity entry = openBlogEntry(main, blogList(main), 0, "New in March");
		WebView content = entry.findViewById(R.id.blogContent);
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(content).getLastLoadDataWithBaseURL();
		List<String> links = new ArrayList<String>();
		Matcher href = Pattern.compile("href=\"([^\"]*)\"").matcher(page.data);
		while (href.find()) {
			// Each href is resolved against the page's base URL, so the relative links become the
			// absolute addresses the WebView would follow.
			links.add(new URL(new URL(page.baseUrl), href.group(1)).toString());
		}
		assertEquals(5, links.size());

		// A test report link opens the report screen with id 102, and a blog link with a number
		// opens entry 303.
		Intent test = follow(entry, content, links.get(0));
		assertEquals(TestReportActivity.class.getName(), test.getComponent().getClassName());
		assertEquals(102, test.getIntExtra("id", 0));
		Intent blog = follow(entry, content, links.get(1));
		assertEquals(BlogEntryActivity.class.getName(), blog.getComponent().getClassName());
		assertEquals(303, blog.getIntExtra("id", 0));
		// A link that names an entry by its slug makes the app ask the server for it by
		// "urlTitle", then open entry 302.
		Intent slug = follow(entry, content, links.get(2));
		assertEquals("weather-apps-compared", server.lastRequest("blog").param("urlTitle"));
		assertEquals(BlogEntryActivity.class.getName(), slug.getComponent().getClassName());
		assertEquals(302, slug.getIntExtra("id", 0));
		// an unknown slug (404), another site, and app links whose id or post anchor is no number
		for (String browserLink : Arrays.asList(links.get(3), links.get(4), links.get(0).replace("102", "chess"),
				links.get(1).replace("303", "chess"), links.get(0).replace("tests/test/102", "forum/thread/1003") + "#")) {
			Intent view = follow(entry, content, browserLink);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(browserLink, view.getDataString());
		}
	}

	@Test
	public void failedLoadShowsWarningAndNotLoadedTextThatOpensTheError() throws Exception {
		// With the server stopped, the first load fails.
		server.stop();
		try {
			MainActivity main = startMain();
			TextView empty = main.findViewById(R.id.listViewTestsEmptyText);
			String notLoaded = main.getString(R.string.notLoaded);
			// The empty-list text changes to notLoaded once the load has failed.
			waitFor(() -> notLoaded.equals(empty.getText().toString()));
			// Tapping that text shows the stored error as a dialog. The same text was also shown
			// as a toast.
			empty.performClick();
			String warning = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
			assertTrue(warning, warning.startsWith("The server could not be reached"));
			assertTrue(ShadowToast.showedToast(warning));
		} finally {
			// Restarts the server even when an assertion fails.
			startServer();
		}
	}

	// --- Rules --------------------------------------------------------------------------------

	@Test
	public void reportIsSentAgainOnlyWhenChangedSinceTheStoredTime() throws Exception {
		TestReportActivity report = openReport(startMain(), 2);
		long[] first = times(report, 103);
		reload(report, ARTICLE_RELOAD, "tests");
		// A changed local time means the reload has finished.
		waitFor(() -> times(report, 103)[0] != first[0]);
		assertEquals(String.valueOf(first[1]), server.lastRequest("tests").param("since"));
		// The server answered "not modified", so only the local time changed and the server time
		// stayed the same.
		assertEquals(first[1], times(report, 103)[1]); // 304: only the local time is new

		// After a real change on the server, the same "since" value brings the new title back.
		server.content.edit("tests", 103, "title", "Weather Now Pro");
		reload(report, ARTICLE_RELOAD, "tests");
		waitFor(() -> "Weather Now Pro".equals(text(report, R.id.testTitle)));
		assertEquals(String.valueOf(first[1]), server.lastRequest("tests").param("since"));
	}

	@Test
	public void storageLimitBoundsTheTestsList() throws Exception {
		MainActivity main = startMain();
		ListView list = list(main, R.id.listViewTests, 5);
		// Setting the limit directly makes the next reload send it as "max".
		app(main).mStorageSettings.mTestReportsNum = 3;
		reload(main, MAIN_RELOAD, "tests-teasers");
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("3", server.lastRequest("tests-teasers").param("max"));
		// Only the three newest reports, ids 105 to 103, are listed, newest first.
		assertEquals(Arrays.asList(105L, 104L, 103L), Arrays.asList(list.getAdapter().getItemId(0),
				list.getAdapter().getItemId(1), list.getAdapter().getItemId(2)));
	}

	@Test
	public void commentFormRefusesEmptyTextAndAsksForTheAccountOn401() throws Exception {
		MainActivity main = startMain();
		// The stored password is wrong, so the server refuses the first send with a 401.
		app(main).mAccountPrefs.update("lena@example.org", "not-her-password", true);
		BlogEntryActivity entry = openBlogEntry(main, blogList(main), 4, "Welcome to the App Center");
		entry.findViewById(R.id.addCommentButton).performClick();
		AddArticleCommentActivity form = open(AddArticleCommentActivity.class);
		EditText comment = form.findViewById(R.id.comment);
		// A text of only spaces is refused locally with a dialog; nothing is sent.
		comment.setText("   ");
		form.findViewById(R.id.saveButton).performClick();
		assertEquals("Please enter a comment.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		comment.setText("Good start.");
		form.findViewById(R.id.saveButton).performClick();
		// The 401 leads to a "Login failed" dialog. Its OK button opens the account dialog, where
		// the right password is entered and the comment is sent again.
		waitFor(() -> "Login failed".equals(title(ShadowAlertDialog.getLatestAlertDialog())));
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		AlertDialog account = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Account data", title(account));
		((EditText) account.findViewById(R.id.accountDataPassword)).setText("lena-secret");
		press(account, DialogInterface.BUTTON_POSITIVE);
		waitFor(form::isFinishing);
		shadowOf(entry).receiveResult(form.getIntent(), Activity.RESULT_OK, null);
		List<String> comments = visibleTexts(entry.findViewById(R.id.commentsContainer));
		// The new comment is appended after the entry's existing comment, so its author line is at
		// index 2 and its text at index 3.
		assertTrue(comments.toString(), comments.get(2).startsWith("Lena Koch, ") && comments.get(3).equals("Good start."));
		List<String> sent = new ArrayList<String>();
		for (ApiServer.Request request : server.requests()) {
			if (request.query.equals("add-article-comment") && "301".equals(request.param("aid"))) {
				sent.add(request.param("comment"));
			}
		}
		// The log holds exactly two sends of the same text to article 301.
		assertEquals(Arrays.asList("Good start.", "Good start."), sent); // refused with 401, then sent again
	}

	// --- Helpers ------------------------------------------------------------------------------

	private static RenbeRelApp app(Activity activity) {
		return (RenbeRelApp) activity.getApplication();
	}

	/**
	 * Waits for the adapter and the exact row count, because lists fill in the background.
	 */
	private static ListView list(Activity main, int listId, int rows) throws Exception {
		ListView list = main.findViewById(listId);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	/**
	 * Clicks the navigation child whose text is "Blog", then waits for the five blog rows.
	 */
	private static ListView blogList(MainActivity main) throws Exception {
		ViewGroup tabs = main.findViewById(R.id.mainNavigation);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if ("Blog".equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
				tabs.getChildAt(i).performClick();
			}
		}
		return list(main, R.id.listViewBlog, 5);
	}

	/** A list row as the list binds it. */
	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build and bind a new view instead of reusing one.
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps a row and opens the screen it starts. */
	private static <T extends Activity> T tapRow(ListView list, int position, Class<T> screen) {
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
		return open(screen);
	}

	/**
	 * The report counts as loaded once its scroll view is visible.
	 */
	private static TestReportActivity openReport(MainActivity main, int position) throws Exception {
		TestReportActivity report = tapRow(list(main, R.id.listViewTests, 5), position, TestReportActivity.class);
		waitFor(() -> report.findViewById(R.id.testScrollView).getVisibility() == View.VISIBLE);
		return report;
	}

	private static BlogEntryActivity openBlogEntry(MainActivity main, ListView list, int position, String title)
			throws Exception {
		BlogEntryActivity entry = tapRow(list, position, BlogEntryActivity.class);
		waitFor(() -> shown(entry, title));
		return entry;
	}

	/**
	 * Both conditions are needed: the entry screen stays visible while it loads the previous or
	 * next entry, and only the title shows that the switch has happened.
	 */
	private static boolean shown(BlogEntryActivity entry, String title) {
		return entry.findViewById(R.id.blogScrollView).getVisibility() == View.VISIBLE
				&& title.equals(text(entry, R.id.blogTitle));
	}

	/** Opens the screen the app started last, as the host does, window focus included. */
	private static <T extends Activity> T open(Class<T> screen) {
		// The started intent is removed from the queue, and its target must be the expected screen
		// before that screen is built from it.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		controller.windowFocusChanged(true);
		return controller.get();
	}

	/** Presses "Reload" in the options menu until the app asks the server again (an update may still be ending). */
	private static void reload(Activity activity, int menuId, String query) throws Exception {
		// A click during an update still running may be ignored. The menu item is clicked again on
		// each poll until the server log shows a new request for that query.
		int before = requests(query);
		waitFor(() -> {
			if (requests(query) == before) {
				shadowOf(activity).clickMenuItem(menuId);
			}
			return requests(query) > before;
		});
	}

	private static int requests(String query) {
		int count = 0;
		for (ApiServer.Request request : server.requests()) {
			count += request.query.equals(query) ? 1 : 0;
		}
		return count;
	}

	/** Local and server time of a stored test report. */
	private static long[] times(Activity activity, int id) {
		// Reads the localTime and serverTime columns of the stored report, in that order.
		Cursor cursor = app(activity).getDbAdapter().fetchTestReport(id);
		long[] times = {cursor.getLong(cursor.getColumnIndex("localTime")),
				cursor.getLong(cursor.getColumnIndex("serverTime"))};
		cursor.close();
		return times;
	}

	private static int count(Cursor cursor) {
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String date(Activity activity, long time) {
		// Uses the same date format as the device, so the expected text matches the rows on any
		// locale.
		return DateFormat.getDateFormat(activity).format(new Date(time));
	}

	private static String html(Activity activity, int webViewId) {
		return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadDataWithBaseURL().data;
	}

	/** Lets the WebView's client handle a link, and returns what it starts (at once or after a server call). */
	private static Intent follow(Activity activity, WebView view, String url) throws Exception {
		// The client must handle the link itself. Some links need a server call before the app
		// starts anything, so the helper waits for the started intent.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Requested orientation and whether "back" and "forward" are enabled in the options menu. */
	private static String state(Activity viewer) {
		// A fresh menu, created and prepared the way the host would, shows the enabled state for
		// the current image.
		RoboMenu menu = new RoboMenu(viewer);
		viewer.onCreateOptionsMenu(menu);
		viewer.onPrepareOptionsMenu(menu);
		return viewer.getRequestedOrientation() + " " + menu.findItem(R.id.opt_screenshotBack).isEnabled() + " "
				+ menu.findItem(R.id.opt_screenshotForward).isEnabled();
	}

	/** One finger stroke across the screen from x to x. */
	private static void swipe(Activity viewer, float fromX, float toX) {
		// Down, move and up at the same height, 100 ms apart, with the horizontal direction given
		// by fromX and toX.
		long t = SystemClock.uptimeMillis();
		viewer.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		viewer.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, 200, 0));
		viewer.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	private static String title(AlertDialog dialog) {
		// Returns null when no dialog is shown yet, so waitFor can poll it safely.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs the app's posted reactions to the button before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
