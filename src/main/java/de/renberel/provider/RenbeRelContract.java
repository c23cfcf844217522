/*
 * Declares the contract that callers share with the app's content provider: one authority, a base
 * content URI, and for each data set a CONTENT_URI made by appending one path segment, plus its
 * table name, column-name strings, projections and ready-made selection and sort strings. Nested
 * interfaces group the constants for each table. Many of them extend RenbeRelBaseColumns to get
 * _ID and the lang column, while others extend only BaseColumns. Several groups reuse another
 * group's column names: the test-report comment and gallery projections take theirs from the
 * BlogEntries* interfaces, and AppDeals and FavoriteApps inherit the recommendation columns. A
 * projection's order fixes the column indices of any cursor queried with it. Nothing here holds
 * state; every value is fixed when the class initializes.
 */
package de.renberel.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The class is final and its only constructor is private, so it serves purely as a holder of
 * static constants and nested contract types.
 */
public final class RenbeRelContract {

    /**
     * Every CONTENT_URI below starts with this authority. ContentResolver routes a content URI to
     * the provider registered under its authority, so changing this string moves every URI at
     * once.
     */
    public static final String CONTENT_AUTHORITY = "de.renberel.app.provider";

    private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * The path segments are private and reach callers only through the CONTENT_URI fields. Most of
     * them spell the same string as the TABLE_NAME of the group that uses them.
     */
    private static final String PATH_APPS_CATEGORIES = "apps_categories";

    /**
     * Unlike the other segments, this one is mixed-case. URI paths are matched exactly as written,
     * so code that compares against it must use AppsType. AppsTypes declares no TABLE_NAME to
     * compare it with.
     */
    private static final String PATH_APPS_TYPES = "AppsType";

    private static final String PATH_APPS_RECOMMENDATIONS = "apps_recommendations";

    private static final String PATH_APPS_DEALS = "app_deals";

    /**
     * The text is test_reports, which equals TestReports.TABLE_NAME, while the other review paths
     * (screenshots, gallery, gallery images, comments) keep an app_reviews prefix.
     */
    private static final String PATH_APP_REVIEWS = "test_reports";

    private static final String PATH_APP_REVIEWS_SCREENSHOTS = "app_reviews_screenshots";

    private static final String PATH_APP_REVIEWS_GALLERY = "app_reviews_gallery";

    private static final String PATH_APP_REVIEWS_GALLERY_IMAGES = "app_reviews_gallery_images";

    private static final String PATH_APP_REVIEWS_COMMENTS = "app_reviews_comments";

    private static final String PATH_FAVORITE_APPS = "favorite_apps";

    /**
     * Spelled licenced, the same string as LicensedApps.TABLE_NAME.
     */
    private static final String PATH_LICENSED_APPS = "licenced_apps";

    private static final String PATH_PROMO_NOTIFICATIONS = "promo_notifications";

    private static final String PATH_APP_TRACKING = "app_tracking";

    private static final String PATH_APP_PROMOTIONS = "app_promotions";

    private static final String PATH_BLOG_CATEGORIES = "blog_categories";

    private static final String PATH_BLOG_ENTRIES = "blog_entries";

    private static final String PATH_BLOG_ENTRIES_GALLERY = "blog_entries_gallery";

    private static final String PATH_BLOG_ENTRIES_GALLERY_IMAGES = "blog_entries_gallery_images";

    private static final String PATH_BLOG_ENTRIES_COMMENTS = "blog_entries_comments";

    private static final String PATH_GENERIC_TEASERS = "generic_teasers";

    private static final String PATH_FORUM_CATEGORIES = "forum_categories";

    private static final String PATH_FORUM_THREADS = "forum_threads";

    private RenbeRelContract() {
    }


    /**
     * BaseColumns contributes _ID ("_id") and _COUNT. SELECTION_BY_LANGUAGE has exactly one
     * placeholder, so it needs exactly one selection argument: passing {"de"} selects rows where
     * lang = 'de'. It can be joined with AND to other selections here, such as
     * ForumThreads.SELECTION_SUBSCRIBED.
     */
    public static interface RenbeRelBaseColumns extends BaseColumns {
        public static final String SELECTION_BY_LANGUAGE = "lang=?";
        public static final String COLUMN_NAME_LANGUAGE = "lang";
    }

