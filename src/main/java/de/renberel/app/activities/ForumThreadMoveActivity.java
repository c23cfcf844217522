/*
 * Lets the user pick a new forum category for a thread and asks the server to move the thread
 * there. onCreate applies the theme and reads the thread from the "t" extra that createIntent
 * sets. updateView then builds the category list from the local database: one header per top-level
 * category, and the subtree of each expanded header through displayCategories. Clicks are routed
 * by tag type. Long tags on headers toggle the collapsed flag and rebuild the list. Integer tags
 * on category rows open a confirmation dialog whose OK button starts ForumMoveThread in the
 * background. On success the new category id goes back to the caller as the activity result.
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
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.renberel.app.RenbeRelApp;
import de.renberel.app.R;
import de.renberel.app.controllers.Controller;
import de.renberel.app.controllers.MainThreadTaskRunner;
import de.renberel.app.db.DbAdapter;
import de.renberel.app.interfaces.Updateable;
import de.renberel.app.util.AbsCommSync;
import de.renberel.app.util.IOUtils;
import de.renberel.app.views.LinearLayoutWithStatusBG;
import de.renberel.app.vo.ForumThread;

import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ForumThreadMoveActivity extends Activity implements Updateable, View.OnClickListener, DialogInterface.OnClickListener {
	
	/**
	 * Weight 1 lets the header title take the free width, which pushes the arrow icon to the right
	 * end of the header.
	 */
	private static final ViewGroup.LayoutParams WRAP_CONTENT_1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,1);
	protected static final ViewGroup.LayoutParams FILL_PARENT_WRAP_CONTENT = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	protected static final ViewGroup.LayoutParams WRAP_CONTENT = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	/**
	 * Repeated once per nesting level, so a row at level 2 reads ">> >> Title".
	 */
	private static final String SUBCATEGORY_SPACER = ">> ";
	/**
	 * The same id goes to showDialog and to ForumMoveThread; onCreateDialog ignores the id and
	 * always builds the progress dialog.
	 */
	private static final int ID_DIALOG_MOVE_THREAD = 50;
	/**
	 * Extra key under which handleResult returns the chosen category id to the calling activity.
	 */
	public static final String INTENT_KEY_NEW_CATEGORY_ID = "ncid";
	
	private Button mCancelButton;
	private ForumThread mThreadToMove;
	private DbAdapter mDbAdapter;
	/**
	 * Written when a category row is clicked and read later by the dialog's OK callback, so a row
	 * click must come before the OK button.
	 */
	private int mCategoryId;
	private String language;
	/**
	 * The field is initialised while the activity is constructed on the main thread. The
	 * background request uses it to post UI work back to that thread.
	 */
	protected final Handler mHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// determine theme
		SharedPreferences settings = getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		boolean darkSkin = settings.getBoolean("ds", false);
		// When "dsjc" is set, the stored dark-skin value is inverted. For example, ds=true with
		// dsjc=true picks the default theme.
		boolean skinJustChanged = settings.getBoolean("dsjc", false);
		if(skinJustChanged){
			if(darkSkin){
				darkSkin = false;
			} else{
				darkSkin = true;
			}
		}
		if(darkSkin){
			// A saved "theme_resid" wins in both branches; the dark-skin flag only chooses the
			// fallback style when none is saved.
			setTheme(settings.getInt("theme_resid", R.style.AppCenterDarkTheme));
		}else{
			setTheme(settings.getInt("theme_resid", R.style.AppCenterDefaultTheme));
		}
		
		setContentView(R.layout.forum_thread_move);
		
		mCancelButton = (Button) findViewById(R.id.cancelButton);
		mCancelButton.setOnClickListener(this);
		mDbAdapter = ((RenbeRelApp)getApplication()).getDbAdapter();
		language = ((RenbeRelApp)getApplication()).mPreferences.mLanguage;
		
		Bundle extras = getIntent().getExtras();
		// With no thread in the extras the screen closes at once and sets no result.
		mThreadToMove = (ForumThread) extras.getSerializable("t");

		if (mThreadToMove != null) {
			updateView();
		} else {
			finish();
		}
	}

	@Override
	public void updateView() {
		
		// Get views
		TextView threadMoveHeadline = (TextView)findViewById(R.id.threadMoveHeadline);
		LinearLayout forumCategories = (LinearLayout)findViewById(R.id.forumCategories);
		// Clearing first keeps a rebuild after a collapse toggle from adding the categories a
		// second time.
		forumCategories.removeAllViews();
		
		// update content
		threadMoveHeadline.setText(getResources().getText(R.string.forum_thread_move) + " - " + mThreadToMove.title);
		
		// View variables
		final float scale = getResources().getDisplayMetrics().density;
		// Converts dp to pixels: on a density of 2.0, 6, 8 and 12 become 12, 16 and 24 px.
		int paddingSmall = (int) (6 * scale);
		int paddingMedium = (int) (8 * scale);
		int paddingLarge = (int) (12 * scale);
		int forumCategoryNamesInLists = getResources().getColor(R.color.forum_category_names_in_lists);

		// Data binding
		int parentCategoryId = 0;
		Cursor categories = mDbAdapter.fetchAllForumCategories(language, parentCategoryId);
		if (categories != null && categories.moveToFirst()) {
			while (!categories.isAfterLast()){
				int categoryId = categories.getInt(0);
				String categoryTitle = categories.getString(1);
				// A nonzero column 5 marks the category as collapsed. Collapsed headers show
				// arrows_down and expanded ones show arrows_up.
				boolean collapsed = categories.getInt(5) != 0 ? true : false; 
					
				// Header
				LinearLayout header = new LinearLayout(this);
				header.setLayoutParams(FILL_PARENT_WRAP_CONTENT);
				header.setOrientation(LinearLayout.HORIZONTAL);
				header.setGravity(Gravity.CENTER_VERTICAL);
			    header.setPadding(paddingMedium, 0, paddingLarge, 0);
			    header.setBackgroundResource(R.drawable.green_section_header);
			    // The Long tag marks this view as a collapse toggle, apart from the Integer tag on
			    // selectable rows. onClick dispatches on the boxed type, so the two must not be
			    // swapped.
			    header.setTag(new Long(categoryId));
			    header.setOnClickListener(this);
				
				// Header title
			    TextView headerTitle = new TextView(this);
			    headerTitle.setLayoutParams(WRAP_CONTENT_1);
			    headerTitle.setTextColor(Color.WHITE);
				headerTitle.setText(categoryTitle);
				
				// Collapsed flag
				ImageView collapsedFlag = new ImageView(this);
				collapsedFlag.setLayoutParams(WRAP_CONTENT);
				collapsedFlag.setImageResource(collapsed ? R.drawable.arrows_down : R.drawable.arrows_up);
				
				// Assemble header
				header.addView(headerTitle);
				header.addView(collapsedFlag);
				forumCategories.addView(header);
				
				// Build view based on collapsed
				if (collapsed) {
					// Bottom bar
					LinearLayout bottomBar = new LinearLayout(this);
					bottomBar.setLayoutParams(FILL_PARENT_WRAP_CONTENT);
					bottomBar.setOrientation(LinearLayout.HORIZONTAL);
				    bottomBar.setPadding(0, 1, 0, 0);
				    forumCategories.addView(bottomBar);
				} else {
					// Categories
					final int subCategoryLevel = 0;
					Cursor subCategories = mDbAdapter.fetchAllForumCategories(language, categoryId);
					if (subCategories != null && subCategories.moveToFirst()) {
						displayCategories(forumCategories, subCategories, paddingSmall, paddingMedium, paddingLarge, forumCategoryNamesInLists, subCategoryLevel);
					}
					// Closing is kept separate from the moveToFirst check so that empty cursors
					// are closed too.
					if (subCategories != null) {
						subCategories.close();
					}
				}
				categories.moveToNext();
			}
		}
		if (categories != null) {
			categories.close();
		}
	}
	
	@Override
	public void displayLastUpdate() {
	}
	

	
	/**
	 * Expects the cursor to already sit on its first row. Rows are emitted depth-first: each
	 * category is followed by its whole subtree before its next sibling, so nesting shows up as
	 * list order plus spacer prefixes.
	 */
	private void displayCategories(LinearLayout list, Cursor categories, int paddingSmall, int paddingMedium, int paddingLarge, int color, int subCategoryLevel) {
		while (!categories.isAfterLast()){
			
			int categoryId = categories.getInt(0);
			String categoryTitle = categories.getString(1);
			// Category
			LinearLayout slot = new LinearLayoutWithStatusBG(this);
			slot.setLayoutParams(FILL_PARENT_WRAP_CONTENT);
			slot.setOrientation(LinearLayout.VERTICAL);
			slot.setTag(Integer.valueOf(categoryId));
			slot.setPadding(paddingMedium, paddingSmall, paddingLarge, paddingSmall);
			slot.setOnClickListener(this);

			// Category title
			TextView title = new TextView(this);
			title.setLayoutParams(WRAP_CONTENT);
			title.setTextColor(color);
			// The tag keeps the plain title without spacers; onClick reads it for the confirmation
			// message.
			title.setTag(categoryTitle);
			if(subCategoryLevel != 0){
				StringBuilder spacer = new StringBuilder();
		    	for (int i = 0; i < subCategoryLevel; i++) {
		    		spacer.append(SUBCATEGORY_SPACER);
				}
		    	spacer.append(categoryTitle);
		    	title.setText(spacer.toString());
			} else{
				title.setText(categoryTitle);
			}
		    
			// Assemble category items
			slot.addView(title);
			list.addView(slot);
			
			// Divider line after the category
			if (!categories.isAfterLast()) {
				IOUtils.addDivider(list, this, false);
			}
			// Recursion for subcategories
			Cursor subCategories = mDbAdapter.fetchAllForumCategories(language, categoryId);
			if(subCategories != null && subCategories.moveToFirst()){
				displayCategories(list,subCategories, paddingSmall, paddingMedium, paddingLarge, color, subCategoryLevel + 1);
			}
			if (subCategories != null) {
				subCategories.close();
			}
			categories.moveToNext();
		}
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		
		// The cancel button carries no tag, so neither branch below runs for it.
		if (v == mCancelButton) {
			finish();
		}
		// Category chosen
		if (tag instanceof Integer) {
			mCategoryId = ((Integer)tag).intValue();
			// The cast and getChildAt(0) rely on Integer tags being set only on rows built by
			// displayCategories, whose first child is the title TextView.
			LinearLayout layout = (LinearLayout)v;
			TextView textView = (TextView)layout.getChildAt(0);
			String categoryName = (String)textView.getTag();
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle(R.string.forum_thread_move);
			alert.setMessage(getResources().getString(R.string.forum_thread_move_selectCategory) +" "+categoryName);
			alert.setPositiveButton(R.string.button_ok,this);
			// Cancel just dismisses the dialog; mCategoryId keeps the last chosen value until the
			// next row click.
			alert.setNegativeButton(R.string.button_cancel,null);
			alert.show();
		}
		// Toggle category collapsed flag
		else if (tag instanceof Long) {
			int categoryId = ((Long)tag).intValue();
			mDbAdapter.toggleCategoryCollapsedFlag(categoryId);
			updateView();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Picking the category the thread is already in closes the screen without a request and
		// without a result.
		if(mCategoryId == mThreadToMove.categoryId){
			finish();
		} else{
			showDialog(ID_DIALOG_MOVE_THREAD);
			// The request runs on the shared pool so the network call stays off the main thread,
			// while the progress dialog is already showing.
			Controller.THREAD_POOL.execute(new ForumMoveThread(ID_DIALOG_MOVE_THREAD, mThreadToMove.id, mCategoryId));
		}
		
	}

    @Override
	protected Dialog onCreateDialog(int id) {
    	// The dialog cannot be cancelled, so the user waits until the request code dismisses it or
    	// the activity finishes.
    	ProgressDialog dialog = new ProgressDialog(this);
		dialog.setTitle(R.string.forum_thread_move);
		dialog.setMessage(getResources().getString(R.string.please_wait));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		return dialog;
	}
	
    public static Intent createIntent(Activity act, ForumThread thread) {
        Intent intent = new Intent(act, ForumThreadMoveActivity.class);
        intent.putExtra("t", thread);
        
        return intent;
    }
	
	/* ************************************************************* */
	/* ************************************************************* */
    /* ********************* REQUEST THREADS ******************** */
    /* ************************************************************* */
    /* ************************************************************* */
    private class ForumMoveThread extends AbsCommSync {

    	/**
    	 * Kept as fields so repeatRequest can resubmit exactly the same move.
    	 */
    	private final int mThreadId, mNewCategoryId;
		
		public ForumMoveThread(int progressDialogId, int threadId, int newCategoryId) {
			super(progressDialogId, ForumThreadMoveActivity.this, ForumThreadMoveActivity.this.mHandler);
			mThreadId = threadId;
			mNewCategoryId = newCategoryId;
		}

		@Override
		protected String createQueryForURL() {
			return "forum-move-thread";
		}

		@Override
		protected ArrayList<NameValuePair> getPostParams() {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	    	params.add(new BasicNameValuePair("threadId", String.valueOf(mThreadId)));
	    	params.add(new BasicNameValuePair("categoryId", String.valueOf(mNewCategoryId)));
			return params;
		}

		@Override
		protected boolean handleError(int statusCode) {
            boolean isError = false;
            if (statusCode == HttpStatus.SC_FORBIDDEN) {
                // error dialog: move not allowed
                String text = ForumThreadMoveActivity.this.getResources().getString(R.string.forum_thread_move_forbidden);
                ForumThreadMoveActivity.this.mHandler.post(new MainThreadTaskRunner(ForumThreadMoveActivity.this, text));
                isError = true;
            }
			return isError;
		}

		@Override
		public void repeatRequest() {
			// send the request again
        	ForumThreadMoveActivity.this.showDialog(ID_DIALOG_MOVE_THREAD);
            // A fresh instance is submitted rather than reusing this one, carrying the same thread
            // and category ids.
            Controller.THREAD_POOL.execute(new ForumMoveThread(ID_DIALOG_MOVE_THREAD, mThreadId, mNewCategoryId));
		}

		@Override
		protected void handleResult(JSONObject json) throws Exception {
			// return the new category id to the caller
			Intent intent = new Intent();
			intent.putExtra(INTENT_KEY_NEW_CATEGORY_ID, mNewCategoryId);
			ForumThreadMoveActivity.this.setResult(RESULT_OK, intent);
        	ForumThreadMoveActivity.this.finish();
		}
    }
}
