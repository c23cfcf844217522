/*
 * Shows one app test report from the local database: icon, title, average rating, author line,
 * version info, teaser, four rated sections, screenshot previews and comments. A TestUpdater asks
 * the server for changes since the last stored server timestamp, writes them into the database,
 * and posts a task through mHandler that redraws the view from the database. Missing icon and
 * preview images are queued on mImageLoaderQueue; imageLoaded stores their bytes and posts either
 * a full redraw (icon) or a single-screenshot update, which finds its ImageView through
 * mScreenshotViews by URL. Clicking a screenshot opens AppScreenshotsActivity with every hdpi URL
 * and orientation for the report.
 */
package de.renberel.app.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.renberel.app.RenbeRelApp;
import de.renberel.app.R;
import de.renberel.app.controllers.Controller;
import de.renberel.app.controllers.MainThreadTaskRunner;
import de.renberel.app.interfaces.OnImageLoadedListener;
import de.renberel.app.util.AbsCommAsync;
import de.renberel.app.util.AppWebViewClient;
import de.renberel.app.util.IOUtils;
import de.renberel.app.util.ImageLoaderQueue;
import de.renberel.app.views.RatingView;
import de.renberel.app.vo.TrackingInfoVO;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnImageLoadedListener so the image queue created in onCreate can hand finished
 * downloads back to imageLoaded.
 */