    /**
     * COLUMN_NAME_ID ("id") is a separate column from the inherited _ID ("_id"), and the
     * projection carries both.
     */
    public static interface AppsCategories extends RenbeRelBaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_APPS_CATEGORIES).build();

        public static final String TABLE_NAME = "apps_categories";

        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_COUNT = "count";
        public static final String COLUMN_NAME_CLIENT = "client";
        public static final String COLUMN_NAME_NUM_PAID_APPS = "npa";
        public static final String COLUMN_NAME_NUM_FREE_APPS = "nfa";
        public static final String COLUMN_NAME_TYPE = "type";

        /**
         * The projection order differs from the declaration order. A cursor from it has _id at 0,
         * id at 1, name at 2, count at 3, npa at 4, nfa at 5, client at 6 and type at 7.
         */
        public static final String[] PROJECTION = {_ID, COLUMN_NAME_ID, COLUMN_NAME_NAME, COLUMN_NAME_COUNT, COLUMN_NAME_NUM_PAID_APPS, COLUMN_NAME_NUM_FREE_APPS, COLUMN_NAME_CLIENT, COLUMN_NAME_TYPE};

    }

    /**
     * This class adds only a CONTENT_URI. All of its column names come from AppsTypesColumns, and
     * it declares no TABLE_NAME or projection.
     */
    public static final class AppsTypes implements AppsTypesColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_APPS_TYPES).build();

    }

    /**
     * Java allows this interface to be declared after the class that implements it. Its TYPE and
     * NAME carry the same strings as AppsCategories.COLUMN_NAME_TYPE and COLUMN_NAME_NAME.
     */
    public static interface AppsTypesColumns extends RenbeRelBaseColumns {

        public static final String TYPE = "type";

        public static final String NAME = "name";

        public static final String ALL_COUNT = "allCount";

        public static final String ALL_NAME = "allName";

        /**
         * Same string as RenbeRelBaseColumns.COLUMN_NAME_LANGUAGE. Both names refer to the same
         * "lang" column.
         */
        public static final String LANG = "lang";

    }

    /**
     * Its column names are inherited by AppDeals and FavoriteApps, so rows in all three tables use
     * the same short names. The constant names are the only readable labels, so code should refer
     * to columns through these constants rather than through the literals.
     */
    public static interface AppsRecommendations extends RenbeRelBaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_APPS_RECOMMENDATIONS).build();

        public static final String TABLE_NAME = "apps_recommendations";

        public static final String COLUMN_NAME_APP_ID = "app_id";
        public static final String COLUMN_NAME_LOCALIZED_URL = "url";
        public static final String COLUMN_NAME_APP_TITLE = "title";
        public static final String COLUMN_NAME_OWNER_NAME = "oname";
        public static final String COLUMN_NAME_OWNER_ID = "oid";
        public static final String COLUMN_NAME_CATEGORY_TYPE = "ctype";
        /**
         * Two price groups of three columns each (pm/pmm/pc and pbm/pbmm/pbc) sit next to each
         * other in PROJECTION, at indices 10 to 15.
         */
        public static final String COLUMN_NAME_PRICE_MICROS = "pm";
        public static final String COLUMN_NAME_PRICE_MICROS_MARKET = "pmm";
        public static final String COLUMN_NAME_PRICE_CURRENCY = "pc";
        public static final String COLUMN_NAME_PRICE_BILLING_MICROS = "pbm";
        public static final String COLUMN_NAME_PRICE_BILLING_MICROS_MARKET = "pbmm";
        public static final String COLUMN_NAME_PRICE_BILLING_CURRENCY = "pbc";
        public static final String COLUMN_NAME_AVG_RATING = "ar";
        public static final String COLUMN_NAME_ICON_URL = "icon_url";
        public static final String COLUMN_NAME_ICON_URL_HD = "icon_url_hd";
        public static final String COLUMN_NAME_ASSET_ID = "asid";
        public static final String COLUMN_NAME_VERSION_CODE = "vc";
        public static final String COLUMN_NAME_SIZE = "s";
        public static final String COLUMN_NAME_PERMISSIONS = "perm";
        /**
         * Both the minimum and the maximum version are stored as a number and as a string.
         * PROJECTION places each number directly before its string, at indices 21 to 24.
         */
        public static final String COLUMN_NAME_MIN_SDK_VERSION = "minv";
        public static final String COLUMN_NAME_MIN_SDK_VERSION_STRING = "minvs";
        public static final String COLUMN_NAME_MAX_SDK_VERSION = "maxv";
        public static final String COLUMN_NAME_MAX_SDK_VERSION_STRING = "maxvs";
        public static final String COLUMN_NAME_SCREEN_FLAGS_SET = "sfs";
        public static final String COLUMN_NAME_SUPPORTS_LARGE_SCREENS = "sls";
        public static final String COLUMN_NAME_SUPPORTS_NORMAL_SCREENS = "sns";
        public static final String COLUMN_NAME_SUPPORTS_SMALL_SCREENS = "sss";
        public static final String COLUMN_NAME_SUPPORTS_ANY_DENSITY = "sad";
        public static final String COLUMN_NAME_APP_OF_THE_WEEK = "aotw";
        public static final String COLUMN_NAME_TAGS = "tags";
        public static final String COLUMN_NAME_BETA = "bet";
        public static final String COLUMN_NAME_FEATURE_GRAPHIC_URL = "fgu";
        public static final String COLUMN_NAME_PROMOTION_ID = "prid";
        /**
         * Only pos is declared here but left out of PROJECTION, so cursors built from it have no
         * pos column, and a query that needs it must name it itself.
         */
        public static final String COLUMN_NAME_POS = "pos";
        public static final String COLUMN_NAME_INSTALL_REFERRER = "ref";
        public static final String COLUMN_NAME_INSTALL_TRACKING_URL = "itu";
        public static final String COLUMN_NAME_TO_GOOGLE_PLAY = "tgp";

        /**
         * There are 37 entries, with the image URLs placed before the title: _id is at 0, app_id
         * at 1, icon_url at 2, and tags is last at 36. Neither pos nor the inherited lang column
         * is requested.
         */
        public static final String[] PROJECTION = {
                _ID,
                COLUMN_NAME_APP_ID,
                COLUMN_NAME_ICON_URL,
                COLUMN_NAME_ICON_URL_HD,
                COLUMN_NAME_FEATURE_GRAPHIC_URL,
                COLUMN_NAME_APP_TITLE,
                COLUMN_NAME_LOCALIZED_URL,
                COLUMN_NAME_OWNER_NAME,
                COLUMN_NAME_OWNER_ID,
                COLUMN_NAME_CATEGORY_TYPE,
                COLUMN_NAME_PRICE_MICROS,
                COLUMN_NAME_PRICE_MICROS_MARKET,
                COLUMN_NAME_PRICE_CURRENCY,
                COLUMN_NAME_PRICE_BILLING_MICROS,
                COLUMN_NAME_PRICE_BILLING_MICROS_MARKET,
                COLUMN_NAME_PRICE_BILLING_CURRENCY,
                COLUMN_NAME_AVG_RATING,
                COLUMN_NAME_ASSET_ID,
                COLUMN_NAME_VERSION_CODE,
                COLUMN_NAME_SIZE,
                COLUMN_NAME_PERMISSIONS,
                COLUMN_NAME_MIN_SDK_VERSION,
                COLUMN_NAME_MIN_SDK_VERSION_STRING,
                COLUMN_NAME_MAX_SDK_VERSION,
                COLUMN_NAME_MAX_SDK_VERSION_STRING,
                COLUMN_NAME_SCREEN_FLAGS_SET,
                COLUMN_NAME_SUPPORTS_LARGE_SCREENS,
                COLUMN_NAME_SUPPORTS_NORMAL_SCREENS,
                COLUMN_NAME_SUPPORTS_SMALL_SCREENS,
                COLUMN_NAME_SUPPORTS_ANY_DENSITY,
                COLUMN_NAME_APP_OF_THE_WEEK,
                COLUMN_NAME_BETA,
                COLUMN_NAME_PROMOTION_ID,
                COLUMN_NAME_INSTALL_REFERRER,
                COLUMN_NAME_INSTALL_TRACKING_URL,
                COLUMN_NAME_TO_GOOGLE_PLAY,
                COLUMN_NAME_TAGS
        };
    }

    /**
     * This interface hides the inherited TABLE_NAME, CONTENT_URI and PROJECTION with its own
     * values but reuses every recommendation column name.
     */
    public static interface AppDeals extends AppsRecommendations {

        public static final String TABLE_NAME = "app_deals";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_APPS_DEALS).build();

        /**
         * AppDeals.PROJECTION resolves to this null, not to the inherited array.
         * ContentResolver.query with a null projection returns all columns in table order, so
         * callers should look up columns by name; the 37-column array is still reachable as
         * AppsRecommendations.PROJECTION.
         */
        public static final String[] PROJECTION = null;
    }

    /**
     * This interface hides no PROJECTION, so FavoriteApps.PROJECTION is the inherited 37-column
     * AppsRecommendations array, with the same indices.
     */
    public static interface FavoriteApps extends AppsRecommendations {

        public static final String TABLE_NAME = "favorite_apps";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FAVORITE_APPS).build();
    }

    public static interface TestReports extends RenbeRelBaseColumns {

        public static final String TABLE_NAME = "test_reports";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_APP_REVIEWS).build();

        /**
         * The vnd.android.cursor.item prefix marks a MIME type for a single row. No directory type
         * is declared alongside it.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.renberel.testreport";

        public static final String COLUMN_NAME_TITLE = "title";

        public static final String COLUMN_NAME_TESTED_VERSION = "testedVersion";

        public static final String COLUMN_NAME_TEASER = "teaser";

        public static final String COLUMN_NAME_TEASER_SHORT = "teaserShort";

        /**
         * The value is creationDate in camelCase, whereas BlogEntries and GenericTeasers store
         * their publishing date as creation_date. The same constant name therefore maps to
         * different columns across tables.
         */
        public static final String COLUMN_NAME_PUBLISHING_DATE = "creationDate";

        public static final String COLUMN_NAME_MODIFICATION_DATE = "modificationDate";

        public static final String COLUMN_NAME_AVG_RATING = "avgRating";

        public static final String COLUMN_NAME_VERDICT = "verdict";

        public static final String COLUMN_NAME_VERDICT_EARLY = "verdict_early";

        public static final String COLUMN_NAME_PROS = "pros";

        public static final String COLUMN_NAME_CONS = "cons";

        public static final String COLUMN_NAME_URL = "url";

        public static final String COLUMN_NAME_FEATURE_IMAGE = "feature_image";

        public static final String COLUMN_NAME_PREVIEW_IMAGE = "preview_image";

        public static final String COLUMN_NAME_COPYRIGHT_FEATURE_IMAGE = "copyright_feature_image";

        public static final String COLUMN_NAME_MODIFICATIONS = "modifications";

        public static final String COLUMN_NAME_NUM_VISITS = "numVisits";

        public static final String COLUMN_NAME_TYPE = "type";

        /**
         * The value is subscribe, whereas BlogEntries and GenericTeasers use subscribed for their
         * COLUMN_NAME_SUBSCRIBED.
         */
        public static final String COLUMN_NAME_SUBSCRIBED = "subscribe";

        public static final String COLUMN_NAME_READ = "read";

        public static final String COLUMN_NAME_ROOT = "root";

        public static final String COLUMN_NAME_NUM_COMMENTS = "num_comments";

        public static final String COLUMN_NAME_SECTIONS = "sections";

        public static final String COLUMN_NAME_CB_ID = "cb_id";

        public static final String COLUMN_NAME_CB_PUBLIC_NAME = "cb_publicName";

        public static final String COLUMN_NAME_MAIN_APP_ID = "ma_id";

        public static final String COLUMN_NAME_MAIN_APP_CATEGORY_TYPE = "ma_ctype";

        public static final String COLUMN_NAME_MAIN_APP_ICON_URL = "ma_iu";

        public static final String COLUMN_NAME_MAIN_APP_VERSION = "ma_version";

        public static final String COLUMN_NAME_TB_ID = "tb_id";

        public static final String COLUMN_NAME_TB_PUBLIC_NAME = "tb_pn";

        /**
         * The section columns come in text and rating pairs for p, fb, so and ss, while perf, dbq,
         * b, d, s, c and ts have only a text column. The strings are kept exactly as stored.
         */
        public static final String COLUMN_NAME_PERF_SECTION_TEXT = "perf_text";

        public static final String COLUMN_NAME_DBQ_SECTION_TEXT = "dbq_text";

        public static final String COLUMN_NAME_P_RATING = "p_rating";

        public static final String COLUMN_NAME_P_SECTION_TEXT = "p_text";

        public static final String COLUMN_NAME_FB_RATING = "fb_rating";

        public static final String COLUMN_NAME_FB_SECTION_TEXT = "fb_text";

        public static final String COLUMN_NAME_B_SECTION_TEXT = "b_text";

        public static final String COLUMN_NAME_SO_RATING = "so_rating";

        public static final String COLUMN_NAME_SO_SECTION_TEXT = "so_text";

        public static final String COLUMN_NAME_SS_RATING = "ss_rating";

        public static final String COLUMN_NAME_SS_SECTION_TEXT = "ss_text";

        public static final String COLUMN_NAME_D_SECTION_TEXT = "d_text";

        public static final String COLUMN_NAME_S_SECTION_TEXT = "s_text";

        public static final String COLUMN_NAME_C_SECTION_TEXT = "c_text";

        public static final String COLUMN_NAME_TS_SECTION_TEXT = "ts_text";

        public static final String COLUMN_NAME_PHONE_MODEL = "phone_model";

        public static final String COLUMN_NAME_PHONE_BRAND = "phone_brand";

        public static final String COLUMN_NAME_ANDROID_VERSION = "android_version";

        public static final String COLUMN_NAME_TIMESTAMP_COMMENTS = "timestamp_comments";

        /**
         * These two strings are identical to LastUpdatesColumns.UPDATE_LOCAL_TIME and
         * UPDATE_SERVER_TIME.
         */
        public static final String COLUMN_NAME_LOCAL_TIME = "localTime";

        public static final String COLUMN_NAME_SERVER_TIME = "serverTime";

        public static final String COLUMN_NAME_COMMENTS_ALLOWED = "comments_allowed";

        /**
         * This is meant as a sort-order argument with a limit appended. Placed after ORDER BY it
         * gives "creationDate DESC LIMIT 3", so out of five reports only the three newest come
         * back.
         */
        public static final String THREE_LATEST_APP_REVIEWS = COLUMN_NAME_PUBLISHING_DATE + " DESC LIMIT 3";

        /**
         * Column order of list cursors for test reports. COLUMN_NAME_LANGUAGE is inherited from
         * RenbeRelBaseColumns.
         */
        public static final String[] TEST_REPORTS_PROJECTION = {
                _ID,
                COLUMN_NAME_TITLE,
                COLUMN_NAME_LANGUAGE,
                COLUMN_NAME_SUBSCRIBED,
                COLUMN_NAME_PREVIEW_IMAGE,
                COLUMN_NAME_PUBLISHING_DATE,
                COLUMN_NAME_MODIFICATION_DATE,
                COLUMN_NAME_AVG_RATING,
                COLUMN_NAME_TYPE,
                COLUMN_NAME_NUM_COMMENTS
        };
    }

    /**
     * This interface extends only BaseColumns, so it has no lang column, and it borrows every
     * comment column name from BlogEntriesComments, which means both comment tables use the same
     * names.
     */
    public static interface TestReportComments extends BaseColumns {

        public static final String TABLE_NAME = "app_reviews_comments";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_APP_REVIEWS_COMMENTS).build();

        /**
         * Rows come back in ascending _id order.
         */
        public static final String DEFAULT_SORT_ORDER = TestReportComments._ID + " ASC";

        /**
         * The layout differs from BlogEntriesComments.PROJECTION, which lists _ID twice and orders
         * its columns differently. Here comment is at 1, author_name at 2, creation_date at 3,
         * avatar_Url at 4 and voted at 10, whereas in the blog array comment is at 4, so index
         * constants cannot be shared between the two.
         */
        public static final String[] PROJECTION = {
                _ID,
                BlogEntriesComments.COLUMN_NAME_COMMENT,
                BlogEntriesComments.COLUMN_NAME_AUTHOR_NAME,
                BlogEntriesComments.COLUMN_NAME_CREATION_DATE,
                BlogEntriesComments.COLUMN_NAME_AVATAR_URL,
                BlogEntriesComments.COLUMN_NAME_USER_ROLE,
                BlogEntriesComments.COLUMN_NAME_COMMENT_LEVEL,
                BlogEntriesComments.COLUMN_NAME_PARENT_ID,
                BlogEntriesComments.COLUMN_NAME_VOTES_UP,
                BlogEntriesComments.COLUMN_NAME_VOTES_DOWN,
                BlogEntriesComments.COLUMN_NAME_VOTED
        };
    }

    public static interface TestReportGallery extends BaseColumns {

        public static final String TABLE_NAME = "app_reviews_gallery";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_APP_REVIEWS_GALLERY).build();

        /**
         * This has the same shape as BlogEntriesGallery.PROJECTION. The _id value appears at both
         * 0 and 1, followed by article_id at 2, title at 3 and url_cover_picture at 4.
         */
        public static final String[] PROJECTION = {_ID, _ID, BlogEntriesGallery.COLUMN_NAME_ARTICLE_ID, BlogEntriesGallery.COLUMN_NAME_TITLE, BlogEntriesGallery.COLUMN_NAME_URL_COVER_PICTURE};
    }

    public static interface TestReportGalleryImages extends BaseColumns {

        public static final String TABLE_NAME = "app_reviews_gallery_images";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_APP_REVIEWS_GALLERY_IMAGES).build();

        /**
         * This has the same shape as BlogEntriesGalleryImages.PROJECTION, with _id at 0 and 1,
         * gallery_id at 2, caption at 3 and url at 4. Caption comes before url, the reverse of the
         * declaration order.
         */
        public static final String[] PROJECTION = {_ID, _ID, BlogEntriesGalleryImages.COLUMN_NAME_GALLERY_ID, BlogEntriesGalleryImages.COLUMN_NAME_CAPTION, BlogEntriesGalleryImages.COLUMN_NAME_URL};
    }

    public static interface TestReportsScreenshots extends BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_APP_REVIEWS_SCREENSHOTS).build();

        public static final String TABLE_NAME = "app_reviews_screenshots";

        /**
         * tr_id is not in PROJECTION. To fetch one report's screenshots, filter on it in the
         * selection, for example tr_id=? with the report id as the only argument.
         */
        public static final String COLUMN_NAME_TR_ID = "tr_id";

        public static final String COLUMN_NAME_FULL_WIDTH = "fw";

        public static final String COLUMN_NAME_FULL_HEIGHT = "fh";

        public static final String COLUMN_NAME_FULL_URL = "fu";

        public static final String COLUMN_NAME_PREVIEW_WIDTH = "pw";

        public static final String COLUMN_NAME_PREVIEW_HEIGHT = "ph";

        public static final String COLUMN_NAME_PREVIEW_URL = "pu";

        public static final String DEFAULT_SORT_ORDER = _ID + " ASC";

        /**
         * The full image takes indices 1 to 3 (width, height, url) and the preview takes 4 to 6 in
         * the same order.
         */
        public static final String[] PROJECTION = { _ID, COLUMN_NAME_FULL_WIDTH, COLUMN_NAME_FULL_HEIGHT, COLUMN_NAME_FULL_URL, COLUMN_NAME_PREVIEW_WIDTH, COLUMN_NAME_PREVIEW_HEIGHT, COLUMN_NAME_PREVIEW_URL };

    }

    public static interface LicensedApps extends BaseColumns {
        public static final String TABLE_NAME = "licenced_apps";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_LICENSED_APPS).build();

        public static final String COLUMN_NAME_APP_PACKAGE_NAME = "app_package_name";

        public static final String COLUMN_NAME_LAST_REQUEST_DATE = "last_request_date";

        public static final String COLUMN_NAME_IS_LICENSED = "is_licensed";

        /**
         * The projection leaves out _ID, so cursors built from it hold only the package name at 0,
         * the last request date at 1 and the licence flag at 2.
         */
        public static final String[] PROJECTION = {COLUMN_NAME_APP_PACKAGE_NAME, COLUMN_NAME_LAST_REQUEST_DATE, COLUMN_NAME_IS_LICENSED};
    }

    public static interface PromoNotifications extends BaseColumns {
        public static final String TABLE_NAME = "promo_notifications";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PROMO_NOTIFICATIONS).build();

        /**
         * The value is id, while AppTracking.COLUMN_NAME_PROMOTION_ID is prid; always qualify this
         * constant by its interface.
         */
        public static final String COLUMN_NAME_PROMOTION_ID = "id";

        public static final String COLUMN_NAME_PROMOTION_ITEM = "pni";

        /**
         * Only the pni column is requested, so the cursor has a single column at index 0.
         */
        public static final String[] PROJECTION = {COLUMN_NAME_PROMOTION_ITEM};
    }

    public static interface AppTracking extends BaseColumns {
        public static final String TABLE_NAME = "app_tracking";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_APP_TRACKING).build();

        public static final String COLUMN_NAME_PROMOTION_ID = "prid";

        public static final String COLUMN_NAME_TIMESTAMP = "tst";

        public static final String COLUMN_NAME_UPDATE = "upd";

        /**
         * The first column borrows AppsRecommendations.COLUMN_NAME_APP_ID, so this table stores
         * the app under the same app_id name. COLUMN_NAME_TIMESTAMP (tst) is not requested.
         */
        public static final String[] PROJECTION = {AppsRecommendations.COLUMN_NAME_APP_ID, COLUMN_NAME_PROMOTION_ID, COLUMN_NAME_UPDATE};
    }

    public static interface AppPromotions extends BaseColumns {
        public static final String TABLE_NAME = "app_promotions";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_APP_PROMOTIONS).build();

        public static final String COLUMN_NAME_PROMO_ID = "id";

        public static final String COLUMN_NAME_LAST_REQUEST_DATE = "lrd";

        public static final String COLUMN_NAME_DONT_ASK_AGAIN = "daa";

        /**
         * Like LicensedApps, this projection omits _ID. Its three columns occupy indices 0 to 2 in
         * declaration order.
         */
        public static final String[] PROJECTION = {COLUMN_NAME_PROMO_ID, COLUMN_NAME_LAST_REQUEST_DATE, COLUMN_NAME_DONT_ASK_AGAIN};
    }

    /**
     * This interface declares no table or URI, only the timestamps column name.
     */
    public static interface BlogLastUpdatesColumns extends BaseColumns {

        public static final String TIMESTAMPS = "timestamps";

    }

    /**
     * The time column strings here are camelCase, matching TestReports, while BlogCategories and
     * BlogEntries use local_time and server_time.
     */
    public static interface LastUpdatesColumns extends BaseColumns {

        public static final String UPDATE_TABLE_NAME = "tableNameLang";

        public static final String UPDATE_SERVER_TIME = "serverTime";

        public static final String UPDATE_LOCAL_TIME = "localTime";

    }

    public static interface BlogCategories extends RenbeRelBaseColumns {

        public static final String TABLE_NAME = "blog_categories";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_BLOG_CATEGORIES).build();

        public static final String COLUMN_NAME_ID = "id";

        public static final String COLUMN_NAME_LABEL = "label";

        public static final String COLUMN_NAME_UPDATED_SERVER_TIME = "server_time";

        public static final String COLUMN_NAME_UPDATED_LOCAL_TIME = "local_time";

        /**
         * local_time is placed at index 3 before server_time at 4, the reverse of the declaration
         * order.
         */
        public static final String[] PROJECTION = { _ID, COLUMN_NAME_ID, COLUMN_NAME_LABEL, COLUMN_NAME_UPDATED_LOCAL_TIME, COLUMN_NAME_UPDATED_SERVER_TIME };

    }

    public static interface BlogEntries extends RenbeRelBaseColumns {

        public static final String TABLE_NAME = "blog_entries";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_BLOG_ENTRIES).build();

        public static final String COLUMN_NAME_URL = "url";

        public static final String COLUMN_NAME_TITLE = "title";

        public static final String COLUMN_NAME_CONTENT = "content";

        public static final String COLUMN_NAME_TEASER = "teaser";

        public static final String COLUMN_NAME_TEASER_SHORT = "teaser_short";

        public static final String COLUMN_NAME_PREVIEW_IMAGE_URL = "preview_image_url";

        public static final String COLUMN_NAME_AUTHOR_ID = "author_id";

        public static final String COLUMN_NAME_AUTHOR_NAME = "author_name";

        public static final String COLUMN_NAME_NUM_COMMENTS = "num_comments";

        public static final String COLUMN_NAME_CATEGORIES_IDS = "category_ids";

        public static final String COLUMN_NAME_PUBLISHING_DATE = "creation_date";

        public static final String COLUMN_NAME_MODIFICATION_DATE = "update_date";

        public static final String COLUMN_NAME_MOST_DISCUSSED = "most_discussed";

        public static final String COLUMN_NAME_RELATED_TO = "related_to";

        public static final String COLUMN_NAME_TIMESTAMP_COMMENTS = "timestamp_comments";

        public static final String COLUMN_NAME_NUM_VISITS = "num_visits";

        public static final String COLUMN_NAME_LOCAL_TIME = "local_time";

        public static final String COLUMN_NAME_SERVER_TIME = "server_time";

        public static final String COLUMN_NAME_COMMENTS_ALLOWED = "comments_allowed";

        public static final String COLUMN_NAME_TRANSLATOR_ID = "translator_id";

        public static final String COLUMN_NAME_TRANSLATOR_NAME = "translator_name";

        public static final String COLUMN_NAME_SOURCE_NAME = "source_name";

        public static final String COLUMN_NAME_SOURCE_URL = "source_url";

        public static final String COLUMN_NAME_SOURCE2_NAME = "source2_name";

        public static final String COLUMN_NAME_SOURCE2_URL = "source2_url";

        public static final String COLUMN_NAME_SOURCE3_NAME = "source3_name";

        public static final String COLUMN_NAME_SOURCE3_URL = "source3_url";

        public static final String COLUMN_NAME_VIA_NAME = "via_name";

        public static final String COLUMN_NAME_VIA_URL = "via_url";

        /**
         * This selection needs no selection arguments, because the value 1 is written into the
         * string.
         */
        public static final String SELECTION_MOST_DISCUSSED = COLUMN_NAME_MOST_DISCUSSED + "=1";

        /**
         * SQLite's || operator wraps the single argument in % wildcards, so the match is a
         * substring match. For example, argument 3 matches category_ids holding 3,7 and also one
         * holding 13, and any % or _ inside the argument acts as a wildcard too.
         */
        public static final String CATEGORY_SELECTION = COLUMN_NAME_CATEGORIES_IDS + " LIKE '%' || ? || '%'";

        /**
         * This is a sort order with a limit, like TestReports.THREE_LATEST_APP_REVIEWS. After
         * ORDER BY it returns the three entries with the highest num_comments.
         */
        public static final String THREE_MOST_COMMENTED_ENTRIES = COLUMN_NAME_NUM_COMMENTS + " DESC LIMIT 3";

        /**
         * This ordering has no limit, and entries with equal comment counts come back in no
         * defined order relative to each other.
         */
        public static final String ORDER_BY_MOST_DISCUSSED = COLUMN_NAME_NUM_COMMENTS + " DESC";

        public static final String DEFAULT_SORT_ORDER = COLUMN_NAME_PUBLISHING_DATE + " DESC";

        /**
         * next_id, previous_id and recent are declared after the sort strings and are not part of
         * BLOG_TEASERS_PROJECTION.
         */
        public static final String COLUMN_NAME_NEXT_ID = "next_id";

        public static final String COLUMN_NAME_PREVIOUS_ID = "previous_id";

        public static final String COLUMN_NAME_READ = "read";

        public static final String COLUMN_NAME_SUBSCRIBED = "subscribed";

        public static final String COLUMN_NAME_RECENT = "recent";

        /**
         * There are 16 columns, and the list leaves out content and url. Indices run _id 0, title
         * 1, teaser_short 2, author_name 3, creation_date 4, preview_image_url 5, num_comments 6,
         * category_ids 7, update_date 8, lang 9, most_discussed 10, related_to 11, read 12,
         * timestamp_comments 13, comments_allowed 14, subscribed 15.
         */
        public static final String[] BLOG_TEASERS_PROJECTION = { _ID, COLUMN_NAME_TITLE, COLUMN_NAME_TEASER_SHORT, COLUMN_NAME_AUTHOR_NAME, COLUMN_NAME_PUBLISHING_DATE, COLUMN_NAME_PREVIEW_IMAGE_URL, COLUMN_NAME_NUM_COMMENTS, COLUMN_NAME_CATEGORIES_IDS, COLUMN_NAME_MODIFICATION_DATE, COLUMN_NAME_LANGUAGE, COLUMN_NAME_MOST_DISCUSSED, COLUMN_NAME_RELATED_TO, COLUMN_NAME_READ, COLUMN_NAME_TIMESTAMP_COMMENTS, COLUMN_NAME_COMMENTS_ALLOWED, COLUMN_NAME_SUBSCRIBED };

    }

    /**
     * This interface extends no BaseColumns, so it has no _ID, and it declares no table or URI. It
     * only names the two id columns that link an entry to a category.
     */
    public static interface BlogEntriesCategoriesColumns {

        public static final String BLOG_ENTRY_ID = "blog_entry_id";

        public static final String CATEGORY_ID = "category_id";

    }

    public static interface BlogEntriesGallery extends BaseColumns {

        public static final String TABLE_NAME = "blog_entries_gallery";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_BLOG_ENTRIES_GALLERY).build();

        public static final String COLUMN_NAME_ARTICLE_ID = "article_id";

        public static final String COLUMN_NAME_TITLE = "title";

        public static final String COLUMN_NAME_URL_COVER_PICTURE = "url_cover_picture";

        /**
         * The _id value appears at indices 0 and 1, the same layout as
         * TestReportGallery.PROJECTION.
         */
        public static final String[] PROJECTION = { _ID, _ID, COLUMN_NAME_ARTICLE_ID, COLUMN_NAME_TITLE, COLUMN_NAME_URL_COVER_PICTURE };
    }

    public static interface BlogEntriesGalleryImages extends BaseColumns {

        public static final String TABLE_NAME = "blog_entries_gallery_images";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_BLOG_ENTRIES_GALLERY_IMAGES).build();

        public static final String COLUMN_NAME_GALLERY_ID = "gallery_id";

        public static final String COLUMN_NAME_URL = "url";

        public static final String COLUMN_NAME_CAPTION = "caption";

        /**
         * The _id value appears at indices 0 and 1. Caption at 3 comes before url at 4.
         */
        public static final String[] PROJECTION = { _ID, _ID, COLUMN_NAME_GALLERY_ID, COLUMN_NAME_CAPTION, COLUMN_NAME_URL };
    }

    public static interface BlogEntriesComments extends BaseColumns {

        public static final String TABLE_NAME = "blog_entries_comments";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_BLOG_ENTRIES_COMMENTS).build();

        public static final String COLUMN_NAME_ARTICLE_ID = "article_id";

        public static final String COLUMN_NAME_COMMENT = "comment";

        public static final String COLUMN_NAME_AUTHOR_NAME = "author_name";

        public static final String COLUMN_NAME_AUTHOR_ID = "author_id";

        public static final String COLUMN_NAME_USER_ROLE = "user_role";

        public static final String COLUMN_NAME_VOTES_UP = "votes_up";

        public static final String COLUMN_NAME_VOTES_DOWN = "votes_down";

        public static final String COLUMN_NAME_COMMENT_LEVEL = "comment_level";

        public static final String COLUMN_NAME_AVATAR_URL = "avatar_Url";

        public static final String COLUMN_NAME_PARENT_ID = "parent_id";

        public static final String COLUMN_NAME_CREATION_DATE = "creation_date";

        public static final String COLUMN_NAME_VOTED = "voted";

        /**
         * There are 12 columns, with _id at 0 and 1, author_name at 2, creation_date at 3, comment
         * at 4, up to voted at 11. article_id and author_id are not requested.
         */
        public static final String[] PROJECTION = { _ID, _ID, COLUMN_NAME_AUTHOR_NAME, COLUMN_NAME_CREATION_DATE, COLUMN_NAME_COMMENT, COLUMN_NAME_AVATAR_URL, COLUMN_NAME_USER_ROLE, COLUMN_NAME_COMMENT_LEVEL, COLUMN_NAME_PARENT_ID, COLUMN_NAME_VOTES_UP, COLUMN_NAME_VOTES_DOWN, COLUMN_NAME_VOTED };
    }

    /**
     * The column names mix two sources: avgRating matches TestReports, while creation_date,
     * update_date, preview_image_url, num_comments and category_ids match BlogEntries.
     */
    public static interface GenericTeasers extends RenbeRelBaseColumns {

        public static final String TABLE_NAME = "generic_teasers";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_GENERIC_TEASERS).build();

        public static final String COLUMN_NAME_TITLE = "title";

        public static final String COLUMN_NAME_CLASS = "class";

        public static final String COLUMN_NAME_REVIEW_TYPE = "review_type";

        public static final String COLUMN_NAME_AVG_RATING = "avgRating";

        public static final String COLUMN_NAME_PUBLISHING_DATE = "creation_date";

        public static final String COLUMN_NAME_IMAGE_URL = "preview_image_url";

        public static final String COLUMN_NAME_NUM_COMMENTS = "num_comments";

        public static final String COLUMN_NAME_CATEGORIES_IDS = "category_ids";

        public static final String COLUMN_NAME_MOST_DISCUSSED = "most_discussed";

        public static final String COLUMN_NAME_RELATED_TO = "related_to";

        public static final String COLUMN_NAME_MODIFICATION_DATE = "update_date";

        public static final String COLUMN_NAME_SUBSCRIBED = "subscribed";

        public static final String COLUMN_NAME_STATE = "state";

        /**
         * recent, most_discussed and related_to are declared but left out of
         * GENERIC_TEASERS_PROJECTION.
         */
        public static final String COLUMN_NAME_RECENT = "recent";

        /**
         * There are 13 columns: _id 0, title 1, class 2, review_type 3, avgRating 4, creation_date
         * 5, preview_image_url 6, num_comments 7, category_ids 8, update_date 9, lang 10,
         * subscribed 11, state 12.
         */
        public static final String[] GENERIC_TEASERS_PROJECTION = { _ID, COLUMN_NAME_TITLE, COLUMN_NAME_CLASS, COLUMN_NAME_REVIEW_TYPE, COLUMN_NAME_AVG_RATING, COLUMN_NAME_PUBLISHING_DATE, COLUMN_NAME_IMAGE_URL, COLUMN_NAME_NUM_COMMENTS, COLUMN_NAME_CATEGORIES_IDS, COLUMN_NAME_MODIFICATION_DATE, COLUMN_NAME_LANGUAGE, COLUMN_NAME_SUBSCRIBED, COLUMN_NAME_STATE };

        public static final String DEFAULT_SORT_ORDER = COLUMN_NAME_PUBLISHING_DATE + " DESC";

        /**
         * The CASE maps state 4 to 0, 2 to 1, 3 to 2, 1 to 3 and 0 to 4, so a state-4 row sorts
         * ahead of a state-1 row whatever their dates, and rows with equal state fall back to
         * newest first. Any other state yields NULL, which SQLite sorts first in ascending order.
         * The CASE names the column as the literal state, so it must change together with
         * COLUMN_NAME_STATE.
         */
        public static final String SUBSCRIBED_SORT_ORDER = "CASE state WHEN 4 THEN 0 WHEN 2 THEN 1 WHEN 3 THEN 2 WHEN 1 THEN 3 WHEN 0 THEN 4 END, " + COLUMN_NAME_PUBLISHING_DATE + " DESC";

    }

    public static interface ForumCategories extends RenbeRelBaseColumns {

        public static final String TABLE_NAME = "forum_categories";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FORUM_CATEGORIES).build();

        public static final String COLUMN_NAME_NAME = "name";

        public static final String COLUMN_NAME_DESCRIPTION = "desc";

        public static final String COLUMN_NAME_NUM_THREADS = "nt";

        public static final String COLUMN_NAME_NUM_POSTS = "np";

        public static final String COLUMN_NAME_URL_TITLE = "urlTitle";

        public static final String COLUMN_NAME_THREADS_ALLOWED = "threadsAllowed";

        public static final String COLUMN_NAME_PARENT_ID = "parent_id";

        public static final String COLUMN_NAME_POS = "pos";

        /**
         * The projection leaves out urlTitle, parent_id and pos. The six columns sit at indices 0
         * to 5 in the order listed.
         */
        public static final String[] PROJECTION = { _ID, COLUMN_NAME_NAME, COLUMN_NAME_DESCRIPTION, COLUMN_NAME_NUM_THREADS, COLUMN_NAME_NUM_POSTS, COLUMN_NAME_THREADS_ALLOWED };

        /**
         * Top-level categories are those whose parent_id is 0. The selection needs no arguments.
         */
        public static final String ROOT_CATEGORIES = COLUMN_NAME_PARENT_ID + "=0";

    }

    public static interface ForumThreads extends RenbeRelBaseColumns {

        public static final String TABLE_NAME = "forum_threads";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FORUM_THREADS).build();

        public static final String COLUMN_NAME_CATEGORY_ID = "categoryId";

        public static final String COLUMN_NAME_CATEGORY_NAME = "categoryName";

        public static final String COLUMN_NAME_NUM_POSTS = "num_posts";

        public static final String COLUMN_NAME_TITLE = "title";

        public static final String COLUMN_NAME_AUTHOR_ID = "author_id";

        public static final String COLUMN_NAME_AUTHOR_NAME = "author_name";

        public static final String COLUMN_NAME_AVATAR = "avatar";

        public static final String COLUMN_NAME_LAST_POST_CREATION_DATE = "last_post_creation_date";

        public static final String COLUMN_NAME_IS_SUBSCRIBED = "is_subscribed";

        public static final String COLUMN_NAME_IS_MINE = "is_mine";

        public static final String COLUMN_NAME_UPDATED = "updated";

        public static final String COLUMN_NAME_CLOSED = "closed";

        public static final String COLUMN_NAME_FIRST_UNREAD_POST_ID = "first_unread_post_id";

        public static final String COLUMN_NAME_FIRST_UNREAD_POST_INDEX = "first_unread_post_index";

        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";

        public static final String COLUMN_NAME_URL = "url";

        public static final String COLUMN_NAME_LAST_POST_ID = "last_post_id";

        public static final String COLUMN_NAME_LAST_POST_INDEX = "last_post_index";

        /**
         * There are 18 columns in declaration order except that author_id is skipped, so
         * author_name is at 5 and last_post_index is last at 17.
         */
        public static final String[] PROJECTION = { _ID, COLUMN_NAME_CATEGORY_ID, COLUMN_NAME_CATEGORY_NAME, COLUMN_NAME_NUM_POSTS, COLUMN_NAME_TITLE, COLUMN_NAME_AUTHOR_NAME, COLUMN_NAME_AVATAR, COLUMN_NAME_LAST_POST_CREATION_DATE, COLUMN_NAME_IS_SUBSCRIBED, COLUMN_NAME_IS_MINE, COLUMN_NAME_UPDATED, COLUMN_NAME_CLOSED, COLUMN_NAME_FIRST_UNREAD_POST_ID, COLUMN_NAME_FIRST_UNREAD_POST_INDEX, COLUMN_NAME_TIMESTAMP, COLUMN_NAME_URL, COLUMN_NAME_LAST_POST_ID, COLUMN_NAME_LAST_POST_INDEX };

        /**
         * Threads with the newest last post come first.
         */
        public static final String SORT_BY_LAST_POST_CREATION_DATE = COLUMN_NAME_LAST_POST_CREATION_DATE + " DESC";

        /**
         * This selection needs no arguments. It combines with SELECTION_BY_LANGUAGE as
         * is_subscribed=1 AND lang=?, which takes one argument.
         */
        public static final String SELECTION_SUBSCRIBED = COLUMN_NAME_IS_SUBSCRIBED + "=1";

        /**
         * This selection also needs no arguments and can be joined with AND just like
         * SELECTION_SUBSCRIBED.
         */
        public static final String SELECTION_MY_THREADS = COLUMN_NAME_IS_MINE + "=1";

    }

}
