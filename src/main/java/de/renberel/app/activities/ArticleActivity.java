/*
 * Base screen for one article and its comments. A subclass sets its layout and then calls
 * finishInitialization, which wires the buttons, reads the article id from the launching intent,
 * and runs the subclass's updateView before displayLastUpdate. Background refreshes come from the
 * Runnable that createUpdateThread builds and run on Controller.THREAD_POOL. Menu reload and the
 * first window focus start one only after flipping mUpdating from false to true. Next and previous
 * buttons change mArticleId in place and redraw the same activity rather than starting a new one.
 */
package de.renberel.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.renberel.app.RenbeRelApp;
import de.renberel.app.R;
import de.renberel.app.controllers.Controller;
import de.renberel.app.controllers.ProgressViewController;
import de.renberel.app.db.DbAdapter;
import de.renberel.app.interfaces.Updateable;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subclasses supply the four abstract hooks at the end: page tracking, the update Runnable, the
 * share intent and the comments cursor.
 */
public abstract class ArticleActivity extends Activity implements Updateable, View.OnClickListener {

	// Static and final
	public static final String INTENT_ID_KEY = "id";
	/**
	 * Item ids for the options menu, matched again in onOptionsItemSelected.
	 */
	protected static final int MENU_ADD_COMMENT = 90;
	protected static final int MENU_RELOAD= 100;
	protected static final int MENU_PREFERENCES = 110;
	/**
	 * 10 * 60 * 1000 = 600000 ms. onWindowFocusChanged compares this with the age of the local
	 * update time.
	 */
	protected static final long UPDATE_INTERVAL = 10 * 60 * 1000; // 10 minutes
	// To avoid creation of objects that are often used
	protected static final ViewGroup.LayoutParams WRAP_CONTENT = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    /**
     * Shared by every divider image that displayCommentsInView adds, so one instance serves all
     * rows.
     */
    protected static final ViewGroup.LayoutParams FILL_PARENT_WRAP_CONTENT = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	// CSS
    protected static final String DEFAULT_CSS = "a{color:#0a328c}";
    /**
     * Passed by subclasses to IOUtils.displayHtml together with the article HTML, chosen by the
     * effective dark-skin flag.
     */
    protected static final String DARK_CSS =  "a{color:#0174DF} body{color:#f2f2f2;background:#000}";

	// Instance vars
	protected DbAdapter mDbAdapter;	
	/**
	 * Guards updates started from the menu and from the first focus. compareAndSet(false, true)
	 * lets only one caller through until the flag is reset.
	 */
	protected final AtomicBoolean mUpdating = new AtomicBoolean();
	/**
	 * Created with the no-argument constructor while the activity is built, so it is tied to that
	 * thread's looper. Background updaters post their UI work back through it.
	 */
	protected final Handler mHandler = new Handler();
    protected ProgressViewController mProgressViewController;
    protected int mArticleId;
	private Button mAddCommentButton;
	protected Button mShareButton;
	private Button mBackButton;	
	protected Button mNextArticleButton;
	protected Button mNextArticleButton2;
	protected Button mPreviousArticleButton;
	protected Button mPreviousArticleButton2;
	/**
	 * Index 0 is the device time of the last refresh and index 1 is the server timestamp.
	 * Subclasses replace the array in updateView, and until then it is null.
	 */
	protected long[] mLastUpdateLocalAndServer; // localTime / serverTime
    private TextView mLastUpdateTextView;
    /**
     * Ensures the stale check in onWindowFocusChanged runs only on the first focus gain.
     */
    private boolean mFirstFocused = true;
    /**
     * -1 means there is no neighbouring article. changeArticle ignores any negative id.
     */
    protected int mNextArticleId = -1;
    protected int mPreviousArticleId = -1;
    /**
     * Becomes false once the user moves to another article. After that, updateView reports through
     * newArticleFoundInDb whether the new id was already stored locally.
     */
    protected boolean firstViewedArticleInActivity = true;
    protected boolean newArticleFoundInDb = false;

