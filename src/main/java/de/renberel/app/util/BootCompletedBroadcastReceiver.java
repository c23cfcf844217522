package de.renberel.app.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import de.renberel.app.RenbeRelApp;
import de.renberel.app.services.AppsBlogTestAOTWCheckService;

/**
 * Arms the repeating background check after boot and at every app start, and starts the check
 * service when the alarm fires.
 */
public class BootCompletedBroadcastReceiver extends BroadcastReceiver {

	public static final String ACTION_CHECK = "de.renberel.app.action.BACKGROUND_CHECK";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_CHECK.equals(intent.getAction())) {
			context.startService(new Intent(context, AppsBlogTestAOTWCheckService.class));
		} else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			setupAlarm(context);
		}
	}

	/**
	 * One fixed PendingIntent, so arming again replaces the earlier alarm. The first check comes
	 * one interval from now, since this runs at every app start.
	 */
	public static void setupAlarm(Context context) {
		final RenbeRelApp app = (RenbeRelApp) context.getApplicationContext();
		final long interval = app.mPreferences.mBackgroundUpdateCheckInterval;
		final Intent intent = new Intent(app, BootCompletedBroadcastReceiver.class).setAction(ACTION_CHECK);
		final PendingIntent pi = PendingIntent.getBroadcast(app, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, interval, pi);
	}
}
