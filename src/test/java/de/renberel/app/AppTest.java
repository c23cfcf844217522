package de.renberel.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.renberel.app.activities.MainActivity;
import de.renberel.app.controllers.Controller;
import de.renberel.stubserver.ApiServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

/**
 * Base of the app's tests: the replacement server runs on this machine for the whole class, and
 * the app is pointed at it through the "renberel.api.hosts" setting.
 */
@RunWith(RobolectricTestRunner.class)
// With Conscrypt as first security provider (Robolectric's default where its native library
// loads), the JDK's TLS classes fail to initialise (EC parameters): the server's handshakes break.
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTest {
	protected static ApiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new ApiServer();
		server.start(0);
		System.setProperty("renberel.api.hosts", server.apiBase());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Lets the app's background work of a test end, so that nothing it posts to the main looper runs
	 * into the next test (that test's views and shadows are not those it was made for).
	 */
	@After
	public void awaitBackgroundWork() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) Controller.THREAD_POOL;
		waitFor(() -> pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Opens MainActivity as the host does, window focus included (the first tab is selected then). */
	protected static MainActivity startMain() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.windowFocusChanged(true);
		return controller.get();
	}

	/** Runs the main looper and waits for background work until the condition holds (20 s at most). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not met in time");
	}

	/** The texts of the visible TextViews below the view, in layout order. */
	protected static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collectTexts(view, texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