    /**
     * Gets called by the child class
     */
    protected void finishInitialization() {

        // Add listeners
        mBackButton = (Button) findViewById(R.id.backButton);
        // Back, share and add-comment buttons are used without a null check, so every layout must
        // contain them.
        mBackButton.setOnClickListener(this);
        mShareButton = (Button) findViewById(R.id.shareButton);
        mShareButton.setOnClickListener(this);
        mAddCommentButton = (Button) findViewById(R.id.addCommentButton);
        mAddCommentButton.setOnClickListener(this);
        mPreviousArticleButton = (Button) findViewById(R.id.previousArticleButton);
        mPreviousArticleButton2 = (Button) findViewById(R.id.previousArticleButton2);
        // The previous and next buttons may be absent from a layout, so a listener is attached
        // only when findViewById found them.
        if (mPreviousArticleButton != null) {
            mPreviousArticleButton.setOnClickListener(this);
        }
        if (mPreviousArticleButton2 != null) {
            mPreviousArticleButton2.setOnClickListener(this);
        }
        mNextArticleButton = (Button) findViewById(R.id.nextArticleButton);
        mNextArticleButton2 = (Button) findViewById(R.id.nextArticleButton2);
        if (mNextArticleButton != null) {
            mNextArticleButton.setOnClickListener(this);
        }
        if (mNextArticleButton2 != null) {
        	mNextArticleButton2.setOnClickListener(this);
        }
        mLastUpdateTextView = (TextView) findViewById(R.id.lastUpdate);

        // ProgressViewController
        mProgressViewController = new ProgressViewController(this, mHandler, R.id.emptyWaitIcon, R.id.emptyText, R.id.refreshWaitIcon);

        // Get a db adapter
        mDbAdapter = ((RenbeRelApp) getApplication()).getDbAdapter();

        // Get extra(s)
        Bundle extras = getIntent().getExtras();
        // The intent must carry extras, otherwise getExtras returns null. A missing "id" key
        // yields 0 from Bundle.getInt.
        mArticleId = extras.getInt(INTENT_ID_KEY);

        // Track page view
        trackPageView();

		// Must run before displayLastUpdate, because the subclass's updateView is what fills
		// mLastUpdateLocalAndServer.
		updateView();

	    // Display date of last update
	    displayLastUpdate();

    }

