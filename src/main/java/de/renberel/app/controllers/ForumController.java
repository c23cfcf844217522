/*
 * Drives the forum tab of the main screen: it tracks the selected category, renders the category
 * tree from the local database and the thread list of that category, and routes clicks, back keys
 * and context-menu picks to navigation or to thread screens. ForumCategoryUpdater pulls category
 * data from the server into the database, and updateView then re-renders it. ForumThreadsUpdater
 * fetches one page of threads at a time, and the list reaches updateSecondaryList through
 * mHandler. mCategoryId, the back stack mCategoryStack and mThreads are the shared state, carried
 * across recreation by onSaveInstanceState and the constructor.
 */
package de.renberel.app.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.renberel.app.RenbeRelApp;
import de.renberel.app.R;
import de.renberel.app.activities.ForumPostActivity;
import de.renberel.app.activities.ForumSearchFormActivity;
import de.renberel.app.activities.ForumThreadActivity;
import de.renberel.app.activities.MainActivity;
import de.renberel.app.db.DbAdapter;
import de.renberel.app.interfaces.OnSelectionListener;
import de.renberel.app.util.AbsCommAsync;
import de.renberel.app.util.AbsCommSync;
import de.renberel.app.util.IOUtils;
import de.renberel.app.util.PageController;
import de.renberel.app.views.FocusableTextView;
import de.renberel.app.views.LinearLayoutWithStatusBG;
import de.renberel.app.vo.ForumThread;

