package de.renberel.app.controllers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import de.renberel.app.RenbeRelApp;
import de.renberel.app.R;
import de.renberel.app.activities.MainActivity;
import de.renberel.app.activities.TestReportActivity;
import de.renberel.app.db.DbAdapter;
import de.renberel.app.interfaces.OnImageLoadedListener;
import de.renberel.app.util.AbsCommAsync;
import de.renberel.app.util.Communicator;
import de.renberel.app.util.IOUtils;
import de.renberel.app.util.ImageLoaderQueue;
import de.renberel.app.views.RatingView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tab controller for test reports. It lists teasers from the local database, fetches new ones from
 * the server at most every UPDATE_INTERVAL, and loads missing icons into the database.
 */
public class TestsController extends Controller implements AdapterView.OnItemClickListener, OnImageLoadedListener {
		
	protected static final String TAG = TestsController.class.getSimpleName();
		
	/* --- Settings --------------------------------------------------------------------------------*/

	private static final long UPDATE_INTERVAL = 1000 * 60 * 10; // 10 Minuten
	
	/* --- Other members ---------------------------------------------------------------------------*/
	
	private final ListView mListView;
	
	protected final ProgressViewController mProgressViewController;
		
	protected final ImageLoaderQueue mImageLoaderQueue;
	
	/* --- Konstruktor -----------------------------------------------------------------------------*/

	public TestsController(MainActivity mainActivity, DbAdapter dbAdapter) {
		mMainActivity = mainActivity;
								
		// ListView, LastUpdate
		mListView = (ListView) mMainActivity.findViewById(R.id.listViewTests);
		mListView.setEmptyView(mMainActivity.findViewById(R.id.listViewTestsEmpty));
		mListView.setOnItemClickListener(this);
		mLastUpdateTextView = (TextView) mMainActivity.findViewById(R.id.testsLastUpdate);

		mProgressViewController = new ProgressViewController(mMainActivity, mHandler, R.id.listViewTestsEmptyWaitIcon,
				R.id.listViewTestsEmptyText, R.id.testsRefreshWaitIcon);

		mImageLoaderQueue = new ImageLoaderQueue(THREAD_POOL, this);
		
		mDbAdapter = dbAdapter;
		
		// "Letztes Update" am Anfang anzeigen
		displayLastUpdate();
		
		// OnSave-Listener registrieren
		mMainActivity.mApp.mStorageSettings.addOnSaveListener(this);
		
		registerListeners();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMainActivity.mApp.mStorageSettings.removeOnSaveListener(this);
	}

	/* --- Lifecycle -------------------------------------------------------------------------------*/
	
	@Override
	public void tabSelected(boolean tabChanged) {
		mMainActivity.mApp.trackMainActivityPageView("/tests/list");
		
		String language = ((RenbeRelApp) mMainActivity.getApplication()).mPreferences.mLanguage;
						
		// A null adapter means the first selection or a language change (onLanguageChange clears
		// it). The cursor is then rebuilt for the current language, and the old one is closed
		// first, after it leaves the activity's care, which would requery it at the next restart.
		if (mListView.getAdapter() == null) { 
			if (mCursor != null) {
				mMainActivity.stopManagingCursor(mCursor);
				mCursor.close();
			}
			
			mCursor = mDbAdapter.fetchAllTestReportTeasers(language);
			mMainActivity.startManagingCursor(mCursor);
			TestsCursorAdapter cursorAdapter = new TestsCursorAdapter(mMainActivity, R.layout.list_view_tests_row, mCursor);
			mListView.setAdapter(cursorAdapter);
		}
		
		// Index 0 is the client time of the last update in ms; index 1 is the server timestamp
		// (see setTestReportsLastUpdate in handleResult).
		long[] lastUpdateLocalAndServer = mDbAdapter.getTestReportLastUpdate(language);

		// Nur updaten, wenn nicht bereits ein Update-Thread aktiv ist.
		if (mUpdating.compareAndSet(false, true)) {
			// With UPDATE_INTERVAL = 600000 ms, a last update 11 minutes ago starts the updater,
			// while one 5 minutes ago only loads icons.
			if (System.currentTimeMillis() - lastUpdateLocalAndServer[0] > UPDATE_INTERVAL) {
				THREAD_POOL.execute(new TestsTeaserUpdater());
			} else {
				// No updater runs on this path, so the flag must be released here; otherwise every
				// later compareAndSet fails and no update ever starts.
				updateIcons();
				mUpdating.set(false);
			}
		}
	}
	
	/* Ermittelt aktuellen Client-Zeitstempel des zuletzt durchgeführten Updates (in Millisekunden)
	 * und den entsprechenden Zeitstempel vom Server. */
	@Override
	protected long[] getLastUpdateLocalAndServer() {
		String language = ((RenbeRelApp) mMainActivity.getApplication()).mPreferences.mLanguage;
		return mDbAdapter.getTestReportLastUpdate(language);
	}

