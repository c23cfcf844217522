/*
 * Reads and writes the app's stored content through the ContentResolver or a
 * ContentProviderClient, turning model objects into ContentValues keyed by RenbeRelContract
 * columns. Several saves first update by _id and insert only when no row changed, so an existing
 * row keeps its values for any columns the update does not set. Generic teaser rows also carry a
 * state column: the BlogTeaser variants set it to 3 when the incoming modification date is newer,
 * or to 2 when the comment count changed on a row whose state is 1. App tracking rows older than a
 * week are purged whenever tracking is read or written. Promotion prompts and cached licenses are
 * judged against System.currentTimeMillis(). The only shared state is the Context, which instance
 * methods use to reach the ContentResolver.
 */
package de.renberel.provider;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.os.RemoteException;
import android.text.format.DateUtils;

import de.renberel.io.model.App;
import de.renberel.io.model.BlogEntry;
import de.renberel.io.model.BlogTeaser;
import de.renberel.io.model.Comment;
import de.renberel.io.model.DeviceTest;
import de.renberel.io.model.Gallery;
import de.renberel.io.model.GalleryImage;
import de.renberel.io.model.Screenshot;
import de.renberel.io.model.TestReport;
import de.renberel.io.model.TrackingInfo;
import de.renberel.util.ContentValuesHelper;
import de.renberel.util.ModelHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Thin data access layer: each method builds ContentValues or selections and runs them through the
 * ContentResolver or a ContentProviderClient against RenbeRelContract URIs. Cursors that are
 * returned are left open for the caller.
 */
public class RenbeRelDAO {

    /**
     * Source of the ContentResolver for every instance method; the static helpers below do not use
     * it.
     */
    private final Context mContext;

    public RenbeRelDAO(Context context) {
        mContext = context;
    }

    /**
     * Starts from the values ContentValuesHelper.from builds for the teaser, then adds related_to
     * so the row points at the entry whose id is relatedToId.
     */
    public static ContentValues blogTeaserToContentValues(BlogTeaser blogTeaser,
                                                          int relatedToId, String language, long lastModificationDate) {

        ContentValues cv = ContentValuesHelper.from(blogTeaser, language, lastModificationDate);
        cv.put("related_to", relatedToId);

        return cv;
    }

    /**
     * Adds the four tracking columns to the caller's cv in place and returns nothing. trackingInfo
     * is dereferenced, so it must be non-null.
     */
    public static void storeInstallReferrer(TrackingInfo trackingInfo, ContentValues cv) {
        cv.put("prid", trackingInfo.promotionId);
        cv.put("ref", trackingInfo.installReferrer);
        cv.put("itu", trackingInfo.installTrackingURL);
        cv.put("tgp", trackingInfo.toGooglePlay);
    }

    /**
     * Maps each App field to one column and uses the short column names as they stand. The result
     * has no lang or pos; saveAppRecommendations adds those.
     */
    public static ContentValues getAppContentValues(App appRecommendation) {
        ContentValues cv = new ContentValues();
        cv.put("app_id", appRecommendation.id);
        cv.put("icon_url", appRecommendation.iconUrl64);
        cv.put("icon_url_hd", appRecommendation.iconUrl96);
        cv.put("fgu", appRecommendation.featureGraphicUrl);
        cv.put("title", appRecommendation.title);
        cv.put("url", appRecommendation.localizedUrl);
        cv.put("oname", appRecommendation.ownerName);
        cv.put("oid", appRecommendation.ownerId);
        cv.put("ctype", appRecommendation.categoryType);
        cv.put("pm", appRecommendation.priceMicros);
        cv.put("pmm", appRecommendation.priceMicrosMarket);
        cv.put("pc", appRecommendation.priceCurrency);
        cv.put("pbm", appRecommendation.priceMicrosBillingCurrency);
        cv.put("pbmm", appRecommendation.priceMicrosMarketBillingCurrency);
        cv.put("pbc", appRecommendation.billingCurrency);
        cv.put("ar", appRecommendation.avgRating);
        cv.put("asid", appRecommendation.assetId);
        cv.put("vc", appRecommendation.versionCode);
        cv.put("s", appRecommendation.size);
        cv.put("minv", appRecommendation.minSdkVersion);
        cv.put("minvs", appRecommendation.minSdkVersionString);
        cv.put("maxv", appRecommendation.maxSdkVersion);
        cv.put("maxvs", appRecommendation.maxSdkVersionString);
        cv.put("tags", appRecommendation.tags);

        // Without an attached TrackingInfo, prid, ref, itu and tgp come from the App's own fields.
        // Either way the row gets all four columns from exactly one source.
        if (appRecommendation.trackingInfo == null) {
            cv.put("prid", appRecommendation.promotionId);
            cv.put("ref", appRecommendation.installReferrer);
            cv.put("itu", appRecommendation.installTrackingURL);
            cv.put("tgp", appRecommendation.toGooglePlay);
        } else {
            storeInstallReferrer(appRecommendation.trackingInfo, cv);
        }

        return cv;
    }

