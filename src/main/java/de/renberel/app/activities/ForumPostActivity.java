/*
 * Lets the user write a new forum post, a reply or an edit, then sends it from a background task
 * either to be saved or to get a server-rendered preview. onCreate reads ids and optional original
 * or quoted text from the intent extras that createIntent packs, and edit mode is on whenever
 * original content is given. Save and preview both go through onClick, which validates into mTitle
 * and mContent, shows a non-cancelable progress dialog and queues a ForumPostSender that reads
 * those fields. A preview opens ForumPostPreviewActivity for a result, and RESULT_OK from it
 * re-enters onClick with the save button to do the real save.
 */
package de.renberel.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.renberel.app.RenbeRelApp;
import de.renberel.app.R;
import de.renberel.app.controllers.Controller;
import de.renberel.app.controllers.MainThreadTaskRunner;
import de.renberel.app.util.AbsCommSync;
import de.renberel.app.views.LinearLayoutWithKeyboardDetection;
import de.renberel.app.views.OnKeyboardChangeListener;
import de.renberel.app.vo.ForumPost;
import de.renberel.app.vo.ForumThread;

import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ForumPostActivity extends Activity implements View.OnClickListener,
		DialogInterface.OnClickListener, OnKeyboardChangeListener {
	/**
	 * Extra keys; the category, thread and post keys are also used as POST parameter names in
	 * ForumPostSender, so renaming them changes the request too.
	 */
	public static final String INTENT_KEY_CATEGORY_ID = "cid";
	private static final String INTENT_KEY_THREAD_ID = "tid";
	private static final String INTENT_KEY_POST_ID = "pid";
	public static final String INTENT_KEY_LP_IIT = "lp_iit";
	public static final String INTENT_KEY_LP_ID = "lp_id";
	private static final String INTENT_KEY_ORIGINAL_TITLE = "ot";
	private static final String INTENT_KEY_ORIGINAL_CONTENT = "oc";
	private static final String INTENT_KEY_QUOTE_TITLE = "qt";
	private static final String INTENT_KEY_QUOTE_CONTENT = "qc";
	public static final String INTENT_KEY_THREAD = "t";

	/**
	 * Progress dialog ids for onCreateDialog; the chosen id is also handed to the ForumPostSender
	 * constructor.
	 */
	private static final int ID_DIALOG_FORUM_POST_SUBMIT = 10;
	private static final int ID_DIALOG_FORUM_POST_PREVIEW = 11;

	private Button mBackButton;
	protected LinearLayout mBackButtonContainer;
	protected TextView mHeadlineView;
	protected Button mButtonSave;
	private Button mButtonPreview;
	private EditText mEditTitle;
	private EditText mEditContent;

	protected int mCategoryId;
	protected int mThreadId;
	protected int mPostId;
	/**
	 * Trimmed field values written by validate just before a sender is queued, and read by
	 * ForumPostSender on a pool thread.
	 */
	protected String mTitle;
	protected String mContent;
	/**
	 * Baseline text that backButtonClicked compares against to decide whether to ask before
	 * quitting.
	 */
	protected String mOriginalTitle;
	protected String mOriginalContent;

	private boolean mEditMode;

	/**
	 * Created with the activity, so runnables posted to it run on the thread that built the
	 * activity.
	 */
	protected final Handler mHandler = new Handler();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// use the night theme?
		SharedPreferences settings = getApplication().getSharedPreferences(
				"Preferences", MODE_PRIVATE);
		// "ds" picks dark or default; "dsjc" inverts it once, e.g. ds true with dsjc true gives
		// the default theme. A stored "theme_resid" wins in both branches, so darkSkin only
		// chooses the fallback style.
		boolean darkSkin = settings.getBoolean("ds", false);
		boolean skinJustChanged = settings.getBoolean(
				"dsjc", false);
		if (skinJustChanged) {
			// if the skin has just been changed then invert the skin for now
			if (darkSkin)
				darkSkin = false;
			else
				darkSkin = true;
		}
		if (darkSkin)
			setTheme(settings.getInt("theme_resid",
					R.style.AppCenterDarkTheme));
		else
			setTheme(settings.getInt("theme_resid",
					R.style.AppCenterDefaultTheme));

		// Must come after setTheme for the theme to apply to the inflated views.
		setContentView(R.layout.forum_post);

		// react to the soft keyboard being shown or hidden
		LinearLayoutWithKeyboardDetection mainLayout = (LinearLayoutWithKeyboardDetection) findViewById(R.id.mainLayout);
		// Null check keeps the screen working if the layout has no view with this id.
		if (mainLayout != null)
			mainLayout.setOnKeyboardChangeListener(this);

		// intent arguments
		Bundle extras = this.getIntent().getExtras();
		// Missing int extras read as 0 and missing strings as null.
		mCategoryId = extras.getInt(INTENT_KEY_CATEGORY_ID);
		mThreadId = extras.getInt(INTENT_KEY_THREAD_ID);
		mPostId = extras.getInt(INTENT_KEY_POST_ID);
		mOriginalTitle = extras.getString(INTENT_KEY_ORIGINAL_TITLE);
		mOriginalContent = extras.getString(INTENT_KEY_ORIGINAL_CONTENT);
		// Decided before a quote may fill mOriginalContent below, so quoting never turns a reply
		// into an edit.
		mEditMode = (mOriginalContent != null);
		String quoteTitle = extras.getString(INTENT_KEY_QUOTE_TITLE);
		String quoteContent = extras.getString(INTENT_KEY_QUOTE_CONTENT);

		mBackButtonContainer = (LinearLayout) findViewById(R.id.backButtonContainer);
		mBackButton = (Button) findViewById(R.id.backButton);
		mBackButton.setOnClickListener(this);

		mHeadlineView = (TextView) findViewById(R.id.headline);
		mHeadlineView.setText(mEditMode ? R.string.forum_edit_h
				: R.string.forum_post_h);

		mEditTitle = (EditText) findViewById(R.id.forumPostTitle);
		if (mOriginalTitle != null) {
			// Reply titles get one "RE: " prefix: " Topic " becomes "RE: Topic", while "RE: Topic"
			// stays as is; the check is case-sensitive.
			if (!mEditMode) {
				mOriginalTitle = mOriginalTitle.trim();
				if (!mOriginalTitle.startsWith("RE: "))
					mOriginalTitle = "RE: " + mOriginalTitle;
			}
			mEditTitle.setText(mOriginalTitle);
		}

		mEditContent = (EditText) findViewById(R.id.forumPostContent);
		if (mOriginalTitle != null) // set the focus to the content
			mEditContent.requestFocus();
		// Both quote parts are needed; with title T and content C the field starts as
		// "[quote=T]C[/quote]\n".
		if (quoteTitle != null && quoteContent != null)
			mOriginalContent = "[quote=" + quoteTitle + "]" + quoteContent
					+ "[/quote]\n";
		if (mOriginalContent != null) {
			mEditContent.setText(mOriginalContent);
			// The field keeps the trailing newline, but the baseline is trimmed, matching the
			// trimmed text backButtonClicked compares, so an untouched quote does not trigger the
			// quit prompt.
			mOriginalContent = mOriginalContent.trim();
		}

		mButtonSave = (Button) findViewById(R.id.forumPostSaveButton);
		mButtonSave.setOnClickListener(this);
		mButtonPreview = (Button) findViewById(R.id.forumPostPreviewButton);
		mButtonPreview.setOnClickListener(this);

		((RenbeRelApp) getApplication()).trackPageView("/forum/post/form");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;

		// Routes the hardware back key through the same unsaved-changes check and consumes it so
		// the default finish does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backButtonClicked();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked; the only activity started for a result here is the
		// preview, and OK from it re-runs validation and then submits.
		if (resultCode == RESULT_OK) {
			// do the actual save operation
			this.onClick(mButtonSave);
		} else {
			((RenbeRelApp) getApplication())
					.trackPageView("/forum/post/form");
		}
	}

	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog;

		// Non-cancelable, so the user cannot leave the dialog while the request runs.
		if (dialogId == ID_DIALOG_FORUM_POST_SUBMIT
				|| dialogId == ID_DIALOG_FORUM_POST_PREVIEW) {
			Resources res = this.getResources();
			String message = res
					.getString((dialogId == ID_DIALOG_FORUM_POST_SUBMIT) ? R.string.saving
							: R.string.generating_preview);

			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setTitle(R.string.please_wait);
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
		} else {
			// dialog_id is unknown; pass super class
			dialog = super.onCreateDialog(dialogId);
		}

		return dialog;
	}

	// on click event
	@Override
	public void onClick(View view) {
		if (view == mBackButton) {
			backButtonClicked();
		} else if (view == mButtonSave || view == mButtonPreview) {
			if (this.validate()) {
				RenbeRelApp app = (RenbeRelApp) this.getApplication();
				// When this returns true nothing is sent; the user has to press the button again.
				boolean dialogShown = app.mAccountPrefs.showDialogIfRequired(
						this, null);
				if (!dialogShown) {
					// show the progress dialog
					int dialogId = (view == mButtonSave) ? ID_DIALOG_FORUM_POST_SUBMIT
							: ID_DIALOG_FORUM_POST_PREVIEW;
					this.showDialog(dialogId);

					// track the post
					if (view == mButtonSave) {
						((RenbeRelApp) this.getApplication())
								.trackPageView("/forum/post/post");
					}

					// start a thread to send the post
					AbsCommSync sender = new ForumPostSender(dialogId,
							(view == mButtonSave), mEditMode);
					// Runs on the shared pool; results and errors come back through the handler
					// passed to the sender.
					Controller.THREAD_POOL.execute(sender);
				}
			}

		}
	}

	@Override
	public void keyboardChanged(boolean visible, int activityHeight) {
		// hide the header while the soft keyboard is visible
		mHandler.post(new Runnable() {
			public void run() {
				int visibility = visible ? View.GONE : View.VISIBLE;
				mBackButtonContainer.setVisibility(visibility);
				mHeadlineView.setVisibility(visibility);
			}
		});
	}

	/**
	 * Checks in order and reports only the first failure; content must be at least 5 characters
	 * after trimming, so "abcd" fails and "abcde" passes.
	 */
	private boolean validate() {
		boolean valid = false;

		mTitle = mEditTitle.getText().toString().trim();
		mContent = mEditContent.getText().toString().trim();

		if (mTitle.length() == 0) {
			showError(R.string.forum_post_error_title_missing);
		} else if (mContent.length() == 0) {
			showError(R.string.forum_post_error_content_missing);
		} else if (mContent.length() < 5) {
			showError(R.string.forum_post_error_content_short);
		} else {
			valid = true;
		}

		return valid;
	}

	private void showError(int stringId) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(R.string.error);
		alert.setMessage(stringId);
		alert.setPositiveButton(R.string.button_close, null);
		alert.show();
	}

	/**
	 * Used by the sender from a pool thread, where dialogs cannot be built directly.
	 */
	protected void showErrorInMainThread(String message) {
		mHandler.post(new MainThreadTaskRunner(this, message));
	}

	private void backButtonClicked() {
		// if fields have been changed ask the user if he's sure to quit
		String title = mEditTitle.getText().toString().trim();
		String content = mEditContent.getText().toString().trim();
		// Asks only when a non-empty trimmed field differs from its baseline; a field cleared to
		// empty never triggers the prompt, and a reply with an untouched "RE: " title and empty
		// content quits at once.
		if ((title.length() != 0 && (mOriginalTitle == null || !mOriginalTitle
				.equals(title)))
				|| (content.length() != 0 && (mOriginalContent == null || !mOriginalContent
						.equals(content)))) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle(R.string.forum_post_cancel_title);
			alert.setMessage(R.string.forum_post_cancel_prompt);
			alert.setPositiveButton(R.string.quit_yes, this);
			alert.setNegativeButton(R.string.quit_no, null);
			alert.show();
		} else {
			// just quit
			finish();
		}
	}

	/**
	 * Only the positive button of the quit prompt registers this listener, so it always finishes.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		finish();
	}

	/**
	 * Supplies the endpoint, parameters and result or error handling for one save or preview
	 * request.
	 */
	private class ForumPostSender extends AbsCommSync {
		/** if false then preview */
		private final boolean mSubmit;
		private final boolean mEdit;

		public ForumPostSender(int dialogId, boolean submit, boolean edit) {
			super(dialogId, ForumPostActivity.this, ForumPostActivity.this.mHandler);

			mSubmit = submit;
			mEdit = edit;
		}

		@Override
		protected String createQueryForURL() {
			// Submit and preview hit different endpoints with the same title and content.
			return mSubmit ? "forum-post" : "forum-post-preview";
		}

		@Override
		protected ArrayList<NameValuePair> getPostParams() {
			ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();

			// Only a real save sends the ids and the edit flag "1" or "0"; a preview sends just
			// title and content.
			if (mSubmit) {
				nvps.add(new BasicNameValuePair(INTENT_KEY_CATEGORY_ID,
						String.valueOf(mCategoryId)));
				nvps.add(new BasicNameValuePair(INTENT_KEY_THREAD_ID, String
						.valueOf(mThreadId)));
				nvps.add(new BasicNameValuePair(INTENT_KEY_POST_ID, String
						.valueOf(mPostId)));
				nvps.add(new BasicNameValuePair("edit", mEdit ? "1" : "0"));
			}
			nvps.add(new BasicNameValuePair("title", mTitle));
			nvps.add(new BasicNameValuePair("content", mContent));

			return nvps;
		}

		@Override
		protected void handleResult(JSONObject json) throws Exception {
			// A save requires lp_id and lp_iit in the reply, since getInt throws if either is
			// missing; "thread" is optional. The caller gets OK with these extras and this screen
			// closes.
			if (mSubmit) {
				Intent intent = new Intent();

				intent.putExtra(INTENT_KEY_CATEGORY_ID,
						mCategoryId);
				if (json.has("thread"))
					intent.putExtra(INTENT_KEY_THREAD, new ForumThread(json
							.getJSONObject("thread")));
				intent.putExtra(INTENT_KEY_LP_ID, json.getInt("lp_id"));
				intent.putExtra(INTENT_KEY_LP_IIT, json.getInt("lp_iit"));
				setResult(RESULT_OK, intent);
				finish();
			} else {
				// The preview reply must hold a "post" object; the preview screen is started with
				// request code 0 and its answer arrives in onActivityResult.
				ForumPost post = new ForumPost(json
						.getJSONObject("post"),
						false);
				Intent intent = new Intent(ForumPostActivity.this,
						ForumPostPreviewActivity.class);
				intent.putExtra(ForumPostPreviewActivity.INTENT_KEY_POST, post);
				startActivityForResult(intent, 0);
			}
		}

		@Override
		protected boolean handleError(int code) {
			boolean handled = true;

			// Maps 410, 403 and 406 to their own messages; any other code returns false and is
			// left to AbsCommSync.
			if (code == HttpStatus.SC_GONE) {
				showErrorInMainThread(ForumPostActivity.this.getResources()
						.getString(R.string.forum_post_error_thread_closed));
			} else if (code == HttpStatus.SC_FORBIDDEN) {
				showErrorInMainThread(ForumPostActivity.this.getResources()
						.getString(R.string.forum_post_error_not_allowed_to_edit));
			} else if (code == HttpStatus.SC_NOT_ACCEPTABLE) {
				showErrorInMainThread(ForumPostActivity.this.getResources()
						.getString(R.string.forum_post_error_silenced));
			} else {
				handled = false;
			}

			return handled;
		}

		@Override
		public void repeatRequest() {
			// call the click act. again
			ForumPostActivity.this.onClick(mSubmit ? mButtonSave : mButtonPreview);
		}
	}

	/**
	 * Pass null originalContent for a new post or reply; non-null turns on edit mode.
	 */
	public static Intent createIntent(Activity activity, int categoryId,
			int threadId, int postId, String originalTitle,
			String originalContent, String quoteTitle, String quoteContent) {
		Intent intent = new Intent(activity, ForumPostActivity.class);

		intent.putExtra(INTENT_KEY_CATEGORY_ID, categoryId);
		intent.putExtra(INTENT_KEY_THREAD_ID, threadId);
		intent.putExtra(INTENT_KEY_POST_ID, postId);
		intent.putExtra(INTENT_KEY_ORIGINAL_TITLE, originalTitle);
		intent.putExtra(INTENT_KEY_ORIGINAL_CONTENT, originalContent);
		intent.putExtra(INTENT_KEY_QUOTE_TITLE, quoteTitle);
		intent.putExtra(INTENT_KEY_QUOTE_CONTENT, quoteContent);

		return intent;
	}
}
