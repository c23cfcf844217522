/*
 * Drives the Apps tab through MainActivity the way a user would, and checks the lists, badges,
 * promotion and partner dialogs, preferences and error display against what the replacement server
 * sends for "app-gar". It also unit-tests the AppVO price text and the DbAdapter ignore rules. The
 * helpers count "app-gar" requests before an action, then wait until the count has grown and the
 * shared thread pool is idle, so an update counts as ended only after a new request and all of its
 * background work. A reload can touch the server's list so that offers come back, and aDayPasses
 * moves stored times back in the database instead of waiting a real day.
 */
package de.renberel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import de.renberel.app.activities.MainActivity;
import de.renberel.app.controllers.Controller;
import de.renberel.app.db.DbAdapter;
import de.renberel.app.vo.AppVO;
import de.renberel.stubserver.ApiServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Apps tab (AppsRecommendationsController) against the replacement server's "app-gar". */
public class AppsTabTest extends AppTest {
	/**
	 * One day in milliseconds, 86,400,000.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	/**
	 * Options-menu item ids of Preferences and Reload, clicked through the shadow activity.
	 */
	private static final int MENU_PREFERENCES = 100;
	private static final int MENU_RELOAD = 110;
	/**
	 * The referrer in the URL-encoded form it takes in a market URI when no other tracking is
	 * given.
	 */
	private static final String DEFAULT_REFERRER =
			"utm_source%3DRenbeRel%26utm_medium%3DRenbeRel%2BApp%2BCenter%26utm_campaign%3DRenbeRel%2BApp%2BCenter";

	/** Opens MainActivity, taps the "Apps" tab as a user would and waits until the update it starts has ended. */
	private static MainActivity openAppsTab() throws Exception {
		// Counted before the activity starts, so the wait needs a request made after this point.
		int requests = appGarRequests();
		MainActivity activity = startMain();
		ViewGroup nav = activity.findViewById(R.id.mainNavigation);
		// The tab is found by its text, not by its position in the navigation.
		for (int i = 0; i < nav.getChildCount(); i++) {
			if ("Apps".equals(((TextView) nav.getChildAt(i)).getText().toString())) {
				nav.getChildAt(i).performClick();
			}
		}
		waitForUpdate(requests);
		return activity;
	}

	/** Taps Reload and waits until the update has ended; after a change of the list the server sends its offers again. */
	private static void reload(MainActivity activity, boolean listChanged) throws Exception {
		if (listChanged) {
			// Only the "en" list is touched, since that is the language these tests use unless it
			// is changed in Preferences.
			server.apps.touch("en");
		}
		int requests = appGarRequests();
		shadowOf(activity).clickMenuItem(MENU_RELOAD);
		waitForUpdate(requests);
	}

	private static void waitForUpdate(int requestsBefore) throws Exception {
		// Both conditions must hold: a new request has been seen and no pool thread is active. The
		// looper is then run once more so the UI updates that the work posted are applied.
		waitFor(() -> appGarRequests() > requestsBefore && ((ThreadPoolExecutor) Controller.THREAD_POOL).getActiveCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int appGarRequests() {
		int n = 0;
		for (ApiServer.Request r : server.requests()) {
			// The server's request log covers the whole class, so callers compare this count with
			// one taken before their action.
			n += r.query.equals("app-gar") ? 1 : 0;
		}
		return n;
	}

	/** The dialog on screen that holds a view with that id, or null. */
	private static Dialog showing(int viewId) {
		// Only dialogs still showing are searched, and a dialog is found by a view id because the
		// promotion and partner dialogs can both be open.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(viewId) != null) {
				return d;
			}
		}
		return null;
	}

	/** Moves the stored times of the promotion and partner answers back by a day. */
	private static void aDayPasses(MainActivity activity) {
		// Opens the app's "fonpit" database file directly to rewrite stored times.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("fonpit").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		// Subtracting DAY + 1 moves every promotion's lrd back by more than a full day.
		db.execSQL("UPDATE AppPromotion SET lrd = lrd - ?", new Object[] {DAY + 1});
		// Rows holding Long.MAX_VALUE are left as they are. All other partner rows move back by a
		// day and a millisecond.
		db.execSQL("UPDATE PartnerNotification SET aad = aad - ? WHERE aad < ?", new Object[] {DAY + 1, Long.MAX_VALUE});
		db.close();
	}

