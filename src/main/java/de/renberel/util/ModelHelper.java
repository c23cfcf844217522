/*
 * Moves article and forum data between three shapes: model objects from the io.model package,
 * SQLite rows (ContentValues going in, Cursor rows coming out) and parcelables. It also turns
 * test-report and device-test models into inflated Android view trees. A test report typically
 * goes into the database through a toContentValues overload, comes back out through
 * createTestReport, and reaches toView, which fills labels, loads images with Picasso and renders
 * each HTML fragment through IOUtils.displayHtml with an inline stylesheet. Writers and readers
 * share only column names and two encodings: pros and cons joined with '*' and split again with
 * StringTokenizer, and test sections stored as Gson JSON. realFragment 2 picks a dark stylesheet
 * wherever it is consulted, and any other value picks the light one.
 */
package de.renberel.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import de.renberel.app.R;
import de.renberel.io.model.App;
import de.renberel.io.model.BlogCategory;
import de.renberel.io.model.BlogEntry;
import de.renberel.io.model.Comment;
import de.renberel.io.model.CommentArticleParcelable;
import de.renberel.io.model.DeviceTest;
import de.renberel.io.model.ForumCategory;
import de.renberel.io.model.Gallery;
import de.renberel.io.model.GalleryImage;
import de.renberel.io.model.SubscribedTeaser;
import de.renberel.io.model.SubscribedTeaserParcelable;
import de.renberel.io.model.TestReport;
import de.renberel.io.model.TestReportTeaser;
import de.renberel.io.model.TestSection;
import de.renberel.io.model.TrackingInfo;
import de.renberel.provider.RenbeRelDAO;
import de.renberel.ui.FullScreenImageActivity;
import de.renberel.ui.views.ObservableWebView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Holds no fields, so calls never affect each other through shared data; each result comes from
 * the arguments alone. The only order that matters is the order of steps inside each view builder,
 * explained at those steps. Column names are the contract between the writers and readers here, so
 * a renamed key must be changed in both the toContentValues overload and the matching create
 * method.
 */
public class ModelHelper {
    /**
     * An instance carries nothing; callers use the static methods directly.
     */
    public ModelHelper() {
    }

    /**
     * Writes a blog category under the keys id and label, the same two names createBlogCategory
     * reads back. Renaming either key means changing both methods together. A null field is stored
     * as SQL NULL by ContentValues.put.
     */
    public static ContentValues toContentValues(BlogCategory model) {
        ContentValues cv = new ContentValues();
        // The identifier goes under id here, while the forum, test-report, comment and gallery
        // rows use _id, the column name that Android's CursorAdapter requires.
        cv.put("id", model.id);
        cv.put("label", model.label);
        return cv;
    }

    /**
     * Flattens a forum category into one row: the id goes to _id and the rest go under the keys as
     * they stand, with np and nt taking numberPost and numberThreads and pos taking position.
     */
    public static ContentValues toContentValues(ForumCategory model) {
        ContentValues cv = new ContentValues();
        // _id is the name CursorAdapter looks for, so a cursor over these rows can feed an adapter
        // without an alias.
        cv.put("_id", model.id);
        cv.put("name", model.name);
        // parent_id receives parentId as given; no check ties it to an existing row here.
        cv.put("parent_id", model.parentId);
        cv.put("threadsAllowed", model.allowsThreads);
        cv.put("pos", model.position);
        // desc takes the description text; a null description becomes SQL NULL.
        cv.put("desc", model.description);
        cv.put("np", model.numberPost);
        cv.put("nt", model.numberThreads);
        return cv;
    }

    /**
     * Builds the entry through BlogEntry's own Cursor constructor, so the column mapping lives
     * there, not here. The cursor must already be on the wanted row, because Cursor getters read
     * whichever row is current.
     */
    public static BlogEntry createBlogEntry(Cursor cursor) {
        return new BlogEntry(cursor);
    }

    /**
     * Reads the cursor's current row into a new TestReport, the reverse of toContentValues(int,
     * TestReport, TrackingInfo, int). Several columns carry names other than their fields, such as
     * creationDate for publishingDate and tb_pn for translatorName. Every column named here has to
     * be in the query's projection, because getColumnIndex returns -1 for one that is absent.
     * pros, cons and sections are decoded from their stored forms; the rest are copied as plain
     * strings, ints and longs.
     */
    public static TestReport createTestReport(Cursor c) {
        TestReport model = new TestReport();
        // The ma_ prefixed columns carry the main app's id, category type, icon URL and version.
        // The teaser writer also fills ma_iu and ma_ctype, so a teaser-only row already holds
        // these two.
        model.mainAppId = c.getString(c.getColumnIndex("ma_id"));
        model.mainAppCategoryType = c.getInt(c.getColumnIndex("ma_ctype"));
        model.mainAppIconUrl = c.getString(c.getColumnIndex("ma_iu"));
        // toView's height-0 branch calls contains on the title, so a row shown that way needs a
        // non-null title.
        model.title = c.getString(c.getColumnIndex("title"));
        // avgRating is read as an int; toView hides the whole rating block when it is 0, so a
        // missing rating and a zero rating look the same on screen.
        model.avgRating = c.getInt(c.getColumnIndex("avgRating"));
        model.authorName = c.getString(c.getColumnIndex("cb_publicName"));
        // publishingDate comes from the creationDate column, which is where both the report writer
        // and the teaser writer put publishingDate. toView passes it to
        // DateUtils.getRelativeTimeSpanString, which treats it as milliseconds since the epoch.
        model.publishingDate = c.getLong(c.getColumnIndex("creationDate"));
        // modificationDate is the value the teaser writer compares against when it decides whether
        // to clear sections.
        model.modificationDate = c.getLong(c.getColumnIndex("modificationDate"));
        // translatorName may be null; toView hides the translator line only in that case and shows
        // it for any other value, an empty string included.
        model.translatorName = c.getString(c.getColumnIndex("tb_pn"));
        // testedVersion and ma_version both feed tr_testVersion in toView, and in the height-0
        // branch they also fill tvVersion and tvLastedVersion separately.
        model.testedVersion = c.getString(c.getColumnIndex("testedVersion"));
        model.mainAppVersion = c.getString(c.getColumnIndex("ma_version"));
        // teaser and verdict hold HTML fragments that toView renders in WebViews; an empty or null
        // verdict hides the verdict heading and its WebView there.
        model.teaser = c.getString(c.getColumnIndex("teaser"));
        model.verdict = c.getString(c.getColumnIndex("verdict"));
        // The full-report writer always stores 0 here, so a freshly written report reads back 0.
        model.timestampComments = c.getLong(c.getColumnIndex("timestamp_comments"));
        // verdict_early is written from a boolean, which Android binds into SQLite as 1 or 0. Only
        // 1 counts as early here; 0, and any other stored value, gives false.
        if (c.getInt(c.getColumnIndex("verdict_early")) == 1) {
            model.verdictEarly = true;
        } else {
            model.verdictEarly = false;
        }
        // android_version, phone_model, root and modifications describe the test setup and go
        // straight into the install block of toView when height is 0.
        model.androidVersion = c.getString(c.getColumnIndex("android_version"));
        model.phoneModel = c.getString(c.getColumnIndex("phone_model"));
        // root stays a string here, and toView compares it with the exact text "true".
        model.root = c.getString(c.getColumnIndex("root"));
        model.modifications = c.getString(c.getColumnIndex("modifications"));
        // The report writer stores model.featureImage in feature_image, and this reader puts that
        // value into previewImage, the field toView loads into the preview and opens full screen.
        // The teaser row keeps its own picture in preview_image instead.
        model.previewImage = c.getString(c.getColumnIndex("feature_image"));
        model.copyrightFeatureImage = c.getString(c.getColumnIndex("copyright_feature_image"));
        // num_comments is written by the teaser writer; the full-report writer does not put this
        // key.
        model.numComments = c.getInt(c.getColumnIndex("num_comments"));
        // subscribe is read as text and turned into a boolean with Boolean.valueOf, which gives
        // true only for the word true in any letter case. null, "1", "0" and any other text give
        // false.
        model.subscribed = Boolean.valueOf(c.getString(c.getColumnIndex("subscribe")));
        // comments_allowed is stored from a boolean like verdict_early, so 1 means allowed and
        // anything else means not allowed.
        model.commentsAllowed = (c.getInt(c.getColumnIndex("comments_allowed")) == 1);
        model.url = c.getString(c.getColumnIndex("url"));
        // pros is stored as one string with the items joined by '*'. StringTokenizer skips empty
        // tokens, so "Fast*Light" gives {"Fast", "Light"}, "Fast**Light" gives the same two items,
        // and "" gives an empty array. An item that itself contained '*' comes back split in two.
        // A null column yields an empty array, so toView can always read pros.length.
        if (c.getString(c.getColumnIndex("pros")) != null) {
            // The column is read again instead of reusing the value from the null check; both
            // reads return the same string for the current row.
            String prosDB = c.getString(c.getColumnIndex("pros"));
            StringTokenizer st = new StringTokenizer(prosDB, "*");
            // countTokens is taken before any token is consumed, so the array is sized for all
            // items and the loop takes exactly that many.
            int count = st.countTokens();
            String[] pros = new String[count];
            for (int i = 0; i < count; i++) {
                // nextElement returns Object, so toString is needed to get the token; nextToken in
                // the cons loop gives the same value already typed as String.
                pros[i] = st.nextElement().toString();
            }
            model.pros = pros;
        } else {
            model.pros = new String[0];
        }
        // cons uses the same '*' encoding and rules as pros: empty tokens vanish and null becomes
        // an empty array.
        if (c.getString(c.getColumnIndex("cons")) != null) {
            String consDB = c.getString(c.getColumnIndex("cons"));
            StringTokenizer st = new StringTokenizer(consDB, "*");
            int count = st.countTokens();
            String[] cons = new String[count];
            for (int i = 0; i < count; i++) {
                cons[i] = st.nextToken();
            }
            model.cons = cons;
        } else {
            model.cons = new String[0];
        }
        // sections holds the JSON that Gson wrote from model.sections. If the column is null, as
        // after the teaser writer cleared it, Gson returns null and model.sections stays null.
        // toView loops over this list, so it needs a row whose sections are set.
        String sectionsJson = c.getString(c.getColumnIndex("sections"));
        // The empty anonymous subclass of TypeToken keeps the full generic type
        // ArrayList<TestSection>, which Java otherwise erases at runtime; with it Gson builds
        // TestSection objects instead of generic maps.
        Type sectionsType = new TypeToken<ArrayList<TestSection>>() {
        }.getType();
        // A new Gson instance is made per call. The list keeps the stored order, which is the
        // order toView lays the sections out.
        model.sections = new Gson().fromJson(sectionsJson, sectionsType);
        return model;
    }

    /**
     * Reads a device test from the cursor's current row. It uses a smaller set of columns than
     * createTestReport: no app or version fields, one text column per fixed device section, and
     * preview_image for the picture. pros and cons use the same '*' splitting, so a null column
     * gives an empty array.
     */
    public static DeviceTest createDeviceTest(Cursor cursor) {
        DeviceTest model = new DeviceTest();

        // title, avgRating, cb_publicName, creationDate and tb_pn are the same column names
        // createTestReport reads for these fields.
        model.title = cursor.getString(cursor.getColumnIndex("title"));
        model.avgRating = cursor.getInt(cursor.getColumnIndex("avgRating"));
        model.authorName = cursor.getString(cursor.getColumnIndex("cb_publicName"));
        // The date lands in creationDate here, which toView(DeviceTest) formats as relative time
        // from milliseconds.
        model.creationDate = cursor.getLong(cursor.getColumnIndex("creationDate"));
        // tb_pn may be null; toView(DeviceTest) then hides the translator line.
        model.translatorName = cursor.getString(cursor.getColumnIndex("tb_pn"));
        model.teaser = cursor.getString(cursor.getColumnIndex("teaser"));
        model.verdict = cursor.getString(cursor.getColumnIndex("verdict"));
        // phone_model and root are read but this view builder does not put them on screen; they
        // stay on the model for callers.
        model.phoneModel = cursor.getString(cursor.getColumnIndex("phone_model"));
        model.root = cursor.getString(cursor.getColumnIndex("root"));

        // Each of the seven section columns feeds one WebView in toView(DeviceTest): b_text to
        // testBattery, c_text to testCamera, dbq_text to testDesignBuildQuality, d_text to
        // testDisplay, perf_text to testPerformance, s_text to testSoftware and ts_text to
        // testSpecifications. The verdict read above fills testVerdict.
        model.sectionBatteryText = cursor.getString(cursor.getColumnIndex("b_text"));
        model.sectionCameraText = cursor.getString(cursor.getColumnIndex("c_text"));
        model.sectionDesignAndBuildText = cursor.getString(cursor.getColumnIndex("dbq_text"));
        model.sectionDisplayText = cursor.getString(cursor.getColumnIndex("d_text"));
        model.sectionPerformanceText = cursor.getString(cursor.getColumnIndex("perf_text"));
        model.sectionSoftwareText = cursor.getString(cursor.getColumnIndex("s_text"));
        model.sectionTechSpecsText = cursor.getString(cursor.getColumnIndex("ts_text"));
        // preview_image is the column the teaser writer stores its preview image in.
        model.previewImg = cursor.getString(cursor.getColumnIndex("preview_image"));

        // Same decoding as in createTestReport: '*'-separated items, empty ones dropped, null
        // giving an empty array.
        if (cursor.getString(cursor.getColumnIndex("pros")) != null) {
            String prosDB = cursor.getString(cursor.getColumnIndex("pros"));
            StringTokenizer st = new StringTokenizer(prosDB, "*");
            int count = st.countTokens();
            String[] pros = new String[count];
            for (int i = 0; i < count; i++) {
                pros[i] = st.nextElement().toString();
            }
            model.pros = pros;
        } else {
            model.pros = new String[0];
        }
        // cons follows the pros rules; nextToken already returns a String.
        if (cursor.getString(cursor.getColumnIndex("cons")) != null) {
            String consDB = cursor.getString(cursor.getColumnIndex("cons"));
            StringTokenizer st = new StringTokenizer(consDB, "*");
            int count = st.countTokens();
            String[] cons = new String[count];
            for (int i = 0; i < count; i++) {
                cons[i] = st.nextToken();
            }
            model.cons = cons;
        } else {
            model.cons = new String[0];
        }
        return model;
    }