import java.text.DateFormat;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ForumController extends Controller implements View.OnClickListener, OnSelectionListener, DialogInterface.OnClickListener {

	/**
	 * Category ids: 0 is the root overview, the negative values are virtual lists with no database
	 * row, and positive ids are real categories read from the database. updateView indexes its
	 * heading array with -mCategoryId, so a new virtual id would also need an entry there.
	 */
	public final static int CATEGORY_ROOT = 0;
	public final static int CATEGORY_RECENT_POSTS = -1;
	public final static int CATEGORY_OWN_THREADS = -2;
	public final static int CATEGORY_SUBSCRIBED_THREADS = -3;
			
	protected final RenbeRelApp mRenbeRelApp;
	
	/**
	 * Bundle keys. The constructor takes the presence of THREADS_KEY as the sign that all four
	 * values were saved, which matches onSaveInstanceState writing them together.
	 */
	private final static String CATEGORY_STACK_KEY = "catStack";
	private final static String CATEGORY_ID_KEY = "catId";
	private final static String THREADS_KEY = "threads";

	/**
	 * Page size handed to PageController; ForumThreadsUpdater reads it back from there to build
	 * its request.
	 */
	private final static int REQUESTED_THREADS_PER_PAGE = 20;
    /**
     * 600000 ms; tabSelected compares this against the local time of the last category sync.
     */
    private final static long UPDATE_INTERVAL = 1000 * 60 * 10;		// 10 minutes

    /**
     * Used as context-menu group ids while the item id carries the thread id, so one MenuItem
     * tells onContextItemSelected both the action and the thread.
     */
    private final static int MENU_FIRST_UNREAD_POST = 1010;
    private final static int MENU_FIRST_POST = 1020;
    private final static int MENU_LAST_POST = 1030;
	private final static int MENU_COPY_THREAD_LINK = 1040;
		
	/**
	 * Threads currently displayed. It is null when the selected category shows no thread list,
	 * which hides the page options in enableOptionsMenuItems and skips saving state.
	 */
	protected ArrayList<ForumThread> mThreads;
	protected int mCategoryId = CATEGORY_ROOT;
	private boolean mScrollUp = false;
	/**
	 * Ids of previously visited categories, pushed by selectCategory and popped by the back key.
	 * For example root -> 5 -> 12 leaves [0, 5], and two back presses return to 5, then 0.
	 */
	private ArrayList<Integer> mCategoryStack = new ArrayList<Integer>();
	/**
	 * Set only when the constructor restored a saved list. The next tabSelected then keeps the
	 * restored category instead of resetting to root, and updateView reuses mThreads instead of
	 * fetching.
	 */
	private boolean mStateRestored = false;
	
	// layout params:
	private final static ViewGroup.LayoutParams WRAP_CONTENT_1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
	protected final static ViewGroup.LayoutParams WRAP_CONTENT = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	protected final static ViewGroup.LayoutParams FILL_PARENT_WRAP_CONTENT = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	private final Button mForumSearchFormButton;
	private final Button mButtonForumNewThread;
	public final PageController mPageController;
    protected final ProgressViewController mProgressViewController;
    private final ProgressViewController mProgressViewControllerThreads;
	
	public ForumController(MainActivity mainActivity, DbAdapter dba, Bundle savedInstanceState) {
		super();
		
		mMainActivity = mainActivity;
		
		// -- Register listener for List Selection --
		FocusableTextView linkForumRecentPosts = (FocusableTextView) mMainActivity.findViewById(R.id.linkForumRecentPosts);
		linkForumRecentPosts.setUnderlinedWhenNotFocused(true);
		// Each link is tagged with its negative virtual category id as an Integer, so onClick
		// treats a tap on it exactly like a tap on a category row.
		linkForumRecentPosts.setTag(Integer.valueOf(CATEGORY_RECENT_POSTS));
		FocusableTextView linkForumOwnThreads = (FocusableTextView) mMainActivity.findViewById(R.id.linkForumOwnThreads);
		linkForumOwnThreads.setUnderlinedWhenNotFocused(true);
		linkForumOwnThreads.setTag(Integer.valueOf(CATEGORY_OWN_THREADS));
		FocusableTextView linkForumSubscribedThreads = (FocusableTextView) mMainActivity.findViewById(R.id.linkForumSubscribedThreads);
		linkForumSubscribedThreads.setUnderlinedWhenNotFocused(true);
		linkForumSubscribedThreads.setTag(Integer.valueOf(CATEGORY_SUBSCRIBED_THREADS));
		linkForumRecentPosts.setOnClickListener(this);
		linkForumOwnThreads.setOnClickListener(this);
		linkForumSubscribedThreads.setOnClickListener(this);
		registerListeners();
		
		mForumSearchFormButton = (Button) mMainActivity.findViewById(R.id.forumSearchFormButton);
		mForumSearchFormButton.setOnClickListener(this);
		
		mButtonForumNewThread = (Button) mMainActivity.findViewById(R.id.buttonForumNewThread);
		mButtonForumNewThread.setOnClickListener(this);
		
		mPageController = new PageController(mMainActivity, this, REQUESTED_THREADS_PER_PAGE, false, false);
		
		// The first controller drives the waiting/empty indicator of the category area and goes to
		// ForumCategoryUpdater; the second belongs to the thread list and goes to
		// ForumThreadsUpdater.
		mProgressViewController = new ProgressViewController(mMainActivity, mHandler, R.id.listViewForumEmptyWaitIcon, R.id.listViewForumEmptyText, -1);
		mProgressViewControllerThreads = new ProgressViewController(mMainActivity, mHandler, R.id.listViewForumThreadsEmptyWaitIcon, R.id.listViewForumThreadsEmptyText, -1);
		
		mDbAdapter = dba;
		
		// Restores the state written by onSaveInstanceState; the unchecked casts rely on those
		// values having been stored as ArrayLists.
		if (savedInstanceState != null && savedInstanceState.containsKey(THREADS_KEY)) {
			mCategoryId = savedInstanceState.getInt(CATEGORY_ID_KEY);
			mThreads = (ArrayList<ForumThread>) savedInstanceState.getSerializable(THREADS_KEY);
			mPageController.restoreState(savedInstanceState);
			mCategoryStack = (ArrayList<Integer>) savedInstanceState.getSerializable(CATEGORY_STACK_KEY);
			mStateRestored = true;
		}
		
		mRenbeRelApp = (RenbeRelApp) mainActivity.getApplication();
	}

	@Override
	public void tabSelected(boolean tabChanged) {
		// Without restored state, entering the tab always starts at the root with an empty back
		// stack.
		if (!mStateRestored) {
			mCategoryId = CATEGORY_ROOT;
			mCategoryStack.clear();
			mScrollUp = true;
		}
		mMainActivity.mApp.trackMainActivityPageView("/forum/category/" + mCategoryId);
		updateView();
		// Cleared only after updateView has run, because updateView reads the flag to choose
		// between reusing mThreads and fetching page 0.
		mStateRestored = false;
		
		// Index 0 of the returned pair is the local time of the last sync. If that was 11 minutes
		// ago, the 10-minute interval has passed and a sync is queued. The compareAndSet guard
		// starts one only if mUpdating is not already set.
		if ((System.currentTimeMillis() - getLastUpdateLocalAndServer()[0]) > UPDATE_INTERVAL) {
			if (mUpdating.compareAndSet(false, true)) {
				THREAD_POOL.execute(new ForumCategoryUpdater());
			}
		}
		
		// The account dialog is considered only when the user switched to this tab, not on every
		// re-selection.
		if (tabChanged) {
		   mRenbeRelApp.mAccountPrefs.showDialogIfRequiredAndNotShown(mMainActivity, this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// At the top level the key is not consumed, so the activity applies its default back
			// behaviour.
			if (mCategoryStack.isEmpty()) {
				
				return false; // do default handling
				
			} else {
				// Pops the last visited category without pushing the current one, so going back
				// never creates new history.
				mCategoryId = mCategoryStack.remove(mCategoryStack.size() - 1);
				mScrollUp = true;
				updateView();
			}
			return true; // skip default handling
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			// The search key behaves like a tap on the search button.
			onClick(mForumSearchFormButton);
			return true; // skip default handling
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Object tag = v.getTag();
        // Only thread rows carry a ForumThread tag; any other view registered for a context menu
        // is left to PageController.
        if (tag != null  && tag instanceof ForumThread) {
			menu.setHeaderTitle(R.string.forum_cm_title);
			ForumThread thread = (ForumThread) tag;
			menu.add(MENU_COPY_THREAD_LINK, thread.id, 0, R.string.forum_cm_ctl);
			menu.add(MENU_FIRST_POST, thread.id, 0, R.string.forum_cm_fp);
			// The first-unread entry is offered only for threads flagged as updated, matching the
			// tap behaviour in onClick.
			if (thread.updated) menu.add(MENU_FIRST_UNREAD_POST, thread.id, 0, R.string.forum_cm_fup);
			menu.add(MENU_LAST_POST, thread.id, 0, R.string.forum_cm_lp);
		} else {
			mPageController.onCreateContextMenu(menu, v);
		}
	}

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean processed = true;
        // PageController gets the first chance; a thread action is handled only if it did not
        // claim the item.
        if (!mPageController.onContextItemSelected(item)) {
	        int groupId = item.getGroupId();
    		int itemId = item.getItemId();
    		switch (groupId) {
    			case MENU_FIRST_POST:
    			case MENU_FIRST_UNREAD_POST:
    			case MENU_LAST_POST:
    			case MENU_COPY_THREAD_LINK:
    				// Stays false unless a displayed thread has the id stored as the item id.
    				processed = false;
		    		// find selected thread
		    		for (ForumThread thread : mThreads) {
		    			if (thread.id == itemId) {
		    				switch (groupId) {
		    					case MENU_FIRST_POST:
		    						showForumThread(thread, 0, 0);
		    						processed = true;
		    						break;
		    					case MENU_LAST_POST:
		    						showForumThread(thread, thread.lastPost_id, thread.lastPost_indexInThread);
		    						processed = true;
		    						break;
		    					case MENU_FIRST_UNREAD_POST:
		    						showForumThread(thread, thread.firstUnreadPost_id, thread.firstUnreadPost_indexInThread);
		    						processed = true;
		    						break;
		    					case MENU_COPY_THREAD_LINK:
	    							ClipboardManager clipboard = (ClipboardManager) mRenbeRelApp.getSystemService(Context.CLIPBOARD_SERVICE);
	    							clipboard.setText(thread.localizedUrl);
		    						processed = true;
		    						break;
		    				}
		    				// Leaves the loop after the first matching thread; the break above
		    				// only left the inner switch.
		    				break;
		    			}
		    		}
	    			break;
	    		default:
	    			processed = false;
	        }
        }

    	return processed;
    }

    @Override
    protected long[] getLastUpdateLocalAndServer() {
		String language = mRenbeRelApp.mPreferences.mLanguage;
		return mDbAdapter.getForumCategoryLastUpdate(language);
	}

	@Override
	public void updateSecondaryList(ArrayList<? extends Object> listData) {
		// Replaces the displayed list with listData, whether it came from a fetch, a restore or a
		// local change, and rebuilds every row from it.
		mThreads = (ArrayList<ForumThread>) listData;
		
		SharedPreferences settings = mRenbeRelApp.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
        boolean darkSkin = settings.getBoolean("ds", false);
		boolean skinJustChanged = settings.getBoolean("dsjc", false);
		// When 'dsjc' is set, the stored 'ds' value is inverted before colours are chosen;
		// updateView applies the same rule.
		if (skinJustChanged) {
			if(darkSkin)
				darkSkin = false;
			else
				darkSkin = true;
		}
		
		// -- get root view objects --
		LinearLayout forumThreads = (LinearLayout) mMainActivity.findViewById(R.id.forumThreads);
		View listViewForumThreadsEmpty = mMainActivity.findViewById(R.id.listViewForumThreadsEmpty);
		View forumThreadsBottomNav = mMainActivity.findViewById(R.id.forumThreadsBottomNav);
        
        // -- clear views --
        forumThreads.removeAllViews();
        
		// An empty page hides the page navigation and shows the empty message instead of rows.
		if (listData.isEmpty()) {
			mPageController.hide();
	    	listViewForumThreadsEmpty.setVisibility(View.VISIBLE);
	    	forumThreadsBottomNav.setVisibility(View.GONE);
	    	
		} else {
			mPageController.show();
	    	listViewForumThreadsEmpty.setVisibility(View.GONE);

	    	// -- add thread items --
	    	forumThreadsBottomNav.setVisibility(View.VISIBLE);
	    	
			// -- get common configuration data outside the loop --
			// colors
			final int forumCategoryNamesInLists = mMainActivity.getResources().getColor(R.color.forum_category_names_in_lists);
			final int grey = mMainActivity.getResources().getColor(R.color.grey);
			final int dark_grey = darkSkin ? mMainActivity.getResources().getColor(R.color.dark_grey_dark) : mMainActivity.getResources().getColor(R.color.dark_grey_default);
			final int main_text = darkSkin ? mMainActivity.getResources().getColor(R.color.main_text_dark) : mMainActivity.getResources().getColor(R.color.main_text_default);
			final int title_text = darkSkin ? mMainActivity.getResources().getColor(R.color.head_text_dark) : mMainActivity.getResources().getColor(R.color.head_text_default);
			// formatting
			final DateFormat df = android.text.format.DateFormat.getDateFormat(mMainActivity);
			
			// Each row gets a context menu and a divider before the next row, so n threads produce
			// n-1 dividers.
			final int threadCount = listData.size();
	    	for (int i=0; i < threadCount; i++) {
	    		ForumThread thread = (ForumThread) listData.get(i);
	    		
				// The flag is true for the virtual lists (negative ids) and false inside a real
				// category.
				View container = thread.toView(mMainActivity, this, this.mCategoryId < 0,
								forumCategoryNamesInLists, grey, dark_grey, main_text, title_text, df);
				mMainActivity.registerForContextMenu(container);
		    	forumThreads.addView(container);
		    	if (i < (threadCount - 1)) IOUtils.addDivider(forumThreads, mMainActivity, false);
			}
		}
	}
	
	/**
	 * Rebuilds the whole tab from mCategoryId: the heading, then the category tree or sub-category
	 * list from the database, then either the thread list or nothing, depending on whether the
	 * category permits threads.
	 */
	@Override
	public void updateView() {
		TextView forumCategoryNameView = (TextView) mMainActivity.findViewById(R.id.forumCategoryName);
		LinearLayout forumCategoriesContainer = (LinearLayout) mMainActivity.findViewById(R.id.forumCategoriesContainer);
		LinearLayout forumCategories = (LinearLayout) mMainActivity.findViewById(R.id.forumCategories);
		LinearLayout forumThreadsContainer = (LinearLayout) mMainActivity.findViewById(R.id.forumThreadsContainer);
		LinearLayout forumThreads = (LinearLayout) mMainActivity.findViewById(R.id.forumThreads);
		View forumThreadsBottomNav = mMainActivity.findViewById(R.id.forumThreadsBottomNav);
		
		SharedPreferences settings = mRenbeRelApp.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		final boolean darkSkin;
		{
			boolean skin = settings.getBoolean("ds", false);
			boolean skinJustChanged = settings.getBoolean("dsjc", false);
			if (skinJustChanged) {
				if(skin)
					darkSkin = false;
				else
					darkSkin = true;
			} else {
				darkSkin = skin;
			}
		}
		
		// -- display current category name --
		final int[] resIds = {R.string.forum_categories_h, R.string.forum_recent_posts_h, R.string.forum_own_threads_h, R.string.forum_subscribed_threads_h};
		final boolean threadsAllowed;
		Cursor cursor;
		// Real categories read their name and threads flag (column 1 equal to 1) from the
		// database. The others take the heading from resIds[-mCategoryId]: -2, for instance, picks
		// index 2, the own-threads heading. Only negative ids allow threads there, so the root
		// never shows them.
		if (mCategoryId > 0) {
			cursor = mDbAdapter.fetchForumCategory(mCategoryId);
			// A category removed by a sync falls back to the root and renders again from the top;
			// the return stops this pass from continuing with a closed cursor.
			if (cursor.isAfterLast()) {
				// category no longer available
				cursor.close();
				mCategoryId = CATEGORY_ROOT;
				mScrollUp = true;
				updateView();
				return;
			}
			forumCategoryNameView.setText(cursor.getString(0));
			threadsAllowed = (cursor.getInt(1) == 1);
			cursor.close();
		} else {
			forumCategoryNameView.setText(resIds[-mCategoryId]);
			threadsAllowed = (mCategoryId < 0);
		}
		
		// -- clear views --
		forumCategories.removeAllViews();
        forumThreads.removeAllViews();
        
        // Scrolling happens only after navigation, so a plain refresh keeps the scroll position.
        if (mScrollUp) {
            // scroll back to top
            ScrollView frameTopicScroller = (ScrollView) mMainActivity.findViewById(R.id.frameForumScroller);
            frameTopicScroller.scrollTo(0, 0);
	    	mScrollUp = false;
        }
        
		// -- get forum categories --
		String language = mRenbeRelApp.mPreferences.mLanguage;
		// The second argument selects the parent, the same way the sub-category lookup below
		// passes a header's id.
		cursor = mDbAdapter.fetchAllForumCategories(language, mCategoryId);

	    // -- get root view objects --
	    View listViewForumEmpty = mMainActivity.findViewById(R.id.listViewForumEmpty);
	    View listViewForumThreadsEmpty = mMainActivity.findViewById(R.id.listViewForumThreadsEmpty);
		// A null cursor counts the same as an empty result.
		final boolean categoriesExist = (cursor != null && cursor.moveToFirst());
		
		// An empty root means no categories were synced yet; only the empty message shows and the
		// thread area is hidden.
		if (mCategoryId == CATEGORY_ROOT && !categoriesExist) {
			forumCategoriesContainer.setVisibility(View.VISIBLE);
	    	listViewForumEmpty.setVisibility(View.VISIBLE);
	    	forumThreadsContainer.setVisibility(View.GONE);
	    	if (cursor != null) cursor.close();
			
		} else {
	    	listViewForumEmpty.setVisibility(View.GONE);
	    	listViewForumThreadsEmpty.setVisibility(View.GONE);
	    	
	    	// -- add category items --
	    	forumCategoriesContainer.setVisibility(categoriesExist ? View.VISIBLE : View.GONE);
	    	
	    	// convert dp to pixels (as used pixels vary by display density)
			final float scale = mMainActivity.getResources().getDisplayMetrics().density;
		    final int spaceSmall = (int) (6 * scale);
		    final int spaceMedium = (int) (8 * scale);
		    final int spaceBig = (int) (12 * scale);

		    if (categoriesExist) {
				final int forumCategoryNamesInLists = mMainActivity.getResources().getColor(R.color.forum_category_names_in_lists);
                final int main_text = darkSkin ? mMainActivity.getResources().getColor(R.color.main_text_dark) : mMainActivity.getResources().getColor(R.color.main_text_default);
                final int dark_grey = darkSkin ? mMainActivity.getResources().getColor(R.color.dark_grey_dark) : mMainActivity.getResources().getColor(R.color.dark_grey_default);

				if (mCategoryId == CATEGORY_ROOT) {
					// Each top-level row becomes a header that toggles between collapsed and
					// expanded; column 5 holds that flag.
					while (!cursor.isAfterLast()) {
				    	final int id = cursor.getInt(0);
				    	final String name = cursor.getString(1);
						final boolean collapsed = (cursor.getInt(5) != 0);
						
						// add category header
						LinearLayout view = new LinearLayout(mMainActivity);
						view.setLayoutParams(FILL_PARENT_WRAP_CONTENT);
						view.setOrientation(LinearLayout.HORIZONTAL);
						view.setGravity(Gravity.CENTER_VERTICAL);
						view.setPadding(spaceMedium, 0, spaceBig, 0);
						view.setBackgroundResource(R.drawable.green_section_header);
						// A Long tag rather than an Integer is what lets onClick tell this header
						// from a category row and toggle it instead of navigating.
						view.setTag(new Long(id));
						view.setOnClickListener(this);
							TextView headerTitle = new TextView(mMainActivity);
					    	headerTitle.setLayoutParams(WRAP_CONTENT_1);
							headerTitle.setTextColor(Color.WHITE);
					    	headerTitle.setText(name);
							ImageView iv = new ImageView(mMainActivity);
							iv.setLayoutParams(WRAP_CONTENT);
							iv.setImageResource(collapsed ? R.drawable.arrows_down : R.drawable.arrows_up);
							view.addView(headerTitle);
							view.addView(iv);
						forumCategories.addView(view);
						
						// A collapsed header gets only a one-pixel spacer; an expanded one lists
						// its sub-categories directly beneath it.
						if (collapsed) {
							
					    	// -- add separator --
					    	LinearLayout separator = new LinearLayout(mMainActivity);
							separator.setLayoutParams(FILL_PARENT_WRAP_CONTENT);
							separator.setOrientation(LinearLayout.HORIZONTAL);
							separator.setPadding(0, 1, 0, 0);
							forumCategories.addView(separator);
							
						} else {
							
				    		// add sub-categories
					    	Cursor subCursor = mDbAdapter.fetchAllForumCategories(language, id);
							// displayCategories expects the cursor already on its first row, which
							// moveToFirst provides here.
							if (subCursor != null && subCursor.moveToFirst()) {
								displayCategories(forumCategories, subCursor,
											spaceSmall, spaceMedium, spaceBig,
											forumCategoryNamesInLists,
											main_text, dark_grey);
							}
							if (subCursor != null) subCursor.close();
						}
						cursor.moveToNext();
					}
			    	
				} else {
					
			    	// -- add section header --
					TextView sectionHeader = new TextView(mMainActivity);
					sectionHeader.setLayoutParams(FILL_PARENT_WRAP_CONTENT);
					sectionHeader.setBackgroundResource(R.drawable.green_section_header);
					sectionHeader.setGravity(Gravity.CENTER_VERTICAL);
					sectionHeader.setPadding(spaceMedium, 0, 0, 0);
					sectionHeader.setTextColor(Color.WHITE);
					sectionHeader.setText(R.string.forum_sub_categories);
					forumCategories.addView(sectionHeader);
					
					// Here the cursor was moved to its first row by the categoriesExist check.
					displayCategories(forumCategories, cursor,
								spaceSmall, spaceMedium, spaceBig,
								forumCategoryNamesInLists,
								main_text, dark_grey);
				}
				
				// add bottom separator
				if (threadsAllowed) IOUtils.addDivider(forumCategories, mMainActivity, false);
	    	}
		    if (cursor != null) cursor.close();
	    	
	    	// -- add threads --
	    	if (threadsAllowed) {
	    		// The list starts hidden in its waiting state until updateSecondaryList fills it.
	    		// The new-thread button shows only for ids >= 0, and since the root never gets
	    		// here, that means real categories.
	    		mPageController.hide();
	    		forumThreadsContainer.setVisibility(View.VISIBLE);
	    		mMainActivity.findViewById(R.id.buttonForumNewThreadContainer).setVisibility(mCategoryId >= 0 ? View.VISIBLE : View.GONE);
		    	forumThreadsBottomNav.setVisibility(View.GONE);
		    	listViewForumThreadsEmpty.setVisibility(View.VISIBLE);
	    		// Restored threads are shown as saved instead of refetching; otherwise page 0 is
	    		// requested.
	    		if (mStateRestored) {
	    			updateSecondaryList(mThreads);
	    		} else {
	    			THREAD_POOL.execute(new ForumThreadsUpdater(mHandler, mProgressViewControllerThreads, mCategoryId, 0));
	    		}
	    	} else {
	    		forumThreadsContainer.setVisibility(View.GONE);
	    		// Clearing mThreads makes enableOptionsMenuItems hide the page options and
	    		// onSaveInstanceState skip saving.
	    		mThreads = null;
	    	}
		}
	}

    /**
     * Appends one clickable row per cursor row, from the current position to the end, reading id,
     * name, description, thread count and post count from columns 0 to 4. The cursor is left past
     * the last row and is closed by the caller.
     */
    private void displayCategories(LinearLayout forumCategories, Cursor cursor,
    								final int spaceSmall, final int spaceMedium, final int spaceBig,
    								final int forumCategoryNamesInLists,
    								final int main_text, final int dark_grey) {
    	while (!cursor.isAfterLast()) {
	    	final int id = cursor.getInt(0);
	    	final String name = cursor.getString(1);
	    	final String desc = cursor.getString(2);
	    	final int numThreads = cursor.getInt(3);
	    	final int numPosts = cursor.getInt(4);
			TextView textView;

	    	// -- add category --
	    	LinearLayout view = new LinearLayoutWithStatusBG(mMainActivity);
	    	view.setLayoutParams(FILL_PARENT_WRAP_CONTENT);
	        view.setOrientation(LinearLayout.VERTICAL);
	        // An Integer tag makes onClick navigate into this category.
	        view.setTag(Integer.valueOf(id));
	        view.setPadding(spaceMedium, spaceSmall, spaceBig, spaceSmall);
        	view.setOnClickListener(this);

        	// add title
        	textView = new TextView(mMainActivity);
	    	textView.setLayoutParams(WRAP_CONTENT);
	    	textView.setTextColor(forumCategoryNamesInLists);
	    	textView.setText(name);
	        view.addView(textView);

	        // add description
	        if (desc != null && desc.length() > 0) {
	        	// A description line is added only when the text is non-empty.
	        	textView = new TextView(mMainActivity);
		    	textView.setLayoutParams(WRAP_CONTENT);
		    	textView.setTextColor(main_text);
		    	textView.setText(desc);
		        view.addView(textView);
	        }

	        // add info
        	textView = new TextView(mMainActivity);
	    	textView.setLayoutParams(FILL_PARENT_WRAP_CONTENT);
	        textView.setTextColor(dark_grey);
	        textView.setText(mMainActivity.getResources().getString(R.string.forum_cat_info, numThreads, numPosts));
	        textView.setTextSize(12);
	        textView.setGravity(Gravity.RIGHT);
	    	view.addView(textView);

	    	// Advancing before the divider check lets it see whether another row follows, so no
	    	// divider follows the last category.
	    	cursor.moveToNext();
	        forumCategories.addView(view);
	        
	        // -- add separator --
	        if (!cursor.isAfterLast()) IOUtils.addDivider(forumCategories, mMainActivity, false);
		}
    }

	@Override
	public void reloadContent() {
		// At the root a reload re-syncs the category tree, guarded by mUpdating as in tabSelected.
		if (mCategoryId == CATEGORY_ROOT) {
			mMainActivity.mApp.trackMainActivityPageView("/forum/category/" + mCategoryId);
			if (mUpdating.compareAndSet(false, true)) {
				THREAD_POOL.execute(new ForumCategoryUpdater());
			}
		} else {
			// Elsewhere the shown page of threads is refetched, but only while the thread area is
			// visible; categories without threads are only tracked.
			if (mMainActivity.findViewById(R.id.forumThreadsContainer).getVisibility() == View.VISIBLE) {
    			onSelection(mPageController.getPage());
			} else {
				mMainActivity.mApp.trackMainActivityPageView("/forum/category/" + mCategoryId);
			}
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case MainActivity.REQUEST_CODE_FORUM_POST_ACTIVITY:
				// new forum thread activity
				if (resultCode == Activity.RESULT_OK) {
					// Only a thread created in the category on screen is handled. On page 0 it is
					// inserted at the top and the list redrawn; other pages stay as they are. The
					// thread is opened in either case.
					int categoryId = data.getIntExtra("cid", -1);
					if (categoryId == mCategoryId) {
						ForumThread thread = (ForumThread) data.getExtras().getSerializable("t");
						int lastPostId = data.getIntExtra("lp_id", -1);
						int lastPostIndexInThread = data.getIntExtra("lp_iit", -1);
						
						// add thread to list
						if (mPageController.getPage() == 0) {
							mThreads.add(0, thread);
							updateSecondaryList(mThreads);
						}
						// open new thread
						showForumThread(thread, lastPostId, lastPostIndexInThread);
					}
				}
				break;
				
			case MainActivity.REQUEST_CODE_FORUM_THREAD_ACTIVITY:
				// forum thread activity
				if (data != null && data.getExtras() != null) {
					// The thread screen can ask for a move to another category ('ncid'), a full
					// reload ('ut'), or return one changed thread ('t') to replace in place; they
					// are checked in that order.
					int newCategoryId = data.getIntExtra("ncid", -1);
					if (newCategoryId != -1) {
						selectCategory(newCategoryId);
					} else {
						boolean updateThreads = data.getExtras().getBoolean("ut");
						if (updateThreads) {
							
							reloadContent();
							
						} else {
							ForumThread thread = (ForumThread) data.getExtras().getSerializable("t");
							if (thread != null && mThreads != null) {
								boolean found = false;
								int threadCount = mThreads.size();
						    	for (int i=0; i < threadCount; i++) {
						    		ForumThread t = mThreads.get(i);
						    		// Threads are matched by id; a thread not on the current page
						    		// is ignored and nothing is redrawn.
						    		if (t.id == thread.id) {
						    			mThreads.set(i, thread);
						    			found = true;
						    			break;
						    		}
								}
						    	if (found) {
						    		updateSecondaryList(mThreads);
						    	}
							}
						}
					}
				}
				break;
				
			default:
				break;
		}
	}
	
	public void onSaveInstanceState(Bundle outState) {
		// Saving only when a thread list exists keeps the saved keys all-or-nothing, which the
		// constructor's THREADS_KEY check depends on.
		if (mThreads != null) {
			outState.putInt(CATEGORY_ID_KEY, mCategoryId);
			outState.putSerializable(THREADS_KEY, mThreads);
			mPageController.saveState(outState);
			outState.putSerializable(CATEGORY_STACK_KEY, mCategoryStack);
		}
	}
	
	public void enableOptionsMenuItems(final Menu menu, final int itemIdAllPostsRead, final int itemIdMenuBack, final int itemIdMenuForward) {
		// Page options appear only when at least one thread is shown; back and forward follow
		// PageController's arrow visibility.
		final boolean allowed = (mThreads != null && mThreads.size() > 0);
		menu.findItem(itemIdAllPostsRead).setVisible(allowed);
		menu.findItem(itemIdMenuBack).setVisible(allowed);
		menu.findItem(itemIdMenuForward).setVisible(allowed);
		if (allowed) {
			menu.findItem(itemIdMenuBack).setEnabled(mPageController.mLeftArrowVisible);
			menu.findItem(itemIdMenuForward).setEnabled(mPageController.mRightArrowVisible);
		}
	}

	public void setAllPostsRead() {
		// The progress dialog is shown before the request is queued, with the same id passed to
		// the sender.
		mMainActivity.showDialog(MainActivity.ID_DIALOG_SET_ALL_POSTS_READ_SENDER);
		THREAD_POOL.execute(new ForumSetAllPostsReadSender(MainActivity.ID_DIALOG_SET_ALL_POSTS_READ_SENDER));
	}

	private void showForumThread(ForumThread thread, int postId, int indexInThread) {
		ForumThreadActivity.showForumThread(mMainActivity, mCategoryId, thread, postId, indexInThread, MainActivity.REQUEST_CODE_FORUM_THREAD_ACTIVITY);
	}
	
	/**
	 * Sends the mark-all-read request with no post parameters, then clears the local unread flags.
	 */
	private class ForumSetAllPostsReadSender extends AbsCommSync {
		
		public ForumSetAllPostsReadSender(int dialogId) {
			super(dialogId, mMainActivity, mHandler);
		}

        @Override
        protected String createQueryForURL() {
            return "forum-set-all-posts-read";
        }

        @Override
        protected ArrayList<NameValuePair> getPostParams() {
        	return null;
        }

        @Override
        protected void handleResult(JSONObject result) throws Exception {
        	// Read flags are cleared locally only after the server call succeeded. The list is
        	// then handed back with the same task code UPDATE_SECONDARY_LIST that
        	// ForumThreadsUpdater uses.
        	if (mThreads != null) {
				for (ForumThread thread : mThreads) {
					thread.updated = false;
				}
				mHandler.post(new MainThreadTaskRunner(MainThreadTaskRunner.UPDATE_SECONDARY_LIST, ForumController.this, mThreads));
			}
        }

        @Override
        public void repeatRequest() {
        	ForumController.this.setAllPostsRead();
        }
	}

	public void onClick(View v) {
		Object tag = v.getTag();
		
		// The two buttons are matched by identity. Otherwise the tag type decides: Integer selects
		// a category, Long toggles a root header, ForumThread opens a thread.
		if (v == mForumSearchFormButton) {
			
			Intent i = new Intent(mMainActivity, ForumSearchFormActivity.class);
			mMainActivity.startActivityForResult(i, 0);
			
		} else if (v == mButtonForumNewThread) {
			
			Intent i = ForumPostActivity.createIntent(mMainActivity, mCategoryId, 0, 0, null, null, null, null);
			mMainActivity.startActivityForResult(i, MainActivity.REQUEST_CODE_FORUM_POST_ACTIVITY);
			
		} else if (tag instanceof Integer) {
			
			int newCategoryId = ((Integer) tag).intValue();
			
			// check for category status messages
			if (mCategoryId == CATEGORY_ROOT && newCategoryId < 0 && mRenbeRelApp.mPreferences.mShowForumCategoriesNavigationHint) {
                // show dialog:
				AlertDialog.Builder alert = new AlertDialog.Builder(mMainActivity);
				alert.setTitle(R.string.forum_categoriesNavigationHint_h);
                alert.setView(View.inflate(mMainActivity, R.layout.forum_categories_navigation_hint, null));
				alert.setNeutralButton(R.string.button_close, this);
				mForumCategoriesNavigationHintDialog = alert.show();
			}
			
			selectCategory(newCategoryId);
			
		} else if (tag instanceof Long) {
			
			// The Long tag is narrowed back to the int id it was built from.
			int newCategoryId = ((Long) tag).intValue();
			mDbAdapter.toggleCategoryCollapsedFlag(newCategoryId);
			updateView();
			
		} else if (tag instanceof ForumThread) {
			
			ForumThread thread = (ForumThread) tag;
			// Threads with unread posts open at the first unread post; others open at the start
			// (0, 0).
			if (thread.updated) {
				showForumThread(thread, thread.firstUnreadPost_id, thread.firstUnreadPost_indexInThread);
			} else {
				showForumThread(thread, 0, 0);
			}
		}
	}
    
	private void selectCategory(int newCategoryId) {
		mMainActivity.mApp.trackMainActivityPageView("/forum/category/" + newCategoryId);
		// Reselecting the current category pushes no duplicate, so one back press still leaves it;
		// the page view is tracked either way.
		if (mCategoryId != newCategoryId) {
			mCategoryStack.add(mCategoryId);
		}
		mCategoryId = newCategoryId;
		mScrollUp = true;
		updateView();
	}

    private Dialog mForumCategoriesNavigationHintDialog;

    public void onClick(DialogInterface dialog, int which) {
    	// close button clicked in (mForumCategoriesNavigationHintDialog)
    	if (dialog == mForumCategoriesNavigationHintDialog) {
    		CheckBox cb = (CheckBox) mForumCategoriesNavigationHintDialog.findViewById(R.id.dontShowAgain);
			if (cb.isChecked()) {
				mRenbeRelApp.mPreferences.mShowForumCategoriesNavigationHint = false;
		        mRenbeRelApp.mPreferences.save();
			}
    	}
	}

	/**
	 * Called by PageController with the chosen page index; the list is cleared and put into its
	 * waiting state before the page is requested.
	 */
	public void onSelection(int selection) {
		mMainActivity.mApp.trackMainActivityPageView("/forum/category/" + mCategoryId);
		((ViewGroup) mMainActivity.findViewById(R.id.forumThreads)).removeAllViews();
    	mMainActivity.findViewById(R.id.listViewForumThreadsEmpty).setVisibility(View.VISIBLE);
    	mMainActivity.findViewById(R.id.forumThreadsBottomNav).setVisibility(View.GONE);
    	THREAD_POOL.execute(new ForumThreadsUpdater(mHandler, mProgressViewControllerThreads, mCategoryId, selection));
	}

	
	/**
	 * Incremental category sync: the request sends the last server timestamp, and each returned
	 * category is either deleted or inserted/updated in the database.
	 */
	protected class ForumCategoryUpdater extends AbsCommAsync {

		protected ForumCategoryUpdater() {
			super(mRenbeRelApp, mHandler, mProgressViewController, mUpdating);
		}
		
        @Override
        protected String createQueryForURL(String language) {
            // Index 1 is the server timestamp stored by the previous sync.
            return "forum-categories?since=" + mDbAdapter.getForumCategoryLastUpdate(language)[1];
        }

		@Override
        protected void handleResult(JSONObject result) throws Exception {
			JSONArray cats = result.getJSONArray("cats");
            long timestamp = result.getLong("timestamp");
            
            int id, pos, parent_id, numThreads, numPosts;
            boolean deleted, threadsAllowed;
            String urlTitle, name, desc;
            JSONObject c;
            int catsCount = cats.length();
            for (int i=0; i < catsCount; i++) {
                c = cats.getJSONObject(i);
                id = c.getInt("id");
                pos = c.getInt("pos");
                urlTitle = c.getString("ut");
                name = c.getString("name");
                desc = c.getString("desc");
                parent_id = c.getInt("pid");
                threadsAllowed = c.getBoolean("xta");
                numThreads = c.getInt("nt");
                numPosts = c.getInt("np");
                deleted = c.getBoolean("del");
                
                // Deleted categories are removed; if the selected one goes, updateView's fallback
                // returns to the root.
                if (deleted) {
                	mDbAdapter.deleteForumCategory(id);
                } else {
                	mDbAdapter.addUpdateForumCategory(id, mLanguage, pos, urlTitle, name, desc, parent_id, threadsAllowed, numThreads, numPosts);
                }
            }
            // Stores the local time, read by tabSelected's interval check, and the server
            // timestamp for the next since parameter.
            mDbAdapter.setForumCategoriesLastUpdate(mLanguage, System.currentTimeMillis(), timestamp);
            
            mHandler.post(new MainThreadTaskRunner(MainThreadTaskRunner.UPDATE_VIEW_AND_DATE, ForumController.this));
        }
        
        protected boolean handleError(int responseCode) {
        	// The view is refreshed after a failure too, so it shows whatever the database already
        	// holds.
        	mHandler.post(new MainThreadTaskRunner(MainThreadTaskRunner.UPDATE_VIEW_AND_DATE, ForumController.this));
        	return false;
        }
	}
	
	
	/**
	 * Fetches one page of threads for a category and page captured at construction, so later
	 * navigation cannot change the request. It passes null where ForumCategoryUpdater passes
	 * mUpdating, so it does not use that flag.
	 */
	protected class ForumThreadsUpdater extends AbsCommAsync {
		
		private final int mUpdaterCategoryId;
		private final int mUpdaterRequestedPage;
        
		protected ForumThreadsUpdater(Handler handler, ProgressViewController progressViewController, int categoryId, int requestedPage) {
			super(mRenbeRelApp, handler, progressViewController, null);
            mUpdaterCategoryId = categoryId;
            mUpdaterRequestedPage = requestedPage;
		}
		
		@Override
        protected String createQueryForURL(String language) {
	    	int maxThreadsPerPage = mPageController.getMaxItemsPerPage();
	    	// For example, page 2 with 20 threads per page gives si=40.
	    	final int startIndex = mUpdaterRequestedPage * maxThreadsPerPage;
    		return "forum-threads/" + mUpdaterCategoryId
                	+ "?si=" + startIndex
                	+ "&max=" + maxThreadsPerPage
					+ "&cred=" + mRenbeRelApp.mAccountPrefs.getRequestParam(true)
					+ "&supo=" + mRenbeRelApp.mPreferences.isShowUnreadPostsOnly();
        }

		@Override
        protected void handleResult(JSONObject result) throws Exception {
			// ignore results for a category that is no longer selected
			if (mCategoryId == mUpdaterCategoryId) {
				ArrayList<ForumThread> threads = ForumThread.getThreadsFromJSONObject(result);
	            // The page controller gets the requested page plus the 'tc' and 'mtpp' counts from
	            // the response before the threads go to the main thread.
	            mPageController.update(mUpdaterRequestedPage, result.getInt("tc"), result.getInt("mtpp"));
	            mHandler.post(new MainThreadTaskRunner(MainThreadTaskRunner.UPDATE_SECONDARY_LIST, ForumController.this, threads));
			}
        }
        
        @Override
        protected void handleUnauthorized() {
    		// An unauthorized answer is handed to a main-thread task together with the account
    		// settings and this controller.
    		mHandler.post(new MainThreadTaskRunner(mRenbeRelApp.mAccountPrefs, true, mMainActivity, ForumController.this));
        }
	}

}
