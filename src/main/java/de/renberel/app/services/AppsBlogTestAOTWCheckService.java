/*
 * Runs a one-shot background update in a service: onStart starts a worker thread unless one
 * exists, that thread runs AppsBlogTestAOTWUpdater, then resets the thread field and stops the
 * service.
 */
package de.renberel.app.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import de.renberel.app.RenbeRelApp;
import de.renberel.app.util.AppsBlogTestAOTWUpdater;

import java.util.concurrent.atomic.AtomicBoolean;

public class AppsBlogTestAOTWCheckService extends Service implements Runnable {
	
	private Thread mThread;
	
	/* Mit diesem Binder bindet ein Client an diesen Dienst (AppsBlogTestAOTWCheckService) */
	private final IBinder mBinder = new LocalBinder();
	
	public class LocalBinder extends Binder {
		public AppsBlogTestAOTWCheckService getService() {
			return AppsBlogTestAOTWCheckService.this;
		}
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		// Sicherstellen, dass immer nur ein Thread läuft
		if (mThread == null) {
			mThread = new Thread(this);
			mThread.start();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/* Diese Methode wird durch den Thread ausgeführt */
	@Override
	public void run() {
		try {
			retrieveUpdatesAndNotify();
		} catch (Exception ex) {
			Log.e("UpdateCheckService", "Error", ex);
		} finally {
			// Reset in finally, even after an exception, so a later onStart can start a fresh
			// thread.
			mThread = null;
			stopSelf();
		}
	}
	
	private void retrieveUpdatesAndNotify() {
		RenbeRelApp renbeRelApp = (RenbeRelApp )getApplication();
		AppsBlogTestAOTWUpdater appsRecommendationsUpdater = new AppsBlogTestAOTWUpdater(renbeRelApp, null, null, new AtomicBoolean(
				false), null, true);
		// Called directly, so it blocks this worker thread; its fresh AtomicBoolean is shared with
		// no other caller.
		appsRecommendationsUpdater.run();
	}

}