    /**
     * Builds the whole report screen from a TestReport and returns the inflated root without
     * attaching it. height acts only as a switch: 0 fills the app and install block, any other
     * value hides it. realFragment 2 selects the dark stylesheet and row colour, touchListener
     * goes to every section WebView, and context has to be an Activity because it is cast for each
     * AppWebViewClient and used to start the full-screen image view. model.pros, model.cons and
     * model.sections must be non-null, as createTestReport guarantees for the first two.
     */
    public static View toView(final Context context, TestReport model, ObservableWebView.TouchListener touchListener, int height, int realFragment) {
        // The layout is inflated without a parent, so the caller adds the returned view to
        // whatever container it uses.
        View section = View.inflate(context, R.layout.test_report, null);

        // Only this branch looks at mainAppIconUrl, the device setup fields and the short title;
        // the actual height value is not read anywhere else in the method.
        if (height == 0) {
            ImageView testIcon = (ImageView) section.findViewById(R.id.testIcon);
            TextView testModel = (TextView) section.findViewById(R.id.tvModel);
            TextView testAndroidversion = (TextView) section.findViewById(R.id.tvAndroidVersion);
            TextView testRoot = (TextView) section.findViewById(R.id.tvRoot);
            TextView testModifications = (TextView) section.findViewById(R.id.tvModifications);
            TextView testVersion = (TextView) section.findViewById(R.id.tvVersion);
            TextView testLastedVersion = (TextView) section.findViewById(R.id.tvLastedVersion);
            TextView testTitle = (TextView) section.findViewById(R.id.tvTitle);

            // Picasso shows the placeholder for a null path and rejects an empty string, so the
            // URL goes through Strings.toNullIfEmpty before load. The icon is loaded
            // asynchronously and may appear after this method has returned.
            Picasso.with(context)
                    .load(Strings.toNullIfEmpty(model.mainAppIconUrl))
                    .placeholder(R.drawable.placeholder_icon)
                    .into(testIcon);

            // Cuts the title at the first ':' or, if there is none, at the first '-', keeping what
            // comes before it. For "Notes: a review" the label gets "Notes"; for "Notes - a
            // review" it gets "Notes " with its trailing space; a title with neither character is
            // shown whole. ':' wins even when '-' comes first, so "A-B: C" becomes "A-B".
            String title = model.title;
            if (model.title.contains(":")) {
                title = model.title.substring(0, model.title.indexOf(":"));
            } else if (model.title.contains("-")) {
                title = model.title.substring(0, model.title.indexOf("-"));
            }

            // tvTitle holds this short title in the app block; the full title goes to the separate
            // R.id.title view further down.
            testTitle.setText(title);
            testModel.setText(model.phoneModel);
            testAndroidversion.setText(model.androidVersion);
            // root is a string, and only the exact lowercase "true" shows Yes; "True", "1", null
            // or any other value shows No.
            if ("true".equals(model.root)) {
                testRoot.setText("Yes");
            } else {
                testRoot.setText("No");
            }
            // modifications is set as stored; TextView shows a null value as empty text.
            testModifications.setText(model.modifications);
            // tvVersion receives the tested version and tvLastedVersion the main app's version;
            // they come from two separate fields and may differ.
            testVersion.setText(model.testedVersion);
            testLastedVersion.setText(model.mainAppVersion);

        } else {
            // With a non-zero height both the install section and the app specifications are set
            // to GONE, so they take no space in the layout; their child views are left untouched.
            View testLinearLayout = section.findViewById(R.id.install_section);
            testLinearLayout.setVisibility(View.GONE);

            View appLinearLayout = section.findViewById(R.id.specificationsApp);
            appLinearLayout.setVisibility(View.GONE);
        }

        // These views are filled in both modes, whatever height was passed.
        TextView testTitle = (TextView) section.findViewById(R.id.title);
        RatingBar testRating = (RatingBar) section.findViewById(R.id.testRating);
        TextView testAuthor = (TextView) section.findViewById(R.id.testAuthor);
        TextView testDate = (TextView) section.findViewById(R.id.testDate);
        TextView testTranslator = (TextView) section.findViewById(R.id.testTranslator);
        TextView testVersion = (TextView) section.findViewById(R.id.testVersion);
        TextView copyright = (TextView) section.findViewById(R.id.copyright);
        WebView testTeaser = (WebView) section.findViewById(R.id.testTeaser);
        ImageView previewImage = (ImageView) section.findViewById(R.id.previewImage);

        // The pros-and-cons block stays visible when at least one list has items; if only one list
        // is empty its container just receives no rows. list_pros_cons is hidden only when both
        // are empty.
        if (model.pros.length != 0 || model.cons.length != 0) {
            LinearLayout prosLayout;
            // One row_pros view is inflated per item and appended to llPros in array order, so the
            // stored order is the order on screen.
            for (int i = 0; i < model.pros.length; i++) {
                // llPros is looked up again on each pass; every pass returns the same container.
                prosLayout = (LinearLayout) section.findViewById(R.id.llPros);
                View v = View.inflate(context, R.layout.row_pros, null);

                TextView textViewPro = (TextView) v.findViewById(R.id.tvPro);

                // getTextSize returns pixels; dividing by densityDpi / 160 gives the size in dp.
                // The check icon's top margin is that dp value divided by 1.5 and truncated, then
                // passed to setMargins as pixels. Example: 42 px text on a 480 dpi screen gives
                // scale 3.0, 14 dp, and a margin of (int) (14 / 1.5) = 9 px.
                float sizeText = textViewPro.getTextSize();
                Resources r = context.getResources();
                DisplayMetrics metrics = r.getDisplayMetrics();
                float densityDPI = metrics.densityDpi;
                // DENSITY_DEFAULT is 160, and densityDPI is a float, so the division keeps
                // fractions: 420 / 160 gives 2.625 rather than 2.
                float densityScale = densityDPI / DisplayMetrics.DENSITY_DEFAULT;
                sizeText = sizeText / densityScale;

                // A new LinearLayout.LayoutParams with wrap_content in both directions replaces
                // the icon's params from row_pros, so any size, weight or gravity set there for
                // imageCheck no longer applies; only the computed top margin is added.
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layout.setMargins(0, (int) (sizeText / 1.5), 0, 0);
                ((ImageView) v.findViewById(R.id.imageCheck)).setLayoutParams(layout);

                // The item text is set as stored, one array element per row.
                textViewPro.setText(model.pros[i]);

                // realFragment 2 gives the row text the background_white colour resource and every
                // other value gives card_title; the same switch picks the WebView stylesheet
                // below.
                if (realFragment == 2) {
                    textViewPro.setTextColor(context.getResources().getColor(R.color.background_white));
                } else {
                    textViewPro.setTextColor(context.getResources().getColor(R.color.card_title));
                }
                prosLayout.addView(v);
            }

            LinearLayout consLayout;
            // Cons rows follow the same steps as pros: one row_cons per item, the same icon margin
            // from the text size, and the same colour switch, appended to llCons in array order.
            for (int i = 0; i < model.cons.length; i++) {
                consLayout = (LinearLayout) section.findViewById(R.id.llCons);

                View v = View.inflate(context, R.layout.row_cons, null);

                TextView tvC = (TextView) v.findViewById(R.id.tvCon);
                tvC.setText(model.cons[i]);


                tvC = (TextView) v.findViewById(R.id.tvCon);
                // Same dp-from-pixels arithmetic as for pros, taking the display metrics straight
                // from context.getResources().
                float sizeText = tvC.getTextSize();
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                float densityDPI = metrics.densityDpi;
                float densityScale = densityDPI / DisplayMetrics.DENSITY_DEFAULT;
                sizeText = sizeText / densityScale;

                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // row_cons also has a view with the id imageCheck, and it gets the same
                // wrap_content params and top margin as in the pros row.
                layout.setMargins(0, (int) (sizeText / 1.5), 0, 0);
                ((ImageView) v.findViewById(R.id.imageCheck)).setLayoutParams(layout);

                tvC.setText(model.cons[i]);

                // Same colour switch as for the pros rows: 2 gives background_white, anything else
                // card_title.
                if (realFragment == 2) {
                    tvC.setTextColor(context.getResources().getColor(R.color.background_white));
                } else {
                    tvC.setTextColor(context.getResources().getColor(R.color.card_title));
                }
                consLayout.addView(v);
            }

        } else {
            // Hides the container that holds both lists when neither list has an item, so no empty
            // headings show.
            LinearLayout consLayout = (LinearLayout) section.findViewById(R.id.list_pros_cons);
            consLayout.setVisibility(View.GONE);
        }

        // fit() makes Picasso wait until the ImageView has been measured and then resize the image
        // to those bounds, and centerInside scales it so the whole picture shows while keeping its
        // aspect ratio. The placeholder stays until the load finishes or if it fails.
        Picasso.with(context)
                .load(Strings.toNullIfEmpty(model.previewImage))
                .fit()
                .centerInside()
                .placeholder(R.drawable.placeholder_icon)
                .into(previewImage);

        // The URL is copied into a final local because the anonymous click listener can only
        // capture (effectively) final locals. It is the raw previewImage, so an empty or null
        // value is handed on unchanged.
        final String previewImageUrl = model.previewImage;

        // A tap on the preview opens FullScreenImageActivity with the URL under the extra key
        // urlImage; that activity has to read the same key.
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // context is an Activity here, so starting the new activity needs no
                // FLAG_ACTIVITY_NEW_TASK.
                Intent i = new Intent(context, FullScreenImageActivity.class);
                i.putExtra("urlImage", previewImageUrl);
                context.startActivity(i);
            }
        });

        // The caption is shown only for a non-null, non-empty value, prefixed with "© "; in every
        // other case it is GONE and takes no space.
        if (model.copyrightFeatureImage != null && !"".equals(model.copyrightFeatureImage)) {
            copyright.setText("© " + model.copyrightFeatureImage);
            copyright.setVisibility(View.VISIBLE);
        } else {
            copyright.setVisibility(View.GONE);
        }

        // A zero average hides the whole rating container instead of showing empty stars; any
        // other value goes to setRating as a float, so 4 becomes 4.0 stars.
        if (model.avgRating != 0) {
            testRating.setRating(model.avgRating);
        } else {
            section.findViewById(R.id.rating_container).setVisibility(View.GONE);
        }

        // The heading above the verdict reads as early or final depending on verdictEarly; if the
        // verdict text turns out empty, the heading is hidden again further down, whichever string
        // it received.
        if (model.verdictEarly) {
            TextView testVerdict = (TextView) section.findViewById(R.id.textView_verdict);
            testVerdict.setText(R.string.test_report_early_verdict);
        } else {
            TextView testVerdict = (TextView) section.findViewById(R.id.textView_verdict);
            testVerdict.setText(R.string.test_report_final_verdict);
        }

        // The full title goes here, unlike the shortened one in the app block.
        testTitle.setText(model.title);
        testAuthor.setText(model.authorName);
        // getRelativeTimeSpanString compares the millisecond value with the current time, so the
        // label reads like "3 days ago" and depends on when the view is built.
        testDate.setText(DateUtils.getRelativeTimeSpanString(model.publishingDate));
        // An empty name still counts as present and shows the line; only null hides it.
        testTranslator.setVisibility(model.translatorName != null ? View.VISIBLE : View.GONE);
        if (model.translatorName != null) {
            // article_translatedBy is a format string that receives the translator name as its
            // argument.
            testTranslator.setText(context.getResources().getString(R.string.article_translatedBy, model.translatorName));
        }
        // tr_testVersion receives the tested version first and the main app version second.
        testVersion.setText(context.getResources().getString(R.string.tr_testVersion, model.testedVersion, model.mainAppVersion));
        // OUTSIDE_OVERLAY draws the scrollbars over the content at the view's edge without taking
        // padding away from the HTML.
        testTeaser.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Not focusable, so the WebView is left out of focus traversal and does not pull focus
        // from the surrounding views.
        testTeaser.setFocusable(false);
        // The cast throws ClassCastException if context is any other kind of Context;
        // AppWebViewClient receives the Activity itself.
        testTeaser.setWebViewClient(new AppWebViewClient((Activity) context));
        // realFragment 2 chooses the dark stylesheet for the teaser: white body text on black, a
        // #666666 table background with #444444 on even cells, white table body text, a grey
        // marker highlight and white h3 headings. Any other value chooses the light stylesheet in
        // the else branch.
        if (realFragment == 2) {
            // The CSS is one string built by concatenation and handed with the teaser HTML to
            // IOUtils.displayHtml for this WebView. html font-size 67% makes 1rem about 10.7 px on
            // a 16 px default, so 1.5rem is about 16 px. Where a rule sets a property twice, as
            // with font-size 15px and then 1.5rem, the later value wins wherever it is understood
            // and the px value serves as the fallback.
            IOUtils.displayHtml(model.teaser,
                    "html {font-size: 67%;}"
                            + "body{padding: 0;"
                            + "border: 0;"
                            + "outline: 0;"
                            + "color:#FFF;"
                            + "font-size:15px;"
                            + "font-size:1.5rem;"
                            + "font-size:1.5em;"
                            + "background-color:#000000;"
                            + "width:100%;"
                            + "} "
                            + "a{color:#769c11} "
                            + "a.app{color:#769c11} "
                            + "@font-face {"
                            + "font-family: 'Arvo'; "
                            + "src: url('file:///android_asset/Arvo-Regular_201.ttf');"
                            + "}"
                            + "h2{font-family:Arvo,Roboto;"
                            + "margin:28px 0 14px 0;"
                            + "margin:2.8rem 0 1.4rem 0;"
                            + "font-size:21px;"
                            + "font-size:2.1rem;"
                            + "font-weight:300;"
                            + "line-height:1.2;"
                            + "color:#43a8da;"
                            + "}"
                            + "finalVerdict {"
                            + "color: #43a8da ;"
                            + "font-size: 28px;"
                            + "font-size: 2.8rem;"
                            + "line-height: 50px;"
                            + "line-height: 5rem;"
                            + "width: 100%;"
                            + "font-weight: 300;"
                            + "margin: 0 0 10px 0;"
                            + "margin: 0 0 1rem 0;"
                            + "}"
                            + "span.marker {"
                            + "color:black; "
                            + "background-color: #666;"
                            + "}"
                            + "span.marker a{"
                            + "color: #43a8da;"
                            + "}"
                            + "h3{font-family:Arvo,Roboto;"
                            + "margin:28px 0 14px 0;"
                            + "margin:2.8rem 0 1.4rem 0;"
                            + "font-size:18px;"
                            + "font-size:1.8rem;"
                            + "font-weight:normal;"
                            + "line-height:1.2;"
                            + "color:#FFF;"
                            + "}"
                            + "a{color:#769c11;"
                            + "text-decoration:underline;"
                            + "}"
                            + "h1{font-family:Arvo,Roboto;"
                            + "margin:0 0 14px 0;"
                            + "margin:0 0 1.4rem 0;"
                            + "font-size:28px;"
                            + "font-size:2.8rem;"
                            + "font-weight:300;"
                            + "line-height:1.2;"
                            + "color:#43a8da;"
                            + "}"
                            + "p{padding: 0;"
                            + "border: 0;"
                            + "outline: 0;"
                            + "margin:14px 0 14px 0;"
                            + "margin:1.4rem 0 1.4rem 0;"
                            + "line-height:1.5;"
                            + "font-size:15px;"
                            + "font-size:1.5rem;"
                            + "}"
                            + "table.entry-table-default tbody th {"
                            + "font-family:Arvo,Roboto;"
                            + "text-align:center;"
                            + "text-transform:uppercase;"
                            + "color:#999;"
                            + "border-bottom:1px solid #999;"
                            + "padding:1rem;"
                            + "}"
                            + "table.entry-table-default thead th {"
                            + "font-family:Arvo,Roboto;"
                            + "text-align:center;"
                            + "text-transform:uppercase;"
                            + "color: #43a8da;"
                            + "border-bottom:1px solid #999;"
                            + "font-weight:bold;"
                            + "padding:1rem;"
                            + "font-size: 1.2rem;"
                            + "}"
                            + "table.entry-table-default tbody td {"
                            + "text-align:center;"
                            + "color:white;"
                            + "border-bottom:1px solid #999;"
                            + "padding:1rem;"
                            + "font-size: 1.2rem;"
                            + "}"
                            + "table.entry-table-default thead > tr > th[scope=\"row\"] {"
                            + "font-family:Arvo,Roboto;"
                            + "text-align:right;"
                            + "padding-right:1rem;"
                            + "font-weight:bold;"
                            + "color: white;"
                            + "font-size: 1.2rem;"
                            + "}"
                            + "table.entry-table-default tbody > tr > th:first-child {"
                            + "font-family:Arvo,Roboto;"
                            + "text-align:right;"
                            + "padding-right:1rem;"
                            + "font-weight:bold;"
                            + "color: white;"
                            + "font-size: 1.2rem;"
                            + "}"
                            + "table.entry-table-default tbody > tr > th:nth-child(even) {"
                            + "background-color:#444444;"
                            + "}"
                            + "table.entry-table-default tbody > tr > td:nth-child(even) {"
                            + "background-color:#444444;"
                            + "}"
                            + "table.entry-table-default thead > tr > th:nth-child(even) {"
                            + "background-color:#444444;"
                            + "}"
                            + "table.entry-table-default tbody td {"
                            + "text-align:center;"
                            + "padding:0.5rem;"
                            + "}"
                            + "table.entry-table-default{"
                            + "overflow-x: scroll;"
                            + "border-collapse:collapse;"
                            + "border-spacing:0;"
                            + "margin-bottom:1.5rem;"
                            + "text-align:left;"
                            + "width:100%;"
                            + "background:#666666;"
                            + "}"
                            + "table.entry-table-default caption{"
                            + "text-align:left;"
                            + "}"
                            + "figcaption{"
                            + "font-size: 12px;"
                            + "font-size: 1.2rem;"
                            + "margin:10px 0 10px 0;"
                            + "margin:1rem 0 1rem 0;"
                            + "line-height:1.4;"
                            + "color: #FFF;"
                            + "}"
                            + "figure {"
                            + "margin: 1.8rem 0;"
                            + "text-align: center;"
                            + "width:100%;"
                            + "-webkit-box-sizing:border-box;"
                            + "box-sizing:border-box;"
                            + "padding: 0;"
                            + "border: 0;"
                            + "outline: 0;"
                            + "}"
                            + "img{max-width: 100%;"
                            + "height: auto;"
                            + "}"
                            + "blockquote {"
                            + "font-size: 17px;"
                            + "font-size: 1.7rem;"
                            + "font-weight: 300;"
                            + "line-height: 1.2;"
                            + "background: #000000;"
                            + "border-left: 1px solid #FFF;"
                            + "font-style: italic;"
                            + "margin: 18px 0 18px 0;"
                            + "margin: 1.8rem 0 1.8rem 0;"
                            + "padding: 4px 20px 4px 20px;"
                            + "padding: .4rem 2rem .4rem 2rem;"
                            + "}"
                            + "@media only screen and (max-width: 480px) {"
                            + "table.entry-table-default{"
                            + "font-size:1rem;"
                            + "border-collapse:collapse;"
                            + "border-spacing:0;"
                            + "margin-bottom:1.5rem;"
                            + "text-align:left;"
                            + "width:100%"
                            + "}"
                            + " }"
                            + "@media only screen and (max-width: 360px) {"
                            + "table.entry-table-default{"
                            + "font-size:1rem;"
                            + "border-collapse:collapse;"
                            + "border-spacing:0;"
                            + "margin-bottom:1.5rem;"
                            + "text-align:left;"
                            + "width:100%"
                            + "}"
                            + " }"
                            + "div.installButton {"
                            + " vertical-align: middle;"
                            + " width: 100%;"
                            + " -webkit-box-sizing: border-box;"
                            + " -moz-box-sizing: border-box;"
                            + " box-sizing: border-box;"
                            + "background: none repeat scroll 0% 0% #000000;"
                            + "padding: .5rem; margin-bottom: 1rem; display: table;"
                            + "}"
                            + "div.installButton {"
                            + "background:#444444;"
                            + "}"
                            + "div.installButton figure.installIcon {"
                            + "  width: 48px;"
                            + "  height: 48px;"
                            + "  vertical-align: middle;"
                            + "  margin-right: 2rem;"
                            + "  display: table-cell;"
                            + "}"
                            + "div.installButton figure.installIcon>img {"
                            + "  width: 100%;"
                            + "  height: 100%;"
                            + "}"
                            + "div.installButton span.installText {"
                            + "  color: #FFF;"
                            + "width: auto;"
                            + "  display: table-cell;"
                            + "vertical-align: middle;"
                            + "  font-size: 14px;"
                            + "  padding-left: .5rem;"
                            + "  font-weight: 300;"
                            + "}"
                            + "span.installText>a {"
                            + "  text-decoration: none;"
                            + "  color: #FFF!important;"
                            + "}"
                            + "div.installButton span.installNowButton {"
                            + "font-size: 9px; display: table-cell; vertical-align: middle; text-align: right;"
                            + "}"
                            + "div.installButton span.installNowButton a {"
                            + " white-space: nowrap;"
                            + " margin-left: 1rem;"
                            + "}"
                            + ".btnBig {"
                            + "display: inline-block;"
                            + "padding: 0 8px;"
                            + "height: 34px;"
                            + "line-height: 34px;"
                            + "text-decoration: none;"
                            + "text-align: center;"
                            + "text-transform:uppercase;"
                            + "color: #FFF !important;"
                            + "border: 0;"
                            + "border-radius: 2px;"
                            + "-webkit-box-sizing: border-box;;"
                            + "box-sizing: border-box;"
                            + "}"
                            + ".btnBlue {"
                            + "background:#43a8da;"
                            + "}"
                            + "div.ig_placeholder {"
                            + " position: relative;"
                            + " width: 100%;"
                            + " margin-bottom: 13px;"
                            + " background: #666;"
                            + "}"
                            + "div.ig_placeholder a {"
                            + " text-decoration:none;"
                            + "}"
                            + "div.ig_placeholder>img,"
                            + "div.ig_placeholder>a>img {"
                            + " width: 100%;"
                            + " height: auto;"
                            + " opacity: .95;"
                            + "}"
                            + "div.ig_infoBar {"
                            + " position: absolute;"
                            + " width: 100%;"
                            + " bottom: 0;"
                            + " background-color: #666;"
                            + " background-repeat: no-repeat;"
                            + " -webkit-box-sizing: border-box;"
                            + " -moz-box-sizing: border-box;"
                            + " box-sizing: border-box;"
                            + " color: white;"
                            + " padding: 10px;"
                            + "}"
                            + "div.ig_infoBar .arrow {"
                            + " position: absolute;"
                            + " right: 12px;"
                            + " top: 50%;"
                            + " font-family: selection_renberel;"
                            + " margin-top: -24px;"
                            + " font-size: 48px;"
                            + " line-height: 1.0;"
                            + " color: white;"
                            + "}"
                            + "div.ig_infoBar_label {"
                            + " color: #43a8da;"
                            + " font-size: 12px;"
                            + " font-size: 1.2rem;"
                            + " text-transform: uppercase;"
                            + "}"
                            + "div.ig_infoBar_title {"
                            + " color: white;"
                            + " margin-top: 10px;"
                            + " font-size: 18px;"
                            + " font-size: 1.8rem;"
                            + "}"
                            + ".surveyButton { display:inline-block; "
                            + "width:33%; height:48px; "
                            + "background:#93ba2c; "
                            + "vertical-align:middle; "
                            + "text-align:center; border: 3px solid white; "
                            + "border-radius: 7px; "
                            + "margin:0 auto auto; "
                            + "line-height:48px; "
                            + "}"
                            + ".surveyWrapper { text-align:center; width:100%; }"
                            + ".surveyWrapper a { text-decoration:none; color:white; }"

                            + ".appPromoBorder {"
                            + "border: 1px solid #aaa;"
                            + "}"
                            + ".appPromoContainer {"
                            + "max-width: 600px; "
                            + "margin: auto; "
                            + "margin-top: 20px;"
                            + "}"
                            + ".appPromoContainer .appPromoHeader {"
                            + "font-size: 15px; "
                            + "padding: 5px 12px; "
                            + "border-bottom: 1px solid #aaa; "
                            + "color: #aaa;"
                            + "}"
                            + ".appPromoContainer .appPromoLogoContainer { padding-top: 12px;}"
                            + ".appPromoContainer .appPromoLogoContainer .appPromoLogo { width: 60px; height: 60px; "
                            + "display: block; float: left; margin: 0 12px 12px 12px; vertical-align: middle; }"
                            + ".appPromoContainer .appPromoLogoContainer .appPromoLogoDescription { font-size: 24px;"
                            + " word-wrap: break-word; margin-top: 12px; vertical-align: middle;}"
                            + ".appPromoContainer .appPromoLogoContainer .appPromoRating > div { display: block; }"
                            + ".appPromoContainer .appPromoDescription { font-size: 15px; clear: both; margin: 12px; word-wrap: break-word;}"
                            + ".appPromoContainer .appPromoTeaser { width: 100%; display: block; }"
                            + ".appPromoContainer .appPromoCarouselContainer { white-space: nowrap; overflow-x: auto; -webkit-overflow-scrolling: touch;}"
                            + ".appPromoContainer .appPromoCarouselContainer .appPromoCarouselEntry { margin: 0 10px 10px 10px; display: inline-block; width: 75%;}"
                            + ".appPromoContainer .appPromoCarouselContainer .appPromoCarouselEntry > img {display: block; width: 100%;}"
                            + ".appPromoContainer .appPromoFooter { font-size: 15px; padding: 12px; position: relative; display: table; width: 100%; "
                            + "-webkit-box-sizing: border-box; -moz-box-sizing: border-box; box-sizing: border-box; }"
                            + ".appPromoContainer .appPromoFooter .appPromoFooterText { font-size: 12px; word-wrap: break-word; white-space: normal; }"
                            + ".appPromoContainer .appPromoFooter .appPromoInstall { margin: 0 0 0 12px; display: table-cell; text-align: right; vertical-align: middle; white-space: nowrap; width: 40%; }"
                            + ".appPromoContainer .appPromoRating {padding: 0.5em 0; display: table-cell; font-size: 1.2px; vertical-align: middle; width: 60%;}"
                            + ".appPromoContainer .appPromoRating .ratingCount { font-size: 12px;}"
                            + ".appPromoContainer .appPromoRating > div { display: inline-block; }"
                            + ".appPromoContainer .appPromoRating > div > .svg-rating-stars { position: relative; width: 66px; width: 6.6rem; height: 13px; height: 1.3rem; vertical-align: middle; }"
                            + ".appPromoContainer .btn-primary-small { color: #fff; background: #43a8da; position: relative; -webkit-tap-highlight-color: transparent; "
                            + "vertical-align: baseline; box-sizing: border-box; display: inline-block; border: 0; border-radius: 3px; padding: .5em 1em; margin: 3px 0; "
                            + "font-family: Roboto, Helvetica, Arial, sans-serif; font-weight: 300; line-height: 1.5; font-size: 15px; letter-spacing: .01em; "
                            + "text-align: center; text-decoration: none; -webkit-font-smoothing: antialiased;}"
                    , testTeaser);
        } else {
            // The light stylesheet: #555 body text on white, a #ffe19a marker highlight, a #f0f0f0
            // table with white even cells, black table body text, #43a8da row headers and a
            // #f0f0f0 install box. Its survey button uses min-width with side padding where the
            // dark sheet fixes width at 33%, and its small primary button adds a white outline.
            // The rem scale is the same 67% as in the dark sheet.
            IOUtils.displayHtml(model.teaser,
                    "html {font-size: 67%;}"
                            + "body{padding: 0;"
                            + "border: 0;"
                            + "outline: 0;"
                            + "color:#555;"
                            + "font-size:15px;"
                            + "font-size:1.5rem;"
                            + "font-size:1.5em;"
                            + "background-color:#ffffff;"
                            + "width:100%;"
                            + "} "
                            + "a{color:#769c11} "
                            + "a.app{color:#769c11} "
                            + "@font-face {"
                            + "font-family: 'Arvo'; "
                            + "src: url('file:///android_asset/Arvo-Regular_201.ttf');"
                            + "}"
                            + "h2{font-family:Arvo,Roboto;"
                            + "margin:28px 0 14px 0;"
                            + "margin:2.8rem 0 1.4rem 0;"
                            + "font-size:21px;"
                            + "font-size:2.1rem;"
                            + "font-weight:300;"
                            + "line-height:1.2;"
                            + "color:#43a8da;"
                            + "}"
                            + "finalVerdict {"
                            + "color: #43a8da ;"
                            + "font-size: 28px;"
                            + "font-size: 2.8rem;"
                            + "line-height: 50px;"
                            + "line-height: 5rem;"
                            + "width: 100%;"
                            + "font-weight: 300;"
                            + "margin: 0 0 10px 0;"
                            + "margin: 0 0 1rem 0;"
                            + "}"
                            + "span.marker {background-color: #ffe19a;}"
                            + "h3{font-family:Arvo,Roboto;"
                            + "margin:28px 0 14px 0;"
                            + "margin:2.8rem 0 1.4rem 0;"
                            + "font-size:18px;"
                            + "font-size:1.8rem;"
                            + "font-weight:normal;"
                            + "line-height:1.2;"
                            + "color:#555;"
                            + "}"
                            + "a{color:#769c11;"
                            + "text-decoration:underline;"
                            + "}"
                            + "h1{font-family:Arvo,Roboto;"
                            + "margin:0 0 14px 0;"
                            + "margin:0 0 1.4rem 0;"
                            + "font-size:28px;"
                            + "font-size:2.8rem;"
                            + "font-weight:300;"
                            + "line-height:1.2;"
                            + "color:#43a8da;"
                            + "}"
                            + "p{padding: 0;"
                            + "border: 0;"
                            + "outline: 0;"
                            + "margin:14px 0 14px 0;"
                            + "margin:1.4rem 0 1.4rem 0;"
                            + "line-height:1.5;"
                            + "font-size:15px;"
                            + "font-size:1.5rem;"
                            + "}"
                            + "table.entry-table-default tbody th {"
                            + "font-family:Arvo,Roboto;"
                            + "text-align:center;"
                            + "text-transform:uppercase;"
                            + "color:#999;"
                            + "border-bottom:1px solid #999;"
                            + "padding:1rem;"
                            + "}"
                            + "table.entry-table-default thead th {"
                            + "font-family:Arvo,Roboto;"
                            + "text-align:center;"
                            + "text-transform:uppercase;"
                            + "color: #43a8da;"
                            + "border-bottom:1px solid #999;"
                            + "font-weight:bold;"
                            + "padding:1rem;"
                            + "font-size: 1.2rem;"
                            + "}"
                            + "table.entry-table-default tbody td {"
                            + "text-align:center;color:black;"
                            + "border-bottom:1px solid #999;"
                            + "padding:1rem;"
                            + "font-size: 1.2rem;"
                            + "}"
                            + "table.entry-table-default thead > tr > th[scope=\"row\"] {"
                            + "font-family:Arvo,Roboto;"
                            + "text-align:right;"
                            + "padding-right:1rem;"
                            + "font-weight:bold;"
                            + "color: #43a8da;"
                            + "font-size: 1.2rem;"
                            + "}"
                            + "table.entry-table-default tbody > tr > th:first-child {"
                            + "font-family:Arvo,Roboto;"
                            + "text-align:right;"
                            + "padding-right:1rem;"
                            + "font-weight:bold;"
                            + "color: #43a8da;"
                            + "font-size: 1.2rem;"
                            + "}"
                            + "table.entry-table-default tbody > tr > th:nth-child(even) {"
                            + "background-color:#ffffff;"
                            + "}"
                            + "table.entry-table-default tbody > tr > td:nth-child(even) {"
                            + "background-color:#ffffff;"
                            + "}"
                            + "table.entry-table-default thead > tr > th:nth-child(even) {"
                            + "background-color:#ffffff;"
                            + "}"
                            + "table.entry-table-default tbody td {"
                            + "text-align:center;"
                            + "padding:0.5rem;"
                            + "}"
                            + "table.entry-table-default{"
                            + "overflow-x: scroll;"
                            + "border-collapse:collapse;"
                            + "border-spacing:0;"
                            + "margin-bottom:1.5rem;"
                            + "text-align:left;"
                            + "width:100%;"
                            + "background:#f0f0f0;"
                            + "}"
                            + "table.entry-table-default caption{"
                            + "text-align:left;"
                            + "}"
                            + "figcaption{"
                            + "font-size: 12px;"
                            + "font-size: 1.2rem;"
                            + "margin:10px 0 10px 0;"
                            + "margin:1rem 0 1rem 0;"
                            + "line-height:1.4;"
                            + "color: #666;"
                            + "}"
                            + "figure {"
                            + "margin: 1.8rem 0;"
                            + "text-align: center;"
                            + "width:100%;"
                            + "-webkit-box-sizing:border-box;"
                            + "box-sizing:border-box;"
                            + "padding: 0;"
                            + "border: 0;"
                            + "outline: 0;"
                            + "}"
                            + "img{max-width: 100%;"
                            + "height: auto;"
                            + "}"
                            + "blockquote {"
                            + "font-size: 17px;"
                            + "font-size: 1.7rem;"
                            + "font-weight: 300;"
                            + "line-height: 1.2;"
                            + "background: #ffffff;"
                            + "border-left: 1px solid #666;"
                            + "font-style: italic;"
                            + "margin: 18px 0 18px 0;"
                            + "margin: 1.8rem 0 1.8rem 0;"
                            + "padding: 4px 20px 4px 20px;"
                            + "padding: .4rem 2rem .4rem 2rem;"
                            + "}"
                            + "@media only screen and (max-width: 480px) {"
                            + "table.entry-table-default{"
                            + "font-size:1rem;"
                            + "border-collapse:collapse;"
                            + "border-spacing:0;"
                            + "margin-bottom:1.5rem;"
                            + "text-align:left;"
                            + "width:100%"
                            + "}"
                            + " }"
                            + "@media only screen and (max-width: 360px) {"
                            + "table.entry-table-default{"
                            + "font-size:1rem;"
                            + "border-collapse:collapse;"
                            + "border-spacing:0;"
                            + "margin-bottom:1.5rem;"
                            + "text-align:left;"
                            + "width:100%"
                            + "}"
                            + " }"
                            + "div.installButton {"
                            + " vertical-align: middle;"
                            + " width: 100%;"
                            + " -webkit-box-sizing: border-box;"
                            + " -moz-box-sizing: border-box;"
                            + " box-sizing: border-box;"
                            + "background: none repeat scroll 0% 0% #ffffff;"
                            + "padding: .5rem; margin-bottom: 1rem; display: table;"
                            + "}"
                            + "div.installButton {"
                            + "background:#f0f0f0;"
                            + "}"
                            + "div.installButton figure.installIcon {"
                            + "  width: 48px;"
                            + "  height: 48px;"
                            + "  vertical-align: middle;"
                            + "  margin-right: 2rem;"
                            + "  display: table-cell;"
                            + "}"
                            + "div.installButton figure.installIcon>img {"
                            + "  width: 100%;"
                            + "  height: 100%;"
                            + "}"
                            + "div.installButton span.installText {"
                            + "  color: #444;"
                            + "width: auto;"
                            + "  display: table-cell;"
                            + "vertical-align: middle;"
                            + "  font-size: 14px;"
                            + "  padding-left: .5rem;"
                            + "  font-weight: 300;"
                            + "}"
                            + "span.installText>a {"
                            + "  text-decoration: none;"
                            + "  color: #555!important;"
                            + "}"
                            + "div.installButton span.installNowButton {"
                            + "font-size: 9px; display: table-cell; vertical-align: middle; text-align: right;"
                            + "}"
                            + "div.installButton span.installNowButton a {"
                            + " white-space: nowrap;"
                            + " margin-left: 1rem;"
                            + "}"
                            + ".btnBig {"
                            + "display: inline-block;"
                            + "padding: 0 8px;"
                            + "height: 34px;"
                            + "line-height: 34px;"
                            + "text-decoration: none;"
                            + "text-align: center;"
                            + "text-transform:uppercase;"
                            + "color: #FFF !important;"
                            + "border: 0;"
                            + "border-radius: 2px;"
                            + "-webkit-box-sizing: border-box;;"
                            + "box-sizing: border-box;"
                            + "}"
                            + ".btnBlue {"
                            + "background:#43a8da;"
                            + "}"
                            + "div.ig_placeholder {"
                            + " position: relative;"
                            + " width: 100%;"
                            + " margin-bottom: 13px;"
                            + " background: #666;"
                            + "}"
                            + "div.ig_placeholder a {"
                            + " text-decoration:none;"
                            + "}"
                            + "div.ig_placeholder>img,"
                            + "div.ig_placeholder>a>img {"
                            + " width: 100%;"
                            + " height: auto;"
                            + " opacity: .95;"
                            + "}"
                            + "div.ig_infoBar {"
                            + " position: absolute;"
                            + " width: 100%;"
                            + " bottom: 0;"
                            + " background-color: #f0f0f0;"
                            + " background-repeat: no-repeat;"
                            + " -webkit-box-sizing: border-box;"
                            + " -moz-box-sizing: border-box;"
                            + " box-sizing: border-box;"
                            + " color: white;"
                            + " padding: 10px;"
                            + "}"
                            + "div.ig_infoBar .arrow {"
                            + " position: absolute;"
                            + " right: 12px;"
                            + " top: 50%;"
                            + " font-family: selection_renberel;"
                            + " margin-top: -24px;"
                            + " font-size: 48px;"
                            + " line-height: 1.0;"
                            + " color: #bbb;"
                            + "}"
                            + "div.ig_infoBar_label {"
                            + " color: #43a8da;"
                            + " font-size: 12px;"
                            + " font-size: 1.2rem;"
                            + " text-transform: uppercase;"
                            + "}"
                            + "div.ig_infoBar_title {"
                            + " color: #666;"
                            + " margin-top: 10px;"
                            + " font-size: 18px;"
                            + " font-size: 1.8rem;"
                            + "}"
                            + ".surveyButton { display:inline-block; "
                            + "min-width:33%;padding-left:8px;padding-right:8px; height:48px; "
                            + "background:#93ba2c; "
                            + "vertical-align:middle; "
                            + "text-align:center; border: 3px solid white; "
                            + "border-radius: 7px; "
                            + "margin:0 auto auto; "
                            + "line-height:48px; "
                            + "}"
                            + ".surveyWrapper { text-align:center; width:100%; }"
                            + ".surveyWrapper a { text-decoration:none; color:white; }" +
                            ".appPromoBorder {"
                            + "border: 1px solid #aaa;"
                            + "}"
                            + ".appPromoContainer {"
                            + "max-width: 600px; "
                            + "margin: auto; "
                            + "margin-top: 20px;"
                            + "}"
                            + ".appPromoContainer .appPromoHeader {"
                            + "font-size: 15px; "
                            + "padding: 5px 12px; "
                            + "border-bottom: 1px solid #aaa; "
                            + "color: #aaa;"
                            + "}"
                            + ".appPromoContainer .appPromoLogoContainer { padding-top: 12px;}"
                            + ".appPromoContainer .appPromoLogoContainer .appPromoLogo { width: 60px; height: 60px; display: block; "
                            + "float: left; margin: 0 12px 12px 12px; vertical-align: middle; }"
                            + ".appPromoContainer .appPromoLogoContainer .appPromoLogoDescription { font-size: 24px; word-wrap: break-word; margin-top: 12px; vertical-align: middle;}"
                            + ".appPromoContainer .appPromoLogoContainer .appPromoRating > div { display: block; }"
                            + ".appPromoContainer .appPromoDescription { font-size: 15px; clear: both; margin: 12px; word-wrap: break-word;}"
                            + ".appPromoContainer .appPromoTeaser { width: 100%; display: block; }"
                            + ".appPromoContainer .appPromoCarouselContainer { white-space: nowrap; overflow-x: auto; -webkit-overflow-scrolling: touch;}"
                            + ".appPromoContainer .appPromoCarouselContainer .appPromoCarouselEntry { margin: 0 10px 10px 10px; display: inline-block; width: 75%;}"
                            + ".appPromoContainer .appPromoCarouselContainer .appPromoCarouselEntry > img {display: block; width: 100%;}"
                            + ".appPromoContainer .appPromoFooter { font-size: 15px; padding: 12px; position: relative; display: table; width: 100%; -webkit-box-sizing: border-box; -moz-box-sizing: border-box; box-sizing: border-box; }"
                            + ".appPromoContainer .appPromoFooter .appPromoFooterText {font-size: 12px; word-wrap: break-word; white-space: normal; }"
                            + ".appPromoContainer .appPromoFooter .appPromoInstall { margin: 0 0 0 12px; display: table-cell; text-align: right; vertical-align: middle; white-space: nowrap; width: 40%; }"
                            + ".appPromoContainer .appPromoRating {padding: 0.5em 0; display: table-cell; font-size: 1.2px; vertical-align: middle; width: 60%;}"
                            + ".appPromoContainer .appPromoRating .ratingCount { font-size: 12px;}"
                            + ".appPromoContainer .appPromoRating > div { display: inline-block; }"
                            + ".appPromoContainer .appPromoRating > div > .svg-rating-stars { position: relative; width: 66px; width: 6.6rem; height: 13px; height: 1.3rem; vertical-align: middle; }"
                            + ".appPromoContainer .btn-primary-small { color: #fff; background: #43a8da; outline: 1px solid #fff; position: relative; -webkit-tap-highlight-color: transparent; "
                            + "vertical-align: baseline; box-sizing: border-box; display: inline-block; border: 0; border-radius: 3px; padding: .5em 1em; margin: 3px 0; "
                            + "font-family: Roboto, Helvetica, Arial, sans-serif; font-weight: 300; line-height: 1.5; font-size: 15px; letter-spacing: .01em; "
                            + "text-align: center; text-decoration: none; -webkit-font-smoothing: antialiased;}"

                    , testTeaser);
        }

        // Each stored section becomes a title plus a WebView inside sections_container, appended
        // in list order, so the order of the JSON list is the order on screen.
        LinearLayout layout = (LinearLayout) section.findViewById(R.id.sections_container);
        // model.sections must not be null here; it comes from the sections JSON, which is null
        // after the teaser writer cleared it.
        for (TestSection testSection : model.sections) {
            // A section with null or empty text is skipped entirely, so neither its title nor an
            // empty WebView is added; a section with text but no title still gets its title view,
            // showing empty text.
            if (testSection.text == null || "".equals(testSection.text)) {
                continue;
            }
            // realFragment is passed on to addTestSection. There, 2 again selects the dark
            // stylesheet.
            addTestSection(context, testSection, layout, touchListener, realFragment);
        }

        // A non-empty verdict is rendered into the testVerdict WebView through fillSection with
        // the same stylesheet switch; otherwise both the verdict heading and the WebView are
        // hidden, leaving no gap.
        if (model.verdict != null && !"".equals(model.verdict)) {
            fillSection(context, section, R.id.testVerdict, model.verdict, realFragment);
        } else {
            section.findViewById(R.id.textView_verdict).setVisibility(View.GONE);
            section.findViewById(R.id.testVerdict).setVisibility(View.GONE);
        }

        // Picasso loads the icon and preview asynchronously, so those images may still be arriving
        // when the caller attaches this view.
        return section;
    }

    /**
     * Appends one section title and its HTML body to layout, in that order. The body is a new
     * ObservableWebView that reports touch up and down to touchListener. realFragment 2 selects the
     * dark stylesheet, as it does elsewhere. context must be an Activity, because of the cast
     * below.
     */
    private static void addTestSection(final Context context, TestSection section, LinearLayout layout, ObservableWebView.TouchListener touchListener, int realFragment) {
        // test_section_title's root has to be a TextView, since the inflated root is cast to one;
        // it is inflated without a parent and gets its layout params when added to layout.
        TextView title = (TextView) View.inflate(context, R.layout.test_section_title, null);
        // A null title shows as empty text; the caller has already made sure the body text is not
        // empty.
        title.setText(section.title);

        // The body WebView is created in code rather than inflated, so it has no XML attributes;
        // it is an ObservableWebView so that touchListener can be attached to it.
        WebView description = new ObservableWebView(context);
        ((ObservableWebView) description).setOnTouchUpAndDownListener(touchListener);
        // Same scrollbar, focus and client setup as the teaser and the fillSection views get.
        description.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        description.setFocusable(false);
        description.setWebViewClient(new AppWebViewClient((Activity) context));
        // The sheet choice follows the teaser: 2 is dark, anything else light. The HTML is
        // section.text.
        if (realFragment == 2) {
            // Dark sheet for a section body, passed with section.text to IOUtils.displayHtml for
            // the new WebView: #FFF text on #000000, #444444 install boxes and even table cells, a
            // #666 marker.
            IOUtils.displayHtml(section.text,
                    "html {font-size: 67%;}"
                            + "body{padding: 0;"
                            + "border: 0;"
                            + "outline: 0;"
                            + "color:#FFF;"
                            + "font-size:15px;"
                            + "font-size:1.5rem;"
                            + "font-size:1.5em;"
                            + "background-color:#000000;"
                            + "width:100%;"
                            + "} "
                            + "a{color:#769c11} "
                            + "a.app{color:#769c11} "
                            + "@font-face {"
                            + "font-family: 'Arvo'; "
                            + "src: url('file:///android_asset/Arvo-Regular_201.ttf');"
                            + "}"
                            + "h2{font-family:Arvo,Roboto;"
                            + "margin:28px 0 14px 0;"
                            + "margin:2.8rem 0 1.4rem 0;"
                            + "font-size:21px;"
                            + "font-size:2.1rem;"
                            + "font-weight:300;"
                            + "line-height:1.2;"
                            + "color:#43a8da;"
                            + "}"
                            + "finalVerdict {"
                            + "color: #43a8da ;"
                            + "font-size: 28px;"
                            + "font-size: 2.8rem;"
                            + "line-height: 50px;"
                            + "line-height: 5rem;"
                            + "width: 100%;"
                            + "font-weight: 300;"
                            + "margin: 0 0 10px 0;"
                            + "margin: 0 0 1rem 0;"
                            + "}"
                            + "span.marker {"
                            + "color:black; "
                            + "background-color: #666;"
                            + "}"
                            + "span.marker a{"
                            + "color: #43a8da;"
                            + "}"
                            + "h3{font-family:Arvo,Roboto;"
                            + "margin:28px 0 14px 0;"
                            + "margin:2.8rem 0 1.4rem 0;"
                            + "font-size:18px;"
                            + "font-size:1.8rem;"
                            + "font-weight:normal;"
                            + "line-height:1.2;"
                            + "color:#FFF;"
                            + "}"
                            + "a{color:#769c11;"
                            + "text-decoration:underline;"
                            + "}"
                            + "h1{font-family:Arvo,Roboto;"
                            + "margin:0 0 14px 0;"
                            + "margin:0 0 1.4rem 0;"
                            + "font-size:28px;"
                            + "font-size:2.8rem;"
                            + "font-weight:300;"
                            + "line-height:1.2;"
                            + "color:#43a8da;"
                            + "}"
                            + "p{padding: 0;"
                            + "border: 0;"
                            + "outline: 0;"
                            + "margin:14px 0 14px 0;"
                            + "margin:1.4rem 0 1.4rem 0;"
                            + "line-height:1.5;"
                            + "font-size:15px;"
                            + "font-size:1.5rem;"
                            + "}"
                            + "table.entry-table-default tbody th {"
                            + "font-family:Arvo,Roboto;"
                            + "text-align:center;"
                            + "text-transform:uppercase;"
                            + "color:#999;"
                            + "border-bottom:1px solid #999;"
                            + "padding:1rem;"
                            + "}"
                            + "table.entry-table-default thead th {"
                            + "font-family:Arvo,Roboto;"
                            + "text-align:center;"
                            + "text-transform:uppercase;"
                            + "color: #43a8da;"
                            + "border-bottom:1px solid #999;"
                            + "font-weight:bold;"
                            + "padding:1rem;"
                            + "font-size: 1.2rem;"
                            + "}"
                            + "table.entry-table-default tbody td {"
                            + "text-align:center;"
                            + "color:white;"
                            + "border-bottom:1px solid #999;"
                            + "padding:1rem;"
                            + "font-size: 1.2rem;"
                            + "}"
                            + "table.entry-table-default thead > tr > th[scope=\"row\"] {"
                            + "font-family:Arvo,Roboto;"
                            + "text-align:right;"
                            + "padding-right:1rem;"
                            + "font-weight:bold;"
                            + "color: white;"
                            + "font-size: 1.2rem;"
                            + "}"
                            + "table.entry-table-default tbody > tr > th:first-child {"
                            + "font-family:Arvo,Roboto;"
                            + "text-align:right;"
                            + "padding-right:1rem;"
                            + "font-weight:bold;"
                            + "color: white;"
                            + "font-size: 1.2rem;"
                            + "}"
                            + "table.entry-table-default tbody > tr > th:nth-child(even) {"
                            + "background-color:#444444;"
                            + "}"
                            + "table.entry-table-default tbody > tr > td:nth-child(even) {"
                            + "background-color:#444444;"
                            + "}"
                            + "table.entry-table-default thead > tr > th:nth-child(even) {"
                            + "background-color:#444444;"
                            + "}"
                            + "table.entry-table-default tbody td {"
                            + "text-align:center;"
                            + "padding:0.5rem;"
                            + "}"
                            + "table.entry-table-default{"
                            + "overflow-x: scroll;"
                            + "border-collapse:collapse;"
                            + "border-spacing:0;"
                            + "margin-bottom:1.5rem;"
                            + "text-align:left;"
                            + "width:100%;"
                            + "background:#666666;"
                            + "}"
                            + "table.entry-table-default caption{"
                            + "text-align:left;"
                            + "}"
                            + "figcaption{"
                            + "font-size: 12px;"
                            + "font-size: 1.2rem;"
                            + "margin:10px 0 10px 0;"
                            + "margin:1rem 0 1rem 0;"
                            + "line-height:1.4;"
                            + "color: #FFF;"
                            + "}"
                            + "figure {"
                            + "margin: 1.8rem 0;"
                            + "text-align: center;"
                            + "width:100%;"
                            + "-webkit-box-sizing:border-box;"
                            + "box-sizing:border-box;"
                            + "padding: 0;"
                            + "border: 0;"
                            + "outline: 0;"
                            + "}"
                            + "img{max-width: 100%;"
                            + "height: auto;"
                            + "}"
                            + "blockquote {"
                            + "font-size: 17px;"
                            + "font-size: 1.7rem;"
                            + "font-weight: 300;"
                            + "line-height: 1.2;"
                            + "background: #000000;"
                            + "border-left: 1px solid #FFF;"
                            + "font-style: italic;"
                            + "margin: 18px 0 18px 0;"
                            + "margin: 1.8rem 0 1.8rem 0;"
                            + "padding: 4px 20px 4px 20px;"
                            + "padding: .4rem 2rem .4rem 2rem;"
                            + "}"
                            + "@media only screen and (max-width: 480px) {"
                            + "table.entry-table-default{"
                            + "font-size:1rem;"
                            + "border-collapse:collapse;"
                            + "border-spacing:0;"
                            + "margin-bottom:1.5rem;"
                            + "text-align:left;"
                            + "width:100%"
                            + "}"
                            + " }"
                            + "@media only screen and (max-width: 360px) {"
                            + "table.entry-table-default{"
                            + "font-size:1rem;"
                            + "border-collapse:collapse;"
                            + "border-spacing:0;"
                            + "margin-bottom:1.5rem;"
                            + "text-align:left;"
                            + "width:100%"
                            + "}"
                            + " }"
                            + "div.installButton {"
                            + " vertical-align: middle;"
                            + " width: 100%;"
                            + " -webkit-box-sizing: border-box;"
                            + " -moz-box-sizing: border-box;"
                            + " box-sizing: border-box;"
                            + "background: none repeat scroll 0% 0% #000000;"
                            + "padding: .5rem; margin-bottom: 1rem; display: table;"
                            + "}"
                            + "div.installButton {"
                            + "background:#444444;"
                            + "}"
                            + "div.installButton figure.installIcon {"
                            + "  width: 48px;"
                            + "  height: 48px;"
                            + "  vertical-align: middle;"
                            + "  margin-right: 2rem;"
                            + "  display: table-cell;"
                            + "}"
                            + "div.installButton figure.installIcon>img {"
                            + "  width: 100%;"
                            + "  height: 100%;"
                            + "}"
                            + "div.installButton span.installText {"
                            + "  color: #FFF;"
                            + "width: auto;"
                            + "  display: table-cell;"
                            + "vertical-align: middle;"
                            + "  font-size: 14px;"
                            + "  padding-left: .5rem;"
                            + "  font-weight: 300;"
                            + "}"
                            + "span.installText>a {"
                            + "  text-decoration: none;"
                            + "  color: #FFF!important;"
                            + "}"
                            + "div.installButton span.installNowButton {"
                            + "font-size: 9px; display: table-cell; vertical-align: middle; text-align: right;"
                            + "}"
                            + "div.installButton span.installNowButton a {"
                            + " white-space: nowrap;"
                            + " margin-left: 1rem;"
                            + "}"
                            + ".btnBig {"
                            + "display: inline-block;"
                            + "padding: 0 8px;"
                            + "height: 34px;"
                            + "line-height: 34px;"
                            + "text-decoration: none;"
                            + "text-align: center;"
                            + "text-transform:uppercase;"
                            + "color: #FFF !important;"
                            + "border: 0;"
                            + "border-radius: 2px;"
                            + "-webkit-box-sizing: border-box;;"
                            + "box-sizing: border-box;"
                            + "}"
                            + ".btnBlue {"
                            + "background:#43a8da;"
                            + "}"
                            + "div.ig_placeholder {"
                            + " position: relative;"
                            + " width: 100%;"
                            + " margin-bottom: 13px;"
                            + " background: #666;"
                            + "}"
                            + "div.ig_placeholder a {"
                            + " text-decoration:none;"
                            + "}"
                            + "div.ig_placeholder>img,"
                            + "div.ig_placeholder>a>img {"
                            + " width: 100%;"
                            + " height: auto;"
                            + " opacity: .95;"
                            + "}"
                            + "div.ig_infoBar {"
                            + " position: absolute;"
                            + " width: 100%;"
                            + " bottom: 0;"
                            + " background-color: #666;"
                            + " background-repeat: no-repeat;"
                            + " -webkit-box-sizing: border-box;"
                            + " -moz-box-sizing: border-box;"
                            + " box-sizing: border-box;"
                            + " color: white;"
                            + " padding: 10px;"
                            + "}"
                            + "div.ig_infoBar .arrow {"
                            + " position: absolute;"
                            + " right: 12px;"
                            + " top: 50%;"
                            + " font-family: selection_renberel;"
                            + " margin-top: -24px;"
                            + " font-size: 48px;"
                            + " line-height: 1.0;"
                            + " color: white;"
                            + "}"
                            + "div.ig_infoBar_label {"
                            + " color: #43a8da;"
                            + " font-size: 12px;"
                            + " font-size: 1.2rem;"
                            + " text-transform: uppercase;"
                            + "}"
                            + "div.ig_infoBar_title {"
                            + " color: white;"
                            + " margin-top: 10px;"
                            + " font-size: 18px;"
                            + " font-size: 1.8rem;"
                            + "}"
                            + ".surveyButton { display:inline-block; "
                            + "width:33%; height:48px; "
                            + "background:#93ba2c; "
                            + "vertical-align:middle; "
                            + "text-align:center; border: 3px solid white; "
                            + "border-radius: 7px; "
                            + "margin:0 auto auto; "
                            + "line-height:48px; "
                            + "}"
                            + ".surveyWrapper { text-align:center; width:100%; }"
                            + ".surveyWrapper a { text-decoration:none; color:white; }"

                            + ".appPromoBorder {"
                            + "border: 1px solid #aaa;"
                            + "}"
                            + ".appPromoContainer {"
                            + "max-width: 600px; "
                            + "margin: auto; "
                            + "margin-top: 20px;"
                            + "}"
                            + ".appPromoContainer .appPromoHeader {"
                            + "font-size: 15px; "
                            + "padding: 5px 12px; "
                            + "border-bottom: 1px solid #aaa; "
                            + "color: #aaa;"
                            + "}"
                            + ".appPromoContainer .appPromoLogoContainer { padding-top: 12px;}"
                            + ".appPromoContainer .appPromoLogoContainer .appPromoLogo { width: 60px; height: 60px; "
                            + "display: block; float: left; margin: 0 12px 12px 12px; vertical-align: middle; }"
                            + ".appPromoContainer .appPromoLogoContainer .appPromoLogoDescription { font-size: 24px;"
                            + " word-wrap: break-word; margin-top: 12px; vertical-align: middle;}"
                            + ".appPromoContainer .appPromoLogoContainer .appPromoRating > div { display: block; }"
                            + ".appPromoContainer .appPromoDescription { font-size: 15px; clear: both; margin: 12px; word-wrap: break-word;}"
                            + ".appPromoContainer .appPromoTeaser { width: 100%; display: block; }"
                            + ".appPromoContainer .appPromoCarouselContainer { white-space: nowrap; overflow-x: auto; -webkit-overflow-scrolling: touch;}"
                            + ".appPromoContainer .appPromoCarouselContainer .appPromoCarouselEntry { margin: 0 10px 10px 10px; display: inline-block; width: 75%;}"
                            + ".appPromoContainer .appPromoCarouselContainer .appPromoCarouselEntry > img {display: block; width: 100%;}"
                            + ".appPromoContainer .appPromoFooter { font-size: 15px; padding: 12px; position: relative; display: table; width: 100%; "
                            + "-webkit-box-sizing: border-box; -moz-box-sizing: border-box; box-sizing: border-box; }"
                            + ".appPromoContainer .appPromoFooter .appPromoFooterText { font-size: 12px; word-wrap: break-word; white-space: normal; }"
                            + ".appPromoContainer .appPromoFooter .appPromoInstall { margin: 0 0 0 12px; display: table-cell; text-align: right; vertical-align: middle; white-space: nowrap; width: 40%; }"
                            + ".appPromoContainer .appPromoRating {padding: 0.5em 0; display: table-cell; font-size: 1.2px; vertical-align: middle; width: 60%;}"
                            + ".appPromoContainer .appPromoRating .ratingCount { font-size: 12px;}"
                            + ".appPromoContainer .appPromoRating > div { display: inline-block; }"
                            + ".appPromoContainer .appPromoRating > div > .svg-rating-stars { position: relative; width: 66px; width: 6.6rem; height: 13px; height: 1.3rem; vertical-align: middle; }"
                            + ".appPromoContainer .btn-primary-small { color: #fff; background: #43a8da; position: relative; -webkit-tap-highlight-color: transparent; "
                            + "vertical-align: baseline; box-sizing: border-box; display: inline-block; border: 0; border-radius: 3px; padding: .5em 1em; margin: 3px 0; "
                            + "font-family: Roboto, Helvetica, Arial, sans-serif; font-weight: 300; line-height: 1.5; font-size: 15px; letter-spacing: .01em; "
                            + "text-align: center; text-decoration: none; -webkit-font-smoothing: antialiased;}"

                    , description);
        } else {
            // Light sheet for a section body: #555 text on white with #f0f0f0 tables and install
            // boxes and a #ffe19a marker.
            IOUtils.displayHtml(section.text,
                    "html {font-size: 67%;}"
                            + "body{padding: 0;"
                            + "border: 0;"
                            + "outline: 0;"
                            + "color:#555;"
                            + "font-size:15px;"
                            + "font-size:1.5rem;"
                            + "font-size:1.5em;"
                            + "background-color:#ffffff;"
                            + "width:100%;"
                            + "} "
                            + "a{color:#769c11} "
                            + "a.app{color:#769c11} "
                            + "@font-face {"
                            + "font-family: 'Arvo'; "
                            + "src: url('file:///android_asset/Arvo-Regular_201.ttf');"
                            + "}"
                            + "h2{font-family:Arvo,Roboto;"
                            + "margin:28px 0 14px 0;"
                            + "margin:2.8rem 0 1.4rem 0;"
                            + "font-size:21px;"
                            + "font-size:2.1rem;"
                            + "font-weight:300;"
                            + "line-height:1.2;"
                            + "color:#43a8da;"
                            + "}"
                            + "finalVerdict {"
                            + "color: #43a8da ;"
                            + "font-size: 28px;"
                            + "font-size: 2.8rem;"
                            + "line-height: 50px;"
                            + "line-height: 5rem;"
                            + "width: 100%;"
                            + "font-weight: 300;"
                            + "margin: 0 0 10px 0;"
                            + "margin: 0 0 1rem 0;"
                            + "}"
                            + "span.marker {background-color: #ffe19a;}"
                            + "h3{font-family:Arvo,Roboto;"
                            + "margin:28px 0 14px 0;"
                            + "margin:2.8rem 0 1.4rem 0;"
                            + "font-size:18px;"
                            + "font-size:1.8rem;"
                            + "font-weight:normal;"
                            + "line-height:1.2;"
                            + "color:#555;"
                            + "}"
                            + "a{color:#769c11;"
                            + "text-decoration:underline;"
                            + "}"
                            + "h1{font-family:Arvo,Roboto;"
                            + "margin:0 0 14px 0;"
                            + "margin:0 0 1.4rem 0;"
                            + "font-size:28px;"
                            + "font-size:2.8rem;"
                            + "font-weight:300;"
                            + "line-height:1.2;"
                            + "color:#43a8da;"
                            + "}"
                            + "p{padding: 0;"
                            + "border: 0;"
                            + "outline: 0;"
                            + "margin:14px 0 14px 0;"
                            + "margin:1.4rem 0 1.4rem 0;"
                            + "line-height:1.5;"
                            + "font-size:15px;"
                            + "font-size:1.5rem;"
                            + "}"
                            + "table.entry-table-default tbody th {"
                            + "font-family:Arvo,Roboto;"
                            + "text-align:center;"
                            + "text-transform:uppercase;"
                            + "color:#999;"
                            + "border-bottom:1px solid #999;"
                            + "padding:1rem;"
                            + "}"
                            + "table.entry-table-default thead th {"
                            + "font-family:Arvo,Roboto;"
                            + "text-align:center;"
                            + "text-transform:uppercase;"
                            + "color: #43a8da;"
                            + "border-bottom:1px solid #999;"
                            + "font-weight:bold;"
                            + "padding:1rem;"
                            + "font-size: 1.2rem;"
                            + "}"
                            + "table.entry-table-default tbody td {"
                            + "text-align:center;color:black;"
                            + "border-bottom:1px solid #999;"
                            + "padding:1rem;"
                            + "font-size: 1.2rem;"
                            + "}"
                            + "table.entry-table-default thead > tr > th[scope=\"row\"] {"
                            + "font-family:Arvo,Roboto;"
                            + "text-align:right;"
                            + "padding-right:1rem;"
                            + "font-weight:bold;"
                            + "color: #43a8da;"
                            + "font-size: 1.2rem;"
                            + "}"
                            + "table.entry-table-default tbody > tr > th:first-child {"
                            + "font-family:Arvo,Roboto;"
                            + "text-align:right;"
                            + "padding-right:1rem;"
                            + "font-weight:bold;"
                            + "color: #43a8da;"
                            + "font-size: 1.2rem;"
                            + "}"
                            + "table.entry-table-default tbody > tr > th:nth-child(even) {"
                            + "background-color:#ffffff;"
                            + "}"
                            + "table.entry-table-default tbody > tr > td:nth-child(even) {"
                            + "background-color:#ffffff;"
                            + "}"
                            + "table.entry-table-default thead > tr > th:nth-child(even) {"
                            + "background-color:#ffffff;"
                            + "}"
                            + "table.entry-table-default tbody td {"
                            + "text-align:center;"
                            + "padding:0.5rem;"
                            + "}"
                            + "table.entry-table-default{"
                            + "overflow-x: scroll;"
                            + "border-collapse:collapse;"
                            + "border-spacing:0;"
                            + "margin-bottom:1.5rem;"
                            + "text-align:left;"
                            + "width:100%;"
                            + "background:#f0f0f0;"
                            + "}"
                            + "table.entry-table-default caption{"
                            + "text-align:left;"
                            + "}"
                            + "figcaption{"
                            + "font-size: 12px;"
                            + "font-size: 1.2rem;"
                            + "margin:10px 0 10px 0;"
                            + "margin:1rem 0 1rem 0;"
                            + "line-height:1.4;"
                            + "color: #666;"
                            + "}"
                            + "figure {"
                            + "margin: 1.8rem 0;"
                            + "text-align: center;"
                            + "width:100%;"
                            + "-webkit-box-sizing:border-box;"
                            + "box-sizing:border-box;"
                            + "padding: 0;"
                            + "border: 0;"
                            + "outline: 0;"
                            + "}"
                            + "img{max-width: 100%;"
                            + "height: auto;"
                            + "}"
                            + "blockquote {"
                            + "font-size: 17px;"
                            + "font-size: 1.7rem;"
                            + "font-weight: 300;"
                            + "line-height: 1.2;"
                            + "background: #ffffff;"
                            + "border-left: 1px solid #666;"
                            + "font-style: italic;"
                            + "margin: 18px 0 18px 0;"
                            + "margin: 1.8rem 0 1.8rem 0;"
                            + "padding: 4px 20px 4px 20px;"
                            + "padding: .4rem 2rem .4rem 2rem;"
                            + "}"
                            + "@media only screen and (max-width: 480px) {"
                            + "table.entry-table-default{"
                            + "font-size:1rem;"
                            + "border-collapse:collapse;"
                            + "border-spacing:0;"
                            + "margin-bottom:1.5rem;"
                            + "text-align:left;"
                            + "width:100%"
                            + "}"
                            + " }"
                            + "@media only screen and (max-width: 360px) {"
                            + "table.entry-table-default{"
                            + "font-size:1rem;"
                            + "border-collapse:collapse;"
                            + "border-spacing:0;"
                            + "margin-bottom:1.5rem;"
                            + "text-align:left;"
                            + "width:100%"
                            + "}"
                            + " }"
                            + "div.installButton {"
                            + " vertical-align: middle;"
                            + " width: 100%;"
                            + " -webkit-box-sizing: border-box;"
                            + " -moz-box-sizing: border-box;"
                            + " box-sizing: border-box;"
                            + "background: none repeat scroll 0% 0% #ffffff;"
                            + "padding: .5rem; margin-bottom: 1rem; display: table;"
                            + "}"
                            + "div.installButton {"
                            + "background:#f0f0f0;"
                            + "}"
                            + "div.installButton figure.installIcon {"
                            + "  width: 48px;"
                            + "  height: 48px;"
                            + "  vertical-align: middle;"
                            + "  margin-right: 2rem;"
                            + "  display: table-cell;"
                            + "}"
                            + "div.installButton figure.installIcon>img {"
                            + "  width: 100%;"
                            + "  height: 100%;"
                            + "}"
                            + "div.installButton span.installText {"
                            + "  color: #444;"
                            + "width: auto;"
                            + "  display: table-cell;"
                            + "vertical-align: middle;"
                            + "  font-size: 14px;"
                            + "  padding-left: .5rem;"
                            + "  font-weight: 300;"
                            + "}"
                            + "span.installText>a {"
                            + "  text-decoration: none;"
                            + "  color: #555!important;"
                            + "}"
                            + "div.installButton span.installNowButton {"
                            + "font-size: 9px; display: table-cell; vertical-align: middle; text-align: right;"
                            + "}"
                            + "div.installButton span.installNowButton a {"
                            + " white-space: nowrap;"
                            + " margin-left: 1rem;"
                            + "}"
                            + ".btnBig {"
                            + "display: inline-block;"
                            + "padding: 0 8px;"
                            + "height: 34px;"
                            + "line-height: 34px;"
                            + "text-decoration: none;"
                            + "text-align: center;"
                            + "text-transform:uppercase;"
                            + "color: #FFF !important;"
                            + "border: 0;"
                            + "border-radius: 2px;"
                            + "-webkit-box-sizing: border-box;;"
                            + "box-sizing: border-box;"
                            + "}"
                            + ".btnBlue {"
                            + "background:#43a8da;"
                            + "}"
                            + "div.ig_placeholder {"
                            + " position: relative;"
                            + " width: 100%;"
                            + " margin-bottom: 13px;"
                            + " background: #666;"
                            + "}"
                            + "div.ig_placeholder a {"
                            + " text-decoration:none;"
                            + "}"
                            + "div.ig_placeholder>img,"
                            + "div.ig_placeholder>a>img {"
                            + " width: 100%;"
                            + " height: auto;"
                            + " opacity: .95;"
                            + "}"
                            + "div.ig_infoBar {"
                            + " position: absolute;"
                            + " width: 100%;"
                            + " bottom: 0;"
                            + " background-color: #f0f0f0;"
                            + " background-repeat: no-repeat;"
                            + " -webkit-box-sizing: border-box;"
                            + " -moz-box-sizing: border-box;"
                            + " box-sizing: border-box;"
                            + " color: white;"
                            + " padding: 10px;"
                            + "}"
                            + "div.ig_infoBar .arrow {"
                            + " position: absolute;"
                            + " right: 12px;"
                            + " top: 50%;"
                            + " font-family: selection_renberel;"
                            + " margin-top: -24px;"
                            + " font-size: 48px;"
                            + " line-height: 1.0;"
                            + " color: #bbb;"
                            + "}"
                            + "div.ig_infoBar_label {"
                            + " color: #43a8da;"
                            + " font-size: 12px;"
                            + " font-size: 1.2rem;"
                            + " text-transform: uppercase;"
                            + "}"
                            + "div.ig_infoBar_title {"
                            + " color: #666;"
                            + " margin-top: 10px;"
                            + " font-size: 18px;"
                            + " font-size: 1.8rem;"
                            + "}"
                            + ".surveyButton { display:inline-block; "
                            + "min-width:33%;padding-left:8px;padding-right:8px; height:48px; "
                            + "background:#93ba2c; "
                            + "vertical-align:middle; "
                            + "text-align:center; border: 3px solid white; "
                            + "border-radius: 7px; "
                            + "margin:0 auto auto; "
                            + "line-height:48px; "
                            + "}"
                            + ".surveyWrapper { text-align:center; width:100%; }"
                            + ".surveyWrapper a { text-decoration:none; color:white; }" +
                            ".appPromoBorder {"
                            + "border: 1px solid #aaa;"
                            + "}"
                            + ".appPromoContainer {"
                            + "max-width: 600px; "
                            + "margin: auto; "
                            + "margin-top: 20px;"
                            + "}"
                            + ".appPromoContainer .appPromoHeader {"
                            + "font-size: 15px; "
                            + "padding: 5px 12px; "
                            + "border-bottom: 1px solid #aaa; "
                            + "color: #aaa;"
                            + "}"
                            + ".appPromoContainer .appPromoLogoContainer { padding-top: 12px;}"
                            + ".appPromoContainer .appPromoLogoContainer .appPromoLogo { width: 60px; height: 60px; display: block; "
                            + "float: left; margin: 0 12px 12px 12px; vertical-align: middle; }"
                            + ".appPromoContainer .appPromoLogoContainer .appPromoLogoDescription { font-size: 24px; word-wrap: break-word; margin-top: 12px; vertical-align: middle;}"
                            + ".appPromoContainer .appPromoLogoContainer .appPromoRating > div { display: block; }"
                            + ".appPromoContainer .appPromoDescription { font-size: 15px; clear: both; margin: 12px; word-wrap: break-word;}"
                            + ".appPromoContainer .appPromoTeaser { width: 100%; display: block; }"
                            + ".appPromoContainer .appPromoCarouselContainer { white-space: nowrap; overflow-x: auto; -webkit-overflow-scrolling: touch;}"
                            + ".appPromoContainer .appPromoCarouselContainer .appPromoCarouselEntry { margin: 0 10px 10px 10px; display: inline-block; width: 75%;}"
                            + ".appPromoContainer .appPromoCarouselContainer .appPromoCarouselEntry > img {display: block; width: 100%;}"
                            + ".appPromoContainer .appPromoFooter { font-size: 15px; padding: 12px; position: relative; display: table; width: 100%; "
                            + "-webkit-box-sizing: border-box; -moz-box-sizing: border-box; box-sizing: border-box; }"
                            + ".appPromoContainer .appPromoFooter .appPromoFooterText {font-size: 12px; word-wrap: break-word; white-space: normal; }"
                            + ".appPromoContainer .appPromoFooter .appPromoInstall { margin: 0 0 0 12px; display: table-cell; text-align: right; vertical-align: middle; white-space: nowrap; width: 40%; }"
                            + ".appPromoContainer .appPromoRating {padding: 0.5em 0; display: table-cell; font-size: 1.2px; vertical-align: middle; width: 60%;}"
                            + ".appPromoContainer .appPromoRating .ratingCount { font-size: 12px;}"
                            + ".appPromoContainer .appPromoRating > div { display: inline-block; }"
                            + ".appPromoContainer .appPromoRating > div > .svg-rating-stars { position: relative; width: 66px; width: 6.6rem; height: 13px; height: 1.3rem; vertical-align: middle; }"
                            + ".appPromoContainer .btn-primary-small { color: #fff; background: #43a8da; outline: 1px solid #fff; position: relative; -webkit-tap-highlight-color: transparent; "
                            + "vertical-align: baseline; box-sizing: border-box; display: inline-block; border: 0; border-radius: 3px; padding: .5em 1em; margin: 3px 0; "
                            + "font-family: Roboto, Helvetica, Arial, sans-serif; font-weight: 300; line-height: 1.5; font-size: 15px; letter-spacing: .01em; "
                            + "text-align: center; text-decoration: none; -webkit-font-smoothing: antialiased;}"

                    , description);
        }

        // The title is added before its body, so each heading sits directly above its text; toView
        // calls this once per section in list order, which keeps the pairs in sequence.
        layout.addView(title);
        layout.addView(description);
    }

    /**
     * Builds the device-test screen. Unlike the test-report builder it has no height switch,
     * always fills both lists, sets the rating even when it is 0, and shows the teaser with the
     * light sheet whatever realFragment is; only the eight WebViews filled through fillSection
     * follow realFragment. context must be an Activity for the AppWebViewClient casts, and
     * model.pros and model.cons must be non-null.
     */
    public static View toView(Context context, DeviceTest model, int realFragment) {
        // test_report_device is a separate layout from the report's, with its own preview id
        // previewImg and fixed WebViews for each device section.
        View section = View.inflate(context, R.layout.test_report_device, null);

        TextView testTitle = (TextView) section.findViewById(R.id.title);
        RatingBar testRating = (RatingBar) section.findViewById(R.id.testRating);
        TextView testAuthor = (TextView) section.findViewById(R.id.testAuthor);
        TextView testDate = (TextView) section.findViewById(R.id.testDate);
        TextView testTranslator = (TextView) section.findViewById(R.id.testTranslator);
        TextView testVersion = (TextView) section.findViewById(R.id.testVersion);
        WebView testTeaser = (WebView) section.findViewById(R.id.testTeaser);

        // The preview view here is R.id.previewImg, not the report layout's previewImage.
        ImageView previewImage = (ImageView) section.findViewById(R.id.previewImg);

        // Pros rows are added without the icon-margin arithmetic and without the colour switch of
        // the test-report builder, so each row keeps the text colour and spacing from row_pros.
        LinearLayout prosLayout;
        for (int i = 0; i < model.pros.length; i++) {
            prosLayout = (LinearLayout) section.findViewById(R.id.llPros);
            View v = View.inflate(context, R.layout.row_pros, null);

            ((TextView) v.findViewById(R.id.tvPro)).setText(model.pros[i]);
            prosLayout.addView(v);

        }

        // The rating container gets the device_color background, set before the rating value
        // itself.
        section.findViewById(R.id.rating_container).setBackgroundColor(context.getResources().getColor(R.color.device_color));

        // Cons rows mirror the pros rows: one row_cons per item into llCons, in array order.
        LinearLayout consLayout;
        for (int i = 0; i < model.cons.length; i++) {
            consLayout = (LinearLayout) section.findViewById(R.id.llCons);

            View v = View.inflate(context, R.layout.row_cons, null);

            ((TextView) v.findViewById(R.id.tvCon)).setText(model.cons[i]);
            consLayout.addView(v);
        }

        // No fit or centerInside here, so Picasso loads the image at its own size and the
        // ImageView's scale type decides how it is drawn; the URL goes through
        // Strings.toNullIfEmpty as in the report builder.
        Picasso.with(context)
                .load(Strings.toNullIfEmpty(model.previewImg))
                .placeholder(R.drawable.placeholder_icon)
                .into(previewImage);

        // The rating is always set, so a 0 average shows empty stars instead of hiding the
        // container.
        testRating.setRating(model.avgRating);

        testTitle.setText(model.title);
        testAuthor.setText(model.authorName);
        // creationDate is read as milliseconds since the epoch and shown relative to now.
        testDate.setText(DateUtils.getRelativeTimeSpanString(model.creationDate));
        // Same translator rule as for reports: visible for any non-null name, including an empty
        // one.
        testTranslator.setVisibility(model.translatorName != null ? View.VISIBLE : View.GONE);
        if (model.translatorName != null) {
            testTranslator.setText(context.getResources().getString(R.string.article_translatedBy, model.translatorName));
        }
        // Teaser WebView setup matches the report's: overlay scrollbars, not focusable,
        // AppWebViewClient bound to the Activity.
        testTeaser.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        testTeaser.setFocusable(false);
        testTeaser.setWebViewClient(new AppWebViewClient((Activity) context));
        // The teaser here always gets the light sheet: #555 text on white, a #ffe19a marker and
        // #f0f0f0 tables, with the same 67% rem scale.
        IOUtils.displayHtml(model.teaser,
                "html {font-size: 67%;}"
                        + "body{padding: 0;"
                        + "border: 0;"
                        + "outline: 0;"
                        + "color:#555;"
                        + "font-size:15px;"
                        + "font-size:1.5rem;"
                        + "font-size:1.5em;"
                        + "background-color:#ffffff;"
                        + "width:100%;"
                        + "} "
                        + "a{color:#769c11} "
                        + "a.app{color:#769c11} "
                        + "@font-face {"
                        + "font-family: 'Arvo'; "
                        + "src: url('file:///android_asset/Arvo-Regular_201.ttf');"
                        + "}"
                        + "h2{font-family:Arvo,Roboto;"
                        + "margin:28px 0 14px 0;"
                        + "margin:2.8rem 0 1.4rem 0;"
                        + "font-size:21px;"
                        + "font-size:2.1rem;"
                        + "font-weight:300;"
                        + "line-height:1.2;"
                        + "color:#43a8da;"
                        + "}"
                        + "finalVerdict {"
                        + "color: #43a8da ;"
                        + "font-size: 28px;"
                        + "font-size: 2.8rem;"
                        + "line-height: 50px;"
                        + "line-height: 5rem;"
                        + "width: 100%;"
                        + "font-weight: 300;"
                        + "margin: 0 0 10px 0;"
                        + "margin: 0 0 1rem 0;"
                        + "}"
                        + "span.marker {background-color: #ffe19a;}"
                        + "h3{font-family:Arvo,Roboto;"
                        + "margin:28px 0 14px 0;"
                        + "margin:2.8rem 0 1.4rem 0;"
                        + "font-size:18px;"
                        + "font-size:1.8rem;"
                        + "font-weight:normal;"
                        + "line-height:1.2;"
                        + "color:#555;"
                        + "}"
                        + "a{color:#769c11;"
                        + "text-decoration:underline;"
                        + "}"
                        + "h1{font-family:Arvo,Roboto;"
                        + "margin:0 0 14px 0;"
                        + "margin:0 0 1.4rem 0;"
                        + "font-size:28px;"
                        + "font-size:2.8rem;"
                        + "font-weight:300;"
                        + "line-height:1.2;"
                        + "color:#43a8da;"
                        + "}"
                        + "p{padding: 0;"
                        + "border: 0;"
                        + "outline: 0;"
                        + "margin:14px 0 14px 0;"
                        + "margin:1.4rem 0 1.4rem 0;"
                        + "line-height:1.5;"
                        + "font-size:15px;"
                        + "font-size:1.5rem;"
                        + "}"
                        + "table.entry-table-default tbody th {"
                        + "font-family:Arvo,Roboto;"
                        + "text-align:center;"
                        + "text-transform:uppercase;"
                        + "color:#999;"
                        + "border-bottom:1px solid #999;"
                        + "padding:1rem;"
                        + "}"
                        + "table.entry-table-default thead th {"
                        + "font-family:Arvo,Roboto;"
                        + "text-align:center;"
                        + "text-transform:uppercase;"
                        + "color: #43a8da;"
                        + "border-bottom:1px solid #999;"
                        + "font-weight:bold;"
                        + "padding:1rem;"
                        + "font-size: 1.2rem;"
                        + "}"
                        + "table.entry-table-default tbody td {"
                        + "text-align:center;color:black;"
                        + "border-bottom:1px solid #999;"
                        + "padding:1rem;"
                        + "font-size: 1.2rem;"
                        + "}"
                        + "table.entry-table-default thead > tr > th[scope=\"row\"] {"
                        + "font-family:Arvo,Roboto;"
                        + "text-align:right;"
                        + "padding-right:1rem;"
                        + "font-weight:bold;"
                        + "color: #43a8da;"
                        + "font-size: 1.2rem;"
                        + "}"
                        + "table.entry-table-default tbody > tr > th:first-child {"
                        + "font-family:Arvo,Roboto;"
                        + "text-align:right;"
                        + "padding-right:1rem;"
                        + "font-weight:bold;"
                        + "color: #43a8da;"
                        + "font-size: 1.2rem;"
                        + "}"
                        + "table.entry-table-default tbody > tr > th:nth-child(even) {"
                        + "background-color:#ffffff;"
                        + "}"
                        + "table.entry-table-default tbody > tr > td:nth-child(even) {"
                        + "background-color:#ffffff;"
                        + "}"
                        + "table.entry-table-default thead > tr > th:nth-child(even) {"
                        + "background-color:#ffffff;"
                        + "}"
                        + "table.entry-table-default tbody td {"
                        + "text-align:center;"
                        + "padding:0.5rem;"
                        + "}"
                        + "table.entry-table-default{"
                        + "overflow-x: scroll;"
                        + "border-collapse:collapse;"
                        + "border-spacing:0;"
                        + "margin-bottom:1.5rem;"
                        + "text-align:left;"
                        + "width:100%;"
                        + "background:#f0f0f0;"
                        + "}"
                        + "table.entry-table-default caption{"
                        + "text-align:left;"
                        + "}"
                        + "figcaption{"
                        + "font-size: 12px;"
                        + "font-size: 1.2rem;"
                        + "margin:10px 0 10px 0;"
                        + "margin:1rem 0 1rem 0;"
                        + "line-height:1.4;"
                        + "color: #666;"
                        + "}"
                        + "figure {"
                        + "margin: 1.8rem 0;"
                        + "text-align: center;"
                        + "width:100%;"
                        + "-webkit-box-sizing:border-box;"
                        + "box-sizing:border-box;"
                        + "padding: 0;"
                        + "border: 0;"
                        + "outline: 0;"
                        + "}"
                        + "img{max-width: 100%;"
                        + "height: auto;"
                        + "}"
                        + "blockquote {"
                        + "font-size: 17px;"
                        + "font-size: 1.7rem;"
                        + "font-weight: 300;"
                        + "line-height: 1.2;"
                        + "background: #ffffff;"
                        + "border-left: 1px solid #666;"
                        + "font-style: italic;"
                        + "margin: 18px 0 18px 0;"
                        + "margin: 1.8rem 0 1.8rem 0;"
                        + "padding: 4px 20px 4px 20px;"
                        + "padding: .4rem 2rem .4rem 2rem;"
                        + "}"
                        + "@media only screen and (max-width: 480px) {"
                        + "table.entry-table-default{"
                        + "font-size:1rem;"
                        + "border-collapse:collapse;"
                        + "border-spacing:0;"
                        + "margin-bottom:1.5rem;"
                        + "text-align:left;"
                        + "width:100%"
                        + "}"
                        + " }"
                        + "@media only screen and (max-width: 360px) {"
                        + "table.entry-table-default{"
                        + "font-size:1rem;"
                        + "border-collapse:collapse;"
                        + "border-spacing:0;"
                        + "margin-bottom:1.5rem;"
                        + "text-align:left;"
                        + "width:100%"
                        + "}"
                        + " }"
                        + "div.installButton {"
                        + " vertical-align: middle;"
                        + " width: 100%;"
                        + " -webkit-box-sizing: border-box;"
                        + " -moz-box-sizing: border-box;"
                        + " box-sizing: border-box;"
                        + "background: none repeat scroll 0% 0% #ffffff;"
                        + "padding: .5rem; margin-bottom: 1rem; display: table;"
                        + "}"
                        + "div.installButton {"
                        + "background:#f0f0f0;"
                        + "}"
                        + "div.installButton figure.installIcon {"
                        + "  width: 48px;"
                        + "  height: 48px;"
                        + "  vertical-align: middle;"
                        + "  margin-right: 2rem;"
                        + "  display: table-cell;"
                        + "}"
                        + "div.installButton figure.installIcon>img {"
                        + "  width: 100%;"
                        + "  height: 100%;"
                        + "}"
                        + "div.installButton span.installText {"
                        + "  color: #444;"
                        + "width: auto;"
                        + "  display: table-cell;"
                        + "vertical-align: middle;"
                        + "  font-size: 14px;"
                        + "  padding-left: .5rem;"
                        + "  font-weight: 300;"
                        + "}"
                        + "span.installText>a {"
                        + "  text-decoration: none;"
                        + "  color: #555!important;"
                        + "}"
                        + "div.installButton span.installNowButton {"
                        + "font-size: 9px; display: table-cell; vertical-align: middle; text-align: right;"
                        + "}"
                        + "div.installButton span.installNowButton a {"
                        + " white-space: nowrap;"
                        + " margin-left: 1rem;"
                        + "}"
                        + ".btnBig {"
                        + "display: inline-block;"
                        + "padding: 0 8px;"
                        + "height: 34px;"
                        + "line-height: 34px;"
                        + "text-decoration: none;"
                        + "text-align: center;"
                        + "text-transform:uppercase;"
                        + "color: #FFF !important;"
                        + "border: 0;"
                        + "border-radius: 2px;"
                        + "-webkit-box-sizing: border-box;;"
                        + "box-sizing: border-box;"
                        + "}"
                        + ".btnBlue {"
                        + "background:#43a8da;"
                        + "}"
                        + "div.ig_placeholder {"
                        + " position: relative;"
                        + " width: 100%;"
                        + " margin-bottom: 13px;"
                        + " background: #666;"
                        + "}"
                        + "div.ig_placeholder a {"
                        + " text-decoration:none;"
                        + "}"
                        + "div.ig_placeholder>img,"
                        + "div.ig_placeholder>a>img {"
                        + " width: 100%;"
                        + " height: auto;"
                        + " opacity: .95;"
                        + "}"
                        + "div.ig_infoBar {"
                        + " position: absolute;"
                        + " width: 100%;"
                        + " bottom: 0;"
                        + " background-color: #f0f0f0;"
                        + " background-repeat: no-repeat;"
                        + " -webkit-box-sizing: border-box;"
                        + " -moz-box-sizing: border-box;"
                        + " box-sizing: border-box;"
                        + " color: white;"
                        + " padding: 10px;"
                        + "}"
                        + "div.ig_infoBar .arrow {"
                        + " position: absolute;"
                        + " right: 12px;"
                        + " top: 50%;"
                        + " font-family: selection_renberel;"
                        + " margin-top: -24px;"
                        + " font-size: 48px;"
                        + " line-height: 1.0;"
                        + " color: #bbb;"
                        + "}"
                        + "div.ig_infoBar_label {"
                        + " color: #43a8da;"
                        + " font-size: 12px;"
                        + " font-size: 1.2rem;"
                        + " text-transform: uppercase;"
                        + "}"
                        + "div.ig_infoBar_title {"
                        + " color: #666;"
                        + " margin-top: 10px;"
                        + " font-size: 18px;"
                        + " font-size: 1.8rem;"
                        + "}"
                        + ".surveyButton { display:inline-block; "
                        + "min-width:33%;padding-left:8px;padding-right:8px; height:48px; "
                        + "background:#93ba2c; "
                        + "vertical-align:middle; "
                        + "text-align:center; border: 3px solid white; "
                        + "border-radius: 7px; "
                        + "margin:0 auto auto; "
                        + "line-height:48px; "
                        + "}"
                        + ".surveyWrapper { text-align:center; width:100%; }"
                        + ".surveyWrapper a { text-decoration:none; color:white; }" +
                        ".appPromoBorder {"
                        + "border: 1px solid #aaa;"
                        + "}"
                        + ".appPromoContainer {"
                        + "max-width: 600px; "
                        + "margin: auto; "
                        + "margin-top: 20px;"
                        + "}"
                        + ".appPromoContainer .appPromoHeader {"
                        + "font-size: 15px; "
                        + "padding: 5px 12px; "
                        + "border-bottom: 1px solid #aaa; "
                        + "color: #aaa;"
                        + "}"
                        + ".appPromoContainer .appPromoLogoContainer { padding-top: 12px;}"
                        + ".appPromoContainer .appPromoLogoContainer .appPromoLogo { width: 60px; height: 60px; "
                        + "display: block; float: left; margin: 0 12px 12px 12px; vertical-align: middle; }"
                        + ".appPromoContainer .appPromoLogoContainer .appPromoLogoDescription { font-size: 24px;"
                        + " word-wrap: break-word; margin-top: 12px; vertical-align: middle;}"
                        + ".appPromoContainer .appPromoLogoContainer .appPromoRating > div { display: block; }"
                        + ".appPromoContainer .appPromoDescription { font-size: 15px; clear: both; margin: 12px; word-wrap: break-word;}"
                        + ".appPromoContainer .appPromoTeaser { width: 100%; display: block; }"
                        + ".appPromoContainer .appPromoCarouselContainer { white-space: nowrap; overflow-x: auto; -webkit-overflow-scrolling: touch;}"
                        + ".appPromoContainer .appPromoCarouselContainer .appPromoCarouselEntry { margin: 0 10px 10px 10px; display: inline-block; width: 75%;}"
                        + ".appPromoContainer .appPromoCarouselContainer .appPromoCarouselEntry > img {display: block; width: 100%;}"
                        + ".appPromoContainer .appPromoFooter { font-size: 15px; padding: 12px; position: relative; display: table; width: 100%; "
                        + "-webkit-box-sizing: border-box; -moz-box-sizing: border-box; box-sizing: border-box; }"
                        + ".appPromoContainer .appPromoFooter .appPromoFooterText {font-size: 12px; word-wrap: break-word; white-space: normal; }"
                        + ".appPromoContainer .appPromoFooter .appPromoInstall { margin: 0 0 0 12px; display: table-cell; text-align: right; vertical-align: middle; white-space: nowrap; width: 40%; }"
                        + ".appPromoContainer .appPromoRating {padding: 0.5em 0; display: table-cell; font-size: 1.2px; vertical-align: middle; width: 60%;}"
                        + ".appPromoContainer .appPromoRating .ratingCount { font-size: 12px;}"
                        + ".appPromoContainer .appPromoRating > div { display: inline-block; }"
                        + ".appPromoContainer .appPromoRating > div > .svg-rating-stars { position: relative; width: 66px; width: 6.6rem; height: 13px; height: 1.3rem; vertical-align: middle; }"
                        + ".appPromoContainer .btn-primary-small { color: #fff; background: #43a8da; outline: 1px solid #fff; position: relative; -webkit-tap-highlight-color: transparent; "
                        + "vertical-align: baseline; box-sizing: border-box; display: inline-block; border: 0; border-radius: 3px; padding: .5em 1em; margin: 3px 0; "
                        + "font-family: Roboto, Helvetica, Arial, sans-serif; font-weight: 300; line-height: 1.5; font-size: 15px; letter-spacing: .01em; "
                        + "text-align: center; text-decoration: none; -webkit-font-smoothing: antialiased;}"

                , testTeaser);

        // Every section goes through fillSection as it is, with no empty check; nothing here hides
        // any of the eight WebViews. Each call looks up its WebView by id in test_report_device
        // and applies the stylesheet chosen by realFragment.
        fillSection(context, section, R.id.testBattery, model.sectionBatteryText, realFragment);
        fillSection(context, section, R.id.testCamera, model.sectionCameraText, realFragment);
        fillSection(context, section, R.id.testDisplay, model.sectionDisplayText, realFragment);
        fillSection(context, section, R.id.testPerformance, model.sectionPerformanceText, realFragment);
        fillSection(context, section, R.id.testSoftware, model.sectionSoftwareText, realFragment);
        fillSection(context, section, R.id.testSpecifications, model.sectionTechSpecsText, realFragment);
        fillSection(context, section, R.id.testDesignBuildQuality, model.sectionDesignAndBuildText, realFragment);
        // The verdict is filled last, into testVerdict, and follows realFragment like the other
        // sections.
        fillSection(context, section, R.id.testVerdict, model.verdict, realFragment);

        return section;
    }

    /**
     * Looks up the WebView with the given id inside section, gives it the shared scrollbar, focus
     * and client setup, and renders data with the dark sheet for realFragment 2 or the light one
     * otherwise. id must name a WebView in that layout, since the found view is cast to WebView,
     * and context must be an Activity. data is passed to IOUtils.displayHtml unchanged.
     */
    private static void fillSection(Context context, View section, int id, String data, int realFragment) {
        // findViewById returns null for an id that is not in section's layout, so the id has to
        // exist there before any of the setup calls can run.
        WebView webView = (WebView) section.findViewById(id);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setFocusable(false);
        // Each WebView gets its own AppWebViewClient for the same Activity.
        webView.setWebViewClient(new AppWebViewClient((Activity) context));
        // Same switch as everywhere else in this class: 2 is dark, any other value light.
        if (realFragment == 2) {
            // Dark sheet for the section: white text on black, #666666 tables with #444444 even
            // cells, white table body text and white row headers.
            IOUtils.displayHtml(data,
                    "html {font-size: 67%;}"
                            + "body{padding: 0;"
                            + "border: 0;"
                            + "outline: 0;"
                            + "color:#FFF;"
                            + "font-size:15px;"
                            + "font-size:1.5rem;"
                            + "font-size:1.5em;"
                            + "background-color:#000000;"
                            + "width:100%;"
                            + "} "
                            + "a{color:#769c11} "
                            + "a.app{color:#769c11} "
                            + "@font-face {"
                            + "font-family: 'Arvo'; "
                            + "src: url('file:///android_asset/Arvo-Regular_201.ttf');"
                            + "}"
                            + "h2{font-family:Arvo,Roboto;"
                            + "margin:28px 0 14px 0;"
                            + "margin:2.8rem 0 1.4rem 0;"
                            + "font-size:21px;"
                            + "font-size:2.1rem;"
                            + "font-weight:300;"
                            + "line-height:1.2;"
                            + "color:#43a8da;"
                            + "}"
                            + "finalVerdict {"
                            + "color: #43a8da ;"
                            + "font-size: 28px;"
                            + "font-size: 2.8rem;"
                            + "line-height: 50px;"
                            + "line-height: 5rem;"
                            + "width: 100%;"
                            + "font-weight: 300;"
                            + "margin: 0 0 10px 0;"
                            + "margin: 0 0 1rem 0;"
                            + "}"
                            + "span.marker {"
                            + "color:black; "
                            + "background-color: #666;"
                            + "}"
                            + "span.marker a{"
                            + "color: #43a8da;"
                            + "}"
                            + "h3{font-family:Arvo,Roboto;"
                            + "margin:28px 0 14px 0;"
                            + "margin:2.8rem 0 1.4rem 0;"
                            + "font-size:18px;"
                            + "font-size:1.8rem;"
                            + "font-weight:normal;"
                            + "line-height:1.2;"
                            + "color:#FFF;"
                            + "}"
                            + "a{color:#769c11;"
                            + "text-decoration:underline;"
                            + "}"
                            + "h1{font-family:Arvo,Roboto;"
                            + "margin:0 0 14px 0;"
                            + "margin:0 0 1.4rem 0;"
                            + "font-size:28px;"
                            + "font-size:2.8rem;"
                            + "font-weight:300;"
                            + "line-height:1.2;"
                            + "color:#43a8da;"
                            + "}"
                            + "p{padding: 0;"
                            + "border: 0;"
                            + "outline: 0;"
                            + "margin:14px 0 14px 0;"
                            + "margin:1.4rem 0 1.4rem 0;"
                            + "line-height:1.5;"
                            + "font-size:15px;"
                            + "font-size:1.5rem;"
                            + "}"
                            + "table.entry-table-default tbody th {"
                            + "font-family:Arvo,Roboto;"
                            + "text-align:center;"
                            + "text-transform:uppercase;"
                            + "color:#999;"
                            + "border-bottom:1px solid #999;"
                            + "padding:1rem;"
                            + "}"
                            + "table.entry-table-default thead th {"
                            + "font-family:Arvo,Roboto;"
                            + "text-align:center;"
                            + "text-transform:uppercase;"
                            + "color: #43a8da;"
                            + "border-bottom:1px solid #999;"
                            + "font-weight:bold;"
                            + "padding:1rem;"
                            + "font-size: 1.2rem;"
                            + "}"
                            + "table.entry-table-default tbody td {"
                            + "text-align:center;"
                            + "color:white;"
                            + "border-bottom:1px solid #999;"
                            + "padding:1rem;"
                            + "font-size: 1.2rem;"
                            + "}"
                            + "table.entry-table-default thead > tr > th[scope=\"row\"] {"
                            + "font-family:Arvo,Roboto;"
                            + "text-align:right;"
                            + "padding-right:1rem;"
                            + "font-weight:bold;"
                            + "color: white;"
                            + "font-size: 1.2rem;"
                            + "}"
                            + "table.entry-table-default tbody > tr > th:first-child {"
                            + "font-family:Arvo,Roboto;"
                            + "text-align:right;"
                            + "padding-right:1rem;"
                            + "font-weight:bold;"
                            + "color: white;"
                            + "font-size: 1.2rem;"
                            + "}"
                            + "table.entry-table-default tbody > tr > th:nth-child(even) {"
                            + "background-color:#444444;"
                            + "}"
                            + "table.entry-table-default tbody > tr > td:nth-child(even) {"
                            + "background-color:#444444;"
                            + "}"
                            + "table.entry-table-default thead > tr > th:nth-child(even) {"
                            + "background-color:#444444;"
                            + "}"
                            + "table.entry-table-default tbody td {"
                            + "text-align:center;"
                            + "padding:0.5rem;"
                            + "}"
                            + "table.entry-table-default{"
                            + "overflow-x: scroll;"
                            + "border-collapse:collapse;"
                            + "border-spacing:0;"
                            + "margin-bottom:1.5rem;"
                            + "text-align:left;"
                            + "width:100%;"
                            + "background:#666666;"
                            + "}"
                            + "table.entry-table-default caption{"
                            + "text-align:left;"
                            + "}"
                            + "figcaption{"
                            + "font-size: 12px;"
                            + "font-size: 1.2rem;"
                            + "margin:10px 0 10px 0;"
                            + "margin:1rem 0 1rem 0;"
                            + "line-height:1.4;"
                            + "color: #FFF;"
                            + "}"
                            + "figure {"
                            + "margin: 1.8rem 0;"
                            + "text-align: center;"
                            + "width:100%;"
                            + "-webkit-box-sizing:border-box;"
                            + "box-sizing:border-box;"
                            + "padding: 0;"
                            + "border: 0;"
                            + "outline: 0;"
                            + "}"
                            + "img{max-width: 100%;"
                            + "height: auto;"
                            + "}"
                            + "blockquote {"
                            + "font-size: 17px;"
                            + "font-size: 1.7rem;"
                            + "font-weight: 300;"
                            + "line-height: 1.2;"
                            + "background: #000000;"
                            + "border-left: 1px solid #FFF;"
                            + "font-style: italic;"
                            + "margin: 18px 0 18px 0;"
                            + "margin: 1.8rem 0 1.8rem 0;"
                            + "padding: 4px 20px 4px 20px;"
                            + "padding: .4rem 2rem .4rem 2rem;"
                            + "}"
                            + "@media only screen and (max-width: 480px) {"
                            + "table.entry-table-default{"
                            + "font-size:1rem;"
                            + "border-collapse:collapse;"
                            + "border-spacing:0;"
                            + "margin-bottom:1.5rem;"
                            + "text-align:left;"
                            + "width:100%"
                            + "}"
                            + " }"
                            + "@media only screen and (max-width: 360px) {"
                            + "table.entry-table-default{"
                            + "font-size:1rem;"
                            + "border-collapse:collapse;"
                            + "border-spacing:0;"
                            + "margin-bottom:1.5rem;"
                            + "text-align:left;"
                            + "width:100%"
                            + "}"
                            + " }"
                            + "div.installButton {"
                            + " vertical-align: middle;"
                            + " width: 100%;"
                            + " -webkit-box-sizing: border-box;"
                            + " -moz-box-sizing: border-box;"
                            + " box-sizing: border-box;"
                            + "background: none repeat scroll 0% 0% #000000;"
                            + "padding: .5rem; margin-bottom: 1rem; display: table;"
                            + "}"
                            + "div.installButton {"
                            + "background:#444444;"
                            + "}"
                            + "div.installButton figure.installIcon {"
                            + "  width: 48px;"
                            + "  height: 48px;"
                            + "  vertical-align: middle;"
                            + "  margin-right: 2rem;"
                            + "  display: table-cell;"
                            + "}"
                            + "div.installButton figure.installIcon>img {"
                            + "  width: 100%;"
                            + "  height: 100%;"
                            + "}"
                            + "div.installButton span.installText {"
                            + "  color: #FFF;"
                            + "width: auto;"
                            + "  display: table-cell;"
                            + "vertical-align: middle;"
                            + "  font-size: 14px;"
                            + "  padding-left: .5rem;"
                            + "  font-weight: 300;"
                            + "}"
                            + "span.installText>a {"
                            + "  text-decoration: none;"
                            + "  color: #FFF!important;"
                            + "}"
                            + "div.installButton span.installNowButton {"
                            + "font-size: 9px; display: table-cell; vertical-align: middle; text-align: right;"
                            + "}"
                            + "div.installButton span.installNowButton a {"
                            + " white-space: nowrap;"
                            + " margin-left: 1rem;"
                            + "}"
                            + ".btnBig {"
                            + "display: inline-block;"
                            + "padding: 0 8px;"
                            + "height: 34px;"
                            + "line-height: 34px;"
                            + "text-decoration: none;"
                            + "text-align: center;"
                            + "text-transform:uppercase;"
                            + "color: #FFF !important;"
                            + "border: 0;"
                            + "border-radius: 2px;"
                            + "-webkit-box-sizing: border-box;;"
                            + "box-sizing: border-box;"
                            + "}"
                            + ".btnBlue {"
                            + "background:#43a8da;"
                            + "}"
                            + "div.ig_placeholder {"
                            + " position: relative;"
                            + " width: 100%;"
                            + " margin-bottom: 13px;"
                            + " background: #666;"
                            + "}"
                            + "div.ig_placeholder a {"
                            + " text-decoration:none;"
                            + "}"
                            + "div.ig_placeholder>img,"
                            + "div.ig_placeholder>a>img {"
                            + " width: 100%;"
                            + " height: auto;"
                            + " opacity: .95;"
                            + "}"
                            + "div.ig_infoBar {"
                            + " position: absolute;"
                            + " width: 100%;"
                            + " bottom: 0;"
                            + " background-color: #666;"
                            + " background-repeat: no-repeat;"
                            + " -webkit-box-sizing: border-box;"
                            + " -moz-box-sizing: border-box;"
                            + " box-sizing: border-box;"
                            + " color: white;"
                            + " padding: 10px;"
                            + "}"
                            + "div.ig_infoBar .arrow {"
                            + " position: absolute;"
                            + " right: 12px;"
                            + " top: 50%;"
                            + " font-family: selection_renberel;"
                            + " margin-top: -24px;"
                            + " font-size: 48px;"
                            + " line-height: 1.0;"
                            + " color: white;"
                            + "}"
                            + "div.ig_infoBar_label {"
                            + " color: #43a8da;"
                            + " font-size: 12px;"
                            + " font-size: 1.2rem;"
                            + " text-transform: uppercase;"
                            + "}"
                            + "div.ig_infoBar_title {"
                            + " color: white;"
                            + " margin-top: 10px;"
                            + " font-size: 18px;"
                            + " font-size: 1.8rem;"
                            + "}"
                            + ".surveyButton { display:inline-block; "
                            + "width:33%; height:48px; "
                            + "background:#93ba2c; "
                            + "vertical-align:middle; "
                            + "text-align:center; border: 3px solid white; "
                            + "border-radius: 7px; "
                            + "margin:0 auto auto; "
                            + "line-height:48px; "
                            + "}"
                            + ".surveyWrapper { text-align:center; width:100%; }"
                            + ".surveyWrapper a { text-decoration:none; color:white; }" +
                            ".appPromoBorder {"
                            + "border: 1px solid #aaa;"
                            + "}"
                            + ".appPromoContainer {"
                            + "max-width: 600px; "
                            + "margin: auto; "
                            + "margin-top: 20px;"
                            + "}"
                            + ".appPromoContainer .appPromoHeader {"
                            + "font-size: 15px; "
                            + "padding: 5px 12px; "
                            + "border-bottom: 1px solid #aaa; "
                            + "color: #aaa;"
                            + "}"
                            + ".appPromoContainer .appPromoLogoContainer { padding-top: 12px;}"
                            + ".appPromoContainer .appPromoLogoContainer .appPromoLogo { width: 60px; height: 60px; "
                            + "display: block; float: left; margin: 0 12px 12px 12px; vertical-align: middle; }"
                            + ".appPromoContainer .appPromoLogoContainer .appPromoLogoDescription { font-size: 24px;"
                            + " word-wrap: break-word; margin-top: 12px; vertical-align: middle;}"
                            + ".appPromoContainer .appPromoLogoContainer .appPromoRating > div { display: block; }"
                            + ".appPromoContainer .appPromoDescription { font-size: 15px; clear: both; margin: 12px; word-wrap: break-word;}"
                            + ".appPromoContainer .appPromoTeaser { width: 100%; display: block; }"
                            + ".appPromoContainer .appPromoCarouselContainer { white-space: nowrap; overflow-x: auto; -webkit-overflow-scrolling: touch;}"
                            + ".appPromoContainer .appPromoCarouselContainer .appPromoCarouselEntry { margin: 0 10px 10px 10px; display: inline-block; width: 75%;}"
                            + ".appPromoContainer .appPromoCarouselContainer .appPromoCarouselEntry > img {display: block; width: 100%;}"
                            + ".appPromoContainer .appPromoFooter { font-size: 15px; padding: 12px; position: relative; display: table; width: 100%; "
                            + "-webkit-box-sizing: border-box; -moz-box-sizing: border-box; box-sizing: border-box; }"
                            + ".appPromoContainer .appPromoFooter .appPromoFooterText { font-size: 12px; word-wrap: break-word; white-space: normal; }"
                            + ".appPromoContainer .appPromoFooter .appPromoInstall { margin: 0 0 0 12px; display: table-cell; text-align: right; vertical-align: middle; white-space: nowrap; width: 40%; }"
                            + ".appPromoContainer .appPromoRating {padding: 0.5em 0; display: table-cell; font-size: 1.2px; vertical-align: middle; width: 60%;}"
                            + ".appPromoContainer .appPromoRating .ratingCount { font-size: 12px;}"
                            + ".appPromoContainer .appPromoRating > div { display: inline-block; }"
                            + ".appPromoContainer .appPromoRating > div > .svg-rating-stars { position: relative; width: 66px; width: 6.6rem; height: 13px; height: 1.3rem; vertical-align: middle; }"
                            + ".appPromoContainer .btn-primary-small { color: #fff; background: #43a8da; position: relative; -webkit-tap-highlight-color: transparent; "
                            + "vertical-align: baseline; box-sizing: border-box; display: inline-block; border: 0; border-radius: 3px; padding: .5em 1em; margin: 3px 0; "
                            + "font-family: Roboto, Helvetica, Arial, sans-serif; font-weight: 300; line-height: 1.5; font-size: 15px; letter-spacing: .01em; "
                            + "text-align: center; text-decoration: none; -webkit-font-smoothing: antialiased;}"
                    ,
                    webView);
        } else {
            // Light sheet for the section: #555 text on white, black table body text on #f0f0f0,
            // #43a8da row headers and white even cells.
            IOUtils.displayHtml(data,
                    "html {font-size: 67%;}"
                            + "body{padding: 0;"
                            + "border: 0;"
                            + "outline: 0;"
                            + "color:#555;"
                            + "font-size:15px;"
                            + "font-size:1.5rem;"
                            + "font-size:1.5em;"
                            + "background-color:#ffffff;"
                            + "width:100%;"
                            + "} "
                            + "a{color:#769c11} "
                            + "a.app{color:#769c11} "
                            + "@font-face {"
                            + "font-family: 'Arvo'; "
                            + "src: url('file:///android_asset/Arvo-Regular_201.ttf');"
                            + "}"
                            + "h2{font-family:Arvo,Roboto;"
                            + "margin:28px 0 14px 0;"
                            + "margin:2.8rem 0 1.4rem 0;"
                            + "font-size:21px;"
                            + "font-size:2.1rem;"
                            + "font-weight:300;"
                            + "line-height:1.2;"
                            + "color:#43a8da;"
                            + "}"
                            + "finalVerdict {"
                            + "color: #43a8da ;"
                            + "font-size: 28px;"
                            + "font-size: 2.8rem;"
                            + "line-height: 50px;"
                            + "line-height: 5rem;"
                            + "width: 100%;"
                            + "font-weight: 300;"
                            + "margin: 0 0 10px 0;"
                            + "margin: 0 0 1rem 0;"
                            + "}"
                            + "span.marker {background-color: #ffe19a;}"
                            + "h3{font-family:Arvo,Roboto;"
                            + "margin:28px 0 14px 0;"
                            + "margin:2.8rem 0 1.4rem 0;"
                            + "font-size:18px;"
                            + "font-size:1.8rem;"
                            + "font-weight:normal;"
                            + "line-height:1.2;"
                            + "color:#555;"
                            + "}"
                            + "a{color:#769c11;"
                            + "text-decoration:underline;"
                            + "}"
                            + "h1{font-family:Arvo,Roboto;"
                            + "margin:0 0 14px 0;"
                            + "margin:0 0 1.4rem 0;"
                            + "font-size:28px;"
                            + "font-size:2.8rem;"
                            + "font-weight:300;"
                            + "line-height:1.2;"
                            + "color:#43a8da;"
                            + "}"
                            + "p{padding: 0;"
                            + "border: 0;"
                            + "outline: 0;"
                            + "margin:14px 0 14px 0;"
                            + "margin:1.4rem 0 1.4rem 0;"
                            + "line-height:1.5;"
                            + "font-size:15px;"
                            + "font-size:1.5rem;"
                            + "}"
                            + "table.entry-table-default tbody th {"
                            + "font-family:Arvo,Roboto;"
                            + "text-align:center;"
                            + "text-transform:uppercase;"
                            + "color:#999;"
                            + "border-bottom:1px solid #999;"
                            + "padding:1rem;"
                            + "}"
                            + "table.entry-table-default thead th {"
                            + "font-family:Arvo,Roboto;"
                            + "text-align:center;"
                            + "text-transform:uppercase;"
                            + "color: #43a8da;"
                            + "border-bottom:1px solid #999;"
                            + "font-weight:bold;"
                            + "padding:1rem;"
                            + "font-size: 1.2rem;"
                            + "}"
                            + "table.entry-table-default tbody td {"
                            + "text-align:center;color:black;"
                            + "border-bottom:1px solid #999;"
                            + "padding:1rem;"
                            + "font-size: 1.2rem;"
                            + "}"
                            + "table.entry-table-default thead > tr > th[scope=\"row\"] {"
                            + "font-family:Arvo,Roboto;"
                            + "text-align:right;"
                            + "padding-right:1rem;"
                            + "font-weight:bold;"
                            + "color: #43a8da;"
                            + "font-size: 1.2rem;"
                            + "}"
                            + "table.entry-table-default tbody > tr > th:first-child {"
                            + "font-family:Arvo,Roboto;"
                            + "text-align:right;"
                            + "padding-right:1rem;"
                            + "font-weight:bold;"
                            + "color: #43a8da;"
                            + "font-size: 1.2rem;"
                            + "}"
                            + "table.entry-table-default tbody > tr > th:nth-child(even) {"
                            + "background-color:#ffffff;"
                            + "}"
                            + "table.entry-table-default tbody > tr > td:nth-child(even) {"
                            + "background-color:#ffffff;"
                            + "}"
                            + "table.entry-table-default thead > tr > th:nth-child(even) {"
                            + "background-color:#ffffff;"
                            + "}"
                            + "table.entry-table-default tbody td {"
                            + "text-align:center;"
                            + "padding:0.5rem;"
                            + "}"
                            + "table.entry-table-default{"
                            + "overflow-x: scroll;"
                            + "border-collapse:collapse;"
                            + "border-spacing:0;"
                            + "margin-bottom:1.5rem;"
                            + "text-align:left;"
                            + "width:100%;"
                            + "background:#f0f0f0;"
                            + "}"
                            + "table.entry-table-default caption{"
                            + "text-align:left;"
                            + "}"
                            + "figcaption{"
                            + "font-size: 12px;"
                            + "font-size: 1.2rem;"
                            + "margin:10px 0 10px 0;"
                            + "margin:1rem 0 1rem 0;"
                            + "line-height:1.4;"
                            + "color: #666;"
                            + "}"
                            + "figure {"
                            + "margin: 1.8rem 0;"
                            + "text-align: center;"
                            + "width:100%;"
                            + "-webkit-box-sizing:border-box;"
                            + "box-sizing:border-box;"
                            + "padding: 0;"
                            + "border: 0;"
                            + "outline: 0;"
                            + "}"
                            + "img{max-width: 100%;"
                            + "height: auto;"
                            + "}"
                            + "blockquote {"
                            + "font-size: 17px;"
                            + "font-size: 1.7rem;"
                            + "font-weight: 300;"
                            + "line-height: 1.2;"
                            + "background: #ffffff;"
                            + "border-left: 1px solid #666;"
                            + "font-style: italic;"
                            + "margin: 18px 0 18px 0;"
                            + "margin: 1.8rem 0 1.8rem 0;"
                            + "padding: 4px 20px 4px 20px;"
                            + "padding: .4rem 2rem .4rem 2rem;"
                            + "}"
                            + "@media only screen and (max-width: 480px) {"
                            + "table.entry-table-default{"
                            + "font-size:1rem;"
                            + "border-collapse:collapse;"
                            + "border-spacing:0;"
                            + "margin-bottom:1.5rem;"
                            + "text-align:left;"
                            + "width:100%"
                            + "}"
                            + " }"
                            + "@media only screen and (max-width: 360px) {"
                            + "table.entry-table-default{"
                            + "font-size:1rem;"
                            + "border-collapse:collapse;"
                            + "border-spacing:0;"
                            + "margin-bottom:1.5rem;"
                            + "text-align:left;"
                            + "width:100%"
                            + "}"
                            + " }"
                            + "div.installButton {"
                            + " vertical-align: middle;"
                            + " width: 100%;"
                            + " -webkit-box-sizing: border-box;"
                            + " -moz-box-sizing: border-box;"
                            + " box-sizing: border-box;"
                            + "background: none repeat scroll 0% 0% #ffffff;"
                            + "padding: .5rem; margin-bottom: 1rem; display: table;"
                            + "}"
                            + "div.installButton {"
                            + "background:#f0f0f0;"
                            + "}"
                            + "div.installButton figure.installIcon {"
                            + "  width: 48px;"
                            + "  height: 48px;"
                            + "  vertical-align: middle;"
                            + "  margin-right: 2rem;"
                            + "  display: table-cell;"
                            + "}"
                            + "div.installButton figure.installIcon>img {"
                            + "  width: 100%;"
                            + "  height: 100%;"
                            + "}"
                            + "div.installButton span.installText {"
                            + "  color: #444;"
                            + "width: auto;"
                            + "  display: table-cell;"
                            + "vertical-align: middle;"
                            + "  font-size: 14px;"
                            + "  padding-left: .5rem;"
                            + "  font-weight: 300;"
                            + "}"
                            + "span.installText>a {"
                            + "  text-decoration: none;"
                            + "  color: #555!important;"
                            + "}"
                            + "div.installButton span.installNowButton {"
                            + "font-size: 9px; display: table-cell; vertical-align: middle; text-align: right;"
                            + "}"
                            + "div.installButton span.installNowButton a {"
                            + " white-space: nowrap;"
                            + " margin-left: 1rem;"
                            + "}"
                            + ".btnBig {"
                            + "display: inline-block;"
                            + "padding: 0 8px;"
                            + "height: 34px;"
                            + "line-height: 34px;"
                            + "text-decoration: none;"
                            + "text-align: center;"
                            + "text-transform:uppercase;"
                            + "color: #FFF !important;"
                            + "border: 0;"
                            + "border-radius: 2px;"
                            + "-webkit-box-sizing: border-box;;"
                            + "box-sizing: border-box;"
                            + "}"
                            + ".btnBlue {"
                            + "background:#43a8da;"
                            + "}"
                            + "div.ig_placeholder {"
                            + " position: relative;"
                            + " width: 100%;"
                            + " margin-bottom: 13px;"
                            + " background: #666;"
                            + "}"
                            + "div.ig_placeholder a {"
                            + " text-decoration:none;"
                            + "}"
                            + "div.ig_placeholder>img,"
                            + "div.ig_placeholder>a>img {"
                            + " width: 100%;"
                            + " height: auto;"
                            + " opacity: .95;"
                            + "}"
                            + "div.ig_infoBar {"
                            + " position: absolute;"
                            + " width: 100%;"
                            + " bottom: 0;"
                            + " background-color: #f0f0f0;"
                            + " background-repeat: no-repeat;"
                            + " -webkit-box-sizing: border-box;"
                            + " -moz-box-sizing: border-box;"
                            + " box-sizing: border-box;"
                            + " color: white;"
                            + " padding: 10px;"
                            + "}"
                            + "div.ig_infoBar .arrow {"
                            + " position: absolute;"
                            + " right: 12px;"
                            + " top: 50%;"
                            + " font-family: selection_renberel;"
                            + " margin-top: -24px;"
                            + " font-size: 48px;"
                            + " line-height: 1.0;"
                            + " color: #bbb;"
                            + "}"
                            + "div.ig_infoBar_label {"
                            + " color: #43a8da;"
                            + " font-size: 12px;"
                            + " font-size: 1.2rem;"
                            + " text-transform: uppercase;"
                            + "}"
                            + "div.ig_infoBar_title {"
                            + " color: #666;"
                            + " margin-top: 10px;"
                            + " font-size: 18px;"
                            + " font-size: 1.8rem;"
                            + "}"
                            + ".surveyButton { display:inline-block; "
                            + "min-width:33%;padding-left:8px;padding-right:8px; height:48px; "
                            + "background:#93ba2c; "
                            + "vertical-align:middle; "
                            + "text-align:center; border: 3px solid white; "
                            + "border-radius: 7px; "
                            + "margin:0 auto auto; "
                            + "line-height:48px; "
                            + "}"
                            + ".surveyWrapper { text-align:center; width:100%; }"
                            + ".surveyWrapper a { text-decoration:none; color:white; }" +
                            ".appPromoBorder {"
                            + "border: 1px solid #aaa;"
                            + "}"
                            + ".appPromoContainer {"
                            + "max-width: 600px; "
                            + "margin: auto; "
                            + "margin-top: 20px;"
                            + "}"
                            + ".appPromoContainer .appPromoHeader {"
                            + "font-size: 15px; "
                            + "padding: 5px 12px; "
                            + "border-bottom: 1px solid #aaa; "
                            + "color: #aaa;"
                            + "}"
                            + ".appPromoContainer .appPromoLogoContainer { padding-top: 12px;}"
                            + ".appPromoContainer .appPromoLogoContainer .appPromoLogo { width: 60px; height: 60px; "
                            + "display: block; float: left; margin: 0 12px 12px 12px; vertical-align: middle; }"
                            + ".appPromoContainer .appPromoLogoContainer .appPromoLogoDescription { font-size: 24px;"
                            + " word-wrap: break-word; margin-top: 12px; vertical-align: middle;}"
                            + ".appPromoContainer .appPromoLogoContainer .appPromoRating > div { display: block; }"
                            + ".appPromoContainer .appPromoDescription { font-size: 15px; clear: both; margin: 12px; word-wrap: break-word;}"
                            + ".appPromoContainer .appPromoTeaser { width: 100%; display: block; }"
                            + ".appPromoContainer .appPromoCarouselContainer { white-space: nowrap; overflow-x: auto; -webkit-overflow-scrolling: touch;}"
                            + ".appPromoContainer .appPromoCarouselContainer .appPromoCarouselEntry { margin: 0 10px 10px 10px; display: inline-block; width: 75%;}"
                            + ".appPromoContainer .appPromoCarouselContainer .appPromoCarouselEntry > img {display: block; width: 100%;}"
                            + ".appPromoContainer .appPromoFooter { font-size: 15px; padding: 12px; position: relative; display: table; width: 100%; "
                            + "-webkit-box-sizing: border-box; -moz-box-sizing: border-box; box-sizing: border-box; }"
                            + ".appPromoContainer .appPromoFooter .appPromoFooterText {font-size: 12px; word-wrap: break-word; white-space: normal; }"
                            + ".appPromoContainer .appPromoFooter .appPromoInstall { margin: 0 0 0 12px; display: table-cell; text-align: right; vertical-align: middle; white-space: nowrap; width: 40%; }"
                            + ".appPromoContainer .appPromoRating {padding: 0.5em 0; display: table-cell; font-size: 1.2px; vertical-align: middle; width: 60%;}"
                            + ".appPromoContainer .appPromoRating .ratingCount { font-size: 12px;}"
                            + ".appPromoContainer .appPromoRating > div { display: inline-block; }"
                            + ".appPromoContainer .appPromoRating > div > .svg-rating-stars { position: relative; width: 66px; width: 6.6rem; height: 13px; height: 1.3rem; vertical-align: middle; }"
                            + ".appPromoContainer .btn-primary-small { color: #fff; background: #43a8da; outline: 1px solid #fff; position: relative; -webkit-tap-highlight-color: transparent; "
                            + "vertical-align: baseline; box-sizing: border-box; display: inline-block; border: 0; border-radius: 3px; padding: .5em 1em; margin: 3px 0; "
                            + "font-family: Roboto, Helvetica, Arial, sans-serif; font-weight: 300; line-height: 1.5; font-size: 15px; letter-spacing: .01em; "
                            + "text-align: center; text-decoration: none; -webkit-font-smoothing: antialiased;}"

                    , webView);
        }
    }

    /**
     * Reverse of toContentValues(BlogCategory): reads id and label from the current row as
     * strings, so an id stored as a number comes back as its text form.
     */
    public static BlogCategory createBlogCategory(Cursor cursor) {
        BlogCategory model = new BlogCategory();
        model.id = cursor.getString(cursor.getColumnIndex("id"));
        model.label = cursor.getString(cursor.getColumnIndex("label"));
        return model;
    }

    /**
     * Row for a test report teaser. lang is stored with each row. cacheDeviceTest goes into the
     * type column. storedModificationDate is the stored modification date that decides whether the
     * cached sections are cleared.
     */
    public static ContentValues toContentValues(TestReportTeaser model, String lang, int cacheDeviceTest, long storedModificationDate) {
        // Uses the same column names as the full-report writer for the fields both have, such as
        // title, ma_iu, ma_ctype, teaserShort, avgRating and the two dates, so createTestReport
        // reads them alike whichever writer filled them.
        ContentValues cv = new ContentValues();
        // _id is the teaser's own id; the full-report writer takes its id as a separate argument
        // instead.
        cv.put("_id", model.id);
        // lang comes from the caller, not from the model, and is stored with each row.
        cv.put("lang", lang);
        cv.put("ma_iu", model.iconUrl);
        cv.put("ma_ctype", model.mainAppCategoryType);
        cv.put("title", model.title);
        cv.put("teaserShort", model.teaserShort);
        // averageRating goes into the avgRating column that createTestReport reads as an int.
        cv.put("avgRating", model.averageRating);
        // As in the full-report row, publishingDate is stored under creationDate.
        cv.put("creationDate", model.publishingDate);
        // modificationDate is stored as given; the check below compares this same model value with
        // storedModificationDate.
        cv.put("modificationDate", model.modificationDate);
        // num_comments is written only by this writer; createTestReport reads it into numComments.
        cv.put("num_comments", model.numComments);
        // preview_image holds the teaser image; createDeviceTest reads this column as previewImg,
        // while createTestReport takes its picture from feature_image.
        cv.put("preview_image", model.previewImage);
        cv.put("preview_image", model.previewImage);
        // The type column receives cacheDeviceTest as given.
        cv.put("type", cacheDeviceTest);
        // Only a strictly newer date clears the sections: stored 1000 and new 1500 puts NULL into
        // sections, while an equal or older date leaves the key out, so an update keeps the stored
        // JSON. With storedModificationDate 0, any positive modificationDate clears it.
        if (model.modificationDate > storedModificationDate) {
            // the article changed, so its stored sections are cleared
            cv.putNull("sections");
        }
        return cv;
    }

    /**
     * Stores one app under lang with the column names as they stand, such as pm and pmm for
     * priceMicros and priceMicrosMarket and pc for priceCurrency. The billing-currency price
     * columns fall back to the plain prices when their own value is 0, and the referrer columns
     * come from one of two exclusive branches at the end.
     */
    public static ContentValues toContentValues(String lang, App app) {
        ContentValues cv = new ContentValues();
        cv.put("lang", lang);
        cv.put("app_id", app.id);
        // Both icon sizes are kept: iconUrl64 in icon_url and iconUrl96 in icon_url_hd.
        cv.put("icon_url", app.iconUrl64);
        cv.put("icon_url_hd", app.iconUrl96);
        cv.put("fgu", app.featureGraphicUrl);
        cv.put("title", app.title);
        // url takes the app's localizedUrl, the address in the language given by lang.
        cv.put("url", app.localizedUrl);
        cv.put("oname", app.ownerName);
        cv.put("oid", app.ownerId);
        cv.put("ctype", app.categoryType);
        cv.put("pm", app.priceMicros);
        cv.put("pmm", app.priceMicrosMarket);
        cv.put("pc", app.priceCurrency);
        // pbm takes priceMicrosBillingCurrency unless it is 0, in which case it takes priceMicros:
        // with 0 and 990000 it stores 990000. Any 0, whatever its cause, takes the fallback.
        cv.put("pbm", app.priceMicrosBillingCurrency == 0 ? app.priceMicros : app.priceMicrosBillingCurrency);
        // pbmm applies the same zero fallback to the market price:
        // priceMicrosMarketBillingCurrency when non-zero, otherwise priceMicrosMarket.
        cv.put("pbmm", app.priceMicrosMarketBillingCurrency == 0 ? app.priceMicrosMarket : app.priceMicrosMarketBillingCurrency);
        // pbc stores billingCurrency as given; it is not replaced by priceCurrency even when the
        // price columns above fell back.
        cv.put("pbc", app.billingCurrency);
        cv.put("ar", app.avgRating);
        cv.put("asid", app.assetId);
        cv.put("vc", app.versionCode);
        cv.put("s", app.size);
        // minv and maxv hold the SDK levels and minvs and maxvs their string forms, stored side by
        // side.
        cv.put("minv", app.minSdkVersion);
        cv.put("minvs", app.minSdkVersionString);
        cv.put("maxv", app.maxSdkVersion);
        cv.put("maxvs", app.maxSdkVersionString);

        // The two branches are exclusive. With trackingInfo, RenbeRelDAO.storeInstallReferrer
        // fills the referrer values. Without it, the app's own promotion id, referrer, tracking
        // URL and Play flag are stored directly.
        if (app.trackingInfo != null) {
            RenbeRelDAO.storeInstallReferrer(app.trackingInfo, cv);
        } else {
            cv.put("prid", app.promotionId);
            cv.put("ref", app.installReferrer);
            cv.put("itu", app.installTrackingURL);
            cv.put("tgp", app.toGooglePlay);
        }

        return cv;
    }

    /**
     * Writes a full test report under the given id, with every column that createTestReport reads
     * except subscribe and num_comments. Booleans go in as ContentValues booleans, which SQLite
     * keeps as 1 or 0; the lists are encoded as described at their steps.
     * RenbeRelDAO.storeInstallReferrer is called with trackingInfo at the end, after all other
     * keys are in place.
     */
    public static ContentValues toContentValues(int id, TestReport model, TrackingInfo trackingInfo, int oldCacheDeviceTest) {
        ContentValues cv = new ContentValues();
        // _id comes from the id argument, not from the model, so the caller decides which row this
        // report fills.
        cv.put("_id", id);
        // lang is taken from the model here, while the teaser and app writers receive it as a
        // parameter.
        cv.put("lang", model.lang);
        cv.put("ma_id", model.mainAppId);
        cv.put("ma_iu", model.mainAppIconUrl);
        cv.put("ma_version", model.mainAppVersion);
        cv.put("ma_ctype", model.mainAppCategoryType);
        cv.put("testedVersion", model.testedVersion);
        cv.put("title", model.title);
        cv.put("url", model.url);
        cv.put("teaserShort", model.teaserShort);
        cv.put("teaser", model.teaser);
        cv.put("verdict", model.verdict);
        cv.put("avgRating", model.avgRating);
        cv.put("numVisits", model.numVisits);
        // cb_id and cb_publicName store the author id and name; only the name is read back by
        // createTestReport.
        cv.put("cb_id", model.authorId);
        cv.put("cb_publicName", model.authorName);
        // publishingDate is stored under creationDate, the column both readers take the date from.
        cv.put("creationDate", model.publishingDate);
        cv.put("modificationDate", model.modificationDate);
        cv.put("tb_id", model.translatorId);
        cv.put("tb_pn", model.translatorName);
        cv.put("phone_brand", model.phoneBrand);
        cv.put("phone_model", model.phoneModel);
        cv.put("android_version", model.androidVersion);
        cv.put("root", model.root);
        cv.put("modifications", model.modifications);
        // ContentValues keeps the Boolean, and SQLite stores it as 1 or 0, matching the == 1 test
        // in createTestReport.
        cv.put("verdict_early", model.verdictEarly);
        // The model's featureImage goes to feature_image, which createTestReport reads into
        // previewImage.
        cv.put("feature_image", model.featureImage);
        cv.put("copyright_feature_image", model.copyrightFeatureImage);
        // Same boolean encoding for comments_allowed, read back with == 1.
        cv.put("comments_allowed", model.commentsAllowed);
        cv.put("type", "0");
        // Gson writes the section list as JSON that createTestReport parses back through a
        // TypeToken for ArrayList<TestSection>. A null list is written as the JSON text null,
        // which reads back as null.
        String json = new Gson().toJson(model.sections);
        cv.put("sections", json);
        // type receives oldCacheDeviceTest, the same column the teaser writer fills from
        // cacheDeviceTest.
        cv.put("type", oldCacheDeviceTest);
        // Each full store resets timestamp_comments to 0.
        cv.put("timestamp_comments", 0);

        // The '*'-joined form is what createTestReport splits with StringTokenizer, so an item
        // containing '*' comes back as two items and an empty item comes back as none.
        String pros = Strings.join(model.pros, '*');
        String cons = Strings.join(model.cons, '*');
        cv.put("pros", pros);
        cv.put("cons", cons);
        // storeInstallReferrer adds its referrer values to this same cv; unlike the app writer, it
        // runs here whatever trackingInfo is.
        RenbeRelDAO.storeInstallReferrer(trackingInfo, cv);

        return cv;
    }

    /**
     * One comment row keyed by the comment's own id and linked to its article through article_id,
     * which takes contentId. The Comment's deleted flag is not among these keys; it travels only
     * through the parcelable.
     */
    public static ContentValues toContentValues(int contentId, Comment comment) {
        ContentValues cv = new ContentValues();
        // _id is the comment's id, not contentId, so many comments can point to the same article.
        cv.put("_id", comment.getId());
        cv.put("article_id", contentId);
        cv.put("comment", comment.getComment());
        cv.put("author_id", comment.getAuthorId());
        cv.put("author_name", comment.getAuthorName());
        cv.put("creation_date", comment.getCreationDate());
        cv.put("avatar_Url", comment.getAvatarUrl());
        cv.put("user_role", comment.getUserRole());
        // comment_level and parent_id store getLevel and getParentId as given, with no check that
        // the parent row exists.
        cv.put("comment_level", comment.getLevel());
        cv.put("parent_id", comment.getParentId());
        cv.put("votes_up", comment.getVotesUp());
        cv.put("votes_down", comment.getVotesDown());
        cv.put("voted", comment.getVoted());

        return cv;
    }

    /**
     * Packs a comment into CommentArticleParcelable by position, so the arguments must stay in the
     * order of that constructor; a swap between two parameters of the same type would compile
     * unnoticed. contentId goes in second, and isDeleted becomes 1 or 0 for the last parameter.
     */
    public static CommentArticleParcelable toParcelable(int contentId, Comment comment) {
        return new CommentArticleParcelable(comment.getId(), contentId, comment.getComment(), comment.getAuthorId(),
                comment.getAuthorName(), comment.getCreationDate(), comment.getAvatarUrl(), comment.getUserRole(), comment.getLevel(),
                comment.getParentId(), comment.getVotesUp(), comment.getVotesDown(), comment.getVoted(), comment.isDeleted() ? 1 : 0);
    }

    /**
     * Rebuilds a Comment from the parcelable field by field. contentId, which toParcelable packed,
     * has no setter called here and is not copied back. The deleted int becomes a boolean again
     * through == 1, so only 1 means deleted.
     */
    public static Comment fromParcelable(CommentArticleParcelable commentParcelable) {
        Comment comment = new Comment();

        comment.setId(commentParcelable.getId());
        comment.setComment(commentParcelable.getComment());
        comment.setAuthorId(commentParcelable.getAuthorId());
        comment.setAuthorName(commentParcelable.getAuthorName());
        comment.setCreationDate(commentParcelable.getCreationDate());
        comment.setAvatarUrl(commentParcelable.getAvatarUrl());
        // getUserRol is the parcelable's getter for the role that toParcelable took from
        // getUserRole.
        comment.setUserRole(commentParcelable.getUserRol());
        comment.setLevel(commentParcelable.getLevel());
        comment.setParentId(commentParcelable.getParentId());
        comment.setVotesUp(commentParcelable.getVotesUp());
        comment.setVotesDown(commentParcelable.getVotesDown());
        comment.setVoted(commentParcelable.getVoted());
        // Any value other than 1, 0 included, gives false.
        comment.setDeleted(commentParcelable.getDeleted() == 1);

        return comment;
    }

    /**
     * Same positional packing for a subscribed teaser: eleven values in constructor order, with
     * the update flag turned into 1 or 0.
     */
    public static SubscribedTeaserParcelable toParcelable(SubscribedTeaser teaser) {

        return new SubscribedTeaserParcelable(teaser.getId(),
                teaser.getClassName(), teaser.getReviewType(), teaser.getTitle(), teaser.getPreviewImageUrl(),
                teaser.getNumComments(), teaser.getPublishingDate(), teaser.getModificationDate(), teaser.getCategories(),
                teaser.getNumUnreadComments(), teaser.getUpdateArticle() ? 1 : 0);
    }

    /**
     * Reverse of toParcelable(SubscribedTeaser): copies the ten plain values and turns the int
     * flag back into a boolean, true only for 1.
     */
    public static SubscribedTeaser fromParcelable(SubscribedTeaserParcelable teaserParcelable) {

        SubscribedTeaser teaser = new SubscribedTeaser();

        teaser.setId(teaserParcelable.getId());
        teaser.setClassName(teaserParcelable.getClassName());
        teaser.setReviewType(teaserParcelable.getReviewType());
        teaser.setTitle(teaserParcelable.getTitle());
        teaser.setPreviewImageUrl(teaserParcelable.getPreviewImageUrl());
        teaser.setNumComments(teaserParcelable.getNumComments());
        teaser.setPublishingDate(teaserParcelable.getPublishingDate());
        teaser.setModificationDate(teaserParcelable.getModificationDate());
        teaser.setCategories(teaserParcelable.getCategories());
        teaser.setNumUnreadComments(teaserParcelable.getNumUnreadComments());
        // The teaser's getter is getUpdateArticle and the parcelable's is getUpdatedArticle; both
        // ends carry the same flag, turned into 1 or 0 on the way in and back into a boolean here.
        teaser.setUpdatedArticle(teaserParcelable.getUpdatedArticle() == 1);

        return teaser;
    }

    /**
     * One gallery row: the gallery's own id as _id, the owning article in article_id, and
     * firstUrlImage as the cover picture, which is taken from the caller rather than from the
     * Gallery model.
     */
    public static ContentValues toContentValues(int articleId, Gallery gallery, String firstUrlImage) {
        ContentValues cv = new ContentValues();
        cv.put("_id", gallery.getId());
        cv.put("article_id", articleId);
        cv.put("title", gallery.getTitle());
        // url_cover_picture stores whatever the caller passed; a null firstUrlImage becomes SQL
        // NULL.
        cv.put("url_cover_picture", firstUrlImage);

        return cv;
    }

    /**
     * One image row: the image keeps its own id as _id, galleryId goes into gallery_id, and
     * caption and url are stored as given.
     */
    public static ContentValues toContentValues(int galleryId, GalleryImage galleryImage) {
        ContentValues cv = new ContentValues();
        cv.put("_id", galleryImage.getId());
        cv.put("gallery_id", galleryId);
        cv.put("caption", galleryImage.getCaption());
        cv.put("url", galleryImage.getUrl());

        return cv;
    }
}