public class TestReportActivity extends ArticleActivity implements
        OnImageLoadedListener {

    protected static final String TAG = TestReportActivity.class.getSimpleName();

    protected String mAppId;                          // The Market app id (=> bundle name)
    /**
     * Loaded from the same report row as mAppId and passed with it to showInGooglePlay when the
     * go-to-app button is clicked.
     */
    private TrackingInfoVO mTrackingInfo;

    /**
     * imageLoaded compares each finished URL with this value using equals; any URL that does not
     * match, including every URL while this is still null, is treated as a screenshot preview.
     */
    private String mTestReportIconUrl;                // The image URL of the test report icon (cache key and temp var used in imageLoaded)

    /**
     * The H params are 240x160 dp (landscape) and the V params the same sizes swapped; both are
     * converted to pixels once in onCreate, e.g. density 2.0 gives 480x320 px for H.
     */
    private ViewGroup.LayoutParams mLayoutParamsScreenshotH;    // Layout params used for the screenshots
    private ViewGroup.LayoutParams mLayoutParamsScreenshotV;

    /**
     * Maps each pending preview URL to the ImageView waiting for it. If two screenshots share a
     * URL, the later put replaces the earlier view, so only that one is updated when the image
     * arrives.
     */
    private final HashMap<String, ImageView> mScreenshotViews = new HashMap<String, ImageView>();

    private Button mButtonTestReportGoToApp;

    /**
     * Built in onCreate with Controller.THREAD_POOL and this activity as the listener.
     */
    protected ImageLoaderQueue mImageLoaderQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set proper theme
        SharedPreferences settings = getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // "ds" holds the dark-skin flag and "dsjc" marks that it was just toggled, in which case
        // the effective value is the inverse. updateView repeats this exact logic, so the two
        // places must be changed together.
        boolean darkSkin = settings.getBoolean("ds", false);
        boolean skinJustChanged = settings.getBoolean("dsjc", false);
        if (skinJustChanged) {
            darkSkin = !darkSkin;
        }

        // A stored "theme_resid" wins in both branches; darkSkin only picks the fallback style
        // when that key is absent. setTheme has to run before setContentView so the inflated
        // layout uses the chosen theme.
        if (darkSkin) {
            // Set dark theme
            setTheme(settings.getInt("theme_resid", R.style.AppCenterDarkTheme));
        } else {
            // Set normal default theme
            setTheme(settings.getInt("theme_resid", R.style.AppCenterDefaultTheme));
        }

        setContentView(R.layout.test_report);

        // Create the image layout params
        final float density = getResources().getDisplayMetrics().density;
        // dp sizes become pixels and the int cast truncates, e.g. density 1.5 gives 360 and 240.
        int longSide = (int) (240 * density);
        int shortSide = (int) (160 * density);
        mLayoutParamsScreenshotH = new ViewGroup.LayoutParams(longSide, shortSide);
        mLayoutParamsScreenshotV = new ViewGroup.LayoutParams(shortSide, longSide);

        mButtonTestReportGoToApp = (Button) findViewById(R.id.buttonTestReportGoToApp);
        // onClick tells this button apart from the screenshot views by reference identity.
        mButtonTestReportGoToApp.setOnClickListener(this);

        // Create a queue for image downloads and positioning screenshots into their respective container
        mImageLoaderQueue = new ImageLoaderQueue(Controller.THREAD_POOL, this);

        finishInitialization();
    }

    @Override
    protected Cursor getCommentsCursor() {
        // Supplies the stored comments that belong to mArticleId.
        return mDbAdapter.fetchTestReportComments(mArticleId);
    }

    @Override
    protected Runnable createUpdateThread() {
        // Each call creates a fresh TestUpdater.
        return new TestUpdater();
    }

    /**
     * Page views are tracked under the path "/tests/view/" followed by the article id.
     */
    @Override
    protected void trackPageView() {
        ((RenbeRelApp) getApplication()).trackPageView("/tests/view/" + mArticleId);
    }

    @Override
    public void updateView() {
        // Whether a dark skin (night mode) is active. We get this info from the preferences.
        SharedPreferences settings = getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // Same effective-skin calculation as in onCreate, read again because the flags may change
        // while the activity lives.
        boolean darkSkin = settings.getBoolean("ds", false);
        boolean skinJustChanged = settings.getBoolean("dsjc", false);
        if (skinJustChanged) {
            darkSkin = !darkSkin;
        }

        Cursor cursor = mDbAdapter.fetchTestReport(mArticleId);
        // An empty result is closed and set to null, so the rest of the method only has to test
        // for null.
        if (cursor != null && !cursor.moveToFirst()) {
            cursor.close();
            cursor = null;
        }

        // Distribute data into views
        final View testScrollView = findViewById(R.id.testScrollView);
        final View testEmpty = findViewById(R.id.testEmpty);

        if (cursor != null) {
            // The report's app id and tracking info come from the first row of the result.
            mAppId = cursor.getString(cursor.getColumnIndex("ma_id"));
            mTrackingInfo = new TrackingInfoVO();
            mTrackingInfo.load(cursor);
        }
        // Content or the "empty" message is chosen by whether an app id is known, and the
        // go-to-app and share buttons follow the same choice.
        if (mAppId != null) {
            // We have data. Display proper layout manager, including all
            // the Views for content (or the wait animation), and hide the "empty" message
            testScrollView.setVisibility(View.VISIBLE);
            testEmpty.setVisibility(View.GONE);
            mButtonTestReportGoToApp.setVisibility(View.VISIBLE);
            mShareButton.setVisibility(View.VISIBLE);

            // Fill data into the views
            displayTestReportInView(cursor, darkSkin);
            // Screenshots and comments run their own queries, so only the header and sections use
            // this cursor.
            displayScreenshotsInView(darkSkin);
            displayCommentsInView(darkSkin);

        } else {
            // We have no data. Don't display the proper layout manager, but
            // only the "empty" message
            testScrollView.setVisibility(View.GONE);
            testEmpty.setVisibility(View.VISIBLE);
            mButtonTestReportGoToApp.setVisibility(View.INVISIBLE);
            mShareButton.setVisibility(View.INVISIBLE);
        }

        if (cursor != null) {
            // Index 0 is the local fetch time and index 1 the server time, which TestUpdater sends
            // as "since". With no row both are 0, so the next query asks for everything with
            // since=0.
            mLastUpdateLocalAndServer = new long[] { cursor.getLong(cursor.getColumnIndex("localTime")),
                    cursor.getLong(cursor.getColumnIndex("serverTime")) };
            cursor.close();
        } else {
            mLastUpdateLocalAndServer = new long[2];
        }
    }

    private void displayTestReportInView(Cursor cursor, boolean darkSkin) {

        // Display app icon and title

        ImageView iconView = (ImageView) findViewById(R.id.testIcon);
        // A cached icon blob is drawn at once. Without one, the system default icon is shown and
        // the icon URL is queued; imageLoaded then stores the blob and triggers a full updateView,
        // which finds it on the next pass.
        byte[] icon = cursor.getBlob(cursor.getColumnIndex("ma_icon"));
        if (icon != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(icon, 0, icon.length);
            // If the blob cannot be decoded, the view keeps whatever image it already had.
            if (bitmap != null) {
                iconView.setImageBitmap(bitmap);
            }
        } else {
            iconView.setImageDrawable(getResources().getDrawable(android.R.drawable.sym_def_app_icon));
            mTestReportIconUrl = cursor.getString(cursor.getColumnIndex("ma_iu"));
            mImageLoaderQueue.add(mTestReportIconUrl);
        }

        TextView titleView = (TextView) findViewById(R.id.testTitle);
        String title = cursor.getString(cursor.getColumnIndex("title"));
        titleView.setText(title);

        // Display the overall/average rating

        int avgRating = cursor.getInt(cursor.getColumnIndex("avgRating"));

        RatingView ratingView = (RatingView) findViewById(R.id.testRating);
        ratingView.setRating(avgRating);

        int[] stringIds = new int[] {R.string.rating1, R.string.rating2, R.string.rating3, R.string.rating4, R.string.rating5};
        TextView ratingTextView = (TextView) findViewById(R.id.testRatingText);
        // Maps avgRating 1..5 to rating1..rating5 through avgRating-1, e.g. 4 selects rating4. A
        // value outside 1..5 would index outside this array, so the stored rating is expected to
        // stay in that range.
        ratingTextView.setText(stringIds[avgRating-1]);

        // Display the author name, creation date and number of visits

        TextView testAuthorDateNumVisitsView = (TextView) findViewById(R.id.testAuthorDateNumVisits);
        String author = cursor.getString(cursor.getColumnIndex("cb_publicName"));
        // creationDate is read as epoch milliseconds and formatted with the device's date format.
        Date date = new Date(cursor.getLong(cursor.getColumnIndex("creationDate")));
        int numVisits = cursor.getInt(cursor.getColumnIndex("numVisits"));
        testAuthorDateNumVisitsView.setText(getResources().getString(R.string.a_authorDateNumVisits,
                author, DateFormat.getDateFormat(this).format(date), numVisits));

        // Display the translator of the article

        TextView testTranslatorView = (TextView) findViewById(R.id.testTranslator);
        String translator = cursor.getString(cursor.getColumnIndex("tb_pn"));
        // The translator line is hidden completely when the row has no tb_pn value.
        testTranslatorView.setVisibility(translator != null ? View.VISIBLE : View.GONE);
        if (translator != null) {
            testTranslatorView.setText(getResources().getString(R.string.article_translatedBy, translator));
        }

        // Display info about the tested version of the app and the current version in the market

        TextView testVersionView = (TextView) findViewById(R.id.testVersion);
        // Puts the tested version next to the version currently in the market.
        testVersionView.setText(getResources().getString(R.string.tr_testVersion,
                cursor.getString(cursor.getColumnIndex("testedVersion")),
                cursor.getString(cursor.getColumnIndex("ma_version"))));

        // Display the teaser text

        WebView teaserView = (WebView) findViewById(R.id.testTeaser);
        // Same WebView setup as each test section in fillSectionFromDb: AppWebViewClient, plugins,
        // 14 pt default font and, for dark skin, the dark text background.
        teaserView.setWebViewClient(new AppWebViewClient(this));
        teaserView.getSettings().setPluginsEnabled(true);
        teaserView.getSettings().setDefaultFontSize(14);
        if (darkSkin) {
            teaserView.setBackgroundColor(getResources().getColor(R.color.text_background_dark));
        }
        String teaser = cursor.getString(cursor.getColumnIndex("teaser"));
        // The CSS handed to displayHtml follows the skin, so the HTML matches the WebView
        // background.
        IOUtils.displayHtml(teaser,
                darkSkin ? DARK_CSS : DEFAULT_CSS, teaserView);

        // Display the values from the four test sections

        fillSectionFromDb(R.id.testFBRating, R.id.testFeaturesBenefit, cursor, "fb_rating", "fb_text", darkSkin);
        fillSectionFromDb(R.id.testSORating, R.id.testScreenOperation, cursor, "so_rating", "so_text", darkSkin);
        fillSectionFromDb(R.id.testSSRating, R.id.testSpeedStability, cursor, "ss_rating", "ss_text", darkSkin);
        fillSectionFromDb(R.id.testPRating,  R.id.testPrice,          cursor, "p_rating",  "p_text",  darkSkin);
    }

    private void displayScreenshotsInView(boolean darkSkin) {

        LinearLayout testScreenshots = (LinearLayout) findViewById(R.id.testScreenshots);
        if (darkSkin) {
            testScreenshots.setBackgroundColor(getResources().getColor(R.color.text_background_dark));
        }

        // Cleared first because updateView can run many times; without this every refresh would
        // append another set of screenshots.
        testScreenshots.removeAllViews();

        Cursor cursor = mDbAdapter.fetchTestReportScreenshots(mArticleId);
        if (cursor != null) {

            final float density = getResources().getDisplayMetrics().density;
            // Padding in dp converted to pixels; these offsets place the screenshot inside the
            // phone frame drawable.
            int imagePadding = (int) (6 * density);
            int phoneLeftRightPadding =
                    (int) (12 * density);
            int phoneTopPadding = (int) (20 * density);
            int phoneBottomPadding = (int) (36 * density);

            // Counts rows in query order; onClick uses the tag as the index into the hdpi URL
            // list, so both queries must return screenshots in the same order.
            int tag = 0;
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                // Columns are read by position: 1 preview width, 2 preview height, 3 preview URL,
                // 4 cached preview bytes.
                int previewWidth = cursor.getInt(1);
                int previewHeight = cursor.getInt(2);
                String previewUrl = cursor.getString(3);
                byte[] previewData = cursor.getBlob(4);

                // Only a strictly wider preview counts as horizontal, so a square one uses the
                // vertical frame.
                boolean horizontal = previewWidth > previewHeight;

                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(WRAP_CONTENT);
                imageView.setOnClickListener(this);
                imageView.setTag(tag++);   // The tag is only needed in the click event listener

                LinearLayout imageContainer = new LinearLayout(this);
                // The container gets the fixed 240x160 or 160x240 dp box, and the image is centred
                // inside it.
                imageContainer.setLayoutParams(horizontal ? mLayoutParamsScreenshotH : mLayoutParamsScreenshotV);
                imageContainer.setGravity(Gravity.CENTER);
                imageContainer.addView(imageView);

                FrameLayout outerContainer = new FrameLayout(this);
                outerContainer.setLayoutParams(WRAP_CONTENT);
                // Left padding is 20 dp for horizontal and 36 dp for vertical frames, top padding
                // 12 dp; at density 2 a vertical screenshot sits 72 px from the left and 24 px
                // from the top of the frame.
                outerContainer.setPadding(horizontal ? phoneTopPadding :
                        phoneBottomPadding, phoneLeftRightPadding, 0, 0);
                outerContainer.addView(imageContainer);

                // Each entry stacks two layers: the phone background image, then the screenshot
                // container, which is drawn on top because it is added second.
                FrameLayout frameLayout = new FrameLayout(this);
                frameLayout.setLayoutParams(WRAP_CONTENT);
                frameLayout.setPadding(0, imagePadding, 0, 0);
                ImageView phoneView = new ImageView(this);
                phoneView.setLayoutParams(WRAP_CONTENT);
                if (darkSkin) {
                    phoneView.setImageResource(horizontal ?
                            R.drawable.screen_bg_h_dark : R.drawable.screen_bg_v_dark);
                } else {
                    phoneView.setImageResource(horizontal ?
                            R.drawable.screen_bg_h : R.drawable.screen_bg_v);
                }
                frameLayout.addView(phoneView);
                frameLayout.addView(outerContainer);

                testScreenshots.addView(frameLayout);

                // Cached bytes are shown at once; otherwise a spinning placeholder is shown until
                // the download arrives.
                if (previewData != null) {
                    displayScreenshot(imageView, previewData);
                } else {
                    imageView.setImageResource(R.drawable.wait_anim_spinner_small_black);
                    imageView.startAnimation(mProgressViewController.mStatusBarRotateAnimation);

                    // Put the screenshot's ImageView into the queue together with the image url so
                    // the ImageView that is to be updated can always be determined
                    // (the list that contains all ImageViews could have been changed while
                    // a screenshot image is downloaded)
                    mScreenshotViews.put(previewUrl, imageView);
                    mImageLoaderQueue.add(previewUrl);
                }

                cursor.moveToNext();
            }

            cursor.close();
        }
    }

    /**
     * Called when an image has finished to load to update a specific screenshot
     * @param imageURL The URL of the image that was loaded
     * @param imageData The image data
     */
    public void updateScreenshot(String imageURL, byte[] imageData) {
        // Removing the entry means each URL updates at most once and the map stops holding the
        // view; a URL that is no longer waited for returns null and is ignored.
        ImageView screenshotView = mScreenshotViews.remove(imageURL);
        if (screenshotView != null) {
            displayScreenshot(screenshotView, imageData);
        }
    }

    /**
     * Display a screenshot in an ImageView by replacing the waiting animation with the actual image
     * @param imageView The ImageView to display the screenshot
     * @param imageData The bitmap data
     */
    private void displayScreenshot(ImageView imageView, byte[] imageData) {
        // If decoding fails, the spinner keeps running and the layout params stay as they were.
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        if (bitmap != null) {
            imageView.clearAnimation();
            imageView.setImageBitmap(bitmap);
            // We need to set these layout params manually again because otherwise the image would be truncated to the size of the animation
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));
            // FIT_XY stretches the bitmap over the whole container without keeping its aspect
            // ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    private void fillSectionFromDb(int ratingViewId, int textViewId, Cursor cursor,
                                   String dbKeyRating, String dbKeyText, boolean darkSkin) {
        // The section rating is read from the column whose name the caller passes in.
        int avgRating = cursor.getInt(cursor.getColumnIndex(dbKeyRating));
        RatingView ratingView = (RatingView) findViewById(ratingViewId);
        ratingView.setRating(avgRating);

        WebView webView = (WebView) findViewById(textViewId);
        // Each section WebView gets the same client, font and background setup as the teaser.
        webView.setWebViewClient(new AppWebViewClient(this));
        webView.getSettings().setPluginsEnabled(true);
        webView.getSettings().setDefaultFontSize(14);
        if (darkSkin) {
            webView.setBackgroundColor(getResources().getColor(R.color.text_background_dark));
        }
        String text = cursor.getString(cursor.getColumnIndex(dbKeyText));
        IOUtils.displayHtml(text,
                darkSkin ? DARK_CSS : DEFAULT_CSS, webView);
    }


    // EVENT HANDLERS

    @Override
    public void onClick(View v) {
        // The base class sees every click first; this method only adds the button and screenshot
        // cases.
        super.onClick(v);
        // Reference comparison, so only this exact button opens the market page.
        if (v == mButtonTestReportGoToApp) {
            RenbeRelApp renbeRelApp = (RenbeRelApp) getApplication();
            renbeRelApp.showInGooglePlay(this, mAppId, mTrackingInfo);
        } else if (v instanceof ImageView) {
            // Open a screenshot view to display all screenshots, starting with the one the user
            // has clicked on
            int index = (Integer) v.getTag();
            // Column 0 is the hdpi URL, columns 1 and 2 are the width and height used for
            // orientation.
            Cursor cursor = mDbAdapter.fetchTestReportScreenshotUrlsHdpi(mArticleId);
            if (cursor != null) {
                int rowCnt = cursor.getCount();
                String[] urlsArray = new String[rowCnt];
                int[] orientationsArray = new int[rowCnt];
                cursor.moveToFirst();
                for (int i = 0; i < rowCnt; i++) {
                    urlsArray[i] = cursor.getString(0);
                    // 1 = horizontal, 0 = vertical
                    orientationsArray[i] = cursor.getInt(1) > cursor.getInt(2) ? 1 : 0;
                    cursor.moveToNext();
                }
                cursor.close();
                // With no rows an error dialog is shown instead of starting the gallery.
                if (rowCnt == 0) {
                    // No screenshots to show
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle(R.string.error_unexpected);
                    alert.setMessage(R.string.error_testReportSS_none);
                    alert.setNeutralButton(R.string.button_close, null);
                    alert.show();
                } else if (index >= rowCnt) {
                    // The clicked screenshot's position is not in the list of screenshots
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle(R.string.error_unexpected);
                    // The message shows a 1-based position, e.g. tag 5 with 3 rows reads as
                    // screenshot 6 of 3.
                    alert.setMessage(getResources().getString(R.string.error_testReportSS_indexOutOfBounds, (index + 1), rowCnt));
                    alert.setNeutralButton(R.string.button_close, null);
                    alert.show();
                } else {
                    // The gallery gets a tracking path, the start index and parallel URL and
                    // orientation arrays of equal length.
                    Intent intent = new Intent(this, AppScreenshotsActivity.class);
                    intent.putExtra("tu", "/tests/screenshots/" + mArticleId);
                    intent.putExtra("screenshot_index", index);
                    intent.putExtra("screenshot_urls", urlsArray);
                    intent.putExtra("screenshot_orientations", orientationsArray);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void imageLoaded(String imageURL, InputStream imageDataIn) {
        // Reads the whole stream into memory and stores it in the database before any view work.
        Log.d(TAG, "imageLoaded -- imageURL = " + imageURL);
        try {
            byte[] imageData = IOUtils.getBytes(imageDataIn);
            // The icon path posts a full view and date refresh, which rereads the stored blob.
            // Every other URL is saved as preview data and posted with its bytes as a
            // single-screenshot update.
            if (imageURL.equals(mTestReportIconUrl)) {
                mDbAdapter.updateTestReportIcon(imageURL, imageData);
                mHandler.post(new MainThreadTaskRunner(MainThreadTaskRunner.UPDATE_VIEW_AND_DATE, this));
            } else {
                mDbAdapter.updateTestReportScreenshotPreviewData(imageURL, imageData);
                mHandler.post(new MainThreadTaskRunner(MainThreadTaskRunner.UPDATE_SCREENSHOT,
                        this, imageURL, imageData));
            }
        } catch (IOException ex) {
            // On a read error nothing is stored or posted, so the placeholder or spinner stays
            // visible.
            Log.e(TAG, "Error while storing icon", ex);
        }
    }

    @Override
    protected Intent createShareIntent() {
        // Null is returned when the report has no row; the cursor is closed on both paths.
        Intent result = null;

        Cursor cursor = mDbAdapter.fetchTestReport(mArticleId);
        if (cursor != null && cursor.moveToFirst()) {
            result = new Intent(Intent.ACTION_SEND);
            String url = cursor.getString(cursor.getColumnIndex("url"));
            cursor.close();

            result.setType("text/plain");
            // The shared text is only the report's URL.
            result.putExtra(Intent.EXTRA_TEXT, url);
        } else if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    /**
     * Runs the fetch for this report and writes the reply into the database; any view change goes
     * back through mHandler.
     */
    protected class TestUpdater extends AbsCommAsync {

        public TestUpdater() {
            // Shares the activity's application, handler, progress controller and mUpdating with
            // the AbsCommAsync base.
            super((RenbeRelApp) getApplication(), mHandler, mProgressViewController,
                    mUpdating);
        }

        @Override
        protected String createQueryForURL(String language) {
            // Asks for HTML content changed after the stored server time, e.g.
            // "tests/42?html=1&since=0" on a first load.
            return "tests/" + mArticleId + "?html=1&since=" + mLastUpdateLocalAndServer[1];
        }

        @Override
        protected void handleResult(JSONObject json) throws Exception {
            // A missing "testReport" key is swallowed and leaves this null, meaning the report
            // itself did not change.
            JSONObject jsonTestReport = null;
            try {
                jsonTestReport = json.getJSONObject("testReport");
            } catch (Exception ignored) {}

            if (jsonTestReport != null) {
                // All fields apart from the translator ones are required: a missing key makes
                // getString or getInt throw, which leaves handleResult before anything is saved.
                String language = jsonTestReport.getString("lang");
                String mainApp_id = jsonTestReport.getString("ma_id");
                String mainApp_iconUrl = jsonTestReport.getString("ma_iu");
                String mainApp_version = jsonTestReport.getString("ma_v");
                String testedVersion = jsonTestReport.getString("tv");
                String title = jsonTestReport.getString("title");
                String url = jsonTestReport.getString("url");
                String teaserShort = jsonTestReport.getString("ts");
                String teaser = jsonTestReport.getString("teaser");
                int avgRating = jsonTestReport.getInt("ar");
                int numVisits = jsonTestReport.getInt("nv");
                int createdBy_id = jsonTestReport.getInt("cb_id");
                String createdBy_publicName = jsonTestReport.getString("cb_pn");
                long creationDate = jsonTestReport.getLong("cd");
                // Translator fields are optional and default to 0 and null; a null name later
                // hides the translator line.
                int translatedBy_id = (jsonTestReport.has("tb_id")) ? jsonTestReport.getInt("tb_id") : 0;
                String translatedBy_publicName = (jsonTestReport.has("tb_pn")) ? jsonTestReport.getString("tb_pn") : null;
                String sectionFB_text = jsonTestReport.getString("fb_t");
                int sectionFB_rating = jsonTestReport.getInt("fb_r");
                String sectionSO_text = jsonTestReport.getString("so_t");
                int sectionSO_rating = jsonTestReport.getInt("so_r");
                String sectionSS_text = jsonTestReport.getString("ss_t");
                int sectionSS_rating = jsonTestReport.getInt("ss_r");
                String sectionP_text = jsonTestReport.getString("p_t");
                int sectionP_rating = jsonTestReport.getInt("p_r");

                TrackingInfoVO trackingInfo = new TrackingInfoVO();
                // Tracking values are read from the report object itself with an empty key prefix.
                trackingInfo.load(jsonTestReport, "");
                mDbAdapter.addUpdateTestReport(mArticleId, language, mainApp_id, mainApp_iconUrl, mainApp_version, testedVersion, title, url, teaserShort,
                        teaser, avgRating, numVisits, createdBy_id, createdBy_publicName,
                        creationDate, translatedBy_id, translatedBy_publicName,
                        sectionFB_text, sectionFB_rating, sectionSO_text, sectionSO_rating,
                        sectionSS_text, sectionSS_rating, sectionP_text, sectionP_rating, trackingInfo);

                JSONArray ssList = jsonTestReport.getJSONArray("ssl");
                int ssCount = ssList.length();
                // Each listed screenshot is inserted or updated by its id under this article.
                for (int i = 0; i < ssCount; i++) {
                    JSONObject jsonScreenshot = ssList.getJSONObject(i);
                    int id = jsonScreenshot.getInt("id");
                    int fullWidth = jsonScreenshot.getInt("fw");
                    int fullHeight = jsonScreenshot.getInt("fh");
                    String fullUrl = jsonScreenshot.getString("fu");
                    int previewWidth = jsonScreenshot.getInt("pw");
                    int previewHeight = jsonScreenshot.getInt("ph");
                    String previewUrl = jsonScreenshot.getString("pu");

                    mDbAdapter.addUpdateTestReportScreenshot(id, mArticleId, fullWidth, fullHeight, fullUrl,
                            previewWidth, previewHeight, previewUrl);
                }
            }

            // Comments are optional in the same way as the report; deleted ones are removed by id,
            // the rest inserted or updated.
            JSONArray jsonComments = null;
            try {
                jsonComments = json.getJSONArray("comments");
            } catch (Exception ignored) {}
            if (jsonComments != null) {
                int commentCount = jsonComments.length();
                for (int i = 0; i < commentCount; i++) {
                    JSONObject jsonComment = jsonComments.getJSONObject(i);
                    int id = jsonComment.getInt("id");
                    String comment = jsonComment.getString("comment");
                    int createdBy_id = jsonComment.getInt("cb_id");
                    String createdBy_publicName = jsonComment.getString("cb_pn");
                    long creationDate = jsonComment.getLong("cd");
                    boolean deleted = jsonComment.getBoolean("del");

                    if (deleted) {
                        mDbAdapter.deleteTestReportComment(id);
                    } else {
                        mDbAdapter.addUpdateTestReportComment(id, mArticleId, comment, createdBy_id, createdBy_publicName, creationDate);
                    }
                }
            }

            // Save the server timestamp so it can be sent again next time (or nothing changed)
            mLastUpdateLocalAndServer[0] = System.currentTimeMillis();
            mLastUpdateLocalAndServer[1] = json.getLong("timestamp");
            mDbAdapter.setTestReportLastUpdate(mArticleId, mLastUpdateLocalAndServer);

            // The view is rebuilt from the database on the main thread, not from the parsed JSON.
            mHandler.post(new MainThreadTaskRunner(MainThreadTaskRunner.UPDATE_VIEW_AND_DATE, TestReportActivity.this));
        }

        @Override
        protected void handleNotModified() {
            // Update just the "localTime" timestamp in the database (but not the views) because that's all that has changed
            mLastUpdateLocalAndServer[0] = System.currentTimeMillis();
            mDbAdapter.setTestReportLastUpdate(mArticleId, mLastUpdateLocalAndServer);

            mHandler.post(new MainThreadTaskRunner(MainThreadTaskRunner.UPDATE_DATE, TestReportActivity.this));
        }

        @Override
        protected boolean handleError(int status) {
            // A 403 posts the forbidden message to the main thread and reports the status as
            // handled; any other status returns false.
            if (status == HttpStatus.SC_FORBIDDEN) {
                String message = TestReportActivity.this.getResources().getString(R.string.tr_forbidden);
                mHandler.post(new MainThreadTaskRunner(TestReportActivity.this, message));
                return true;
            }
            return false;
        }
    }
}
