/*
 * Shows one blog entry from the local database and refreshes it from the server. onCreate applies
 * the skin theme and layout and then hands off to finishInitialization in the base class, which
 * calls updateView. updateView reads the entry, fills the two HTML WebViews, the comments and the
 * neighbour buttons, and copies the stored local and server times into mLastUpdateLocalAndServer.
 * BlogEntryUpdater fetches changes in the background and passes the JSON to
 * readBlogEntryFromServerResponse, which writes the entry and its comments through DbAdapter. It
 * then posts a task to the main thread so the view or the date is redrawn from the database.
 */
package de.renberel.app.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import de.renberel.app.RenbeRelApp;
import de.renberel.app.R;
import de.renberel.app.controllers.MainThreadTaskRunner;
import de.renberel.app.db.DbAdapter;
import de.renberel.app.util.AbsCommAsync;
import de.renberel.app.util.AppWebViewClient;
import de.renberel.app.util.IOUtils;
import de.renberel.app.views.CalendarView;

import java.util.Calendar;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies the blog-specific hooks declared by ArticleActivity.
 */
public class BlogEntryActivity extends ArticleActivity {

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Get preferences
    	SharedPreferences settings = getApplication().getSharedPreferences("Preferences", MODE_PRIVATE);
    	boolean darkSkin = settings.getBoolean("ds", false);
    	boolean skinJustChanged = settings.getBoolean("dsjc", false);
    	// While "dsjc" is true, the stored "ds" value is inverted to give the skin actually in
    	// effect. The same pattern repeats below.
    	if (skinJustChanged) {
    		darkSkin = !darkSkin;
    	}
    	
    	// Define theme
    	if (darkSkin) {
    		// A stored "theme_resid" takes precedence. The dark or default theme is only the
    		// fallback when that key is absent.
    		setTheme(settings.getInt("theme_resid", R.style.AppCenterDarkTheme));
    	} else {
    		setTheme(settings.getInt("theme_resid", R.style.AppCenterDefaultTheme));
    	}
    	
    	// Set content
        setContentView(R.layout.blog_entry);
        
