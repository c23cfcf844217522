/*
 * Shows one page of a forum thread's posts and lets the user page through them, reply, quote, copy
 * or delete posts, and toggle the thread's answered, subscribed and closed flags. Page changes go
 * through onSelection, which clears the list and hands a ThreadPostsUpdater to the shared thread
 * pool; its result swaps mPosts and mThread under updateLock and posts an UPDATE_VIEW back to the
 * main thread, where updateView rebuilds the post views. Flag and delete requests run as
 * synchronous senders behind a non-cancelable progress dialog. Each successful change stores a
 * result intent so the calling screen can refresh. Target posts are scrolled into view only after
 * every post WebView has finished loading.
 */
package de.renberel.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.renberel.app.RenbeRelApp;
import de.renberel.app.R;
import de.renberel.app.controllers.Controller;
import de.renberel.app.controllers.MainThreadTaskRunner;
import de.renberel.app.controllers.ProgressViewController;
import de.renberel.app.interfaces.OnSelectionListener;
import de.renberel.app.interfaces.Repeatable;
import de.renberel.app.interfaces.Updateable;
import de.renberel.app.util.AbsCommAsync;
import de.renberel.app.util.AbsCommSync;
import de.renberel.app.util.AppWebViewClient;
import de.renberel.app.util.IOUtils;
import de.renberel.app.util.PageController;
import de.renberel.app.vo.ForumPost;
import de.renberel.app.vo.ForumThread;

