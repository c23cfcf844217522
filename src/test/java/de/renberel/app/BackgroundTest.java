/*
 * Tests what runs without the user: the boot receiver and its repeating alarm, the background
 * check service that stores apps and posts notifications, the notifications' intents, and package
 * broadcasts that turn earlier Google Play visits into INSTALLED events. Before each test it
 * records the server's event count and the EventTracker counter, so waitForEvents and events()
 * look only at events that test caused. Services are built and started through Robolectric and
 * awaited until they stop themselves. Notifications are read by id from the shadow notification
 * manager.
 */
package de.renberel.app;

import static de.renberel.app.controllers.AppsRecommendationsController.APP_OF_THE_WEEK_NOTIFICATION_ID;
import static de.renberel.app.controllers.AppsRecommendationsController.APP_RECOMMENDATION_NOTIFICATION_ID;
import static de.renberel.app.controllers.AppsRecommendationsController.BLOG_ENTRY_NOTIFICATION_ID;
import static de.renberel.app.controllers.AppsRecommendationsController.TEST_REPORT_NOTIFICATION_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import de.renberel.app.activities.BlogEntryActivity;
import de.renberel.app.activities.TestReportActivity;
import de.renberel.app.services.AppsBlogTestAOTWCheckService;
import de.renberel.app.services.ShowAppInGooglePlayService;
import de.renberel.app.util.EventTracker;
import de.renberel.app.vo.TrackingInfoVO;
import de.renberel.stubserver.ApiServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * What the host starts: the alarm and its receiver, the background check service, the
 * notifications' intents, package broadcasts.
 */
public class BackgroundTest extends AppTest {
	/**
	 * The application of the running test. Its shadow notification manager holds everything the
	 * check service posts.
	 */
	private final RenbeRelApp app = (RenbeRelApp) RuntimeEnvironment.getApplication();
	private final ShadowNotificationManager notifications =
			shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	/**
	 * Both are set in countEvents before each test and used as the start of this test's events.
	 */
	private int eventsBefore;
	private long trackersBefore;

	@Before
	public void countEvents() {
		eventsBefore = server.events.events.size();
		trackersBefore = EventTracker.TIME_FOR_UCEID.get();
	}

	@Test
	public void bootArmsOneAlarmThatStartsTheCheck() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// One alarm already exists from the app's start, before any boot broadcast.
		assertEquals(1, alarms.getScheduledAlarms().size());
		// Set before the boot broadcast so the rearmed alarm uses a one-day interval.
		app.mPreferences.mBackgroundUpdateCheckInterval = AlarmManager.INTERVAL_DAY;
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// Still one alarm after boot, so booting replaced the alarm rather than adding a second.
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

		// Firing the alarm starts the check service.
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AppsBlogTestAOTWCheckService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void backgroundCheckStoresAppsAndNotifiesNewItems() throws Exception {
		enableNotifications(true, true, true);
		runCheck();
		assertEquals("Weather Now", title(APP_RECOMMENDATION_NOTIFICATION_ID));
		assertEquals("Chess Trainer", text(APP_OF_THE_WEEK_NOTIFICATION_ID));
		assertEquals("New in March", text(BLOG_ENTRY_NOTIFICATION_ID));
		assertEquals("Photo Frame", text(TEST_REPORT_NOTIFICATION_ID));
		assertEquals(4, notifications.size());
		Cursor apps = app.mDbAdapter.fetchAllAppsRecommendations("en");
		// Every app of the "en" list the server sends is stored.
		assertEquals(ApiServer.data("apps").getJSONObject("en").getJSONArray("apps").length(), apps.getCount());
		apps.close();
	}