        // Finish initialization
        finishInitialization();
        
    }

    @Override
	protected Cursor getCommentsCursor() {
		return mDbAdapter.fetchBlogEntryComments(mArticleId);
	}

	@Override
	protected Runnable createUpdateThread() {
		return new BlogEntryUpdater();
	}

	@Override
	protected void trackPageView() {
        ((RenbeRelApp) getApplication()).trackPageView("/blog/view/" + mArticleId);
	}

	/**
	 * Runs on the main thread at start, on article change and after updates. It is also the only
	 * place that sets mLastUpdateLocalAndServer and newArticleFoundInDb.
	 */
	@Override
    public void updateView() {
		// Preferences
    	SharedPreferences settings = getApplication().getSharedPreferences("Preferences", MODE_PRIVATE);
    	boolean darkSkin = settings.getBoolean("ds", false);
    	boolean skinJustChanged = settings.getBoolean("dsjc", false);
    	if (skinJustChanged) {
    		darkSkin = !darkSkin;
    	}
    	// Get cursor 
    	Cursor blogCursor = mDbAdapter.fetchBlogEntry(mArticleId);
        // Test if rows are available
    	if ((blogCursor != null) && (blogCursor.moveToFirst() == false)) {
    		// No rows
    		blogCursor.close();
    		blogCursor = null;
    	}
    	// Get views
		ScrollView blogScrollView = (ScrollView) findViewById(R.id.blogScrollView);
    	View blogEmpty = findViewById(R.id.blogEmpty);
    	// Scroll to the top
        blogScrollView.fullScroll(View.FOCUS_UP);
        // Display blog entry if available
        String teaser = null;
        if (blogCursor != null) {
        	teaser = blogCursor.getString(blogCursor.getColumnIndex("teaser"));
        }
        // An entry counts as present only when its teaser is non-null. The main content may be
        // null.
        if (teaser != null) { //the teaser matters, not the blog main part
        	// Show views
        	blogScrollView.setVisibility(View.VISIBLE);
    		blogEmpty.setVisibility(View.GONE);
    		mShareButton.setVisibility(View.VISIBLE);
    		// Fill views
    		displayBlogEntryInView(blogCursor);
    		// The number of comments decides whether the second row of next and previous buttons
    		// is shown.
    		int numComments = displayCommentsInView(darkSkin);
    		// Eventually display next prev buttons
    		displayNextPrevButtons(blogCursor, numComments);
    		// newArticleFoundInDb is only changed after changeArticle, and changeArticle uses it
    		// to decide whether to fetch from the server.
    		if (firstViewedArticleInActivity == false) {
    			newArticleFoundInDb = true;
    		}
    	} else {
        	// Show views
        	blogScrollView.setVisibility(View.GONE);
    		mShareButton.setVisibility(View.INVISIBLE);
    		blogEmpty.setVisibility(View.VISIBLE);
    		if (firstViewedArticleInActivity == false) {
    			newArticleFoundInDb = false;
    		}
    	}
        // Set last update
    	if (blogCursor != null) {
			// The stored times are copied before the cursor is closed. With no entry, a zeroed
			// array means never updated, so the first focus triggers a fetch.
			mLastUpdateLocalAndServer = new long[] {
					blogCursor.getLong(blogCursor.getColumnIndex("localTime")),
					blogCursor.getLong(blogCursor.getColumnIndex("serverTime"))
		    };
			blogCursor.close();
    	} else {
    		mLastUpdateLocalAndServer = new long[2];
    	}        
    }

	/**
	 * @param blogCursor
	 */
	private void displayBlogEntryInView(Cursor blogCursor) {
		SharedPreferences settings = getApplication().getSharedPreferences("Preferences", MODE_PRIVATE);
    	boolean darkSkin = settings.getBoolean("ds", false);
    	boolean skinJustChanged = settings.getBoolean("dsjc", false);
    	if (skinJustChanged) {
    		darkSkin = !darkSkin;
    	}
    	// Set blog icon
    	CalendarView calendarView = (CalendarView) findViewById(R.id.blogIcon);
		Calendar blogDate = Calendar.getInstance();
		// creationDate is in milliseconds. The same Calendar feeds the date icon and the formatted
		// date in the author line.
		blogDate.setTimeInMillis(blogCursor.getLong(blogCursor.getColumnIndex("creationDate")));
		calendarView.setCalendar(blogDate);
		// Set blog title
    	TextView blogTitleView = (TextView) findViewById(R.id.blogTitle);
    	String blogTitle = blogCursor.getString(blogCursor.getColumnIndex("title")); 
        blogTitleView.setText(blogTitle);
        // Set the blog date, author and number of visits
        TextView blogAuthorDateNumVisitsView = (TextView) findViewById(R.id.blogAuthorDateNumVisits);
    	String blogAuthor = blogCursor.getString(blogCursor.getColumnIndex("cb_publicName"));
    	int blogViews = blogCursor.getInt(blogCursor.getColumnIndex("numVisits"));
    	// Fills the a_authorDateNumVisits format with the author, the locale date and the visit
    	// count.
    	blogAuthorDateNumVisitsView.setText(getResources().getString(
    			R.string.a_authorDateNumVisits,
    			blogAuthor,
    			DateFormat.getDateFormat(this).format(blogDate.getTime()),
    			blogViews));
    	// Set translator
    	TextView blogTranslatorView = (TextView) findViewById(R.id.blogTranslator);
    	String blogTranslator = blogCursor.getString(blogCursor.getColumnIndex("tb_publicName"));
    	// The translator line is hidden when tb_publicName is null, as for entries without a
    	// translator.
    	blogTranslatorView.setVisibility(blogTranslator != null ? View.VISIBLE : View.GONE);
    	if (blogTranslator != null) {
    		blogTranslatorView.setText(getResources().getString(R.string.article_translatedBy, blogTranslator));
    	}
    	// Add webview clients
    	WebView teaserView = (WebView) findViewById(R.id.blogTeaser);
    	teaserView.setWebViewClient(new AppWebViewClient(this));
    	teaserView.getSettings().setPluginsEnabled(true);
    	teaserView.getSettings().setDefaultFontSize(14);
    	// Load teaser
    	String teaser = blogCursor.getString(blogCursor.getColumnIndex("teaser"));
    	// The teaser is rendered with the CSS for the current skin. Links are handled by an
    	// AppWebViewClient.
    	IOUtils.displayHtml(teaser, darkSkin ? DARK_CSS : DEFAULT_CSS, teaserView);
    	// Add webview client
    	WebView contentView = (WebView) findViewById(R.id.blogContent);
		contentView.setWebViewClient(new AppWebViewClient(this));
		contentView.getSettings().setPluginsEnabled(true);
    	contentView.getSettings().setDefaultFontSize(14);
    	// Only the content WebView gets an explicit dark background. The teaser relies on the body
    	// rule in DARK_CSS.
    	if (darkSkin) {
    		contentView.setBackgroundColor(getResources().getColor(R.color.text_background_dark));
    	}
    	// Load content
    	String content = blogCursor.getString(blogCursor.getColumnIndex("content"));
    	IOUtils.displayHtml(content, darkSkin ? DARK_CSS : DEFAULT_CSS, contentView);
	}
    
	/**
	 * next_id and previous_id are stored as -1 when the server sent none, so a negative id hides
	 * that direction. The second button row is also hidden when there are no comments. For
	 * example, next 7, previous -1 and 0 comments shows the top row with only the next button.
	 */
	public void displayNextPrevButtons(Cursor blogCursor, int numComments) {
		mNextArticleId = blogCursor.getInt(blogCursor.getColumnIndex("next_id"));
    	mPreviousArticleId = blogCursor.getInt(blogCursor.getColumnIndex("previous_id"));
    	boolean showNext = mNextArticleId >= 0;
    	mNextArticleButton.setVisibility(showNext ? View.VISIBLE : View.GONE);
    	mNextArticleButton2.setVisibility(showNext ? View.VISIBLE : View.GONE);
    	boolean showPrevious = mPreviousArticleId >= 0;
    	mPreviousArticleButton.setVisibility(showPrevious ? View.VISIBLE : View.GONE);
    	mPreviousArticleButton2.setVisibility(showPrevious ? View.VISIBLE : View.GONE);
    	findViewById(R.id.nextPrevButtonLayout).setVisibility((showNext || showPrevious) ? View.VISIBLE : View.GONE);
    	boolean showNextPrev2 = (showNext || showPrevious) && (numComments > 0);
    	findViewById(R.id.nextPrevButton2Layout).setVisibility(showNextPrev2 ? View.VISIBLE : View.GONE);
    	findViewById(R.id.nextPrevButton2Separator).setVisibility(showNextPrev2 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected Intent createShareIntent() {
		 // Returns null when the entry is not in the database. Otherwise it returns a plain-text
		 // ACTION_SEND carrying the entry's url. The cursor is closed on both paths.
		 Intent shareIntent = null;
		// Fetch blog entry
		Cursor cursor = mDbAdapter.fetchBlogEntry(mArticleId);
		if ((cursor != null) && cursor.moveToFirst()) {
			shareIntent = new Intent(Intent.ACTION_SEND);
			String url = cursor.getString(cursor.getColumnIndex("url"));
			cursor.close();
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, url);
		} else if (cursor != null) {
			cursor.close();
		}
		return shareIntent;
	}

	
    /**
     * Shares the activity's Handler, progress controller and mUpdating flag with the base updater,
     * and reports results back to the main thread through MainThreadTaskRunner.
     */
    protected class BlogEntryUpdater extends AbsCommAsync {

        public BlogEntryUpdater() {
            super((RenbeRelApp) BlogEntryActivity.this.getApplication(),
                    BlogEntryActivity.this.mHandler,
                    BlogEntryActivity.this.mProgressViewController,
                    BlogEntryActivity.this.mUpdating);
        }

        @Override
        protected String createQueryForURL(String language) {
            // While mNextArticleId is still -1, since is 0 and the request asks for everything.
            // Otherwise it sends the stored server timestamp. For example, article 42 gives
            // "blog/42?html=1&since=0".
            long since = mNextArticleId == -1 ? 0 : mLastUpdateLocalAndServer[1];
            return "blog/" + mArticleId + "?html=1&since=" + since;
        }

        @Override
        protected void handleResult(JSONObject result) throws Exception {
            // Read response
            readBlogEntryFromServerResponse(
                    result,
                    mArticleId,
                    mLanguage,
                    mDbAdapter,
                    mLastUpdateLocalAndServer);
            // Finish update in main thread
            BlogEntryActivity.this.mHandler.post(new MainThreadTaskRunner(MainThreadTaskRunner.UPDATE_VIEW_AND_DATE, BlogEntryActivity.this));
        }

        @Override
        protected void handleNotModified() {
            // Just update last update
            mLastUpdateLocalAndServer[0] = System.currentTimeMillis();
            mDbAdapter.setBlogEntryLastUpdate(mArticleId, mLastUpdateLocalAndServer);
            // Post back to main UI
            BlogEntryActivity.this.mHandler.post(new MainThreadTaskRunner(MainThreadTaskRunner.UPDATE_DATE, BlogEntryActivity.this));
        }

        @Override
        protected boolean handleError(int responseCode) {
            boolean result = false;
            if (responseCode == HttpStatus.SC_FORBIDDEN) {
                String errorMessage = BlogEntryActivity.this.getResources().getString(R.string.be_forbidden);
                // Show error message in main UI
                BlogEntryActivity.this.mHandler.post(new MainThreadTaskRunner(BlogEntryActivity.this, errorMessage));
                result = true;
            }
            return result;
        }
    }
    
    /**
     * Static so that other callers can store a blog entry from a response. It returns the article
     * id, taken from the JSON when -1 is passed in, and it mutates lastUpdateLocalAndServer in
     * place.
     */
    public static int readBlogEntryFromServerResponse(
            JSONObject result,
            int articleId,
    		String language,
            DbAdapter dbAdapter,
            long[] lastUpdateLocalAndServer) throws JSONException {
        JSONObject blogEntry = null;
        // A missing or non-object "blogEntry" leaves it null, so the entry update is skipped and
        // comments can still be applied.
        try {
            blogEntry = result.getJSONObject("blogEntry");
        } catch (Exception e) {
            /* Nothing to do */
        }
        if (blogEntry != null) {
            // Only when the caller did not know the id is it taken from the response. Comments and
            // timestamps below depend on having one.
            if (articleId == -1) {
                articleId = blogEntry.getInt("id");
            }
            String title = blogEntry.getString("title");
            String url = blogEntry.getString("url");
            String teaserShort = blogEntry.getString("ts");
            String teaser = blogEntry.getString("teaser");
            String content = blogEntry.getString("content");
            int numVisits = blogEntry.getInt("nv");
            int createdBy_id = blogEntry.getInt("cb_id");
            String createdBy_publicName = blogEntry.getString("cb_pn");
            long creationDate = blogEntry.getLong("cd");
            // Optional fields default to 0 and null for the translator and -1 for the neighbours.
            // The -1 is what displayNextPrevButtons treats as absent.
            int translatedBy_id = blogEntry.has("tb_id") ? blogEntry.getInt("tb_id") : 0;
            String translatedBy_publicName = blogEntry.has("tb_pn") ? blogEntry.getString("tb_pn") : null;
            int next_id = blogEntry.has("nx_id") ? blogEntry.getInt("nx_id") : -1;
            int previous_id = blogEntry.has("pr_id") ? blogEntry.getInt("pr_id") : -1;
            // Add new entry to db
            dbAdapter.addUpdateBlogEntry(
                    articleId,
            		language,
                    title,
                    url,
                    teaserShort,
                    teaser,
                    content,
                    numVisits,
                    createdBy_id,
                    createdBy_publicName,
                    creationDate,
                    translatedBy_id,
                    translatedBy_publicName,
                    next_id,
                    previous_id);
        }
        // Get and parse comments
        JSONArray comments = null;
        try {
            comments = result.getJSONArray("comments");
        } catch (Exception e) {
            /* Nothing to do */
        }
        // Comments are skipped when no article id is known, because each row is stored under that
        // id.
        if ((comments != null) && (articleId != -1)) {
            // Parse comments
            int numComments = comments.length();
            for (int current = 0; current < numComments; current++) {
                // Get comment
                JSONObject comment = comments.getJSONObject(current);
                // Parse attributes
                int id = comment.getInt("id");
                String text = comment.getString("comment");
                int createdBy_id = comment.getInt("cb_id");
                String createdBy_publicName = comment.getString("cb_pn");
                long creationDate = comment.getLong("cd");
                boolean deleted = comment.getBoolean("del");
                // Add or delete from db
                if (deleted) {
                    dbAdapter.deleteBlogEntryComment(id);
                } else {
                    dbAdapter.addUpdateBlogEntryComment(
                            id,
                            articleId,
                            text,
                            createdBy_id,
                            createdBy_publicName,
                            creationDate);
                }
            }
        }
        // Set last update
        if (articleId != -1) {
            lastUpdateLocalAndServer[0] = System.currentTimeMillis();
            lastUpdateLocalAndServer[1] = result.getLong("timestamp");
            dbAdapter.setBlogEntryLastUpdate(articleId, lastUpdateLocalAndServer);
        }
        return articleId;
    }

}
