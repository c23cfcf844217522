package de.renberel.app.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import de.renberel.app.RenbeRelApp;
import de.renberel.app.vo.TrackingInfoVO;

/**
 * Opens the app given by the "appId" extra in Google Play, passing the "trackingInfo" extra along.
 */
public class ShowAppInGooglePlayService extends Service {
	
	/* Mit diesem Binder bindet ein Client an diesen Dienst (ShowAppInGooglePlayService) */
	private final IBinder mBinder = new LocalBinder();
	
	public class LocalBinder extends Binder {
		public ShowAppInGooglePlayService getService() {
			return ShowAppInGooglePlayService.this;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.i("Empfehlung", "Empfehlung -- onBind");
		return mBinder;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("Empfehlung", "Empfehlung -- onStart");
		// Needs extras: a String "appId" and a serializable TrackingInfoVO "trackingInfo". A
		// restart without them (null intent) has nothing to open.
		if (intent == null || intent.getExtras() == null) {
			stopSelf(startId);
			return;
		}
		String appId = intent.getExtras().getString("appId");

		// Marketing-spezifische Daten fuer das Tracking aus dem Extra auslesen
		TrackingInfoVO trackingInfo = (TrackingInfoVO) intent.getExtras().getSerializable("trackingInfo");
				
		// Es sind alle Informationen vorhanden, jetzt kann in Google Play geoeffnet werden...
		RenbeRelApp renbeRelApp = (RenbeRelApp) getApplication();
		// The application object serves as the context for opening Google Play.
		renbeRelApp.showInGooglePlay(renbeRelApp, appId, trackingInfo);
		stopSelf(startId);
	}

}
