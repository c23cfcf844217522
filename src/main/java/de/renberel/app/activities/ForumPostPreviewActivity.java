/*
 * Shows a ForumPost, passed as a Serializable extra, as it will appear, and reports the user's
 * choice to the caller. The save button alone is tagged Boolean.TRUE and yields RESULT_OK; back
 * and cancel yield RESULT_CANCELED, and ForumPostActivity saves only on OK.
 */
package de.renberel.app.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import de.renberel.app.RenbeRelApp;
import de.renberel.app.R;
import de.renberel.app.vo.ForumPost;

import java.text.DateFormat;

public class ForumPostPreviewActivity extends Activity implements
		View.OnClickListener {
	public static final String INTENT_KEY_POST = "p";

	private ForumPost mPost;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// use the night theme?
		SharedPreferences settings = getApplication().getSharedPreferences(
				"Preferences", MODE_PRIVATE);
		// Same theme choice as the post form, including the one-time inversion when "dsjc" is set.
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

		setContentView(R.layout.forum_post_preview);

		Button backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);

		Button saveButton = (Button) findViewById(R.id.saveButton);
		saveButton.setOnClickListener(this);
		saveButton.setTag(Boolean.TRUE);

		Button cancelButton = (Button) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(this);

		// intent arguments
		Bundle extras = this.getIntent().getExtras();
		mPost = (ForumPost) extras.getSerializable(INTENT_KEY_POST);

		// add the post view
		int grey = this.getResources().getColor(R.color.grey);
		// Follows darkSkin after that inversion, so the header color matches the fallback theme
		// rather than a stored "theme_resid".
		int headTextColor = darkSkin ? this.getResources().getColor(
				R.color.head_text_dark) : this.getResources().getColor(
				R.color.head_text_default);
		DateFormat dateFormat = android.text.format.DateFormat
				.getDateFormat(this);
		DateFormat timeFormat = android.text.format.DateFormat
				.getTimeFormat(this);
		View postView = mPost.toView(this, null, null, false, grey,
				headTextColor, dateFormat, timeFormat, true);

		FrameLayout previewFrame = (FrameLayout) findViewById(R.id.postPreviewFrame);
		// Clears whatever the layout placed in the frame so only the rendered post is shown.
		previewFrame.removeAllViews();
		previewFrame.addView(postView);

		((RenbeRelApp) getApplication()).trackPageView("/forum/post/preview");
	}

	@Override
	public void onClick(View view) {
		// Identity comparison works because the save button stores the Boolean.TRUE constant
		// itself; untagged buttons return null and cancel.
		setResult(view.getTag() == Boolean.TRUE ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