	/** Chooses that position of the spinner in Preferences and saves. */
	private static void saveInPreferences(MainActivity activity, int spinnerId, int position) {
		// Opens Preferences, changes one spinner, and taps the positive button, which saves.
		shadowOf(activity).clickMenuItem(MENU_PREFERENCES);
		AlertDialog preferences = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) preferences.findViewById(spinnerId)).setSelection(position);
		preferences.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// Installs in the shadow package manager only. No broadcast is sent, so a caller sends one
		// when the app must react.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * The qualifiers give an 800 by 600 dp screen, which is the layout whose children this test
	 * counts.
	 */
	@Test
	@Config(qualifiers = "w800dp-h600dp")
	public void listShowsThreeBadgesThenRowsWithoutInstalledAppsAndReloadTracksViews() throws Exception {
		// Installed before the tab opens, so the app must not appear among the rows or badges.
		install("org.example.photos");
		MainActivity activity = openAppsTab();
		ViewGroup top = activity.findViewById(R.id.appsRecommendationsTop);
		ViewGroup rows = activity.findViewById(R.id.appsRecommendations);
		// A badge shows its title and price. A reduced price shows the old and the new value, as
		// in "USD 4.39 USD 3.29".
		assertEquals(Arrays.asList("Quick Notes", "free", "Chess Trainer", "USD 4.39 USD 3.29", "Weather Now", "USD 1.09"),
				visibleTexts(top));
		assertEquals(5, top.getChildCount()); // three badges, two separators
		assertEquals(Arrays.asList("Run Tracker", "Fit Apps", "free", "Recipe Box", "Kitchen Apps", "USD 0.59"),
				visibleTexts(rows));
		// A divider comes before each row, so child 2 is the second divider.
		assertEquals(4, rows.getChildCount()); // divider, row, divider, row
		assertTrue(rows.getChildAt(2) instanceof ImageView);

		// A reload without a list change still sends one VIEWED event for each shown app: three
		// badges then two rows, in display order.
		int before = server.events.events("VIEWED").length();
		reload(activity, false);
		waitFor(() -> server.events.events("VIEWED").length() >= before + 5);
		JSONArray viewed = server.events.events("VIEWED");
		List<String> ids = new ArrayList<String>();
		for (int i = before; i < viewed.length(); i++) {
			ids.add(viewed.getJSONObject(i).getString("appId"));
		}
		assertEquals(Arrays.asList("org.example.notes", "org.example.chess", "org.example.weather", "org.example.runner",
				"org.example.recipes"), ids);

		// The ADDED broadcast alone removes the runner's row; no reload is needed.
		install("org.example.runner");
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.runner")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Recipe Box", "Kitchen Apps", "USD 0.59"), visibleTexts(rows));
	}

	@Test
	public void tappingARowOpensGooglePlayAndWithoutPlayTheErrorShows() throws Exception {
		MainActivity activity = openAppsTab();
		int sent = server.events.events("SENT_TO_GOOGLE_PLAY").length();
		((ViewGroup) activity.findViewById(R.id.appsRecommendations)).getChildAt(1).performClick();
		assertEquals("market://details?id=org.example.weather&referrer=" + DEFAULT_REFERRER,
				shadowOf(activity).getNextStartedActivity().getDataString());
		// Tapping a row records the app as tracked with update flag false, because it is not
		// installed.
		assertEquals(Boolean.FALSE, activity.mApp.mDbAdapter.getAppTrackedUpdateFlag("org.example.weather"));
		waitFor(() -> server.events.events("SENT_TO_GOOGLE_PLAY").length() > sent);
		assertEquals("org.example.weather", server.events.events("SENT_TO_GOOGLE_PLAY").getJSONObject(sent).getString("appId"));

		// With activity checks on, starting an activity that nothing resolves fails, so the market
		// link leads to the error dialog.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		((ViewGroup) activity.findViewById(R.id.appsRecommendationsTop)).getChildAt(0).performClick();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Google Play is not available on this device.", shadowOf(error).getMessage().toString());
		// When Play could not be opened, the app is not recorded as tracked.
		assertNull(activity.mApp.mDbAdapter.getAppTrackedUpdateFlag("org.example.notes"));
	}

	@Test
	public void promoDialogSubmitOpensGooglePlay() throws Exception {
		MainActivity activity = openAppsTab();
		// The promotion dialog opens by itself with the tab, from the server's answer.
		Dialog promo = showing(R.id.promoSubmitButton);
		assertEquals(Arrays.asList("App of the week", "Train your chess with daily puzzles.", "Now 25% off for one week.",
				"Show in Google Play", "Later", "No, thanks"), visibleTexts(promo.getWindow().getDecorView()));
		assertNotNull(((ImageView) promo.findViewById(R.id.promoImage)).getDrawable());
		promo.findViewById(R.id.promoSubmitButton).performClick();
		// Submitting closes the dialog before the market link is started.
		assertFalse(promo.isShowing());
		assertEquals("market://details?id=org.example.chess&referrer=" + DEFAULT_REFERRER,
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void promoDialogLaterAsksAgainAfterADayAndNoThanksNeverAgain() throws Exception {
		laterAsksAgainAfterADayAndNoNeverAgain(R.id.promoDeferButton, R.id.promoCancelButton, R.id.promoSubmitButton);
	}

	/** Taps "Later" (laterId) and then, a day on, "No" (noId) in the dialog that holds openId. */
	private static void laterAsksAgainAfterADayAndNoNeverAgain(int laterId, int noId, int openId) throws Exception {
		MainActivity activity = openAppsTab();
		// "Later" only closes the dialog. A reload on the same day must not show it again.
		showing(laterId).findViewById(laterId).performClick();
		reload(activity, true);
		assertNull(showing(openId));
		// After a day it shows again, and "No" is tapped. Even a further day later it stays
		// hidden.
		aDayPasses(activity);
		reload(activity, true);
		showing(noId).findViewById(noId).performClick();
		aDayPasses(activity);
		reload(activity, true);
		assertNull(showing(openId));
	}

	@Test
	public void partnerDialogOkOpensItsPageOnce() throws Exception {
		MainActivity activity = openAppsTab();
		// Opens by itself with the tab, like the promotion dialog.
		Dialog partner = showing(R.id.partnerDialogOpenPageButton);
		assertEquals(Arrays.asList("Our partner has a new game for you.", "Take a look at it on their site.", "Open", "Later",
				"No, thanks"), visibleTexts(partner.getWindow().getDecorView()));
		assertNotNull(((ImageView) partner.findViewById(R.id.partnerDialogImage)).getDrawable());
		partner.findViewById(R.id.partnerDialogOpenPageButton).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://partner.example.org/games", intent.getDataString());
		// After the page has been opened once, the dialog does not return a day later.
		aDayPasses(activity);
		reload(activity, true);
		assertNull(showing(R.id.partnerDialogOpenPageButton));
	}

	@Test
	public void partnerDialogLaterAsksAgainAfterADayAndNoNeverAgain() throws Exception {
		laterAsksAgainAfterADayAndNoNeverAgain(R.id.partnerDialogLaterButton, R.id.partnerDialogCancelButton,
				R.id.partnerDialogOpenPageButton);
	}

	@Test
	public void currencyChosenInPreferencesIsSentAndShown() throws Exception {
		MainActivity activity = openAppsTab();
		ViewGroup top = activity.findViewById(R.id.appsRecommendationsTop);
		// Prices are in USD until Preferences changes the currency.
		assertTrue(visibleTexts(top).contains("USD 4.39 USD 3.29"));
		int requests = appGarRequests();
		saveInPreferences(activity, R.id.currencySpinner, 3); // GBP
		waitForUpdate(requests);
		// The chosen currency goes to the server as "selcur", and the list is shown again in it.
		assertEquals("GBP", server.lastRequest("app-gar").param("selcur"));
		assertTrue(visibleTexts(top).contains("GBP 3.46 GBP 2.59"));

		requests = appGarRequests();
		saveInPreferences(activity, R.id.languageSpinner, 1); // German
		waitForUpdate(requests);
		// The language goes to the server as the request's lang, and titles come back translated.
		assertEquals("de", server.lastRequest("app-gar").lang);
		assertTrue(visibleTexts(activity.findViewById(R.id.appsRecommendations)).contains("Schachtrainer"));

		// with another tab shown, the list in the new currency waits for the next selection of the tab
		activity.mNavView.setSelection(0);
		requests = appGarRequests();
		saveInPreferences(activity, R.id.currencySpinner, 4); // JPY
		// Only the pool is awaited here, since no request is expected while another tab is shown.
		waitFor(() -> ((ThreadPoolExecutor) Controller.THREAD_POOL).getActiveCount() == 0);
		assertEquals(requests, appGarRequests());
		// Selecting the Apps tab again sends the request that was held back, with JPY.
		activity.mNavView.setSelection(1);
		waitForUpdate(requests);
		assertEquals("JPY", server.lastRequest("app-gar").param("selcur"));
	}

	@Test
	public void myAppsButtonShowsTheInfoInSixParagraphs() throws Exception {
		// The info dialog needs no server data, so the tab is not opened.
		MainActivity activity = startMain();
		activity.findViewById(R.id.myAppsButton).performClick();
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("My apps", shadowOf(info).getTitle().toString());
		// Paragraphs are separated by a blank line.
		String[] paragraphs = shadowOf(info).getMessage().toString().split("\n\n");
		assertEquals(6, paragraphs.length);
		assertEquals("Your apps are now managed in the App Center.", paragraphs[0]);
		assertEquals("• Forum: questions and answers from the community.", paragraphs[5]);
	}

	@Test
	public void serverErrorShowsTheWarningAndTheNotLoadedText() throws Exception {
		// The server answers 503 until this is reset. The reset is in finally because the server
		// is shared by the whole class.
		server.apps.unavailableStatus = 503;
		try {
			MainActivity activity = openAppsTab();
			String warning = ShadowToast.getTextOfLatestToast();
			assertTrue(warning.startsWith("The server answered with error 503: "));
			assertEquals(View.VISIBLE, activity.findViewById(R.id.appsRecommendationsEmpty).getVisibility());
			TextView empty = activity.findViewById(R.id.appsRecommendationsEmptyText);
			assertEquals("The content could not be loaded.", empty.getText().toString());
			// Tapping the "not loaded" text shows the same warning text in a dialog.
			empty.performClick();
			assertEquals(warning, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			server.apps.unavailableStatus = 0;
		}
	}

	// Rules the jobs rest on.

	private static AppVO app(String json) throws Exception {
		// Wraps the given fields in JSON with a fixed id and title, so each check sets only price
		// fields.
		return new AppVO(new JSONObject("{\"id\": \"org.example.a\", \"title\": \"A\", " + json + "}"));
	}

	@Test
	public void priceTextFollowsMarketPriceAndBillingCurrency() throws Exception {
		android.content.res.Resources r = RuntimeEnvironment.getApplication().getResources();
		// A market price pm of 0 is shown as "free".
		assertEquals("free", app("\"pm\": 0, \"pc\": \"EUR\"").getPriceStr(r, true, true).toString());

		// pm 2990000 shows as EUR 2.99 and pmm 3990000 as EUR 3.99. The old price comes first and
		// is the only struck-through part.
		CharSequence reduced = app("\"pm\": 2990000, \"pmm\": 3990000, \"pc\": \"EUR\"").getPriceStr(r, true, true);
		assertEquals("EUR 3.99 EUR 2.99", reduced.toString());
		StrikethroughSpan[] struck = ((Spanned) reduced).getSpans(0, reduced.length(), StrikethroughSpan.class);
		assertEquals(1, struck.length);
		assertEquals("EUR 3.99", reduced.subSequence(((Spanned) reduced).getSpanStart(struck[0]),
				((Spanned) reduced).getSpanEnd(struck[0])).toString());

		// Without pmm there is one price and no strikethrough.
		CharSequence plain = app("\"pm\": 990000, \"pc\": \"EUR\"").getPriceStr(r, true, true);
		assertEquals("EUR 0.99", plain.toString());
		assertEquals(0, ((Spanned) plain).getSpans(0, plain.length(), StrikethroughSpan.class).length);

		// With false as the second argument the billing fields pbm and pbc are shown, with true
		// the market fields are. Without billing fields, false falls back to the market price.
		AppVO billed = app("\"pm\": 990000, \"pc\": \"EUR\", \"pbm\": 1090000, \"pbc\": \"USD\"");
		assertEquals("USD 1.09", billed.getPriceStr(r, false, true).toString());
		assertEquals("EUR 0.99", billed.getPriceStr(r, true, true).toString());
		assertEquals("EUR 0.99", app("\"pm\": 990000, \"pc\": \"EUR\"").getPriceStr(r, false, true).toString());
	}

	@Test
	public void promotionAndPartnerNoticeIgnoreRules() {
		DbAdapter db = ((RenbeRelApp) RuntimeEnvironment.getApplication()).mDbAdapter;
		long now = System.currentTimeMillis();
		// An unknown promotion is not ignored. One shown an hour ago (DAY / 24) is ignored, and
		// one shown two days ago is not, unless its flag is true.
		assertFalse(db.ignoreAppPromotion(1));
		db.addUpdateAppPromotion(1, now - DAY / 24, false);
		assertTrue(db.ignoreAppPromotion(1));
		db.addUpdateAppPromotion(1, now - 2 * DAY, false);
		assertFalse(db.ignoreAppPromotion(1));
		db.addUpdateAppPromotion(1, now - 2 * DAY, true);
		assertTrue(db.ignoreAppPromotion(1));

		// A partner notice is ignored while its stored time lies in the future, and no longer once
		// that time has passed.
		assertFalse(db.isIgnorePartnerNotification(2));
		db.addUpdatePartnerNotification(2, now + DAY);
		assertTrue(db.isIgnorePartnerNotification(2));
		db.addUpdatePartnerNotification(2, now - 1);
		assertFalse(db.isIgnorePartnerNotification(2));
	}
}
