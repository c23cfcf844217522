/*
 * Shows the blog teasers for the current language in a list backed by a database cursor, and
 * refreshes them from the server in the background. tabSelected builds the cursor and adapter when
 * the list has none. It also starts a BlogTeaserUpdater on the shared pool when the last local
 * update is older than the interval, and reloadContent starts one on demand. The mUpdating flag
 * stops a second updater from starting while it is set. The updater stores the teasers through
 * DbAdapter and posts a MainThreadTaskRunner that requeries the cursor and refreshes the date
 * label.
 */
package de.renberel.app.controllers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import de.renberel.app.RenbeRelApp;
import de.renberel.app.R;
import de.renberel.app.activities.BlogEntryActivity;
import de.renberel.app.activities.MainActivity;
import de.renberel.app.db.DbAdapter;
import de.renberel.app.util.AbsCommAsync;
import de.renberel.app.views.CalendarView;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlogController extends Controller implements AdapterView.OnItemClickListener {
	private final ListView mListView;
	protected final ProgressViewController mProgressViewController;
	
// 	Konstanten
    private static final long UPDATE_INTERVAL = 1000*60*10;		// 10 Minuten in Millisekunden
    
	/**
	 * Looks views up in the activity, so the blog layout must already be inflated. The progress
	 * controller gets the empty-list wait icon and text and the small refresh icon. The
	 * settings-save listener added here and the language listener from registerListeners are both
	 * removed again in onDestroy.
	 */
	public BlogController(MainActivity mainActivity, DbAdapter dbAdapter) {
		mMainActivity = mainActivity;
		mListView = (ListView) mMainActivity.findViewById(R.id.listViewBlog);
		mListView.setEmptyView(mMainActivity.findViewById(R.id.listViewBlogEmpty));
		mListView.setOnItemClickListener(this);
		mLastUpdateTextView = (TextView) mMainActivity.findViewById(R.id.blogLastUpdate);
		mProgressViewController = new ProgressViewController(mMainActivity, mHandler, R.id.listViewBlogEmptyWaitIcon,
				R.id.listViewBlogEmptyText, R.id.blogRefreshWaitIcon);
		mDbAdapter = dbAdapter;
		
		// Runs only after mLastUpdateTextView and mDbAdapter are set, because it reads both
		// through getLastUpdateLocalAndServer.
		displayLastUpdate();
		mMainActivity.mApp.mStorageSettings.addOnSaveListener(this);
		registerListeners();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMainActivity.mApp.mStorageSettings.removeOnSaveListener(this);
	}

	@Override
	public void tabSelected(boolean tabChanged) {
		mMainActivity.mApp.trackMainActivityPageView("/blog/list");
        // Versuche, Blog-Eintraege aus der Datenbank abzurufen, in der sie beim letzten
        // Besuch des Blog-Tabs gespeichert wurden.
        String language = ((RenbeRelApp) mMainActivity.getApplication()).mPreferences.mLanguage;
        Log.d("BlogController", "tabSelected; language = " + language);
        // Nur bei Sprachaenderung wird der alte Adapter auf null gesetzt. Alle anderen Male
        // bei langsamen oder nicht vorhandenen Internetverbindungen muessen also die alten
        // Eintraege stehen bleiben, bis neue geladen wurden.
		if (mListView.getAdapter() == null) {
			// Close the previous language's cursor before replacing it, so it does not stay open.
			// It leaves the activity's care first, which would requery it at the next restart.
			if (mCursor != null) {
				mMainActivity.stopManagingCursor(mCursor);
				mCursor.close();
			}
			// BlogCursorAdapter.bindView reads these rows by column position: 1 is the title, 2
			// the teaser, 3 the creator name and 4 the creation time in ms.
			mCursor = mDbAdapter.fetchAllBlogEntryTeasers(language);
	        mMainActivity.startManagingCursor(mCursor);
	        BlogCursorAdapter cursorAdapter = new BlogCursorAdapter(mMainActivity, R.layout.list_view_blog_row, mCursor);
	        mListView.setAdapter(cursorAdapter);
		}

		// Falls die Blog-Eintraege zuletzt nicht gleich geladen wurden, so versuche gleich noch
		// einmal zu laden, aber nicht mehr als einmal in 10 Minuten.
		long[] lastUpdateLocalAndServer = mDbAdapter.getBlogEntryLastUpdate(language);
		// Example: a local update 5 minutes ago gives 300000 ms, which is below the 600000 ms
		// interval, so nothing starts; 11 minutes gives 660000 ms and starts an updater. The flag
		// is claimed second, so it is only taken when an update is actually due.
		if (System.currentTimeMillis() - lastUpdateLocalAndServer[0] > UPDATE_INTERVAL
                && mUpdating.compareAndSet(false, true))
            THREAD_POOL.execute(new BlogTeaserUpdater());
	}
	
	@Override
	protected long[] getLastUpdateLocalAndServer() {
		String language = ((RenbeRelApp) mMainActivity.getApplication()).mPreferences.mLanguage;
		return mDbAdapter.getBlogEntryLastUpdate(language);
	}

	/**
	 * Requeries the managed cursor in place after the updater has written rows. Before the first
	 * tabSelected there is no cursor, and this does nothing.
	 */
	public void updateView() {
		if (mCursor != null)
			mCursor.requery();
	}
	
	/**
	 * Unlike tabSelected, this ignores the interval; only a set mUpdating flag blocks it.
	 */
	public void reloadContent() {
		mMainActivity.mApp.trackMainActivityPageView("/blog/list");
		// Starte einen neuen Updater-Thread, falls nicht schon einer laeuft
		if (mUpdating.compareAndSet(false, true))
			THREAD_POOL.execute(new BlogTeaserUpdater());		
	}

	/**
	 * id is the row id that the cursor adapter reports for the clicked row. It is narrowed to int
	 * and sent under the key "id", and the result returns to MainActivity with
	 * REQUEST_CODE_BLOG_ENTRY.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		Intent intent = new Intent(mMainActivity, BlogEntryActivity.class);
        intent.putExtra("id", (int)id);
        mMainActivity.startActivityForResult(intent, MainActivity.REQUEST_CODE_BLOG_ENTRY);
	}
	
	@Override
	public void onLanguageChange(String language) {
		// Deaktiviere Liste zunaechst, da gleich ein Cursor mit einem alten Adapter ungueltig wird
		mListView.setAdapter(null);
		// The base implementation calls tabSelected(false), which sees the null adapter and builds
		// a cursor for the new language.
		super.onLanguageChange(language);
	}
	
    private class BlogCursorAdapter extends ResourceCursorAdapter {

		public BlogCursorAdapter(Context context, int layout, Cursor cursor) {
			super(context, layout, cursor);
		}
		
		/**
		 * Runs for each row shown. "ds" marks the dark skin and "dsjc" inverts it, so ds=true with
		 * dsjc=true gives the light teaser colour.
		 */
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
        	SharedPreferences settings = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        	boolean darkSkin = settings.getBoolean("ds", false);
        	boolean skinJustChanged = settings.getBoolean("dsjc", false);
        	if (skinJustChanged)
            	darkSkin = darkSkin ? false : true;
        	
			CalendarView calendarView = (CalendarView) view.findViewById(R.id.blogRowIcon);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(cursor.getLong(4));
			calendarView.setCalendar(calendar);
			TextView titleView = (TextView) view.findViewById(R.id.blogRowTitle);
			titleView.setText(cursor.getString(1));
			TextView teaserView = (TextView) view.findViewById(R.id.blogRowTeaser);
	        if (darkSkin)
	        	teaserView.setTextColor(context.getResources().getColor(R.color.dark_grey_dark));
	        else
	        	teaserView.setTextColor(context.getResources().getColor(R.color.dark_grey_default));
			teaserView.setText(cursor.getString(2));
			TextView creatorDateView = (TextView) view.findViewById(R.id.blogRowCreatorDate);
			// Produces the creator name from column 3, a comma, and the creation date in the
			// activity's locale date format.
			creatorDateView.setText(cursor.getString(3) + ", " + DateFormat.getDateFormat(mMainActivity).format(calendar.getTime()));
		}
    }

	protected class BlogTeaserUpdater extends AbsCommAsync {
		public BlogTeaserUpdater() {
			super((RenbeRelApp) BlogController.this.mMainActivity.getApplication(), BlogController.this.mHandler,
					BlogController.this.mProgressViewController, BlogController.this.mUpdating);
		}
		
		/**
		 * Asks only for teasers newer than the stored server timestamp (index 1). For example, a
		 * stored 1000 and a setting of 20 give "blog-teasers?since=1000&max=20".
		 */
		protected String createQueryForURL(String language) {
			return "blog-teasers" + "?since="
	            	+ mDbAdapter.getBlogEntryLastUpdate(language)[1] + "&max="
	            			+ mMainActivity.mApp.mStorageSettings.mBlogEntriesNum;
		}

		/**
		 * Expects a "teasers" array and a server "timestamp". A missing required teaser field
		 * makes the JSON getter throw, which leaves the method before the last-update times are
		 * written; rows already added stay. Absent translator fields are stored as id 0 and a null
		 * name.
		 */
		protected void handleResult(JSONObject json) throws Exception {
	        JSONArray teasers = json.getJSONArray("teasers");
	        long timestamp = json.getLong("timestamp");
	        int teaserCount = teasers.length();
    		int id;
    		String title;
    		String teaserShort;
    		int createdBy_id;
    		String createdBy_publicName;
    		long creationDate;
    		int translatedBy_id;
    		String translatedBy_publicName;
	        for (int i = 0; i < teaserCount; i++) {
	        	JSONObject jsonTeaser = teasers.getJSONObject(i);
	        	id = jsonTeaser.getInt("id");
	        	title = jsonTeaser.getString("title");
	        	teaserShort = jsonTeaser.getString("ts");
	        	createdBy_id = jsonTeaser.getInt("cb_id");
	        	createdBy_publicName = jsonTeaser.getString("cb_pn");
	        	creationDate = jsonTeaser.getLong("cd");
	        	if (jsonTeaser.has("tb_id"))
	        		translatedBy_id = jsonTeaser.getInt("tb_id");
	        	else
	        		translatedBy_id = 0;
	        	if (jsonTeaser.has("tb_pn"))
	        		translatedBy_publicName = jsonTeaser.getString("tb_pn");
	        	else
	        		translatedBy_publicName = null;
	        	mDbAdapter.addUpdateBlogEntry(id, mLanguage, title, teaserShort, createdBy_id, createdBy_publicName,
        				creationDate, translatedBy_id, translatedBy_publicName);
	        }
	        mDbAdapter.deleteOldBlogEntries();
        	// Stores the local clock for the interval check in tabSelected and the server
        	// timestamp as the next "since" value.
        	mDbAdapter.setBlogEntriesLastUpdate(mLanguage, System.currentTimeMillis(), timestamp);
			// Posted to the controller's Handler, so the requery and the label update run on that
			// Handler's thread and not on the caller's.
			BlogController.this.mHandler.post(new MainThreadTaskRunner(MainThreadTaskRunner.UPDATE_VIEW_AND_DATE, BlogController.this));
		}
	}
}
