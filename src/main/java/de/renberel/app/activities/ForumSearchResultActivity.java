/*
 * Shows one page of forum threads found by a search and lets the user open them. The static
 * startActivity helper packs the search text, category, title-only flag and changed-since value
 * into intent extras, and onCreate reads them back. On first window focus, onSelection runs a
 * ThreadsSearcher on Controller.THREAD_POOL. Its result replaces mThreads and updates the
 * PageController under updateLock, then posts a task through mHandler, and updateView rebuilds the
 * list from mThreads. Tapping a row or picking a context item opens ForumThreadActivity, and the
 * thread it returns replaces the matching entry in mThreads.
 */
package de.renberel.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import de.renberel.app.RenbeRelApp;
import de.renberel.app.R;
import de.renberel.app.controllers.Controller;
import de.renberel.app.controllers.MainThreadTaskRunner;
import de.renberel.app.controllers.ProgressViewController;
import de.renberel.app.interfaces.OnSelectionListener;
import de.renberel.app.interfaces.Repeatable;
import de.renberel.app.interfaces.Updateable;
import de.renberel.app.util.AbsCommAsync;
import de.renberel.app.util.IOUtils;
import de.renberel.app.util.PageController;
import de.renberel.app.vo.ForumThread;

import java.text.DateFormat;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ForumSearchResultActivity extends Activity implements Updateable, Repeatable, View.OnClickListener, OnSelectionListener {

    /**
     * Extra keys written by startActivity and read back in onCreate; the same short strings are
     * reused as POST parameter names in getPostParams.
     */
    public static final String INTENT_KEY_SEARCH_TEXT = "st";
    public static final String INTENT_KEY_CATEGORY_ID = "cid";
    public static final String INTENT_KEY_TITLE_ONLY = "to";
    public static final String INTENT_KEY_CHANGED_SINCE = "cs";

    /**
     * Page size, and also the offset multiplier in getPostParams: page 2 requests fr=40, mr=20.
     */
    protected static final int REQUESTED_THREADS_PER_PAGE = 20;

    /**
     * These four values are used as context menu group ids, which pick the action; the item id of
     * each entry carries the thread id.
     */
    private static final int MENU_FIRST_UNREAD_POST = 1010;
    private static final int MENU_FIRST_POST = 1020;
    private static final int MENU_LAST_POST = 1030;
    private static final int MENU_COPY_THREAD_LINK = 1040;
    /**
     * Option menu item ids for paging back and forward.
     */
    private static final int MENU_BACK = 210;
    private static final int MENU_FORWARD = 220;

    /**
     * Identifies returns from ForumThreadActivity in onActivityResult.
     */
    private static final int REQUEST_CODE_FORUM_THREAD_ACTIVITY = 40002;

    /**
     * Guards mThreads and mPageController, which handleResult writes and updateView reads, so a
     * rebuild never sees a half-applied result.
     */
    protected Object updateLock = new Object();

    protected String mSearchText;
    protected int mCategoryId;
    protected boolean mTitleOnly;
    protected long mChangedSince;

    /**
     * Last page passed to onSelection; repeatRequest reissues it.
     */
    private int mRequestedPage;

    protected PageController mPageController;

    /**
     * Cleared after the first focus gain, so later focus changes, such as returning from a thread,
     * do not reload page 0.
     */
    private boolean mFirstFocused = true;

    /**
     * Null until the first search result arrives; each result replaces the whole list, while
     * onActivityResult replaces single entries.
     */
    protected ArrayList<ForumThread> mThreads;
    protected ProgressViewController mProgressViewController;
	
    protected Button mButtonBack;

    /**
     * Created with the activity on the main thread; the searcher posts its UI work through it.
     */
    protected final Handler mHandler = new Handler();

    // -- infrastructure -----------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// set dark skin if necessary
		SharedPreferences settings = getApplication().getSharedPreferences("Preferences", MODE_PRIVATE);
		boolean darkSkin = settings.getBoolean("ds", false);
		// "dsjc" inverts the stored flag: ds=true with dsjc=true gives the light theme.
		boolean skinJustChanged = settings.getBoolean("dsjc", false);
		if (skinJustChanged) {
			darkSkin = darkSkin ? false : true;
		}
		if (darkSkin) {
            // A stored "theme_resid" wins in both branches; the style constants apply only when
            // none is stored.
            setTheme(settings.getInt("theme_resid", R.style.AppCenterDarkTheme));
		} else {
            setTheme(settings.getInt("theme_resid", R.style.AppCenterDefaultTheme));
		}

        // The theme is set first because it must be in place before the layout is inflated.
        setContentView(R.layout.forum_search_result);

        // extract intent data
        mSearchText = getIntent().getExtras().getString(INTENT_KEY_SEARCH_TEXT);
        // Absent extras fall back to the Bundle defaults: category 0, title-only false,
        // changed-since 0.
        mCategoryId = getIntent().getExtras().getInt(INTENT_KEY_CATEGORY_ID);
        mTitleOnly = getIntent().getExtras().getBoolean(INTENT_KEY_TITLE_ONLY);
        mChangedSince = getIntent().getExtras().getLong(INTENT_KEY_CHANGED_SINCE);
			
        // The back button closes the activity through onClick.
        mButtonBack = (Button) findViewById(R.id.backButton);
        mButtonBack.setOnClickListener(this);
        
        // pagination
        mPageController = new PageController(this, this, REQUESTED_THREADS_PER_PAGE, true, false);
            
        // UI update
        mProgressViewController = new ProgressViewController(this, mHandler, R.id.threadListEmptyWaitIcon, R.id.threadListEmptyText, -1);
        // Sets the string shown in the empty area when nothing was loaded.
        mProgressViewController.setNotLoadedResId(R.string.notFound);
	}
	
    /**
     * Triggers the async load call when the activity gains the focus for
     * the first time.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus && mFirstFocused) {
            onSelection(0);
            // Set after onSelection, so only the first focus gain starts a load.
            mFirstFocused = false;
        }
    }

	
	// -- options menu -------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_BACK, 0, R.string.menu_back).setIcon(R.drawable.ic_menu_back);
        menu.add(0, MENU_FORWARD, 0, R.string.menu_forward).setIcon(R.drawable.ic_menu_forward);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);

        // When the superclass declines, the menu is not shown.
        if (!result) return false;

        // Enabled state follows the page controller's arrow visibility and is recomputed each time
        // the menu opens.
        menu.findItem(MENU_BACK).setEnabled(mPageController.mLeftArrowVisible);
        menu.findItem(MENU_FORWARD).setEnabled(mPageController.mRightArrowVisible);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Paging is delegated to the page controller, which was built with this activity as
            // its selection listener.
            case MENU_BACK: { mPageController.goBack(); break; }
            case MENU_FORWARD: { mPageController.goForward(); break; }
            default: { result = false; break; }
        }
        return result;
    }


	// -- context menu -------------------------------------------------------

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        Object tag = v.getTag();

        // Thread rows get thread entries; any other view, such as the pagination, gets the page
        // controller's menu.
        if (tag != null && tag instanceof ForumThread) {
            menu.setHeaderTitle(R.string.forum_cm_title);

            ForumThread thread = (ForumThread)tag;
            // Each entry puts the action in the group id and the thread id in the item id, so
            // onContextItemSelected can find the thread again.
            menu.add(MENU_COPY_THREAD_LINK, thread.id, 0, R.string.forum_cm_ctl);
            menu.add(MENU_FIRST_POST, thread.id, 0, R.string.forum_cm_fp);
            // The first-unread entry is offered only for threads flagged as updated.
            if (thread.updated) menu.add(MENU_FIRST_UNREAD_POST, thread.id, 0, R.string.forum_cm_fup);
            menu.add(MENU_LAST_POST, thread.id, 0, R.string.forum_cm_lp);
        } else {
            mPageController.onCreateContextMenu(menu, v);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Pagination items are tried first; only unhandled items are decoded as thread actions.
        boolean result = false;

        // pagination menu
        if (mPageController.onContextItemSelected(item)) {
            result = true;
        } else {

            int groupId = item.getGroupId();
            int itemId = item.getItemId();

            switch (groupId) {
                case MENU_FIRST_UNREAD_POST:
                case MENU_FIRST_POST:
                case MENU_LAST_POST:
                case MENU_COPY_THREAD_LINK:
                    // Finds the thread by id in the current list; if no entry matches, nothing
                    // opens and false is returned.
                    for (ForumThread thread : mThreads) {
                        if (thread.id == itemId) {
                            switch (groupId) {
                                case MENU_FIRST_UNREAD_POST: {
                                    // Opens at the first unread post, using the id and index
                                    // stored on the thread.
                                    ForumThreadActivity.showForumThread(
                                            ForumSearchResultActivity.this,
                                            thread.categoryId,
                                            thread,
                                            thread.firstUnreadPost_id,
                                            thread.firstUnreadPost_indexInThread,
                                            REQUEST_CODE_FORUM_THREAD_ACTIVITY
                                    );
                                    result = true;
                                    break;
                                }
                                case MENU_FIRST_POST: {
                                    // Post id and index 0 open the thread at its start.
                                    ForumThreadActivity.showForumThread(
                                            ForumSearchResultActivity.this,
                                            thread.categoryId,
                                            thread,
                                            0,
                                            0,
                                            REQUEST_CODE_FORUM_THREAD_ACTIVITY
                                    );
                                    result = true;
                                    break;
                                }
                                case MENU_LAST_POST: {
                                    ForumThreadActivity.showForumThread(
                                            ForumSearchResultActivity.this,
                                            thread.categoryId,
                                            thread,
                                            thread.lastPost_id,
                                            thread.lastPost_indexInThread,
                                            REQUEST_CODE_FORUM_THREAD_ACTIVITY
                                    );
                                    result = true;
                                    break;
                                }
                                case MENU_COPY_THREAD_LINK: {
                                    // Uses the text-only android.text.ClipboardManager to copy the
                                    // thread's localized URL.
                                    ClipboardManager clipboard = (ClipboardManager)getApplication().getSystemService(CLIPBOARD_SERVICE);
                                    clipboard.setText(thread.localizedUrl);
                                    result = true;
                                    break;
                                }
                            }
                            // Stops at the first thread with a matching id.
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        return result;
    }
	
	
    // -- State management ---------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode ,
            int resultCode, Intent data) {

        // Only results from the thread screen are handled; other request codes are ignored.
        switch (requestCode) {
                case REQUEST_CODE_FORUM_THREAD_ACTIVITY: {
                        // A return without extras, for example a plain back press, leaves the list
                        // unchanged.
                        if (data == null || data.getExtras() == null) return;

                        // The thread screen returns the possibly changed thread serialized under
                        // "t".
                        ForumThread updatedThread = (ForumThread)data.getExtras().getSerializable("t");

                        // mThreads is still null if no search result has arrived yet.
                        if (updatedThread == null || mThreads == null) return;

                        boolean found = false;

                        int itemCount = mThreads.size();
                        for (int i = 0; i < itemCount; i++) {
                                ForumThread thread = mThreads.get(i);
                                // Matches by id and replaces the entry in place, keeping the list
                                // order; the view is rebuilt only when a match was found.
                                if (thread.id == updatedThread.id) {
                                        // replace with updated thread data
                                        mThreads.set(i, updatedThread);
                                        found = true;
                                        break;
                                }
                        }

                        if (found) updateView();
                }
        }
    }


    /**
     * Runs one search request for one page. The page is captured at construction, so a later
     * onSelection call cannot change the offset of a request already queued.
     */
    protected class ThreadsSearcher extends AbsCommAsync {

        private final int mUpdaterRequestedPage;

        protected ThreadsSearcher(int requestedPage) {
            super((RenbeRelApp)getApplication(), mHandler, mProgressViewController, null);
            mUpdaterRequestedPage = requestedPage;
        }

        @Override
        protected String createQueryForURL(String language) {
            // The query path is the same for every language.
            return "forum-search";
        }

        @Override
        protected ArrayList<NameValuePair> getPostParams(String language) {
            ArrayList <NameValuePair> postParams = new ArrayList <NameValuePair>();
            postParams.add(new BasicNameValuePair("st", mSearchText));
            postParams.add(new BasicNameValuePair("cid", String.valueOf(mCategoryId)));
            // The boolean flag is sent as "1" or "0".
            final String titleOnly = mTitleOnly ? "1" : "0";
            postParams.add(new BasicNameValuePair("to", titleOnly));
            postParams.add(new BasicNameValuePair("cs", String.valueOf(mChangedSince)));

            // The offset is page times page size: page 0 gives 0, page 3 gives 60.
            postParams.add(new BasicNameValuePair("fr", String.valueOf(mUpdaterRequestedPage * REQUESTED_THREADS_PER_PAGE)));
            postParams.add(new BasicNameValuePair("mr", String.valueOf(REQUESTED_THREADS_PER_PAGE)));

            return postParams;
        }

        @Override
        protected void handleResult(JSONObject json) throws Exception {

            // get new threads data
            ArrayList<ForumThread> newThreads = ForumThread.getThreadsFromJSONObject(json);

            // update data in a synchronized fashion
            synchronized (updateLock) {
                // List and page state change together inside the lock; "tc" supplies the total
                // count that the controller uses with the page and page size.
                mThreads = newThreads;
                mPageController.update(mUpdaterRequestedPage, json.getInt("tc"), REQUESTED_THREADS_PER_PAGE);
            }

            // The view rebuild is posted to mHandler so it runs on the main thread, not on the
            // pool thread.
            mHandler.post(new MainThreadTaskRunner(MainThreadTaskRunner.UPDATE_VIEW, ForumSearchResultActivity.this));
        }

        @Override
        protected void handleUnauthorized() {

            RenbeRelApp appInstance = (RenbeRelApp)getApplication();

            // Posts a task carrying the app's account preferences and this activity; the
            // activity's repeatRequest reissues the last requested page.
            mHandler.post(new MainThreadTaskRunner(appInstance.mAccountPrefs, true, ForumSearchResultActivity.this, ForumSearchResultActivity.this));
        }

        @Override
        protected boolean handleError(int status) {
            boolean result = false;

            switch (status) {
            // Status 499 is shown as the "search word too short" message and reported as handled;
            // every other status returns false.
            case 499: {
                result = true;
                final String msg = getResources().getString(R.string.search_error_searchWordTooShort);
                mHandler.post(new MainThreadTaskRunner(ForumSearchResultActivity.this, msg));
                break;
            }
            }

            return result;
        }
    }


    // -- Updateable ---------------------------------------------------------

    @Override
    public void updateView() {
        // Holding the lock keeps handleResult from swapping mThreads or page state while rows are
        // built.
        synchronized(updateLock) {
            updateViewInSync();
        }
    }

    private void updateViewInSync() {

        // check application preferences for dark skin
        SharedPreferences settings = getApplication().getSharedPreferences("Preferences", MODE_PRIVATE);
        // Same dark-skin rule as onCreate: "dsjc" inverts "ds".
        boolean darkSkin = settings.getBoolean("ds", false);
        boolean skinJustChanged = settings.getBoolean("dsjc", false);
        if (skinJustChanged) {
            darkSkin = darkSkin ? false : true;
        }	

        LinearLayout threadViews = (LinearLayout)findViewById(R.id.threadList);
        View threadViewsEmpty = findViewById(R.id.threadListEmpty);
        View threadViewsBottomNav = findViewById(R.id.threadListBottomNav);
        // Rows are always cleared and rebuilt in full from mThreads.
        threadViews.removeAllViews();

        // A null or empty list shows the empty area and hides the pagination; otherwise rows are
        // built.
        if (mThreads != null && ! mThreads.isEmpty()) {

            mPageController.show();

            // hide empty view
            threadViewsEmpty.setVisibility(View.GONE);
            threadViewsBottomNav.setVisibility(View.VISIBLE);

            // get some general resources for the thread view
            int categoryNameForeground = getResources().getColor(R.color.forum_category_names_in_lists);
            final int textMainLower = getResources().getColor(R.color.grey);
            // Header and body colours follow the skin; the category name and lower-text colours do
            // not.
            final int textMainHeader = darkSkin ? getResources().getColor(R.color.dark_grey_dark) : getResources().getColor(R.color.dark_grey_default);
            final int textMain = darkSkin ? getResources().getColor(R.color.main_text_dark) : getResources().getColor(R.color.main_text_default);
            final int textHeader = darkSkin ? getResources().getColor(R.color.head_text_dark) : getResources().getColor(R.color.head_text_default);

            // get the user's date format
            DateFormat df = android.text.format.DateFormat.getDateFormat(this);

            // create and add threads views
            final int totalCount = mThreads.size();
            for (int i = 0; i < totalCount; i++) {
                ForumThread t = mThreads.get(i);
                final View threadView = t.toView(this, this, true, categoryNameForeground, textMainLower, textMainHeader, textMain, textHeader, df);
                // Registering each row makes a long press reach onCreateContextMenu.
                registerForContextMenu(threadView);
                threadViews.addView(threadView);
                // Dividers go only between rows: 3 threads give 2 dividers.
                if (i < totalCount - 1) {
                    IOUtils.addDivider(threadViews, this, false);
                }
            }			

        } else {

            mPageController.hide();

            // show empty view
            threadViewsEmpty.setVisibility(View.VISIBLE);
            threadViewsBottomNav.setVisibility(View.GONE);
        }
    }
	
	
    // -- Repeatable ---------------------------------------------------------

    @Override
    public void displayLastUpdate() {
        // nothing to display
    }

    @Override
    public void repeatRequest() {
        // Reissues the same page that was last requested.
        onSelection(mRequestedPage);
    }
	
	
    // -- OnSelectionListener ------------------------------------------------

    @Override
    public void onSelection(int selectionId) {
        ((RenbeRelApp) getApplication()).trackPageView("/forum/search/result");

        // Kept for repeatRequest.
        mRequestedPage = selectionId;

        // clear existing list views (near-to-show-state)
        LinearLayout threadViews = (LinearLayout)findViewById(R.id.threadList);
        // Old rows are removed and the empty area with its wait icon is shown before the request
        // starts.
        threadViews.removeAllViews();
        findViewById(R.id.threadListEmpty).setVisibility(View.VISIBLE);
        findViewById(R.id.threadListBottomNav).setVisibility(View.GONE);

        // Each selection queues a new searcher on the shared pool.
        Controller.THREAD_POOL.execute(new ThreadsSearcher(selectionId));
    }

    
    // -- OnClickListener --------------------------------------------------

    @Override
    public void onClick(View v) {
    	Object tag = v.getTag();
    	// The back button is checked by identity before the tag.
    	if (v == mButtonBack) {
            finish();
        } else if (tag instanceof ForumThread) {
            ForumThread thread = (ForumThread)tag;

            // Updated threads open at the first unread post; others open at the start.
            if (thread.updated) {
                ForumThreadActivity.showForumThread(ForumSearchResultActivity.this,
                        thread.categoryId, thread, thread.firstUnreadPost_id,
                        thread.firstUnreadPost_indexInThread,
                        REQUEST_CODE_FORUM_THREAD_ACTIVITY);
            } else {
                ForumThreadActivity.showForumThread(ForumSearchResultActivity.this,
                        thread.categoryId, thread, 0, 0,
                        REQUEST_CODE_FORUM_THREAD_ACTIVITY);
            }    	
        }
    }

	
    // -- static helpers -----------------------------------------------------
	
    public static void startActivity(Activity callerActivity, String searchText, int categoryId, boolean titleOnly, long changedSince) {

        Intent intent = new Intent(callerActivity, ForumSearchResultActivity.class);

        intent.putExtra(INTENT_KEY_SEARCH_TEXT, searchText);
        intent.putExtra(INTENT_KEY_CATEGORY_ID, categoryId);
        intent.putExtra(INTENT_KEY_TITLE_ONLY, titleOnly);
        intent.putExtra(INTENT_KEY_CHANGED_SINCE, changedSince);

        // Started for a result with request code 0.
        callerActivity.startActivityForResult(intent, 0);
    }

}