    public HashMap<String, int[]> getAllTrackedApps() {
        // WEEK_IN_MILLIS is 7 × 24 × 60 × 60 × 1000 ms. Purging before the read keeps expired rows out
        // of the map. If the provider rejects the delete with IllegalArgumentException, the method
        // returns null rather than a map, so callers must handle both null and an empty map.
        try {
            // Delete older than a week
            mContext.getContentResolver().delete(RenbeRelContract.AppTracking.CONTENT_URI, "tst < " + (System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS), null);
        } catch (IllegalArgumentException e) {
            return null;
        }
        // AppTracking.PROJECTION must include app_id, prid and upd, because the loop looks each
        // one up by name.
        Cursor c = mContext.getContentResolver().query(RenbeRelContract.AppTracking.CONTENT_URI, RenbeRelContract.AppTracking.PROJECTION, null, null, null);
        HashMap<String, int[]> map = new HashMap<>();
        if (c != null) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    final String appId = c.getString(c.getColumnIndex("app_id"));
                    final int promoId = c.getInt(c.getColumnIndex("prid"));
                    final int updateFlag = c.getInt(c.getColumnIndex("upd"));
                    // Keyed by app_id, so if two rows share an app_id, the one later in cursor
                    // order overwrites the earlier one. Index 0 holds prid and index 1 holds upd,
                    // which setAppTracked stores as 1 or 0.
                    map.put(appId, new int[]{promoId, updateFlag});
                    c.moveToNext();
                }
            }
            c.close();
        }

        return map;
    }

    /**
     * Runs the same one-week purge as getAllTrackedApps, but without the try, so an
     * IllegalArgumentException from the delete reaches the caller. Returns {prid, upd} from the
     * first matching row, or null when no row matches.
     */
    public int[] getAppTrackingInfo(String appId) {
        // Delete older than a week
        mContext.getContentResolver().delete(RenbeRelContract.AppTracking.CONTENT_URI, "tst < " + (System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS), null);
        // appId is bound as a selection argument rather than joined into the string;
        // String.valueOf turns a null appId into the text "null".
        Cursor c = mContext.getContentResolver().query(RenbeRelContract.AppTracking.CONTENT_URI, new String[]{"prid", "upd"}, "app_id=?", new String[]{String.valueOf(appId)}, null);
        if (c != null) {
            if (c.moveToFirst()) {
                int promoId = c.getInt(c.getColumnIndex("prid"));
                int updateFlag = c.getInt(c.getColumnIndex("upd"));
                c.close();
                return new int[]{promoId, updateFlag};
            }
            c.close();
        }
        return null;
    }

    /**
     * Each call inserts a row stamped with the current time and then purges rows older than a
     * week.
     */
    public void setAppTracked(String appId, int promoId, boolean isUpdate) {
        final long ts = System.currentTimeMillis();
        ContentValues cv = new ContentValues();
        cv.put("app_id", appId);
        cv.put("prid", promoId);
        cv.put("tst", ts);
        // Stored as an int so readers can return it inside the int[] pair.
        cv.put("upd", isUpdate ? 1 : 0);
        // The insert runs before the purge and both use the same ts. The new row has tst = ts,
        // which is not below ts - WEEK_IN_MILLIS, so it survives the delete.
        mContext.getContentResolver().insert(RenbeRelContract.AppTracking.CONTENT_URI, cv);
        // Delete older than a week
        mContext.getContentResolver().delete(RenbeRelContract.AppTracking.CONTENT_URI, "tst < " + (ts - DateUtils.WEEK_IN_MILLIS), null);
    }

    /**
     * Removes every tracking row for appId, whatever its age.
     */
    public void deleteAppTracking(String appId) {
        mContext.getContentResolver().delete(RenbeRelContract.AppTracking.CONTENT_URI, "app_id=?", new String[]{String.valueOf(appId)});
    }

    // ---------------------------------------
    // Getters
    // ---------------------------------------


    public Cursor fetchTestReport(int testReportId) throws SQLException {
        // Selects all columns of the row whose _id equals testReportId; an id with no row gives an
        // empty cursor.
        return mContext.getContentResolver().query(RenbeRelContract.TestReports.CONTENT_URI, null, "_id=" + testReportId, null, null);
    }

    public Cursor fetchBlogEntry(int entryId) throws SQLException {
        return mContext.getContentResolver().query(RenbeRelContract.BlogEntries.CONTENT_URI, null, "_id=" + entryId, null, null);
    }

    /**
     * Returns the row's update_date, or 0 when no row has that _id. The finally block closes the
     * cursor on both return paths.
     */
    public long getModificationDateBlogEntry(int entryId) throws SQLException {
        Cursor cursor = mContext.getContentResolver().query(RenbeRelContract.BlogEntries.CONTENT_URI, null, "_id=" + entryId, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(cursor.getColumnIndex("update_date"));

            }
            return 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Same shape as getModificationDateBlogEntry, but test reports store the date in a column
     * named modificationDate instead of update_date.
     */
    public long getModificationDateTestReport(int testReportId) throws SQLException {
        Cursor cursor = mContext.getContentResolver().query(RenbeRelContract.TestReports.CONTENT_URI, null, "_id=" + testReportId, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(cursor.getColumnIndex("modificationDate"));
            }
            return 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Filters on gallery_id, which saveGalleryBlogEntry fills from the gallery's own id, not the
     * entry id.
     */
    public Cursor fetchGalleryImagesBlogEntry(int idGallery) throws SQLException {
        return mContext.getContentResolver().query(RenbeRelContract.BlogEntriesGalleryImages.CONTENT_URI, null, "gallery_id=" + idGallery, null, null);
    }

    /**
     * Filters on gallery_id; saveGalleryTestReport stores images under gallery.getId().
     */
    public Cursor fetchGalleryImagesTestReport(int idGallery) throws SQLException {
        return mContext.getContentResolver().query(RenbeRelContract.TestReportGalleryImages.CONTENT_URI, null, "gallery_id=" + idGallery, null, null);
    }

    /**
     * Writes every blog column and resets timestamp_comments to 0 on each save, on both the update
     * and the insert path.
     */
    public void saveBlogEntry(String lang, BlogEntry blog) {
        ContentValues cv = new ContentValues();
        cv.put("_id", blog.getId());
        cv.put("lang", lang);
        cv.put("title", blog.getTitle());
        cv.put("url", blog.getUrl());
        cv.put("teaser_short", blog.getTeaserShort());
        cv.put("teaser", blog.getTeaser());
        cv.put("content", blog.getContent());
        cv.put("num_visits", blog.getNumVisits());
        cv.put("author_id", blog.getAuthorId());
        cv.put("author_name", blog.getAuthorName());
        cv.put("creation_date", blog.getPublishingDate());
        cv.put("update_date", blog.getModificationDate());
        cv.put("translator_id", blog.getTranslatorId());
        cv.put("translator_name", blog.getTranslatorName());
        cv.put("next_id", blog.getNextEntryId());
        cv.put("previous_id", blog.getPreviousEntryId());
        cv.put("source_name", blog.getSourceName());
        cv.put("source_url", blog.getSourceUrl());
        cv.put("source2_name", blog.getSource2Name());
        cv.put("source2_url", blog.getSource2Url());
        cv.put("source3_name", blog.getSource3Name());
        cv.put("source3_url", blog.getSource3Url());
        cv.put("via_name", blog.getViaName());
        cv.put("via_url", blog.getViaUrl());
        cv.put("comments_allowed", blog.getCommentsAllowed());
        cv.put("timestamp_comments", 0);

        // The update matches only on _id. If it changes no row, the same cv, including _id, is
        // inserted, so the new row keeps the entry's own id.
        int result = mContext.getContentResolver().update(RenbeRelContract.BlogEntries.CONTENT_URI, cv, "_id=" + blog.getId(), null);
        if (result == 0) {
            mContext.getContentResolver().insert(RenbeRelContract.BlogEntries.CONTENT_URI, cv);
        }
    }

    /**
     * Partial update with caller-chosen columns; unlike saveBlogEntry there is no insert fallback,
     * so a missing row is left missing.
     */
    public void updateBlogEntry(ContentValues cv, int entryId) {
        mContext.getContentResolver().update(RenbeRelContract.BlogEntries.CONTENT_URI, cv, "_id=" + entryId, null);

    }

    /**
     * An existing row gets only the caller's cv. Only when no row matched are the teaser columns
     * added from testReport with class "Review", and the row inserted. The caller's cv is changed
     * by that step.
     */
    public void updateGenericTeaser(ContentValues cv, int entryId, final TestReport testReport, final String reviewType, String lang) {

        int result = mContext.getContentResolver().update(RenbeRelContract.GenericTeasers.CONTENT_URI, cv, "_id=" + entryId, null);
        if (result == 0) {
            cv.put("_id", entryId);
            cv.put("lang", lang);
            cv.put("class", "Review");
            cv.put("review_type", reviewType);
            cv.put("title", testReport.title);
            cv.put("subscribed", testReport.subscribed);
            cv.put("preview_image_url", testReport.previewImage);
            cv.put("creation_date", testReport.publishingDate);
            cv.put("update_date", testReport.modifications);
            cv.put("avgRating", testReport.avgRating);
            mContext.getContentResolver().insert(RenbeRelContract.GenericTeasers.CONTENT_URI, cv);
        }
    }

    /**
     * Same fallback as the TestReport variant, but class is "NewsArticle" and it stores
     * num_comments instead of review_type and avgRating.
     */
    public void updateGenericTeaser(ContentValues cv, int entryId, final BlogEntry blogEntry, String lang) {
        int result = mContext.getContentResolver().update(RenbeRelContract.GenericTeasers.CONTENT_URI, cv, "_id=" + entryId, null);
        if (result == 0) {
            cv.put("_id", entryId);
            cv.put("lang", lang);
            cv.put("class", "NewsArticle");
            cv.put("title", blogEntry.getTitle());
            cv.put("subscribed", blogEntry.getSubscribed());
            cv.put("preview_image_url", blogEntry.getUrlPreviewImage());
            cv.put("creation_date", blogEntry.getPublishingDate());
            cv.put("update_date", blogEntry.getModificationDate());
            cv.put("num_comments", blogEntry.getNumComments());
            mContext.getContentResolver().insert(RenbeRelContract.GenericTeasers.CONTENT_URI, cv);
        }
    }

    /**
     * @return 1, if blog teaser was already inserted before, otherwise 0.
     * @throws RemoteException
     */
    public int updateGenericTeaser(ContentProviderClient provider, ContentValues cv, int id, final BlogTeaser blogTeaser, String lang) throws RemoteException {
        // Fills cv before the lookup, so the update and insert paths write the same teaser
        // columns.
        ContentValuesHelper.fromBlogTeaserToGenericTeaser(cv, id, blogTeaser, lang);
        Cursor c = provider.query(RenbeRelContract.GenericTeasers.CONTENT_URI, RenbeRelContract.GenericTeasers.GENERIC_TEASERS_PROJECTION, "_id=" + id, null, null);

        int result = 0;

        // Worked example: stored update_date 1000 and incoming 2000 give state 3. With both dates
        // at 1000, stored num_comments 4, incoming 5 and stored state 1, the state becomes 2. This
        // code puts no state for a comment change on a row whose state is not 1.
        if (c.moveToFirst()) {
            int storedNumComments = c.getInt(c.getColumnIndex("num_comments"));
            int state = c.getInt(c.getColumnIndex("state"));
            long storedModificationDate = c.getLong(c.getColumnIndex("update_date"));
            // state 3: updated, 2: new comments, 1: unchanged
            if (blogTeaser.getModificationDate() > storedModificationDate) {
                cv.put("state", 3);
            } else if (storedNumComments != blogTeaser.getNumComments() && state == 1) {
                cv.put("state", 2);
            }
            provider.update(RenbeRelContract.GenericTeasers.CONTENT_URI, cv, "_id=" + id, null);
            // Set only on the update path; the insert path leaves it at 0.
            result = 1;
        } else {
            provider.insert(RenbeRelContract.GenericTeasers.CONTENT_URI, cv);
        }
        c.close();
        return result;
    }

    /**
     * Same lookup and state rules as the ContentProviderClient variant, but through the
     * ContentResolver, and without reporting whether the row already existed.
     */
    public void updateGenericTeaser(ContentValues cv, int id, final BlogTeaser blogTeaser, String lang) {
        ContentValuesHelper.fromBlogTeaserToGenericTeaser(cv, id, blogTeaser, lang);
        Cursor c = mContext.getContentResolver().query(RenbeRelContract.GenericTeasers.CONTENT_URI, RenbeRelContract.GenericTeasers.GENERIC_TEASERS_PROJECTION, "_id=" + id, null, null);
        if (c.moveToFirst()) {
            int storedNumComments = c.getInt(c.getColumnIndex("num_comments"));
            int state = c.getInt(c.getColumnIndex("state"));
            long storedModificationDate = c.getLong(c.getColumnIndex("update_date"));
            // state 3: updated, 2: new comments, 1: unchanged
            if (blogTeaser.getModificationDate() > storedModificationDate) {
                cv.put("state", 3);
            } else if (storedNumComments != blogTeaser.getNumComments() && state == 1) {
                cv.put("state", 2);
            }
            mContext.getContentResolver().update(RenbeRelContract.GenericTeasers.CONTENT_URI, cv, "_id=" + id, null);
        } else {
            mContext.getContentResolver().insert(RenbeRelContract.GenericTeasers.CONTENT_URI, cv);
        }
        c.close();
    }

    /**
     * ModelHelper builds the row tied to blogEntryId; this is a plain insert with no update
     * fallback.
     */
    public void saveBlogEntryComment(int blogEntryId, final Comment comment) {
        ContentValues cv = ModelHelper.toContentValues(blogEntryId, comment);
        mContext.getContentResolver().insert(RenbeRelContract.BlogEntriesComments.CONTENT_URI, cv);
    }

    /**
     * Removes one comment by its _id.
     */
    public void deleteBlogEntryComment(int commentId) {
        mContext.getContentResolver().delete(RenbeRelContract.BlogEntriesComments.CONTENT_URI, "_id=" + commentId, null);
    }

    /**
     * Removes every comment whose article_id matches, unlike deleteBlogEntryComment, which removes
     * one row by _id.
     */
    public void deleteNewsArticleComments(int articleId) {
        mContext.getContentResolver().delete(RenbeRelContract.BlogEntriesComments.CONTENT_URI, "article_id=" + articleId, null);
    }

    /**
     * Seeds cv with related_to, then lets updateGenericTeaser merge in the teaser columns and
     * update or insert the row under article.getId().
     */
    public void saveBlogRelatedArticle(final BlogTeaser article, int relatedToId, String lang) {
        final ContentValues cv = new ContentValues();
        cv.put("related_to", relatedToId);
        updateGenericTeaser(cv, article.getId(), article, lang);
    }

    /**
     * Stores nothing when the image array is null or empty. The gallery row gets the first image's
     * URL. Images are keyed by gallery.getId(), so fetchGalleryImagesBlogEntry must be given that
     * id, not entryId.
     */
    public void saveGalleryBlogEntry(Gallery gallery, int entryId) {
        if (gallery.getGalleryImages() != null && gallery.getGalleryImages().length > 0) {
            ContentValues cv = ModelHelper.toContentValues(entryId, gallery, gallery.getGalleryImages()[0].getUrl());
            mContext.getContentResolver().insert(RenbeRelContract.BlogEntriesGallery.CONTENT_URI, cv);
            for (final GalleryImage image : gallery.getGalleryImages()) {
                cv = ModelHelper.toContentValues(gallery.getId(), image);
                mContext.getContentResolver().insert(RenbeRelContract.BlogEntriesGalleryImages.CONTENT_URI, cv);
            }
        }
    }

    /**
     * Same steps as saveGalleryBlogEntry, written to the test report gallery tables.
     */
    public void saveGalleryTestReport(Gallery gallery, int entryId) {
        if (gallery.getGalleryImages() != null && gallery.getGalleryImages().length > 0) {
            ContentValues cv = ModelHelper.toContentValues(entryId, gallery, gallery.getGalleryImages()[0].getUrl());
            mContext.getContentResolver().insert(RenbeRelContract.TestReportGallery.CONTENT_URI, cv);
            for (final GalleryImage image : gallery.getGalleryImages()) {
                cv = ModelHelper.toContentValues(gallery.getId(), image);
                mContext.getContentResolver().insert(RenbeRelContract.TestReportGalleryImages.CONTENT_URI, cv);
            }
        }
    }

    public void updateTestReport(final ContentValues cv, int testReportId) {
        mContext.getContentResolver().update(RenbeRelContract.TestReports.CONTENT_URI, cv, "_id=" + testReportId, null);
    }


    /**
     * Only updates the row with _id deviceTestId. With no such row nothing is stored, because
     * there is no insert fallback.
     */
    public void saveDeviceTest(int deviceTestId, DeviceTest deviceTest, TrackingInfo trackingInfo) {

        ContentValues cv = new ContentValues();
        cv.put("_id", deviceTestId);
        cv.put("lang", deviceTest.lang);
        cv.put("title", deviceTest.title);
        cv.put("url", deviceTest.url);
        cv.put("teaserShort", deviceTest.teaserShort);
        cv.put("teaser", deviceTest.teaser);
        cv.put("verdict", deviceTest.verdict);
        cv.put("avgRating", deviceTest.avgRating);
        cv.put("numVisits", deviceTest.numVisits);
        cv.put("cb_id", deviceTest.authorId);
        cv.put("cb_publicName", deviceTest.authorName);
        cv.put("creationDate", deviceTest.creationDate);
        cv.put("tb_id", deviceTest.translatorId);
        cv.put("tb_pn", deviceTest.translatorName);
        cv.put("b_text", deviceTest.sectionBatteryText);
        cv.put("c_text", deviceTest.sectionCameraText);
        cv.put("dbq_text", deviceTest.sectionDesignAndBuildText);
        cv.put("d_text", deviceTest.sectionDisplayText);
        cv.put("perf_text", deviceTest.sectionPerformanceText);
        cv.put("s_text", deviceTest.sectionSoftwareText);
        cv.put("ts_text", deviceTest.sectionTechSpecsText);
        cv.put("phone_brand", deviceTest.phoneBrand);
        cv.put("phone_model", deviceTest.phoneModel);
        cv.put("root", deviceTest.root);
        // type is written as the string "1", not as an int.
        cv.put("type", String.valueOf(1));

        // Joins the items with "*". Example: {"A", "B", "C"} becomes "A*B*C", and an empty array
        // gives "". deviceTest.pros must be non-null.
        String pros = "";
        String[] listPros = deviceTest.pros;
        for (int i = 0; i < listPros.length; i++) {
            if (i == 0) {
                pros = listPros[i];
            } else {
                pros = pros + "*" + listPros[i];
            }
        }

        // Same "*" join as pros; deviceTest.cons must be non-null.
        String cons = "";
        String[] listCons = deviceTest.cons;
        for (int i = 0; i < listCons.length; i++) {
            if (i == 0) {
                cons = listCons[i];
            } else {
                cons = cons + "*" + listCons[i];
            }
        }
        cv.put("pros", pros);
        cv.put("cons", cons);

        // trackingInfo is dereferenced here, so this method needs a non-null TrackingInfo.
        storeInstallReferrer(trackingInfo, cv);

        mContext.getContentResolver().update(RenbeRelContract.TestReports.CONTENT_URI, cv, "_id=" + deviceTestId, null);
    }

    /**
     * Each screenshot is inserted under its own _id and linked to its review through tr_id.
     */
    public void saveAppReviewScreenshot(int appReviewId, Screenshot screenshot) {
        ContentValues cv = new ContentValues();
        cv.put("_id", screenshot.getId());
        cv.put("tr_id", appReviewId);
        cv.put("fw", screenshot.getFullWidth());
        cv.put("fh", screenshot.getFullHeight());
        cv.put("fu", screenshot.getFullUrl());
        cv.put("pw", screenshot.getPreviewWidth());
        cv.put("ph", screenshot.getPreviewHeight());
        cv.put("pu", screenshot.getPreviewUrl());
        mContext.getContentResolver().insert(RenbeRelContract.TestReportsScreenshots.CONTENT_URI, cv);
    }

    /**
     * Rows are ordered by _id ascending, so callers see screenshots in id order.
     */
    public Cursor fetchTestReportScreenshots(int testReportId) {
        return mContext.getContentResolver().query(RenbeRelContract.TestReportsScreenshots.CONTENT_URI, RenbeRelContract.TestReportsScreenshots.PROJECTION, "tr_id=" + testReportId, null, "_id ASC");
    }

    /**
     * Uses the same projection, filter and order as fetchTestReportScreenshots.
     */
    public Cursor fetchTestReportScreenshotUrlsHdpi(int testReportId) {
        return mContext.getContentResolver().query(RenbeRelContract.TestReportsScreenshots.CONTENT_URI, RenbeRelContract.TestReportsScreenshots.PROJECTION, "tr_id=" + testReportId, null, "_id ASC");
    }

    /**
     * Builds one insert per app and sends them in a single applyBatch call. pos counts up from 0
     * in list order, so three apps get 0, 1 and 2. An empty list gives an empty batch.
     */
    public void saveAppRecommendations(final ArrayList<App> loadedApps, String language) throws RemoteException, OperationApplicationException {
        final ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        int pos = 0;
        for (App app : loadedApps) {
            ContentValues cv = getAppContentValues(app);
            cv.put("lang", language);
            cv.put("pos", pos++);
            batch.add(ContentProviderOperation.newInsert(RenbeRelContract.AppsRecommendations.CONTENT_URI).withValues(cv).build());
        }
        // The authority string passed here must match the provider that serves
        // AppsRecommendations.CONTENT_URI.
        mContext.getContentResolver().applyBatch("de.renberel.app.provider", batch);
    }

    /**
     * Values come from ModelHelper.toContentValues rather than getAppContentValues, and the caller
     * supplies pos.
     */
    public void saveAppRecommendation(String language, int position, App app) {
        ContentValues cv = ModelHelper.toContentValues(language, app);
        cv.put("pos", position);
        mContext.getContentResolver().insert(RenbeRelContract.AppsRecommendations.CONTENT_URI, cv);
    }

    /**
     * Records when the promotion was last requested (lrd) and the daa flag; this is an insert
     * only.
     */
    public void saveAppPromotion(int promotionId, long lastRequest, boolean doNotAskAgain) {
        final ContentValues cv = new ContentValues();
        cv.put("id", promotionId);
        cv.put("lrd", lastRequest);
        cv.put("daa", doNotAskAgain);
        mContext.getContentResolver().insert(RenbeRelContract.AppPromotions.CONTENT_URI, cv);
    }

    public void deleteAppPromotion(int promotionId) {
        mContext.getContentResolver().delete(RenbeRelContract.AppPromotions.CONTENT_URI, "id=" + promotionId, null);
    }

    /**
     * ignoreAppPromotion reads columns by position 1 and 2, so the order of
     * AppPromotions.PROJECTION matters.
     */
    private Cursor fetchAppPromotion(int promotionId) {
        return mContext.getContentResolver().query(RenbeRelContract.AppPromotions.CONTENT_URI, RenbeRelContract.AppPromotions.PROJECTION, "id=" + promotionId, null, null);
    }

    /**
     * True when at least one category has parent_id equal to categoryId.
     */
    public boolean checkIfCategoryHasChildren(long categoryId) {
        boolean hasChilds = false;
        Cursor cursor = mContext.getContentResolver().query(RenbeRelContract.ForumCategories.CONTENT_URI, RenbeRelContract.ForumCategories.PROJECTION, "parent_id=" + categoryId, null, null);
        if (cursor.getCount() > 0) hasChilds = true;
        cursor.close();
        return hasChilds;
    }

    /**
     * With no stored row, lastRequest stays -1, so the one-day check is false and the promotion is
     * not ignored. Example: a request stored at time T and checked at T plus 3 hours is ignored;
     * at T plus 25 hours it is ignored only if daa is 1.
     */
    public boolean ignoreAppPromotion(int promotionId) {
        boolean ignore = false;
        Cursor cursor = fetchAppPromotion(promotionId);
        cursor.moveToFirst();
        long lastRequest = -1;
        boolean doNotAskAgain = false;
        // Values are read only when exactly one row matched; with none or several, the defaults -1
        // and false apply.
        if (cursor.getCount() == 1) {
            lastRequest = cursor.getLong(1);
            if (cursor.getInt(2) == 1) {
                doNotAskAgain = true;
            } else {
                doNotAskAgain = false;
            }
        }
        cursor.close();
        final long current = System.currentTimeMillis();
        // Ignore within a day of the last request
        if (current < lastRequest + DateUtils.DAY_IN_MILLIS) {
            ignore = true;
        }
        if (doNotAskAgain == true) {
            ignore = true;
        }
        return ignore;
    }

    /**
     * Stores the promo item sent under a notification id, which hadPromotionNotification compares
     * against later.
     */
    public void savePromoNotification(int notificationId, String promoItem) {
        final ContentValues cv = new ContentValues();
        cv.put("id", notificationId);
        cv.put("pni", promoItem);
        mContext.getContentResolver().insert(RenbeRelContract.PromoNotifications.CONTENT_URI, cv);
    }

    /**
     * Returns true only when exactly one row exists for the notification and its pni equals
     * promoItem. A null promoItem always gives false.
     */
    public boolean hadPromotionNotification(int notificationId, String promoItem) {
        String storedPromoItem = null;
        final Cursor cursor = mContext.getContentResolver().query(RenbeRelContract.PromoNotifications.CONTENT_URI, RenbeRelContract.PromoNotifications.PROJECTION, "id=" + notificationId, null, null);
        if (cursor.moveToFirst() && cursor.getCount() == 1) {
            storedPromoItem = cursor.getString(cursor.getColumnIndex("pni"));
        }
        cursor.close();
        return storedPromoItem != null && storedPromoItem.equals(promoItem);
    }


    /**
     * Update only: a thread id with no row changes nothing, and is_subscribed is stored from the
     * boolean.
     */
    public void setThreadSubscribed(int threadId, boolean subscribed) {
        ContentValues threadCv = new ContentValues();
        threadCv.put("is_subscribed", subscribed);
        mContext.getContentResolver().update(RenbeRelContract.ForumThreads.CONTENT_URI, threadCv, "_id=" + threadId, null);
    }

    /**
     * The package name is bound as a selection argument.
     */
    public Cursor fetchLicensedApp(String appPackage) {
        return mContext.getContentResolver().query(RenbeRelContract.LicensedApps.CONTENT_URI, RenbeRelContract.LicensedApps.PROJECTION, "app_package_name=?", new String[]{String.valueOf(appPackage)}, null);
    }

    /**
     * Always inserts a row with is_licensed stored as 1 or 0; this method runs no update.
     */
    public void addUpdateLicensedApp(String appPackage, long lastRequestDate, boolean isLicensed) {
        ContentValues cv = new ContentValues();
        cv.put("app_package_name", appPackage);
        cv.put("last_request_date", lastRequestDate);
        cv.put("is_licensed", isLicensed ? 1 : 0);
        mContext.getContentResolver().insert(RenbeRelContract.LicensedApps.CONTENT_URI, cv);
    }

    /**
     * With doNotExpire set, a licensed row counts as valid whatever its age. Otherwise it must be
     * younger than 604800000 ms, which is 7 × 24 × 60 × 60 × 1000. Example: stored at T and
     * checked at T plus 6 days gives true.
     */
    public boolean hasValidCachedLicense(String appPackage, boolean doNotExpire) {
        boolean hasValidCachedLicense = false;
        Cursor cursor = fetchLicensedApp(appPackage);

        // Only the first matching row is read.
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            long storedLicenseRequest = cursor.getLong(cursor.getColumnIndex("last_request_date"));
            boolean isLicense = cursor.getInt(cursor.getColumnIndex("is_licensed")) == 1;
            cursor.close();

            if (isLicense) {
                if (doNotExpire) return true;
                final long current = System.currentTimeMillis();
                // Cached license is valid for a week
                if (current < storedLicenseRequest + 604800000L) {
                    hasValidCachedLicense = true;
                }
            }
        }
        return hasValidCachedLicense;
    }
}
