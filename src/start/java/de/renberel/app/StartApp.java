/*
 * Robolectric run that starts the stub ApiServer, publishes its base address through a system
 * property, and then builds and focuses MainActivity. After pumping the main looper, it lays the
 * window out at 480×800, prints the visible texts of the navigation and of the visible content
 * frame, and saves a rendering as a PNG.
 */
package de.renberel.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.renberel.app.activities.MainActivity;
import de.renberel.stubserver.ApiServer;

import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the host would: the replacement server on this machine, then RenbeRelApp and
 * MainActivity under Robolectric with window focus. Prints what the screen shows and writes
 * target/screen.png. Run through the README's start command (-Dport=... picks the server port).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartApp {
	private static ApiServer server;

	/** Before RenbeRelApp is created, so that its Communicator takes the server's address. */
	@BeforeClass
	public static void startServer() throws Exception {
		server = new ApiServer();
		server.start(Integer.parseInt(System.getProperty("port", "0")));
		// The app reads the host list from this property, so it must be set before the application
		// object exists.
		System.setProperty("renberel.api.hosts", server.apiBase());
		System.out.println("Server: " + server.apiBase());
	}

	@Test
	public void start() throws Exception {

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.windowFocusChanged(true);
		MainActivity activity = controller.get();
		// let the first tab load its content
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}

		View root = activity.getWindow().getDecorView();
		// Exact measure and layout calls give the views real sizes, which print and draw need.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		System.out.println("Tabs:");
		print((ViewGroup) activity.findViewById(R.id.mainNavigation), "  ");
		for (int id : new int[] {R.id.frameTests, R.id.frameApps, R.id.frameBlog, R.id.frameForum}) {
			View frame = activity.findViewById(id);
			if (frame.getVisibility() == View.VISIBLE) {
				System.out.println("Selected frame " + activity.getResources().getResourceEntryName(id) + ":");
				print(frame, "  ");
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The output path comes from the "screen" property, but the message below always names the
		// default path.
		FileOutputStream out = new FileOutputStream(System.getProperty("screen", "target/screen.png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen written to target/screen.png");
		server.stop();
	}

	/**
	 * Invisible views are skipped together with their children; the text of each visible,
	 * non-empty TextView is printed depth-first, all at the same indent.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