	@Override
	public void updateView() {
		if (mCursor != null) {
			mCursor.requery();
		}
	}
	
	/* Eine neue Anfrage zum Nachladen des Inhalts starten */
	@Override
	public void reloadContent() {
		mMainActivity.mApp.trackMainActivityPageView("/tests/list");
		
		// Thread nur dann starten, wenn es keinen gibt
		if (mUpdating.compareAndSet(false, true)) {
			// Unlike tabSelected, this ignores UPDATE_INTERVAL; only an update already running
			// suppresses it.
			THREAD_POOL.execute(new TestsTeaserUpdater());
		}
	}
	
	/* Icons fehlender Testberichte nachladen */ 
	protected void updateIcons() {
		String language = ((RenbeRelApp) mMainActivity.getApplication()).mPreferences.mLanguage;
		Cursor cursor = mDbAdapter.fetchTestReportsWithoutIcons(language);
		if (cursor != null) {
			// Column 0 is the icon URL. On an empty cursor, isAfterLast is already true and
			// nothing is queued.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String iconSrc = cursor.getString(0);
				mImageLoaderQueue.add(iconSrc); // Icon laden & in DB speichern; danach wird Listener imageLoaded() aufgerufen
				cursor.moveToNext();
			}
			cursor.close();
		}
	}

	/* --- Callback imageLoaded() für Icon-Update ---------------------------------------*/

	@Override
	public void imageLoaded(String imageURL, InputStream imageData) {
		try {
			// The icon is stored as bytes, and the list refresh is posted through mHandler rather
			// than done in this callback. On IOException nothing is stored and no refresh is
			// posted.
			byte[] icon = IOUtils.getBytes(imageData);
			mDbAdapter.updateTestReportIcon(imageURL, icon);
			mHandler.post(new MainThreadTaskRunner(MainThreadTaskRunner.UPDATE_VIEW, this));
		} catch (IOException ex) {
			Log.e(TAG, "Error while storing icon", ex);
		}
	}
	
	/* --- onItemClick(): Zur Detail-Ansicht des Testberichts -------------------------------------------*/
	
	/* Details des Testberichts anzeigen - das eigentliche Anzeigen wird von der Activity TestReportActivity
	 * übernommen. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(mMainActivity, TestReportActivity.class);
		// The row id from the cursor is passed as an int under "id".
		intent.putExtra("id", (int) id);
		mMainActivity.startActivityForResult(intent, MainActivity.REQUEST_CODE_TEST_REPORT);
	}
	
	/* Reagiere auf Änderung der Sprache */
	@Override
	public void onLanguageChange(String language) {
		// Clearing the adapter makes the next tabSelected rebuild the cursor for the new language.
		mListView.setAdapter(null);
		super.onLanguageChange(language);
	}

	/* --- Cursor Adapter für Testberichte-ListView -----------------------------------------------------------------------*/
	
	// Erzeugt eine Testbericht-Zeile (mit Bindung der späteren Daten)
	private class TestsCursorAdapter extends ResourceCursorAdapter {
		
		// Konstruktor
		// param layout ein Resource-Layout für eine Zeile der ListView
		public TestsCursorAdapter(Context context, int layout, Cursor c) {
			super(context, layout, c);
		}
		
		// Befüllt die Zeile in der ListView
		// param view Hiermit können z.B. mittels findViewById(res.id) die Views gefunden werden, welche mit cursor Inhalten befüllt werden sollen
		// param context Context für Ressourcen und Einstellungen
		// param cursor Das Cursor-Objekt liefert die aktuellen Daten für die aktuelle aktive Zeile der Liste, die mit den in view 
		// enthaltenen Views verbunden werden sollen.
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			
			// Skin holen
			SharedPreferences settings = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
			// "ds" is the stored dark skin flag. When "dsjc" is set, the flag is inverted: ds=true
			// with dsjc=true gives the light teaser color.
			boolean darkSkin = settings.getBoolean("ds", false);
			boolean skinJustChanged = settings.getBoolean("dsjc", false);
			if (skinJustChanged) { // Skin hat sich gerade geändert - dann invertieren
				if (darkSkin) {
					darkSkin = false;
				} else {
					darkSkin = true;
				}
			}
			
			/* Icon verarbeiten */ 
			ImageView iconView = (ImageView) view.findViewById(R.id.testsRowIcon);

			// Cursor columns: 1 icon blob, 2 title, 3 teaser, 4 average rating, 5 creation date in
			// ms.
			byte[] icon = cursor.getBlob(1);
			Bitmap bitmap = icon != null ? BitmapFactory.decodeByteArray(icon, 0, icon.length) : null;
			if (bitmap != null) {
				iconView.setImageBitmap(bitmap);
			} else {
				// A row without a stored (or decodable) icon shows the system default app icon until
				// imageLoaded refreshes the list.
				iconView.setImageDrawable(mMainActivity.getResources().getDrawable(android.R.drawable.sym_def_app_icon));
			}
			
			/* Titel verarbeiten */
			TextView titleView = (TextView) view.findViewById(R.id.testsRowTitle);
			titleView.setText(cursor.getString(2));
			
			/* Teaser verarbeiten */
			TextView teaserView = (TextView) view.findViewById(R.id.testsRowTeaser);
			teaserView.setTextColor(darkSkin ? context.getResources().getColor(R.color.dark_grey_dark) : 
				context.getResources().getColor(R.color.dark_grey_default));
			teaserView.setText(cursor.getString(3));

			/* Bewertungen verarbeiten */
			int avgRating = cursor.getInt(4);
			RatingView ratingView = (RatingView) view.findViewById(R.id.testsRowRating);
			ratingView.setRating(avgRating);

			/* Datum verarbeiten */
			TextView dateView = (TextView) view.findViewById(R.id.testsRowDate);
			Date date = new Date(cursor.getLong(5));
			// Formatted with the device's date format for the user's locale.
			dateView.setText(DateFormat.getDateFormat(mMainActivity).format(date));

		}

	}
	
	/* --- Thread für Teaser-Update ---------------------------------------------------------------*/

	protected class TestsTeaserUpdater extends AbsCommAsync {

		public TestsTeaserUpdater() {
			super((RenbeRelApp) mMainActivity.getApplication(), mHandler, mProgressViewController, mUpdating);
		}

		@Override
		protected String createQueryForURL(String language) {
			return "tests-teasers";
		}
		
		@Override
		protected ArrayList<NameValuePair> getPostParams(String language) {
			// Parameter "since" bestimmen
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// Index 1 is the server timestamp, so the server is asked only for teasers since that
			// point; "max" limits the count.
			long since = mDbAdapter.getTestReportLastUpdate(language)[1]; // Server-Zeitstempel des letzten Updates
			params.add(new BasicNameValuePair("since", String.valueOf(since)));
			// Parameter "max" bestimmen
			params.add(new BasicNameValuePair("max", String.valueOf(mMainActivity.mApp.mStorageSettings.mTestReportsNum)));
			
			// Hole die Einstellung aus den Options
			RenbeRelApp renbeRelApp = (RenbeRelApp) mMainActivity.getApplication();
			Communicator.addClientModelCompatibilityInfo(params, renbeRelApp.mDisplayMarketAppsInLists);
			
			return params;
		}
				
		/**
		 * The server sends short keys; these must match the response exactly.
		 */
		private static final String JSON_TAG_TEASERS = "teasers";
		private static final String JSON_TAG_TIMESTAMP = "timestamp";
		private static final String JSON_TAG_ID = "id";
		private static final String JSON_TAG_ICON_URL = "iu";
		private static final String JSON_TAG_TITLE = "title";
		private static final String JSON_TAG_TEASER_SHORT = "ts";
		private static final String JSON_TAG_AVG_RATING = "ar";
		private static final String JSON_TAG_CREATION_DATE = "cd";
			
		@Override
		protected void handleResult(JSONObject json) throws Exception {
			// A missing key throws before the timestamps are saved. Teasers already written
			// remain, and the next run asks again with the old "since".
			JSONArray teasers = json.getJSONArray(JSON_TAG_TEASERS);
			long timestamp = json.getLong(JSON_TAG_TIMESTAMP);
			int teaserCount = teasers.length();
			for (int i = 0; i < teaserCount; i++) {
				JSONObject jsonTeaser = teasers.getJSONObject(i);
				int id = jsonTeaser.getInt(JSON_TAG_ID);
				String iconUrl = jsonTeaser.getString(JSON_TAG_ICON_URL);
				String title = jsonTeaser.getString(JSON_TAG_TITLE);
				String teaserShort = jsonTeaser.getString(JSON_TAG_TEASER_SHORT);
				int avgRating = jsonTeaser.getInt(JSON_TAG_AVG_RATING);
				long creationDate = jsonTeaser.getLong(JSON_TAG_CREATION_DATE);
				mDbAdapter.addUpdateTestReport(id, mLanguage, iconUrl, title, teaserShort, avgRating, creationDate);
			}
			// The timestamps are stored only after all teasers are written: local time for the
			// interval check, server time for the next "since".
			mDbAdapter.deleteOldTestReports();
			mDbAdapter.setTestReportsLastUpdate(mLanguage, System.currentTimeMillis(), timestamp);
			// The list refresh runs via the handler; icons for new teasers are queued afterwards.
			mHandler.post(new MainThreadTaskRunner(MainThreadTaskRunner.UPDATE_VIEW_AND_DATE, TestsController.this));
			updateIcons();
		}
	}

}