import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ForumThreadActivity extends Activity implements
        Updateable, Repeatable,
		View.OnClickListener, DialogInterface.OnClickListener,
		OnSelectionListener, Runnable {
	
	/**
	 * Extra keys; the three private ones can only be filled through showForumThread, which puts
	 * all four values onCreate reads.
	 */
	public static final String INTENT_KEY_THREAD = "t";
	private static final String INTENT_KEY_POST_ID = "pid";
	private static final String INTENT_KEY_INDEX_IN_THREAD = "iit";
	public static final String INTENT_KEY_UPDATE_THREADS = "ut";
	private static final String INTENT_KEY_CATEGORY_ID = "cid";
	
	/**
	 * Dialog ids handed both to showDialog and to the matching sender, so each progress dialog and
	 * its request share one id.
	 */
	private static final int ID_DIALOG_SET_THREAD_FLAG_SENDER = 20;
    private static final int ID_DIALOG_OPEN_THREAD = 30;
    private static final int ID_DIALOG_CLOSE_THREAD = 31;

	/**
	 * Option menu ids; MENU_SET_ANSWERED is looked up again by id in onPrepareOptionsMenu.
	 */
	private static final int MENU_BACK = 210;
	private static final int MENU_FORWARD = 220;
	private static final int MENU_RELOAD = 20;
	private static final int MENU_PREFERENCES = 30;

	private static final int MENU_SET_ANSWERED = 10;

	/**
	 * Initial page size given to the PageController; page numbers throughout are converted to post
	 * offsets with the controller's current maximum, not this constant directly.
	 */
	private static final int REQUESTED_POSTS_PER_PAGE = 10;

	/**
	 * Guards mPosts, mThread and the page controller state, which ThreadPostsUpdater replaces from
	 * a pool thread while updateView reads them on the main thread.
	 */
	protected Object updateLock = new Object();
	
	public ForumThread mThread;
	/**
	 * True until the first navigation to the initial page; cleared so that later focus changes, or
	 * a return from another activity, do not jump back there.
	 */
	private boolean mFirstFocused = true;
	private int mInitialIndexInThread;
	/**
	 * Id of the post to scroll to on the next redraw; 0 means none, and updateViewInSync resets it
	 * to 0 after each non-empty redraw.
	 */
	private int mPostToShowId;
	private int mCategoryId;
	
	private Button mThreadAnswerButton;
	private Button mThreadSubscribeButton;
    private Button mThreadMoveButton;
    private Button mThreadCloseButton;
	protected final Handler mHandler = new Handler();
	
	private Button mButtonBack;
	
	protected PageController mPageController;
	/**
	 * Page last asked for, kept so repeatRequest can retry it and goToPost can tell whether the
	 * target page is already shown.
	 */
	protected int mRequestedPage;
	protected ArrayList<ForumPost> mPosts;
	
	/**
	 * Number of post WebViews still loading on the current redraw; the scroll to mViewToShow waits
	 * until it reaches zero.
	 */
	protected int mPagesToFinish;
	protected View mViewToShow;
	protected ProgressViewController mProgressViewController;
	
	/**
	 * Written by each ThreadPostsUpdater from the response and read by enableButtons and ForumPost
	 * construction.
	 */
	protected boolean isAdminOrModerator = false;
    /**
     * Post id remembered between the delete button and the confirmation dialog's callback, which
     * receives no post.
     */
    private int mPostToDelete;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // A pending skin change ("dsjc") inverts the stored dark-skin flag, so the new skin is
        // applied before it is saved; a stored "theme_resid" takes precedence over either default
        // theme.
        SharedPreferences settings = getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        boolean darkSkin = settings.getBoolean("ds", false);
        boolean skinJustChanged = settings.getBoolean("dsjc", false);
        if (skinJustChanged == true) {
            darkSkin = !darkSkin;
        }
        if (darkSkin == true) {
            setTheme(settings.getInt("theme_resid", R.style.AppCenterDarkTheme));
        } else {
            setTheme(settings.getInt("theme_resid", R.style.AppCenterDefaultTheme));
        }
		setContentView(R.layout.forum_thread);
		
		// getExtras() must be non-null and the thread extra present, since mThread is dereferenced
		// right below; missing int extras read as 0.
		mCategoryId = getIntent().getExtras().getInt(INTENT_KEY_CATEGORY_ID);
		mThread = (ForumThread) getIntent().getExtras().get(INTENT_KEY_THREAD);
		mPostToShowId = getIntent().getExtras().getInt(INTENT_KEY_POST_ID);
		mInitialIndexInThread = getIntent().getExtras().getInt(INTENT_KEY_INDEX_IN_THREAD);
		
		
		mButtonBack = (Button) findViewById(R.id.threadBack);
		mButtonBack.setOnClickListener(this);
		
		TextView threadTitleView = (TextView) findViewById(R.id.threadTitle);
        threadTitleView.setText(mThread.title);

        mThreadAnswerButton = (Button) findViewById(R.id.threadAnswerButton);
        mThreadSubscribeButton = (Button) findViewById(R.id.threadSubscribeButton);
        mThreadAnswerButton.setOnClickListener(this);
        mThreadSubscribeButton.setOnClickListener(this);

        mThreadMoveButton = (Button) findViewById(R.id.threadMoveButton);
        mThreadMoveButton.setOnClickListener(this);

        mThreadCloseButton = (Button) findViewById(R.id.threadCloseOrOpenButton);
        mThreadCloseButton.setOnClickListener(this);

        // Needs the four buttons above to be found first, because it sets their visibility and
        // labels.
        enableButtons();

		mPageController = new PageController(this, this, REQUESTED_POSTS_PER_PAGE, false, false);
		
		mProgressViewController = new ProgressViewController(this, this.mHandler, 
				R.id.threadPostsEmptyWaitIcon, 
				R.id.threadPostsEmptyText, -1);
	}
	
	/**
	 * If this activity is shown for the first time, we have to navigate to 
	 * the correct initial page. For this we cannot do that in onCreate() because the view is not yet 
	 * really realized. So when we do this in onCreate we will later receive a falsy intersection
	 * calculation of the view with the displayed rectangle when requestRectangleOnScreen() is called.    
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus == true && mFirstFocused == true){
    		// Integer division turns the thread-wide index into a zero-based page, for example
    		// index 23 with 10 per page gives page 2.
    		int page = mInitialIndexInThread / mPageController.getMaxItemsPerPage();
	        onSelection(page);
			mFirstFocused = false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // The title set here is only the first one; onPrepareOptionsMenu sets title and icon again
        // from the current flag each time the menu opens.
        menu.add(Menu.NONE, MENU_SET_ANSWERED, Menu.NONE, mThread.answered ? 
        		R.string.thread_set_unanswered : R.string.thread_set_answered);

	    menu.add(Menu.NONE, MENU_BACK, Menu.NONE, R.string.menu_back).setIcon(R.drawable.ic_menu_back);
	    menu.add(Menu.NONE, MENU_FORWARD, Menu.NONE, R.string.menu_forward).setIcon(R.drawable.ic_menu_forward); 

	    menu.add(Menu.NONE, MENU_RELOAD, Menu.NONE, R.string.menu_reload).setIcon(R.drawable.ic_menu_refresh);
	    menu.add(Menu.NONE, MENU_PREFERENCES, Menu.NONE, R.string.menu_preferences).setIcon(android.R.drawable.ic_menu_preferences); 
	    
	    return true;
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		boolean retVal = false;
		
	    if (super.onPrepareOptionsMenu(menu)) {
			MenuItem item = menu.findItem(MENU_SET_ANSWERED);
			// Marking answered is offered only for the user's own thread while it is open.
			if (mThread.mine && mThread.closed == false){
				item.setVisible(true);
				item.setTitle(mThread.answered ? 
						R.string.thread_set_unanswered : R.string.thread_set_answered);
	        	item.setIcon(mThread.answered ? android.R.drawable.ic_menu_help : R.drawable.ic_menu_mark);
			}else{
				item.setVisible(false);
			}
			
			MenuItem backItem = menu.findItem(MENU_BACK);
		    // Back and forward follow the page controller's arrow state, so they are disabled on
		    // the first and last page.
		    backItem.setEnabled(mPageController.mLeftArrowVisible);
		    
			MenuItem forwardItem = menu.findItem(MENU_FORWARD);
		    forwardItem.setEnabled(mPageController.mRightArrowVisible);
		    
	        retVal = true;
		}
		
	    return retVal;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean result = true;

		switch (menuItem.getItemId()) {
		case MENU_SET_ANSWERED:
			// The dialog is shown before the request starts, and the flag is sent inverted, so the
			// request asks for the opposite of the current answered state.
			showDialog(ID_DIALOG_SET_THREAD_FLAG_SENDER);
			Controller.THREAD_POOL.execute(new ForumSetThreadFlagSender(ID_DIALOG_SET_THREAD_FLAG_SENDER, "ans", !(mThread.answered)));
			break;
		case MENU_BACK:
			mPageController.goBack();
			break;
		case MENU_FORWARD:
			mPageController.goForward();
			break;
		case MENU_RELOAD:
			// Reload re-requests the page the controller currently shows rather than
			// mRequestedPage.
			onSelection(mPageController.getPage());
			break;
		case MENU_PREFERENCES:
            RenbeRelApp renbeRelApp = (RenbeRelApp)this.getApplication();
			renbeRelApp.mPreferences.showPreferencesDialog(this);
			break;
		default:
			result = false;
		}
		
		return result;
	}
	
    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog retVal = null;
		
		// The three progress dialogs differ only in message; all are non-cancelable, so the user
		// stays blocked until the sender finishes.
		if (id == ID_DIALOG_SET_THREAD_FLAG_SENDER) {
			ProgressDialog progressDialog = new ProgressDialog(this);
			
			retVal = progressDialog;
			progressDialog.setTitle(R.string.please_wait);
			progressDialog.setMessage(getResources().getString(R.string.setting_thread_status));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
		} else if (id == ID_DIALOG_OPEN_THREAD) {
            ProgressDialog progressDialog = new ProgressDialog(this);

            retVal = progressDialog;
            progressDialog.setTitle(R.string.please_wait);
            progressDialog.setMessage(getResources().getString(R.string.opening_thread));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        } else if (id == ID_DIALOG_CLOSE_THREAD) {
            ProgressDialog progressDialog = new ProgressDialog(this);

            retVal = progressDialog;
            progressDialog.setTitle(R.string.please_wait);
            progressDialog.setMessage(getResources().getString(R.string.closing_thread));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        } else {
			retVal = super.onCreateDialog(id);
		}

		return retVal;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		this.mPageController.onCreateContextMenu(menu, v);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		return this.mPageController.onContextItemSelected(menuItem);
	}
	
	@Override
	public void updateView() {
		// Taking updateLock keeps a pool-thread updater from swapping mPosts or mThread halfway
		// through the rebuild.
		synchronized (this.updateLock) {
			updateViewInSync();
		}
	}
	
	/**
	 * Rebuilds the whole post list from mPosts, which must have been set by a ThreadPostsUpdater
	 * before this runs; on an empty list only the placeholder is shown and the page controller is
	 * hidden.
	 */
	private void updateViewInSync(){
		SharedPreferences settings = getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        boolean darkSkin = settings.getBoolean("ds", false);
        boolean skinJustChanged = settings.getBoolean("dsjc", false);
        if (skinJustChanged == true) {
            darkSkin = !darkSkin;
        }
		
		LinearLayout postsViewGroup = (LinearLayout) findViewById(R.id.threadPosts);
		View threadPostsEmpty = findViewById(R.id.threadPostsEmpty);
		View threadPostsBottomNav = findViewById(R.id.threadPostsBottomNav);
		
		TextView threadTitleView = (TextView) findViewById(R.id.threadTitle);
        threadTitleView.setText(mThread.title);

        // Run on every redraw because a fresh mThread may carry changed closed or subscribed
        // flags.
        enableButtons();

		postsViewGroup.removeAllViews();
		
		if(mPosts.isEmpty() == false){
			mPageController.show();
			
			threadPostsEmpty.setVisibility(View.GONE);
			threadPostsBottomNav.setVisibility(View.VISIBLE);
			
			int grey = getResources().getColor(R.color.grey); 
			int title_text = darkSkin ? getResources().getColor(R.color.head_text_dark) : 
									 	getResources().getColor(R.color.head_text_default);
			
			java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(this);
			java.text.DateFormat tf = android.text.format.DateFormat.getTimeFormat(this);
	
			int postsCount = mPosts.size();
			// One count per post view, for example 10 posts start the counter at 10, and the tenth
			// onPageFinished brings it to 0 and schedules the scroll.
			mPagesToFinish = postsCount;
			AppWebViewClient webViewClient = new AppWebViewClient(this){
				@Override
				public void onPageFinished(WebView view, String url) {
					mPagesToFinish--;
					if(mPagesToFinish <= 0){
                        	//All Pages to finish
						if(mViewToShow != null){
                            // Posting this activity as a Runnable calls run() about 200 ms later,
                            // which scrolls to mViewToShow and clears it.
                            mHandler.postDelayed(ForumThreadActivity.this, 200);
                            //Looks sometimes better than a direct call
                            // to mViewToShow.requestRectangleOnScreen(...)
                        }
					}
				}
			};
			for(int i = 0; i < postsCount; i++){
				ForumPost post = mPosts.get(i);
				View v = post.toView(this, this, webViewClient, this.mThread.closed, grey, title_text, df, tf, false);
	
				// The target post is remembered for scrolling unless it is first on the page, so
				// no scroll is scheduled for the first post.
				if(mPostToShowId == post.id){
					if(i != 0){
						this.mViewToShow = v;
					}
				}
				
				// Registered so the page controller's context menu can open on any post view.
				registerForContextMenu(v);
				postsViewGroup.addView(v);
				
				//Add divider if not the last 
				if(i < postsCount -1){
					IOUtils.addDivider(postsViewGroup, this, false);
				}
			}
			// Cleared so a later redraw of the same page does not scroll to the same post again.
			mPostToShowId = 0;
		}else{
			mPageController.hide();
			threadPostsEmpty.setVisibility(View.VISIBLE);
			threadPostsBottomNav.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void displayLastUpdate() {
	}
	
	@Override
	public void repeatRequest() {
		onSelection(mRequestedPage);
	}
	
	public void enableButtons() {
		// The closed notice follows mThread.closed alone.
		if (mThread.closed == true) {
			findViewById(R.id.threadClosed).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.threadClosed).setVisibility(View.GONE);
		}
		View answerSubscribeContainer = findViewById(R.id.threadAnswerSubscribeContainer);
		// For a closed thread the user is subscribed to, only the subscribe button stays, so they
		// can still unsubscribe.
		if ((mThread.closed == true) && (mThread.subscribed == true)) {
			mThreadSubscribeButton.setVisibility(View.VISIBLE);
			mThreadAnswerButton.setVisibility(View.GONE);
            mThreadMoveButton.setVisibility(View.GONE);
            mThreadCloseButton.setVisibility(View.GONE);
			answerSubscribeContainer.setVisibility(View.VISIBLE);
		} else {
			// The answer button hidden above for a closed thread returns once it is open again.
			mThreadAnswerButton.setVisibility(View.VISIBLE);
			// A closed thread the user is not subscribed to hides the whole answer and subscribe
			// container.
			answerSubscribeContainer.setVisibility(mThread.closed ? View.GONE: View.VISIBLE);
		}
        mThreadSubscribeButton.setText(mThread.subscribed ? R.string.thread_unsubscribe : R.string.thread_subscribe);
        mThreadCloseButton.setText(mThread.closed ? R.string.forum_thread_open : R.string.forum_thread_close);
        // These last two lines decide the move and close buttons' visibility in every case,
        // overriding what either branch above set.
        mThreadMoveButton.setVisibility(isAdminOrModerator ? View.VISIBLE : View.GONE);
        mThreadCloseButton.setVisibility(isAdminOrModerator ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onSelection(int selection) {
		RenbeRelApp renbeRelApp = (RenbeRelApp)getApplication();
		// Every page request, including reloads and retries, records a page view for the thread.
		renbeRelApp.trackPageView("/forum/thread/" + mThread.id);

		mRequestedPage = selection;

		LinearLayout threadPosts = (LinearLayout) findViewById(R.id.threadPosts);
		// The old posts are removed and the empty placeholder shown at once, so stale posts never
		// sit under a loading indicator.
		threadPosts.removeAllViews();
		findViewById(R.id.threadPostsEmpty).setVisibility(View.VISIBLE);
		findViewById(R.id.threadPostsBottomNav).setVisibility(View.GONE);
		
		Controller.THREAD_POOL.execute(new ThreadPostsUpdater(selection));
	}

	@Override
	public void onClick(View v) {
		if (v == mButtonBack){
			finish();
		}else if (v == mThreadAnswerButton){
			// Answering the thread itself passes post id 0 and no content.
			Intent intent = ForumPostActivity.createIntent(this, mCategoryId, mThread.id, 0, mThread.title, null, null, null);
			startActivityForResult(intent, 0);
		}else if (v == mThreadSubscribeButton) {
			showDialog(ID_DIALOG_SET_THREAD_FLAG_SENDER);
			// Subscription is toggled by sending the inverted current value under the "sub" flag.
			Controller.THREAD_POOL.execute(new ForumSetThreadFlagSender(ID_DIALOG_SET_THREAD_FLAG_SENDER, "sub", !(mThread.subscribed)));
		} else if (v == mThreadMoveButton) {
            Intent intent = ForumThreadMoveActivity.createIntent(this, mThread);
            startActivityForResult(intent, 0);
        } else if (v == mThreadCloseButton) {
            // The dialog message depends on the current state: an open thread shows "closing", a
            // closed one "opening", and the "clo" value is inverted to match.
            final int dialogId = mThread.closed ? ID_DIALOG_OPEN_THREAD : ID_DIALOG_CLOSE_THREAD;
            showDialog(dialogId);
            Controller.THREAD_POOL.execute(new ForumSetThreadFlagSender(dialogId, "clo", !(mThread.closed)));
        } else if (v.getTag() instanceof ForumPost){
			ForumPost post = (ForumPost)v.getTag();
			// The tag carries the post, and the view id selects the action. BUTTON_EDIT edits with
			// the post content. BUTTON_ANSWER starts from the post title without content.
			// BUTTON_CITE quotes the author and content under the thread title. BUTTON_COPY copies
			// the content. BUTTON_DELETE asks before deleting.
			if(v.getId() == ForumPost.BUTTON_EDIT){
				Intent intent = ForumPostActivity.createIntent(this, mCategoryId, mThread.id, post.id, 
						post.title, post.content, null, null);
				startActivityForResult(intent, 0);
			}else if(v.getId() == ForumPost.BUTTON_ANSWER){
				Intent intent = ForumPostActivity.createIntent(this, mCategoryId, mThread.id, post.id, 
						post.title, null, null, null);
				startActivityForResult(intent, 0);
			}else if(v.getId() == ForumPost.BUTTON_CITE){
				Intent intent = ForumPostActivity.createIntent(this, mCategoryId, mThread.id, post.id,
						mThread.title, null, post.createdBy_publicName, post.content);
				startActivityForResult(intent, 0);
			}else if(v.getId() == ForumPost.BUTTON_COPY){
				ClipboardManager clipboard = (ClipboardManager)this.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(post.content);
				Toast.makeText(this, R.string.forum_post_copied, Toast.LENGTH_SHORT).show();
			}else if(v.getId() == ForumPost.BUTTON_DELETE){
				// Stored because the confirmation dialog's positive button calls
				// onClick(DialogInterface, int), which only sees mPostToDelete.
				this.mPostToDelete = post.id;
			    AlertDialog.Builder alert = new AlertDialog.Builder(this);
				
				alert.setMessage(R.string.forum_post_delete);
			    alert.setPositiveButton(R.string.button_yes, this);
			    alert.setNegativeButton(R.string.button_no, null);
			    alert.show();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		RenbeRelApp renbeRelApp = (RenbeRelApp)getApplication();
		renbeRelApp.trackPageView("/forum/thread/" + this.mThread.id);

		// Any OK result, whether from the move screen or a post editor, is handled here; cancelled
		// results change nothing.
		if (resultCode == RESULT_OK){
			int newCategoryId = data.getIntExtra("ncid", -1);
			// A "ncid" extra means the thread was moved, so it is passed on to the caller as this
			// activity's result instead of reloading.
			if (newCategoryId != -1) {
				Intent intent = new Intent();
				intent.putExtra("ncid", newCategoryId);
				setResult(RESULT_OK, intent);
                Toast.makeText(this, R.string.forum_thread_move_success, Toast.LENGTH_SHORT).show();
			} else {
				mPostToShowId = data.getIntExtra("lp_id", -1);
				// Jumps to the page holding the newly written post; if the extras are missing, -1
				// / 10 truncates to page 0.
				mInitialIndexInThread = data.getIntExtra("lp_iit", -1);
				int page = mInitialIndexInThread / mPageController.getMaxItemsPerPage();
				onSelection(page);
				// Prevents a following window focus change from navigating back to the initial
				// index.
				mFirstFocused = false;
			}
		}
	}
	
	/**
	 * May be called off the main thread, so the page check and the load are posted to mHandler.
	 */
	public void goToPost(int postId, int indexInThread){
		this.mPostToShowId = postId;
		this.mInitialIndexInThread = indexInThread;
		// Same index-to-page division as onWindowFocusChanged, for example index 9 with 10 per
		// page stays on page 0.
		final int page = mInitialIndexInThread / mPageController.getMaxItemsPerPage();
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				// If the page is already requested, a redraw is enough to scroll to the new
				// target; otherwise the page is loaded first.
				if(page == mRequestedPage){
					ForumThreadActivity.this.updateView();
				}else{
					onSelection(page);
				}
			}
		});
	}

	/**
	 * Method to make sure that the viewToShow fully appears on screen
	 */
	@Override
	public void run() {
		// The rectangle is the view's own bounds, so the whole post view is asked to be brought on
		// screen; the view must be non-null here, which updateViewInSync checks before posting.
		mViewToShow
				.requestRectangleOnScreen(new Rect(0, 0, mViewToShow.getWidth(), mViewToShow.getHeight()));
		// Cleared so later page finishes do not scroll again unless a new target is found.
		mViewToShow = null;
	}
	
	/**
	 * Starts this activity for a result, so the caller receives the result intents set here.
	 */
	public static void showForumThread(Activity activity, int categoryId, ForumThread thread, int postId, int indexInThread, int requestCode){
        Intent intent = new Intent(activity, ForumThreadActivity.class);
        intent.putExtra(ForumThreadActivity.INTENT_KEY_CATEGORY_ID, categoryId);
        intent.putExtra(ForumThreadActivity.INTENT_KEY_THREAD, thread);
        intent.putExtra(ForumThreadActivity.INTENT_KEY_POST_ID, postId);
        intent.putExtra(ForumThreadActivity.INTENT_KEY_INDEX_IN_THREAD, indexInThread);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the delete confirmation's positive button is wired to this listener; it reuses the
		// thread-status dialog id for the progress display.
		showDialog(ID_DIALOG_SET_THREAD_FLAG_SENDER);
		Controller.THREAD_POOL.execute(new ForumDeletePostSender(ID_DIALOG_SET_THREAD_FLAG_SENDER, "del", this.mPostToDelete));
	}


	/**
	 * Deletes one post by id and, on success, reloads the current page.
	 */
	private class ForumDeletePostSender extends AbsCommSync {

		/**
		 * Not sent to the server; only carried over when repeatRequest builds a new sender.
		 */
		private final String mFlag;
		private final int mPostId;

		public ForumDeletePostSender(int id, String flag, int postId){
			super(id, ForumThreadActivity.this, ForumThreadActivity.this.mHandler);
			mFlag = flag;
			mPostId = postId;
		}

		@Override
		protected String createQueryForURL() {
			return "forum-delete-post";
		}

		@Override
		protected ArrayList<NameValuePair> getPostParams() {
			ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("pid", String.valueOf(mPostId)));
			return nvps;
		}

		@Override
		protected boolean handleError(int statusCode) {
			boolean retVal = false;

			// Only a 403 is handled here, by showing a message on the main thread and returning
			// true; every other code returns false.
			if (statusCode == HttpStatus.SC_FORBIDDEN) {
				String answer = ForumThreadActivity.this.getResources().getString(R.string.thread_delete_post_forbidden);
				ForumThreadActivity.this.mHandler.post(new MainThreadTaskRunner(ForumThreadActivity.this, answer));
				retVal = true;
			}

			return retVal;
		}

		@Override
		public void repeatRequest() {
			// A retry builds a fresh sender with the same post id and shows the progress dialog
			// again.
			ForumThreadActivity.this.showDialog(ID_DIALOG_SET_THREAD_FLAG_SENDER);
			Controller.THREAD_POOL.execute(new ForumDeletePostSender(ID_DIALOG_SET_THREAD_FLAG_SENDER, mFlag, mPostId));
		}

		@Override
		protected void handleResult(final JSONObject result) throws Exception {
			Intent intent = new Intent();
			// The update-threads extra tells the calling screen that its thread list is out of
			// date.
			intent.putExtra(ForumThreadActivity.INTENT_KEY_UPDATE_THREADS, true);
			ForumThreadActivity.this.setResult(RESULT_OK, intent);
			ForumThreadActivity.this.mHandler.post(new Runnable(){
				@Override
				public void run() {
					// Runs on the main thread because onSelection touches views; it reloads the
					// page the controller currently shows.
					ForumThreadActivity.this.onSelection(mPageController.getPage());
				}
			});
		}

	}

	/**
	 * Sets one thread flag, named by mFlag ("ans", "sub" or "clo"), to mValue and applies the
	 * server's reply to mThread.
	 */
	private class ForumSetThreadFlagSender extends AbsCommSync {

		private final String mFlag;
		private final boolean mValue;

		public ForumSetThreadFlagSender(int id, String flag, boolean value){
			super(id, ForumThreadActivity.this, ForumThreadActivity.this.mHandler);
			this.mFlag = flag;
			this.mValue = value;
		}

		@Override
		protected String createQueryForURL() {
			return "forum-set-thread-flag";
		}

		@Override
		protected ArrayList<NameValuePair> getPostParams() {
			ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("tid", String.valueOf(mThread.id)));
			nvps.add(new BasicNameValuePair("flag", this.mFlag));
			// Booleans go to the server as "1" or "0".
			nvps.add(new BasicNameValuePair("value", (this.mValue ? "1" : "0")));
			return nvps;
		}

		@Override
		protected void handleResult(final JSONObject result) throws Exception {
			// All three flags are taken from the reply, not only the one that was sent, so local
			// state follows the server.
			mThread.closed = result.getBoolean("xc");
            mThread.answered = result.getBoolean("xa");
            mThread.subscribed = result.getBoolean("xs");
			Intent intent = new Intent();
			// The updated thread is stored as the result so the caller's list can show the new
			// flags.
			intent.putExtra(ForumThreadActivity.INTENT_KEY_THREAD, mThread);
			ForumThreadActivity.this.setResult(RESULT_OK, intent);
			// Closing or reopening redraws the posts too, whose answer buttons follow the closed flag.
			ForumThreadActivity.this.mHandler.post(mFlag.equals("clo") ? new MainThreadTaskRunner(MainThreadTaskRunner.UPDATE_VIEW, ForumThreadActivity.this)
					: new MainThreadTaskRunner(ForumThreadActivity.this));
		}

		@Override
		protected boolean handleError(int statusCode) {
			boolean retVal = false;

			if (statusCode == HttpStatus.SC_GONE) {
				//Thread has been closed in the meantime, so set result and show message.
				mThread.closed = true;

				Intent intent = new Intent();
				intent.putExtra(ForumThreadActivity.INTENT_KEY_THREAD, mThread);
				ForumThreadActivity.this.setResult(RESULT_OK, intent);

				ForumThreadActivity.this.mHandler.post(new MainThreadTaskRunner(ForumThreadActivity.this,
						ForumThreadActivity.this.getResources().getString(R.string.forum_post_error_thread_closed)));

				retVal = true;
			}

			return retVal;
		}

		@Override
		public void repeatRequest() {
			ForumThreadActivity.this.showDialog(ID_DIALOG_SET_THREAD_FLAG_SENDER);
			// A retry sends the same flag and value with a new sender.
			Controller.THREAD_POOL.execute(new ForumSetThreadFlagSender(ID_DIALOG_SET_THREAD_FLAG_SENDER, mFlag, mValue));
		}

	}

	/**
	 * Loads one page of posts, parses them and hands them to the activity under updateLock.
	 */
	protected class ThreadPostsUpdater extends AbsCommAsync {

		private final int updaterRequestedPage;

		protected ThreadPostsUpdater(int requestedPage) {
			super((RenbeRelApp) ForumThreadActivity.this.getApplication(),
					ForumThreadActivity.this.mHandler,
					ForumThreadActivity.this.mProgressViewController, null);
			this.updaterRequestedPage = requestedPage;
		}

		@Override
		protected String createQueryForURL(String language) {
			int numPostsPerPage = ForumThreadActivity.this.mPageController.getMaxItemsPerPage();
	        // The page becomes a post offset, for example page 2 with 10 per page gives
	        // si=20&max=10.
	        int startIndex = updaterRequestedPage * numPostsPerPage;
	        RenbeRelApp renbeRelApp = (RenbeRelApp) ForumThreadActivity.this.getApplication();
	        return "forum-posts/" + ForumThreadActivity.this.mThread.id + "?si="
				+ startIndex + "&max=" + numPostsPerPage + "&cred="
				+ renbeRelApp.mAccountPrefs.getRequestParam(true);
		}

		@Override
		protected void handleResult(final JSONObject result) throws Exception {

			JSONArray posts = result.getJSONArray("posts");
            int postCount = posts.length();

			// Parse the xam property to determine if the user is admin/moderator
			ForumThreadActivity.this.isAdminOrModerator = result.getBoolean("xam");

			ArrayList<ForumPost> listData = new ArrayList<ForumPost>();
			for (int i = 0; i < postCount; i++) {
				JSONObject jsonPost = posts.getJSONObject(i);
				listData.add(new ForumPost(jsonPost, ForumThreadActivity.this.isAdminOrModerator));
			}

			// Posts, paging numbers and thread are replaced together, so updateView never sees a
			// mix of old and new.
			synchronized (ForumThreadActivity.this.updateLock) {
				ForumThreadActivity.this.mPosts = listData;
				// The controller gets the requested page plus the "tc" and "mppp" numbers from the
				// response.
				ForumThreadActivity.this.mPageController.update(
						updaterRequestedPage, result.getInt("tc"),
						result.getInt("mppp"));
                // The category name is kept from the previous thread object rather than taken from
                // the response's thread.
                String categoryName = mThread.categoryName;
				ForumThreadActivity.this.mThread = new ForumThread(result.getJSONObject("thread"));
                ForumThreadActivity.this.mThread.categoryName = categoryName;
				Intent intent = new Intent();
				intent.putExtra(ForumThreadActivity.INTENT_KEY_THREAD, mThread);
				ForumThreadActivity.this.setResult(RESULT_OK, intent);
			}

			// The redraw is posted to the main thread; it runs after the lock above has been
			// released.
			ForumThreadActivity.this.mHandler.post(new MainThreadTaskRunner(MainThreadTaskRunner.UPDATE_VIEW, ForumThreadActivity.this));
		}

		@Override
		protected void handleUnauthorized() {
			RenbeRelApp renbeRelApp = (RenbeRelApp) ForumThreadActivity.this.getApplication();
			// Passes the account preferences and this activity to a main-thread task to handle a
			// missing or rejected login.
			ForumThreadActivity.this.mHandler.post(new MainThreadTaskRunner(renbeRelApp.mAccountPrefs, true,
					ForumThreadActivity.this, ForumThreadActivity.this));
		}
	}

}