	@Test
	public void notificationsOpenTheirScreens() throws Exception {
		enableNotifications(true, true, true);
		runCheck();
		Intent blog = open(BLOG_ENTRY_NOTIFICATION_ID).getNextStartedActivity();
		assertEquals(BlogEntryActivity.class.getName(), blog.getComponent().getClassName());
		// Each screen receives the item's id as the "id" extra.
		assertEquals(305, blog.getIntExtra("id", 0));
		Intent test = open(TEST_REPORT_NOTIFICATION_ID).getNextStartedActivity();
		assertEquals(TestReportActivity.class.getName(), test.getComponent().getClassName());
		assertEquals(105, test.getIntExtra("id", 0));

		Intent service = open(APP_RECOMMENDATION_NOTIFICATION_ID).getNextStartedService();
		assertEquals(ShowAppInGooglePlayService.class.getName(), service.getComponent().getClassName());
		// The service is started with the notification's own intent, which makes it start the
		// market link.
		Robolectric.buildService(ShowAppInGooglePlayService.class, service).create().startCommand(0, 1);
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals("market://details?id=org.example.weather&referrer="
				+ "utm_source%3DRenbeRel%26utm_medium%3DRenbeRel%2BApp%2BCenter%26utm_campaign%3DRenbeRel%2BApp%2BCenter",
				market.getDataString());
		// The link is started outside an activity, which the platform allows only with
		// FLAG_ACTIVITY_NEW_TASK.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		waitForEvents();
		// Weather is not installed, so the event has update false.
		assertEquals(Arrays.asList("SENT_TO_GOOGLE_PLAY org.example.weather false"), events());

		ServiceController<ShowAppInGooglePlayService> restarted = Robolectric.buildService(ShowAppInGooglePlayService.class, null);
		restarted.create().startCommand(0, 2); // a restart by the system brings no intent
		// Without an intent the service only stops itself and starts nothing.
		assertTrue(shadowOf(restarted.get()).isStoppedBySelf());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void installAfterGooglePlaySendsInstalled() throws Exception {
		// Opening Play makes weather tracked before its install. Runner was never sent to Play, so
		// its ADDED broadcast adds no event.
		app.showInGooglePlay(app, "org.example.weather", new TrackingInfoVO());
		install("org.example.weather");
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "org.example.weather");
		install("org.example.runner");
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "org.example.runner");
		waitForEvents();
		assertEquals(Arrays.asList("INSTALLED org.example.weather false", "SENT_TO_GOOGLE_PLAY org.example.weather false"),
				events());
	}

	@Test
	public void replacedWithinTenSecondsOfAddedIsNotSentAgain() throws Exception {
		// Chess is installed before its Play visit, so its events have update true. Weather is
		// installed after, so its events have update false.
		install("org.example.chess");
		app.showInGooglePlay(app, "org.example.chess", new TrackingInfoVO());
		app.showInGooglePlay(app, "org.example.weather", new TrackingInfoVO());
		install("org.example.weather");
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "org.example.weather");
		// The REPLACED broadcast right after weather's ADDED adds no second INSTALLED event. The
		// REPLACED broadcast for chess does send one.
		packageBroadcast(Intent.ACTION_PACKAGE_REPLACED, "org.example.weather");
		packageBroadcast(Intent.ACTION_PACKAGE_REPLACED, "org.example.chess");
		waitForEvents();
		assertEquals(Arrays.asList("INSTALLED org.example.chess true", "INSTALLED org.example.weather false",
				"SENT_TO_GOOGLE_PLAY org.example.chess true", "SENT_TO_GOOGLE_PLAY org.example.weather false"), events());
	}

	@Test
	public void eachItemIsNotifiedOnce() throws Exception {
		enableNotifications(true, true, true);
		runCheck();
		assertEquals(4, notifications.size());
		// The shown notifications are cleared, so the next count holds only new ones. A second run
		// posts none for items already notified.
		app.getSystemService(NotificationManager.class).cancelAll();
		runCheck();
		assertEquals(0, notifications.size());
		// A later "cd" makes blog entry 301 count as new. The old value is restored in finally
		// because the server is shared by the class.
		server.content.edit("blog", 301, "cd", 1400000000000L);
		try {
			runCheck();
		} finally {
			server.content.edit("blog", 301, "cd", 1298980800000L);
		}
		assertEquals("Welcome to the App Center", text(BLOG_ENTRY_NOTIFICATION_ID));
		assertEquals(1, notifications.size());
	}

	@Test
	public void onlyEnabledKindsAreNotified() throws Exception {
		// Only blog notifications are enabled, so the other three kinds post nothing.
		enableNotifications(false, true, false);
		runCheck();
		assertEquals("New in March", text(BLOG_ENTRY_NOTIFICATION_ID));
		assertEquals(1, notifications.size());
	}

	private void enableNotifications(boolean apps, boolean blog, boolean tests) {
		app.mPreferences.mAppRecommendationNotificationEnabled = apps;
		app.mPreferences.mBlogEntryNotificationEnabled = blog;
		app.mPreferences.mTestReportNotificationEnabled = tests;
	}

	/** Starts the check service with its own intent and waits until it has stopped itself. */
	private void runCheck() throws Exception {
		ServiceController<AppsBlogTestAOTWCheckService> service = Robolectric.buildService(
				AppsBlogTestAOTWCheckService.class, new Intent(app, AppsBlogTestAOTWCheckService.class))
				.create().startCommand(0, 1);
		// The service ends its work with stopSelf, so that is what the test waits for.
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
	}

	private String title(int id) {
		return notifications.getNotification(id).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	private String text(int id) {
		return notifications.getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** Taps the notification: sends its content intent. */
	private ShadowApplication open(int id) throws Exception {
		// Sends the content PendingIntent, then runs the looper so what it starts is recorded on
		// the shadow application.
		notifications.getNotification(id).contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app);
	}

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** A package broadcast as the system sends it. */
	private void packageBroadcast(String action, String packageName) {
		// Builds a "package:" URI with no fragment, as in the system's own package broadcasts.
		app.sendBroadcast(new Intent(action, Uri.fromParts("package", packageName, null)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until every event the app started in this test has reached the server. */
	private void waitForEvents() throws Exception {
		// Done when the server holds as many new events as the tracker counter has grown during
		// this test.
		waitFor(() -> server.events.events.size() - eventsBefore == EventTracker.TIME_FOR_UCEID.get() - trackersBefore);
	}

	/** The events of this test as "event appId update", sorted. */
	private List<String> events() throws Exception {
		List<String> result = new ArrayList<String>();
		for (JSONObject e : server.events.events.subList(eventsBefore, server.events.events.size())) {
			result.add(e.getString("event") + " " + e.getString("appId") + " " + e.getBoolean("update"));
		}
		// Sorted, because events are sent from background work in no fixed order.
		Collections.sort(result);
		return result;
	}
}