	/**
	 * @param darkSkin
	 * @return Number of comments added to the view
	 */
    protected int displayCommentsInView(boolean darkSkin) {
        // Columns are read by position: 1 is the comment text, 2 the author's public name and 3
        // the creation time in milliseconds.
        Cursor commentsCursor = getCommentsCursor();
        LinearLayout commentsContainer = (LinearLayout) findViewById(R.id.commentsContainer);
        // Clearing first lets this method be called again, for example after a comment is added,
        // without duplicating rows.
        commentsContainer.removeAllViews();
        int deltaPadding = 0;
        int numComments = 0;
        if (commentsCursor != null) {
        	// Create date and time formatters
			DateFormat df =  android.text.format.DateFormat.getDateFormat(this);
            DateFormat tf =  android.text.format.DateFormat.getTimeFormat(this);
            // Define colors
            int grayTextColor = -1;
            if (darkSkin) {
                grayTextColor = getResources().getColor(R.color.main_text_dark);
            } else {
                grayTextColor = getResources().getColor(R.color.darker_grey_default);
            }
            int mainTextColor = -1;
            if (darkSkin) {
                mainTextColor = getResources().getColor(R.color.main_text_dark);
            } else {
                mainTextColor = getResources().getColor(R.color.main_text_default);
            }
            // Compute padding
            float density = getResources().getDisplayMetrics().density;
            // Converts dp to pixels. At density 2.0 the top padding is 8 px and the bottom padding
            // 24 px.
            int paddingTop = (int) (density * 4);
            int paddingBottom = (int) (density * 12);
            TextView tv;
            // Each row adds three views in order: an author and date header, the comment text, and
            // a divider image. The divider also follows the last comment.
            commentsCursor.moveToFirst();
            while (!commentsCursor.isAfterLast()) {
                String comment = commentsCursor.getString(1);
                String createdBy_publicName = commentsCursor.getString(2);
                Date date = new Date(commentsCursor.getLong(3));
                tv = new TextView(this);
                tv.setLayoutParams(WRAP_CONTENT);
                tv.setTextColor(grayTextColor);
                tv.setText(createdBy_publicName + ", " + df.format(date) + " " + tf.format(date));
                // The header's top padding separates it from the previous comment's divider.
                tv.setPadding(0, paddingBottom, 0, deltaPadding = 0);
                commentsContainer.addView(tv);
                tv = new TextView(this);
                tv.setLayoutParams(WRAP_CONTENT);
                tv.setTextColor(mainTextColor);
                tv.setText(comment);
                tv.setPadding(0, paddingTop, 0, paddingBottom + deltaPadding);
                commentsContainer.addView(tv);
                commentsCursor.moveToNext();
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(FILL_PARENT_WRAP_CONTENT);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(darkSkin ? R.drawable.divider_light_dark : R.drawable.divider_light);
                commentsContainer.addView(imageView);
                numComments++;
            }
            // The cursor is closed here only when it was non-null. A null cursor simply leaves the
            // container empty and returns 0.
            commentsCursor.close();
        }
        return numComments;
    }

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ADD_COMMENT, 0, R.string.menu_add_comment).setIcon(R.drawable.ic_menu_start_conversation);
        menu.add(0, MENU_RELOAD, 0, R.string.menu_reload).setIcon(R.drawable.ic_menu_refresh);
		menu.add(0, MENU_PREFERENCES, 0, R.string.menu_preferences).setIcon(android.R.drawable.ic_menu_preferences);
		return true;
	}

    /* (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch(item.getItemId()) {
            case MENU_ADD_COMMENT:
                // Trigger the click on add comment button
                onClick(mAddCommentButton);
                break;
            case MENU_RELOAD:
                // Update articles 
                if (mUpdating.compareAndSet(false, true)) {
                    // Track page view
                    trackPageView();
                    Controller.THREAD_POOL.execute(createUpdateThread());
                }
                break;
            case MENU_PREFERENCES:
            	// Show preferences dialog
        		RenbeRelApp renbeRelApp = ((RenbeRelApp) getApplication());
        		renbeRelApp.mPreferences.showPreferencesDialog(this);
        		break;
            default:
                result = false;
                break;
        }
        return result;
    }

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the stored buttons. Any other view is ignored.
		if (v == mBackButton) {
            // Stop this activity
            finish();
        } else if (v == mAddCommentButton) {
        	// Show add comment activity
        	String backButtonText = getResources().getString(
					getClass() == TestReportActivity.class ?
							R.string.tr_backTo : R.string.be_backTo);
			Intent i = AddArticleCommentActivity.createIntent(
    				this,
    				getClass() == TestReportActivity.class ? mArticleId : 0,
    				getClass() == BlogEntryActivity.class ? mArticleId : 0,
    				null,
    				backButtonText);
        	// Request code 0. onActivityResult redraws the comments only when the result is
        	// RESULT_OK.
        	startActivityForResult(i, 0);
		} else if (v == mShareButton) {
			Intent shareIntent = Intent.createChooser(
					createShareIntent(),
					getResources().getString(R.string.button_share));
        	startActivity(shareIntent);
		} else if ((v == mNextArticleButton) || (v == mNextArticleButton2)) {
			// changeArticle ignores -1, so a hidden button with no neighbour cannot move the view.
			changeArticle(mNextArticleId);
		} else if ((v == mPreviousArticleButton) || (v == mPreviousArticleButton2)) {
			changeArticle(mPreviousArticleId);
		}
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Needs mLastUpdateLocalAndServer already set. A local time of 0, meaning never updated,
        // is always older than the interval and triggers a refresh.
        if (mFirstFocused  && hasFocus) {
            // Update article
            if (System.currentTimeMillis() - mLastUpdateLocalAndServer[0] > UPDATE_INTERVAL) {
                if (mUpdating.compareAndSet(false, true)) {
                    Controller.THREAD_POOL.execute(createUpdateThread());
                }
            }
            mFirstFocused = false;
        }
    }

	/**
	 * Switches the content in place. The subclass's updateView sets newArticleFoundInDb for the
	 * new id, and a fetch starts only when the entry was not found locally. This path does not
	 * check or set mUpdating.
	 */
	protected void changeArticle(int newArticleId) {
		if (newArticleId >= 0) {
			mArticleId = newArticleId;
			firstViewedArticleInActivity = false;
            trackPageView();
            updateView();
            if (newArticleFoundInDb == false) {
            	Controller.THREAD_POOL.execute(createUpdateThread());
            }
        }
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Get preferences
    	SharedPreferences settings = getApplication().getSharedPreferences("Preferences", MODE_PRIVATE);
    	boolean darkSkin = settings.getBoolean("ds", false);
    	boolean skinJustChanged = settings.getBoolean("dsjc", false);
    	if (skinJustChanged) {
    		darkSkin = !darkSkin;
    	}
        // Track page view
        trackPageView();
        // If a comment was added, refresh the comment list
        if (resultCode == RESULT_OK) {
            displayCommentsInView(darkSkin);
        }
    }

    @Override
    public void displayLastUpdate() {
        StringBuilder updatedOn = new StringBuilder();
        updatedOn.append(getResources().getString(R.string.updated_on));
        // A local time of 0 means no update is recorded, so only the label text is shown without a
        // date.
        if (mLastUpdateLocalAndServer[0] > 0) {
            Date date = new Date(mLastUpdateLocalAndServer[0]);
            DateFormat df =  android.text.format.DateFormat.getDateFormat(this);
            DateFormat tf =  android.text.format.DateFormat.getTimeFormat(this);
            updatedOn.append(" ");
            updatedOn.append(df.format(date));
            updatedOn.append(" ");
            updatedOn.append(tf.format(date));
        }
        mLastUpdateTextView.setText(updatedOn.toString());
    }
    
    /**
     * Records a view of the current mArticleId. It is called on start, on reload, on switching
     * article and on returning from another screen.
     */
    protected abstract void trackPageView();
    
    /**
     * Returns a fresh Runnable for each update. The callers here submit it to
     * Controller.THREAD_POOL.
     */
    protected abstract Runnable createUpdateThread();
    
    /**
     * May return null when the article is not stored locally, as the blog subclass does.
     */
    protected abstract Intent createShareIntent();
    
    /**
     * Must return rows whose columns 1 to 3 match what displayCommentsInView reads, or null. The
     * caller closes a non-null cursor.
     */
    protected abstract Cursor getCommentsCursor();

}
