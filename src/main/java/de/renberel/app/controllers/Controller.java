/*
 * Base for the tab controllers: it holds the activity, database adapter, cursor and last-update
 * label that subclasses fill in, and supplies shared behaviour. THREAD_POOL is a single static
 * cached pool for every controller's background work, and mUpdating is the per-controller flag
 * that subclasses hand to their updaters. Language changes arrive through onLanguageChange, which
 * reruns tabSelected. The listener is added in registerListeners and removed in onDestroy, so
 * overrides of onDestroy must call super.
 */
package de.renberel.app.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import de.renberel.app.R;
import de.renberel.app.activities.MainActivity;
import de.renberel.app.db.DbAdapter;
import de.renberel.app.interfaces.OnLanguageChangeListener;
import de.renberel.app.interfaces.Repeatable;
import de.renberel.app.interfaces.Updateable;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Controller implements Updateable, Repeatable, OnLanguageChangeListener {
	public static final ExecutorService THREAD_POOL = Executors.newCachedThreadPool();

	/**
	 * Built with the no-argument constructor, so it posts to the Looper of the thread that
	 * constructs the controller; background work uses it to hand UI changes back.
	 */
	protected final Handler mHandler = new Handler();
	protected MainActivity mMainActivity;

	protected DbAdapter mDbAdapter;
	protected TextView mLastUpdateTextView;
	protected Cursor mCursor;
	
	// Returns the time of the last update, local (index 0) and on the server (index 1)
	protected abstract long[] getLastUpdateLocalAndServer();

    /**
     * Claimed with compareAndSet(false, true) before an updater starts; any request made while it
     * is true starts nothing.
     */
    protected AtomicBoolean mUpdating = new AtomicBoolean();
	public boolean mResumed = false;
	
    public abstract void tabSelected(boolean tabChanged);
	
	/**
	 * Displays the time of the last local update, if there is a view for it.
	 */
	public void displayLastUpdate() {
		if (mLastUpdateTextView != null) {
			StringBuilder updatedOn = new StringBuilder();
			updatedOn.append(mMainActivity.getResources().getString(R.string.updated_on));
				// Only index 0 is read; a value of 0 or less leaves the "updated on" text with no
				// date or time.
				long lastUpdateLocal = getLastUpdateLocalAndServer()[0];
				if (lastUpdateLocal > 0) {
					Date date = new Date(lastUpdateLocal);
					java.text.DateFormat df = android.text.format.DateFormat
							.getDateFormat(mMainActivity);
					java.text.DateFormat tf = android.text.format.DateFormat
							.getTimeFormat(mMainActivity);
					updatedOn.append(" ");
					updatedOn.append(df.format(date));
					updatedOn.append(" ");
					updatedOn.append(tf.format(date));
				}
			mLastUpdateTextView.setText(updatedOn.toString());
		}
	}

	public abstract void reloadContent();
	
	/**
	 * Retries by reloading the content. MainThreadTaskRunner passes Repeatables such as this one
	 * to AccountPrefs.showUnauthorizedDialog.
	 */
	public void repeatRequest() {
		reloadContent();
	}

	public void updateSecondaryList(ArrayList<? extends Object> listData) {
		// Override in controllers with a secondary list
	}

	protected void registerListeners() {
        // Always-active Listener
        mMainActivity.mApp.mPreferences.addOnLanguageChangeListener(this);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Override to implement context menu items
	}
	
	public boolean onContextItemSelected(MenuItem item) {
		return false;
	}
	
	public void onResume() {
		// Override to recreate any monitors/listeners/views
	}
	
	public void onPause() {
		/*
		 * Override to remove any monitors/listeners/views
		 */
	}

	public void onDestroy() {
        // Always-active Listener
        mMainActivity.mApp.mPreferences.removeOnLanguageChangeListener(this);		
	}
	
    /**
     * Static, so any activity can show a one-button error dialog; the close button has no listener
     * and only dismisses it.
     */
    public static void showError(Activity activity, int errorMsgResId) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    	builder.setTitle(R.string.error);
    	builder.setMessage(errorMsgResId);
    	builder.setNeutralButton(R.string.button_close, null);
    	builder.show();
    }  
    
    @Override
    public void onLanguageChange(String language) {
    	tabSelected(false);
    }
}
