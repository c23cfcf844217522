/*
 * Builds the forum search form and starts ForumSearchResultActivity with the search text, category
 * id, a title-only flag and a changed-since time. The context spinner gets three fixed entries,
 * then categories read from the local database two levels deep. doSearch checks the text and reads
 * all three spinners when the search button is pressed.
 */
package de.renberel.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import de.renberel.app.RenbeRelApp;
import de.renberel.app.R;
import de.renberel.app.controllers.Controller;
import de.renberel.app.controllers.ForumController;
import de.renberel.app.db.DbAdapter;
import de.renberel.app.vo.ArrayEntry;

import java.util.Calendar;

public class ForumSearchFormActivity extends Activity implements
		View.OnClickListener {
	Button mBackButton;
	Button mSearchButton;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// use the night theme?
		SharedPreferences settings = getApplication().getSharedPreferences(
				"Preferences", MODE_PRIVATE);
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

		setContentView(R.layout.forum_search_form);

		mBackButton = (Button) findViewById(R.id.backButton);
		mBackButton.setOnClickListener(this);

		mSearchButton = (Button) findViewById(R.id.forumSearchButton);
		mSearchButton.setOnClickListener(this);

		Resources res = this.getResources();

		// Entry order sets the spinner order; doSearch sends the selected entry's id as the
		// category id.
		ArrayAdapter<ArrayEntry> contextSpinnerAdapter = new ArrayAdapter<ArrayEntry>(
				this, android.R.layout.simple_spinner_item);
		contextSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		contextSpinnerAdapter.add(new ArrayEntry(res
				.getString(R.string.search_context_forum), ForumController.CATEGORY_ROOT));
		contextSpinnerAdapter.add(new ArrayEntry(res
				.getString(R.string.search_context_ownThreads),
				ForumController.CATEGORY_OWN_THREADS));
		contextSpinnerAdapter.add(new ArrayEntry(res
				.getString(R.string.search_context_watchedThreads),
				ForumController.CATEGORY_SUBSCRIBED_THREADS));

		RenbeRelApp app = (RenbeRelApp) getApplication();
		String language = app.mPreferences.mLanguage;
		DbAdapter dbAdapter = app.getDbAdapter();
		// Reads the categories under the root for the current language; each one is followed at
		// once by its own subcategories, so the list is ordered parent, children, next parent.
		// Deeper levels are not read.
		Cursor catCursor = dbAdapter.fetchAllForumCategories(language, ForumController.CATEGORY_ROOT // level
																		// 1
		);
		if (catCursor != null && catCursor.moveToFirst()) {
			while (!catCursor.isAfterLast()) {
				int catId = catCursor.getInt(0);
				String catName = catCursor.getString(1);
				contextSpinnerAdapter
						.add(new ArrayEntry(res.getString(
								R.string.search_context_forumCategory, catName),
								catId));

				// add subcategories
				Cursor subCatCursor = dbAdapter.fetchAllForumCategories(language,
						catId);
				// Each subcategory cursor is closed inside the loop, so only two cursors are open
				// at a time.
				if (subCatCursor != null && subCatCursor.moveToFirst()) {
					while (!subCatCursor.isAfterLast()) {
						catId = subCatCursor.getInt(0);
						catName = subCatCursor.getString(1);
						contextSpinnerAdapter.add(new ArrayEntry(res.getString(
								R.string.search_context_forumCategory, catName),
								catId));

						subCatCursor.moveToNext();
					}
				}
				if (subCatCursor != null)
					subCatCursor.close();

				catCursor.moveToNext();
			}
		}
		if (catCursor != null)
			catCursor.close();
		Spinner contextSpinner = (Spinner) findViewById(R.id.forumSearchContextSpinner);
		contextSpinner.setAdapter(contextSpinnerAdapter);

		((RenbeRelApp) getApplication()).trackPageView("/forum/search/form");
	}

	/**
	 * Returning from the results screen only records the form page again; the result is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		((RenbeRelApp) getApplication()).trackPageView("/forum/search/form");
	}

	@Override
	public void onClick(View view) {
		if (view == mBackButton) {
			finish();
		} else if (view == mSearchButton) {
			doSearch();
		}
	}

	private void doSearch() {
		EditText searchTextView = (EditText) findViewById(R.id.forumSearchText);
		String searchText = searchTextView.getText().toString().trim();

		// Rules in order: text not empty, at least 2 characters, and every word at least 2
		// characters; "a bc" passes the length check but fails on "a".
		if (searchText.length() == 0) {
			Controller.showError(this, R.string.search_error_searchTextMissing);
		} else if (searchText.length() < 2) {
			Controller.showError(this, R.string.search_error_searchTextTooShort);
		} else {
			// The text is already trimmed, so splitting on whitespace runs gives no empty first
			// word.
			String[] searchWords = searchText.split("\\s+");
			for (String word : searchWords) {
				if (word.length() < 2) {
					Controller.showError(this,
							R.string.search_error_searchWordTooShort);
					return;
				}
			}

			// get category Id from context spinner
			Spinner contextSpinner = (Spinner) findViewById(R.id.forumSearchContextSpinner);
			ArrayEntry contextItem = (ArrayEntry) contextSpinner
					.getSelectedItem();
			int categoryId = contextItem.id;

			// search in fields
			Spinner fieldsSpinner = (Spinner) findViewById(R.id.forumSearchFieldsSpinner);
			// Position 1 of the fields spinner means titles only; any other position searches all
			// fields.
			boolean titleOnly = fieldsSpinner.getSelectedItemPosition() == 1;

			// extract changedSince from spinner
			Spinner dateSpinner = (Spinner) findViewById(R.id.forumSearchDateSpinner);
			// -1 means no date limit and is kept for position 0. Positions 1 to 7 step back from
			// now: 1, 7 or 14 days, then 1, 3 or 6 months, then a year. Position 2 gives now minus
			// 7 days in milliseconds. A position above 7 leaves cal at the current time.
			long changedSince = -1;
			int datePos = dateSpinner.getSelectedItemPosition();
			Calendar cal = null;
			if (datePos > 0) {
				cal = Calendar.getInstance();
				switch (datePos) {
				case 1:
					cal.add(Calendar.DAY_OF_MONTH, -1);
					break;
				case 2:
					cal.add(Calendar.DAY_OF_MONTH, -7);
					break;
				case 3:
					cal.add(Calendar.DAY_OF_MONTH, -14);
					break;
				case 4:
					cal.add(Calendar.MONTH, -1);
					break;
				case 5:
					cal.add(Calendar.MONTH, -3);
					break;
				case 6:
					cal.add(Calendar.MONTH, -6);
					break;
				case 7:
					cal.add(Calendar.YEAR, -1);
					break;
				}
			}
			if (cal != null) {
				changedSince = cal.getTimeInMillis();
			}
			ForumSearchResultActivity.startActivity(this, searchText,
					categoryId, titleOnly, changedSince);
		}
	}
}
