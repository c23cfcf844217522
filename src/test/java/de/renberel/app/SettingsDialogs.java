package de.renberel.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import java.security.Permission;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** Steps through the app's dialogs as a user does: menu items, buttons, fields. */
final class SettingsDialogs {
	private SettingsDialogs() {
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the options menu item with that title, as the host does for a tap on it. */
	static void chooseMenuItem(Activity activity, int titleResId) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(activity.getString(titleResId))) {
				activity.onOptionsItemSelected(menu.getItem(i));
				idle();
				return;
			}
		}
		fail("no menu item " + activity.getString(titleResId));
	}

	/** The newest shown dialog with that title that is still open, or null. */
	static AlertDialog open(int titleResId) {
		String title = string(titleResId);
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			Dialog dialog = dialogs.get(i);
			if (dialog.isShowing() && dialog instanceof AlertDialog
					&& title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	/** How many dialogs with that title were shown so far. */
	static int shownCount(int titleResId) {
		String title = string(titleResId);
		int count = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				count++;
			}
		}
		return count;
	}

	static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	static void press(AlertDialog dialog, int whichButton) {
		dialog.getButton(whichButton).performClick();
		idle();
	}

	static void click(Dialog dialog, int viewId) {
		dialog.findViewById(viewId).performClick();
		idle();
	}

	static void type(Dialog dialog, int viewId, String text) {
		((EditText) dialog.findViewById(viewId)).setText(text);
	}

	static String text(Dialog dialog, int viewId) {
		return ((TextView) dialog.findViewById(viewId)).getText().toString();
	}

	/** Thrown instead of ending the JVM while exitStatus runs. */
	static class ExitCalled extends SecurityException {
		final int status;

		ExitCalled(int status) {
			super("System.exit(" + status + ")");
			this.status = status;
		}
	}

	/** Runs the step and answers the status it handed to System.exit; fails if it did not call it. */
	static int exitStatus(Runnable step) {
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new ExitCalled(status);
			}
		});
		try {
			step.run();
		} catch (RuntimeException e) {
			for (Throwable t = e; t != null; t = t.getCause()) {
				if (t instanceof ExitCalled) {
					return ((ExitCalled) t).status;
				}
			}
			throw e;
		} finally {
			System.setSecurityManager(previous);
		}
		fail("System.exit was not called");
		return -1;
	}

	static String string(int resId, Object... args) {
		return RuntimeEnvironment.getApplication().getString(resId, args);
	}
}
