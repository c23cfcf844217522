/*
 * A screen for writing a comment on a test report or blog entry, or a review of an app with a 1 to
 * 5 star rating, which sends it to the backend on a background thread. onCreate reads the target
 * ids from the launching intent, and the first one set, in the order test report, blog entry, app,
 * decides the tracking paths, request query and POST parameters. Saving runs validate, may show an
 * account dialog, then shows a blocking progress dialog and hands an AddCommentSender to the
 * shared thread pool. On success the sender caches test and blog comments in the local database,
 * sets RESULT_OK and finishes.
 */
package de.renberel.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.renberel.app.RenbeRelApp;
import de.renberel.app.R;
import de.renberel.app.controllers.Controller;
import de.renberel.app.controllers.MainThreadTaskRunner;
import de.renberel.app.db.DbAdapter;
import de.renberel.app.util.AbsCommSync;
import de.renberel.app.views.LinearLayoutWithKeyboardDetection;
import de.renberel.app.views.OnKeyboardChangeListener;

import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AddArticleCommentActivity extends Activity implements View.OnClickListener, DialogInterface.OnClickListener, OnKeyboardChangeListener {

	/**
	 * Passed both to showDialog and to the AddCommentSender constructor, so the sender is given
	 * the id of the same progress dialog.
	 */
	private static final int	ID_DIALOG_ADD_COMMENT_SENDER	= 40;
	
	/**
	 * createIntent writes these keys and onCreate reads them, so both sides must use the same
	 * constants.
	 */
	private static final String	INTENT_KEY_TEST_REPORT_ID	= "tid";
	private static final String	INTENT_KEY_BLOG_ENTRY_ID	= "bid";
	private static final String	INTENT_KEY_APP_ID			= "aid";
	private static final String	INTENT_KEY_BACK_BUTTON_TEXT	= "bbt";
	
	private EditText mEditComment;
	private ImageView[] mCommentRatings;
	private Button mBackButton;

	protected Button mButtonSave;
	protected TextView mHeadlineView;
	protected LinearLayout mBackButtonContainer;

	/**
	 * Stays 0 until a star is tapped; validate rejects values below 1 for app reviews.
	 */
	protected int mRating;
	/**
	 * Set by validate from the trimmed text and read later by AddCommentSender on the worker
	 * thread.
	 */
	protected String mComment;

	/**
	 * 0 means "not set", because getInt returns 0 for a missing key.
	 */
	protected int mTestReportId;
	protected int mBlogEntryId;
	protected String mAppId;

	protected final Handler mHandler = new Handler();
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dsjc flag inverts the stored dark-skin choice, so ds=true with dsjc=true picks the
		// default theme. The choice only matters as the fallback when no theme_resid is stored.
		SharedPreferences settings = getApplication().getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		boolean darkSkin = settings.getBoolean("ds", false);
		boolean skinJustChanged = settings.getBoolean("dsjc", false);
		if (skinJustChanged) {
			darkSkin = darkSkin ? false : true;
		}
		if (darkSkin) {
            setTheme(settings.getInt("theme_resid", R.style.AppCenterDarkTheme));
        }
        else {
            setTheme(settings.getInt("theme_resid", R.style.AppCenterDefaultTheme));
        }

        setContentView(R.layout.add_article_comment);

		LinearLayoutWithKeyboardDetection mainLayout = (LinearLayoutWithKeyboardDetection) this.findViewById(R.id.mainLayout);
		if (mainLayout != null) {
			mainLayout.setOnKeyboardChangeListener(this);
		}

		// Expects the extras that createIntent puts. A missing string extra gives null, which
		// turns off the app-review path.
		Bundle extras = getIntent().getExtras();
		this.mBlogEntryId = extras.getInt(INTENT_KEY_BLOG_ENTRY_ID);
		this.mTestReportId = extras.getInt(INTENT_KEY_TEST_REPORT_ID);
		this.mAppId = extras.getString(INTENT_KEY_APP_ID);
		String backButtonText = extras.getString(INTENT_KEY_BACK_BUTTON_TEXT);

		this.mBackButtonContainer = (LinearLayout) findViewById(R.id.backButtonContainer);
		this.mBackButton = (Button) findViewById(R.id.backButton);
		// The caller supplies the label so the button can name the screen it returns to.
		this.mBackButton.setText(backButtonText);
		this.mBackButton.setOnClickListener(this);

		this.mHeadlineView = (TextView) findViewById(R.id.headline);

		// Show star rating if writing app review
		View commentRating = findViewById(R.id.commentRating);
		commentRating.setVisibility((this.mAppId != null) ? View.VISIBLE : View.GONE);

		// Stars are looked up only for app reviews. Otherwise mCommentRatings stays null, and
		// onClick checks for that.
		if (this.mAppId != null) {
			this.mCommentRatings = new ImageView[5];
			this.mCommentRatings[0] = (ImageView) findViewById(R.id.commentRating1);
			this.mCommentRatings[1] = (ImageView) findViewById(R.id.commentRating2);
			this.mCommentRatings[2] = (ImageView) findViewById(R.id.commentRating3);
			this.mCommentRatings[3] = (ImageView) findViewById(R.id.commentRating4);
			this.mCommentRatings[4] = (ImageView) findViewById(R.id.commentRating5);
			for (int i = 0; i < 5; i++)
				this.mCommentRatings[i].setOnClickListener(this);
		}

		this.mEditComment = (EditText) findViewById(R.id.comment);

		this.mButtonSave = (Button) findViewById(R.id.saveButton);
		this.mButtonSave.setOnClickListener(this);

		// Track page view
		if (this.mTestReportId != 0) {
			((RenbeRelApp) getApplication()).trackPageView("/tests/comment-form/" + this.mTestReportId);
		}
		else if (this.mBlogEntryId != 0) {
			((RenbeRelApp) getApplication()).trackPageView("/blog/comment-form/" + this.mBlogEntryId);
		}
		else if (this.mAppId != null) {
			((RenbeRelApp) getApplication()).trackPageView("/apps/comment-form/" + this.mAppId);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// The hardware back key takes the same confirm-before-discard path as the on-screen back
		// button. Returning true stops the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backButtonClicked();
			result = true;
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (id == ID_DIALOG_ADD_COMMENT_SENDER) {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;

			progressDialog.setTitle(R.string.please_wait);
			progressDialog.setMessage(getResources().getString(R.string.add_comment_saving));
			progressDialog.setIndeterminate(true);
			// Not cancelable, so the user cannot dismiss it while the request is running.
			progressDialog.setCancelable(false);
		}
		else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public void onClick(View v) {
		if (v == this.mBackButton) {
			backButtonClicked();
		}
		else if (v == this.mButtonSave) {
			// validate shows its own error dialog, so a failure here just stops.
			if (!validate()) {
				return;
			}

			final RenbeRelApp renbeRelApp = (RenbeRelApp) getApplication();

			// Check if account dialog must be shown
			boolean dialogShown = renbeRelApp.mAccountPrefs.showDialogIfRequired(this, null);
			// If the account dialog is shown, nothing is sent now; AddCommentSender.repeatRequest
			// calls this handler again with the save button.
			if (!dialogShown) {
				// Show "please wait" dialog and store comment in backend
				showDialog(ID_DIALOG_ADD_COMMENT_SENDER);
				if (this.mTestReportId != 0) {
					((RenbeRelApp) getApplication()).trackPageView("/tests/comment-post/" + this.mTestReportId);
				}
				else if (this.mBlogEntryId != 0) {
					((RenbeRelApp) getApplication()).trackPageView("/blog/comment-post/" + this.mBlogEntryId);
				}
				else if (this.mAppId != null) {
					((RenbeRelApp) getApplication()).trackPageView("/apps/comment-post/" + this.mAppId);
				}
				Controller.THREAD_POOL.execute(new AddCommentSender(ID_DIALOG_ADD_COMMENT_SENDER));
			}
		}

		// Clicks on the back or save button also reach this loop, but no star view matches them.
		if (this.mCommentRatings != null) {
			for (int i = 0; i < 5; i++) {
				if (v == this.mCommentRatings[i]) {
					// A star's index i maps to rating i+1, so tapping the third star (i=2) gives
					// rating 3.
					setRating(i + 1);
					return;
				}
			}
		}
	}
	
	private void setRating(int rating) {
		this.mRating = rating;

		for (int i = 0; i < 5; i++) {
			// Stars with an index below the rating are drawn active, so rating 3 lights indexes 0,
			// 1 and 2.
			this.mCommentRatings[i].setImageResource((i < rating) ? R.drawable.star_active_xl : R.drawable.star_inactive_xl);
		}
	}

	private boolean validate() {
		boolean valid = false;

		// Trimming makes whitespace-only text count as empty.
		this.mComment = this.mEditComment.getText().toString().trim();
		if (this.mComment.length() == 0) {
			showError(R.string.add_comment_error_comment_missing);
		}
		else if (this.mAppId != null && this.mRating < 1) {
			showError(R.string.add_comment_error_rating_missing);
		}
		else {
			valid = true;
		}

		return valid;
	}
	
	private void showError(int stringID) {
		// Show error dialog to report the problem
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.error);
		alert.setMessage(stringID);
		alert.setPositiveButton(R.string.button_close, null);
		alert.show();
	}

	protected void showErrorInMainThread(String errorString) {
		// Show error dialog from the main thread
		this.mHandler.post(new MainThreadTaskRunner(this, errorString));
	}

	private void backButtonClicked() {
		String commentTrimmed = this.mEditComment.getText().toString().trim();
		// Empty text closes at once. Otherwise the user must confirm, and the positive button
		// calls this activity's DialogInterface onClick, which finishes.
		if (commentTrimmed.length() == 0) {
			finish();
		}
		else {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.add_comment_cancel_title);
			alert.setMessage(R.string.add_comment_cancel_prompt);
			alert.setPositiveButton(R.string.quit_yes, this);
			alert.setNegativeButton(R.string.quit_no, null);
			alert.show();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		finish();
	}
	
	/**
	 * Pass 0 for an unused test or blog id and null for app_id. Only one target is expected to be
	 * set.
	 */
	public static Intent createIntent(Activity caller, int test_id, int blog_id, String app_id, String backButtonText) {
		Intent intent = new Intent(caller, AddArticleCommentActivity.class);
		intent.putExtra(INTENT_KEY_TEST_REPORT_ID, test_id);
		intent.putExtra(INTENT_KEY_BLOG_ENTRY_ID, blog_id);
		intent.putExtra(INTENT_KEY_APP_ID, app_id);
		intent.putExtra(INTENT_KEY_BACK_BUTTON_TEXT, backButtonText);
		return intent;
	}

	// Display/hide button row depending on whether the keyboard is visible
	public void keyboardChanged(final boolean visible, final int currentHeight) {
		// Posted to the handler so the views change on the main thread. While the keyboard is
		// visible, the headline and back row are hidden to free space.
		this.mHandler.post(new Runnable() {
			public void run() {
				int visibility = visible ? View.GONE : View.VISIBLE;
				mBackButtonContainer.setVisibility(visibility);
				mHeadlineView.setVisibility(visibility);
			}
		});
	}
	
	/**
	 * The AbsCommSync request for one save. The hooks below build the query and POST body and
	 * handle the response, errors and repeats.
	 */
	private class AddCommentSender extends AbsCommSync {

		public AddCommentSender(int loadingDialogID) {
			super(loadingDialogID, AddArticleCommentActivity.this, AddArticleCommentActivity.this.mHandler);
		}
		
		// Query for the request URL
		@Override
		protected String createQueryForURL() {
			// App reviews use a different query from test and blog comments.
			return (mAppId != null) ? "app-ac" : "add-article-comment";
		}

		// Add POST parameters
		@Override
		protected ArrayList<NameValuePair> getPostParams() {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// Test and blog comments send at, aid and comment; app reviews send pname, r and txt.
			// If no target is set, the list is empty.
			if (mTestReportId != 0) {
				params.add(new BasicNameValuePair("at", "test"));
				params.add(new BasicNameValuePair("aid", String.valueOf(mTestReportId)));
				params.add(new BasicNameValuePair("comment", mComment));
			}
			else if (mBlogEntryId != 0) {
				params.add(new BasicNameValuePair("at", "blog"));
				params.add(new BasicNameValuePair("aid", String.valueOf(mBlogEntryId)));
				params.add(new BasicNameValuePair("comment", mComment));
			}
			else if (mAppId != null) {
				params.add(new BasicNameValuePair("pname", mAppId));
				params.add(new BasicNameValuePair("r", String.valueOf(mRating)));
				params.add(new BasicNameValuePair("txt", mComment));
			}

			return params;
		}
		
		// Retrieve created comment
		@Override
		protected void handleResult(JSONObject json) throws Exception {
			// Store comment in cache database
			if (mAppId == null) {
				int id = json.getInt("id");
	
				int createdBy_id = json.getInt("cb_id");
				String createdBy_publicName = json.getString("cb_pn");
	
				long creationDate = json.getLong("cd");
	
				DbAdapter dbAdapter = ((RenbeRelApp) getApplication()).getDbAdapter();
				if (mTestReportId != 0) {
					dbAdapter.addUpdateTestReportComment(id, mTestReportId, mComment, createdBy_id, createdBy_publicName, creationDate);
				}
				else if (mBlogEntryId != 0) {
					dbAdapter.addUpdateBlogEntryComment(id, mBlogEntryId, mComment, createdBy_id, createdBy_publicName, creationDate);
				}
			}

			// RESULT_OK lets the caller tell a posted comment from a cancelled screen.
			setResult(RESULT_OK);
			finish(); // Close activity
		}
		
		// Handle protocol errors
		@Override
		protected boolean handleError(int responseStatus) {
			boolean handled = true;
			switch (responseStatus) {
				// HTTP 403 shows the unapproved-content message and counts as handled. Every other
				// status returns false.
				case HttpStatus.SC_FORBIDDEN:
					String message = mContext.getString(R.string.app_writeComment_unapprovedContent);
					AddArticleCommentActivity.this.mHandler.post(new MainThreadTaskRunner(mContext, message));
					break;
				default:
					handled = false;
					break;
			}
			return handled;
		}

		// Repeat request after an account was entered
		@Override
		public void repeatRequest() {
			// Reruns the whole save click, so validation and the account check happen again.
			AddArticleCommentActivity.this.onClick(mButtonSave);
		}

	}

}
