/*
 * Tests how the app starts under Robolectric. Each test runs with the Application named in its
 * @Config, and that Application's onCreate runs before the test method, so the subclasses here can
 * set up resources, preferences, the database and installed packages before the app's own start
 * code runs. A recording handler is installed as the default uncaught-exception handler before the
 * class runs and again after each test, and the previous default is put back after the class, so
 * the app's crash reporter finds the recorder at every start and can pass exceptions on to it.
 * Crash reports and tracked events are read from the shared replacement server.
 */
package de.renberel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;

import de.renberel.app.db.DbAdapter;
import de.renberel.app.util.EventTracker;
import de.renberel.stubserver.ApiServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** RenbeRelApp's start (customization, installs found at start) and its crash reporter. */
public class AppStartTest extends AppTest {
	/**
	 * Exceptions the recording handler received. The list is synchronized because a worker
	 * thread's failure adds to it while the test thread reads it.
	 */
	private static final List<Throwable> handedOn = Collections.synchronizedList(new ArrayList<Throwable>());
	/** Stands for the platform's handler, which the app finds installed at its start. */
	private static final Thread.UncaughtExceptionHandler PLATFORM_HANDLER = (thread, ex) -> handedOn.add(ex);
	/**
	 * The default handler found before this class ran. It is put back after the class so later
	 * test classes do not keep the recorder.
	 */
	private static Thread.UncaughtExceptionHandler original;

	/** A partner build: its raw/customization names a partner and a first app. */
	public static class PartnerBuildApp extends RenbeRelApp {
		/**
		 * Built on the first call and kept, so every later call returns the same wrapped
		 * Resources.
		 */
		private Resources mResources;

		@Override
		public Resources getResources() {
			if (mResources == null) {
				Resources base = super.getResources();
				// The wrapper uses the base's assets, display metrics and configuration. It
				// changes only what openRawResource returns for the customization id.
				mResources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
					@Override
					public InputStream openRawResource(int id) {
						// Every other id still reads the real raw resource. The in-memory text
						// supplies partner7 and org.example.chess, which
						// firstStartReadsCustomization expects as mPartnerId and mShowFirstAppId.
						return id == R.raw.customization
								? new ByteArrayInputStream("p=partner7\na=org.example.chess\n".getBytes(StandardCharsets.UTF_8))
								: super.openRawResource(id);
					}
				};
			}
			return mResources;
		}
	}

	/**
	 * A later start of that build: the customization was read before (partner id since changed in
	 * the preferences), the user was sent to Google Play for two apps and one got installed meanwhile.
	 */
	public static class LaterStartApp extends PartnerBuildApp {
		/**
		 * Both counts are taken just before the app's own start, so the test can tell which events
		 * and tracker counts this start added. They are static because the test reads them on the
		 * class.
		 */
		static int eventsBefore;
		static long trackersBefore;

		@Override
		public void onCreate() {
			// "sip" set to true makes the raw customization count as already read, so the partner
			// should come from "pid" (partner9). commit writes synchronously, so the values are in
			// place before super.onCreate reads them.
			getSharedPreferences("Customization", Context.MODE_PRIVATE).edit().putBoolean("sip", true)
					.putString("pid", "partner9").commit();
			DbAdapter db = new DbAdapter(this);
			db.open();
			// Both apps are tracked, chess with update flag true and weather with false. Only
			// chess gets installed, so the start should send one INSTALLED event, for chess with
			// update true.
			db.setAppTracked("org.example.chess", true);
			db.setAppTracked("org.example.weather", false);
			db.close();
			PackageInfo chess = new PackageInfo();
			chess.packageName = "org.example.chess";
			chess.applicationInfo = new ApplicationInfo();
			chess.applicationInfo.packageName = chess.packageName;
			// Installed only in the shadow package manager, before the start, so the start finds
			// it already present.
			shadowOf(getPackageManager()).installPackage(chess);
			eventsBefore = server.events.events.size();
			trackersBefore = EventTracker.TIME_FOR_UCEID.get();
			// Called last, so the app's start runs on the state prepared above.
			super.onCreate();
		}
	}

	@BeforeClass
	public static void installPlatformHandler() {
		original = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(PLATFORM_HANDLER);
	}

	/** Each app start finds the platform's handler, as in a new process. */
	@After
	public void reinstallPlatformHandler() {
		Thread.setDefaultUncaughtExceptionHandler(PLATFORM_HANDLER);
	}

	@AfterClass
	public static void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(original);
	}

	@Test
	public void uncaughtExceptionIsReportedThenHandedOn() throws Exception {
		// The exception is not caught on the worker, so it goes to the default handler. That
		// handler runs on the worker before it ends, so join guarantees it has finished.
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("worker failed");
		});
		worker.start();
		worker.join();
		// The app's handler has passed the exception on to the recorder set before the start.
		assertEquals("worker failed", handedOn.get(0).getMessage());
		// The report reaches the server in the background, so the test polls for it.
		waitFor(() -> !server.events.crashReports.isEmpty());
		JSONObject report = server.events.crashReports.get(0);
		// "st" holds the stack trace text, which starts with the exception's class, its message
		// and a newline.
		assertTrue(report.getString("st").startsWith("java.lang.IllegalStateException: worker failed\n"));
		assertEquals("de.renberel.app", report.getJSONObject("pi").getString("pn"));
		assertEquals("1.0", report.getJSONObject("pi").getString("vn"));
		assertEquals(Build.MODEL, report.getJSONObject("bi").getString("mo"));
		assertTrue(report.getJSONObject("mi").getLong("m") > 0);
	}

	@Test
	@Config(application = PartnerBuildApp.class)
	public void firstStartReadsCustomization() {
		RenbeRelApp app = (RenbeRelApp) RuntimeEnvironment.getApplication();
		assertEquals("partner7", app.mPartnerId);
		assertEquals("org.example.chess", app.mShowFirstAppId);
		SharedPreferences prefs = app.getSharedPreferences("Customization", Context.MODE_PRIVATE);
		assertTrue(prefs.getBoolean("sip", false));
		assertEquals("partner7", prefs.getString("pid", null));
	}

	@Test
	@Config(application = LaterStartApp.class)
	public void laterStartTakesPartnerFromPrefsAndReportsInstalledTrackedApps() throws Exception {
		RenbeRelApp app = (RenbeRelApp) RuntimeEnvironment.getApplication();
		assertEquals("partner9", app.mPartnerId);
		// A later start leaves mShowFirstAppId unset, even though the raw resource still names an
		// app.
		assertNull(app.mShowFirstAppId);
		// Waits until the server has received as many new events as TIME_FOR_UCEID has grown since
		// just before the start.
		waitFor(() -> server.events.events.size() - LaterStartApp.eventsBefore
				== EventTracker.TIME_FOR_UCEID.get() - LaterStartApp.trackersBefore);
		// Weather is tracked but not installed, so it adds no event.
		assertEquals(1, server.events.events.size() - LaterStartApp.eventsBefore);
		JSONObject event = server.events.events.get(LaterStartApp.eventsBefore);
		assertEquals("INSTALLED org.example.chess true",
				event.getString("event") + " " + event.getString("appId") + " " + event.getBoolean("update"));
		ApiServer.Request request = server.lastRequest("track-event");
		// The partner sent to the server is partner9 from the preferences, not partner7 from the
		// raw resource.
		assertEquals("partner9", request.param("client"));
	}
}
