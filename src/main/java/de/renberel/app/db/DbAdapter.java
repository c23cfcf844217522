/*
 * Stores the app's cached content in one SQLite database and answers queries on it: test reports
 * with their screenshots and comments, blog entries with comments, forum categories, app types and
 * categories, app recommendations, and local bookkeeping for licenses, promotions, notifications,
 * app tracking and per-table sync times. The inner helper builds or upgrades the schema. open()
 * must run before anything else, because every other method goes through the single database
 * handle it sets. Most writers follow the same upsert pattern: update by key, and insert only when
 * no row changed. Most readers hand back raw Cursors that the caller must close, while the
 * tracking and sync-time readers convert results to plain Java values. deleteOldTestReports and
 * deleteOldBlogEntries prune rows by reading the shared app settings for language, row count and
 * cache mode.
 */
package de.renberel.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateUtils;
import android.util.Log;

import de.renberel.app.RenbeRelApp;
import de.renberel.app.vo.AppVO;
import de.renberel.app.vo.TrackingInfoVO;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * Database adapter class for a SQLite based database.
 *
 */
public class DbAdapter {
	/**
	 * One week in milliseconds: 1000 * 60 * 60 * 24 * 7 = 604,800,000. The product is computed in
	 * int and fits below 2,147,483,647. hasValidCachedLicense accepts a cached positive license
	 * result only for this long after its last request date, unless the caller asks it to ignore
	 * expiration.
	 */
	private static long LICENSE_CACHE_PERIOD = 1000 * 60 * 60 * 24 * 7;

	protected static final String TAG = DbAdapter.class.getSimpleName();
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final RenbeRelApp mApp;

	/**
	 * File name of the SQLite database that DatabaseHelper opens or creates in the app's private
	 * storage.
	 */
	private static final String DATABASE_NAME = "fonpit";
	/**
	 * SQLiteOpenHelper compares this number with the version stored in the file and calls
	 * onUpgrade when the stored one is lower. The thresholds in onUpgrade are written against it,
	 * so a schema change needs a higher number here and a matching drop block there.
	 */
	private static final int DATABASE_VERSION = 92;

	// ///////////////////////////
	// TABLES ///////////////////
	// ///////////////////////////

	/** general keys */
	public static final String KEY_ID = "_id";
	/**
	 * Language column shared by most content tables, so rows for several languages sit side by
	 * side. Nearly every fetch and delete filters on it.
	 */
	public static final String KEY_LANGUAGE = "lang";
	/**
	 * Five tracking columns (ref, itu, itx, rtgp, ttgp) exist in both TestReport and
	 * AppsRecommendation. storeInstallReferrer fills all five from one TrackingInfoVO.
	 */
	public static final String KEY_INSTALL_REFERRER = "ref";
	public static final String KEY_INSTALL_TRACKING_URL = "itu";
	public static final String KEY_INSTALL_TRACKING_EXTERNAL = "itx";
	public static final String KEY_FROM_RECOMMENDATIONS_TO_GOOGLE_PLAY = "rtgp";
	public static final String KEY_FROM_TESTS_TO_GOOGLE_PLAY = "ttgp";
	
	/**
	 * Main app id column, used only by the TestReport table even though it is declared among the
	 * general keys.
	 */
	public static final String KEY_TR_MAIN_APP_ID = "ma_id";

	/** TestReport table names and keys */
	private static final String TABLE_TEST_REPORT = "TestReport";
	
	/**
	 * The ss, fb, so and p key pairs each hold one report section's text and its int rating. cb
	 * and tb hold the creator's and translator's id and public name.
	 */
	public static final String KEY_TR_MAIN_APP_VERSION = "ma_version";
	public static final String KEY_TR_MAIN_APP_ICON_URL = "ma_iu";
	public static final String KEY_TR_MAIN_APP_ICON = "ma_icon";
	public static final String KEY_TR_TESTED_VERSION = "testedVersion";
	public static final String KEY_TR_TITLE = "title";
	public static final String KEY_TR_URL = "url";
	public static final String KEY_TR_TEASER = "teaser";
	public static final String KEY_TR_TEASER_SHORT = "teaserShort";
	public static final String KEY_TR_SS_SECTION_TEXT = "ss_text";
	public static final String KEY_TR_SS_RATING = "ss_rating";
	public static final String KEY_TR_FB_SECTION_TEXT = "fb_text";
	public static final String KEY_TR_FB_RATING = "fb_rating";
	public static final String KEY_TR_SO_SECTION_TEXT = "so_text";
	public static final String KEY_TR_SO_RATING = "so_rating";
	public static final String KEY_TR_P_SECTION_TEXT = "p_text";
	public static final String KEY_TR_P_RATING = "p_rating";
	public static final String KEY_TR_AVG_RATING = "avgRating";
	public static final String KEY_TR_NUM_VISITS = "numVisits";
	public static final String KEY_TR_CB_ID = "cb_id";
	public static final String KEY_TR_CB_PUBLIC_NAME = "cb_publicName";
	public static final String KEY_TR_CREATION_DATE = "creationDate";
	public static final String KEY_TR_TB_ID = "tb_id";
	public static final String KEY_TR_TB_PUBLIC_NAME = "tb_pn";
	public static final String KEY_TR_LOCAL_TIME = "localTime";
	public static final String KEY_TR_SERVER_TIME = "serverTime";
	/**
	 * _id is declared "int primary key", not "INTEGER PRIMARY KEY", so SQLite keeps it as an
	 * ordinary unique column and not a rowid alias. Callers must supply it, which every insert
	 * here does. creationDate is declared datetime but receives epoch milliseconds as a long.
	 * localTime and serverTime hold the per-report sync times written by setTestReportLastUpdate.
	 */
	private static final String CREATE_TABLE_TEST_REPORT = "create table if not exists "
			+ TABLE_TEST_REPORT
			+ " ("
			+ KEY_ID
			+ " int primary key, "
			+ KEY_LANGUAGE
			+ " text, "
			+ KEY_TR_MAIN_APP_ID
			+ " text, "
			+ KEY_TR_MAIN_APP_ICON_URL
			+ " text, "
			+ KEY_TR_MAIN_APP_ICON
			+ " blob, "
			+ KEY_TR_MAIN_APP_VERSION
			+ " text, "
			+ KEY_TR_TESTED_VERSION
			+ " text, "
			+ KEY_TR_TITLE
			+ " text, "
			+ KEY_TR_URL
			+ " text, "
			+ KEY_TR_TEASER_SHORT
			+ " text, "
			+ KEY_TR_TEASER
			+ " text, "
			+ KEY_TR_AVG_RATING
			+ " int, "
			+ KEY_TR_NUM_VISITS
			+ " int, "
			+ KEY_TR_CB_ID
			+ " int, "
			+ KEY_TR_CB_PUBLIC_NAME
			+ " text, "
			+ KEY_TR_CREATION_DATE
			+ " datetime, "
			+ KEY_TR_TB_ID
			+ " int, "
			+ KEY_TR_TB_PUBLIC_NAME
			+ " text, "
			+ KEY_TR_FB_SECTION_TEXT
			+ " text, "
			+ KEY_TR_FB_RATING
			+ " int, "
			+ KEY_TR_SO_SECTION_TEXT
			+ " text, "
			+ KEY_TR_SO_RATING
			+ " int, "
			+ KEY_TR_SS_SECTION_TEXT
			+ " text, "
			+ KEY_TR_SS_RATING
			+ " int, "
			+ KEY_TR_P_SECTION_TEXT
			+ " text, "
			+ KEY_TR_P_RATING
			+ " int, "
			+ KEY_INSTALL_REFERRER
			+ " text, "
			+ KEY_INSTALL_TRACKING_URL
			+ " text, "
			+ KEY_INSTALL_TRACKING_EXTERNAL
			+ " int, "
			+ KEY_FROM_RECOMMENDATIONS_TO_GOOGLE_PLAY
			+ " int, "
			+ KEY_FROM_TESTS_TO_GOOGLE_PLAY
			+ " int, "
			+ KEY_TR_LOCAL_TIME
			+ " long, "
			+ KEY_TR_SERVER_TIME + " long);";
	/**
	 * Every drop statement uses "if exists", so onUpgrade can run several blocks that drop the
	 * same table in one pass without failing.
	 */
	private static final String DROP_TABLE_TEST_REPORT = "drop table if exists "
			+ TABLE_TEST_REPORT + ";";

	/** TestReportScreenshot table names and keys */
	private static final String TABLE_TEST_REPORT_SCREENSHOT = "TestReportScreenshot";

	/**
	 * tr_id holds the _id of the owning test report. Screenshots are fetched and deleted by this
	 * column.
	 */
	public static final String KEY_TRS_TR_ID = "tr_id";
	/**
	 * Each screenshot has a full and a preview variant, each with width, height, URL and a data
	 * blob. Only the preview blob is filled here, by updateTestReportScreenshotPreviewData
	 * matching on the preview URL.
	 */
	public static final String KEY_TRS_FULL_WIDTH = "fw";
	public static final String KEY_TRS_FULL_HEIGHT = "fh";
	public static final String KEY_TRS_FULL_URL = "fu";
	public static final String KEY_TRS_FULL_DATA = "fd";
	public static final String KEY_TRS_PREVIEW_WIDTH = "pw";
	public static final String KEY_TRS_PREVIEW_HEIGHT = "ph";
	public static final String KEY_TRS_PREVIEW_URL = "pu";
	public static final String KEY_TRS_PREVIEW_DATA = "pd";
	private static final String CREATE_TABLE_TEST_REPORT_SCREENSHOT = "create table if not exists "
			+ TABLE_TEST_REPORT_SCREENSHOT
			+ " ("
			+ KEY_ID
			+ " int primary key, "
			+ KEY_TRS_TR_ID
			+ " int, "
			+ KEY_TRS_FULL_WIDTH
			+ " int, "
			+ KEY_TRS_FULL_HEIGHT
			+ " int, "
			+ KEY_TRS_FULL_URL
			+ " text, "
			+ KEY_TRS_FULL_DATA
			+ " blob, "
			+ KEY_TRS_PREVIEW_WIDTH
			+ " int, "
			+ KEY_TRS_PREVIEW_HEIGHT
			+ " int, "
			+ KEY_TRS_PREVIEW_URL
			+ " text, "
			+ KEY_TRS_PREVIEW_DATA + " blob);";
	private static final String DROP_TABLE_TEST_REPORT_SCREENSHOT = "drop table if exists "
			+ TABLE_TEST_REPORT_SCREENSHOT + ";";

	/** TestReportComment table names and keys */
	private static final String TABLE_TEST_REPORT_COMMENT = "TestReportComment";

	/**
	 * These five comment keys describe both comment tables. a_id holds the parent article's _id: a
	 * test report in TestReportComment, a blog entry in BlogEntryComment.
	 */
	public static final String KEY_C_ARTICLE_ID = "a_id";
	public static final String KEY_C_COMMENT = "comment";
	public static final String KEY_C_CREATED_BY_ID = "cb_id";
	public static final String KEY_C_CREATED_BY_PUBLIC_NAME = "cb_publicName";
	/**
	 * Comment creation dates are declared long, unlike the datetime columns of the article tables.
	 * Both receive millisecond values.
	 */
	public static final String KEY_C_CREATION_DATE = "creationDate";
	private static final String CREATE_TABLE_TEST_REPORT_COMMENT = "create table if not exists "
			+ TABLE_TEST_REPORT_COMMENT
			+ " ("
			+ KEY_ID
			+ " int primary key, "
			+ KEY_C_ARTICLE_ID
			+ " int, "
			+ KEY_C_COMMENT
			+ " text, "
			+ KEY_C_CREATED_BY_ID
			+ " int, "
			+ KEY_C_CREATED_BY_PUBLIC_NAME
			+ " text, "
			+ KEY_C_CREATION_DATE + " long);";
	private static final String DROP_TABLE_TEST_REPORT_COMMENT = "drop table if exists "
			+ TABLE_TEST_REPORT_COMMENT + ";";

	/** BlogEntry table names and keys */
	private static final String TABLE_BLOG_ENTRY = "BlogEntry";

	/**
	 * Blog entry columns reuse the same names as TestReport columns ("title", "url", "teaser",
	 * ...). This causes no clash because each table has its own name space.
	 */
	public static final String KEY_BE_TITLE = "title";
	public static final String KEY_BE_URL = "url";
	public static final String KEY_BE_TEASER = "teaser";
	public static final String KEY_BE_CONTENT = "content";
	public static final String KEY_BE_TEASER_SHORT = "teaserShort";
	public static final String KEY_BE_NUM_VISITS = "numVisits";
	public static final String KEY_BE_CB_ID = "cb_id";
	public static final String KEY_BE_CB_PUBLIC_NAME = "cb_publicName";
	/**
	 * next_id and previous_id link an entry to its neighbours. They are stored exactly as passed
	 * to the detailed addUpdateBlogEntry.
	 */
	public static final String KEY_BE_NEXT_ID = "next_id";
	public static final String KEY_BE_PREVIOUS_ID = "previous_id";
	public static final String KEY_BE_CREATION_DATE = "creationDate";
	public static final String KEY_BE_TB_ID = "tb_id";
	public static final String KEY_BE_TB_PUBLIC_NAME = "tb_publicName";
	public static final String KEY_BE_LOCAL_TIME = "localTime";
	public static final String KEY_BE_SERVER_TIME = "serverTime";
	/**
	 * Same pattern as TestReport: a caller-supplied _id, a language column, list columns, detail
	 * columns, and per-entry local/server sync times.
	 */
	private static final String CREATE_TABLE_BLOG_ENTRY = "create table if not exists "
			+ TABLE_BLOG_ENTRY
			+ " ("
			+ KEY_ID
			+ " int primary key, "
			+ KEY_LANGUAGE
			+ " text, "
			+ KEY_BE_TITLE
			+ " text, "
			+ KEY_BE_URL
			+ " text, "
			+ KEY_BE_TEASER_SHORT
			+ " text, "
			+ KEY_BE_TEASER
			+ " text, "
			+ KEY_BE_CONTENT
			+ " text, "
			+ KEY_BE_NUM_VISITS
			+ " int, "
			+ KEY_BE_CB_ID
			+ " int, "
			+ KEY_BE_CB_PUBLIC_NAME
			+ " text, "
			+ KEY_BE_NEXT_ID
			+ " int, "
			+ KEY_BE_PREVIOUS_ID
			+ " int, "
			+ KEY_BE_CREATION_DATE
			+ " datetime, "
			+ KEY_BE_TB_ID
			+ " int, "
			+ KEY_BE_TB_PUBLIC_NAME
			+ " text, "
			+ KEY_BE_LOCAL_TIME
			+ " long, "
			+ KEY_BE_SERVER_TIME + " long);";
	private static final String DROP_TABLE_BLOG_ENTRY = "drop table if exists "
			+ TABLE_BLOG_ENTRY + ";";

	/** BlogEntryComment table names and keys */
	private static final String TABLE_BLOG_ENTRY_COMMENT = "BlogEntryComment";

	/**
	 * Same column layout as TestReportComment, with a_id pointing at a BlogEntry _id.
	 */
	private static final String CREATE_TABLE_BLOG_ENTRY_COMMENT = "create table if not exists "
			+ TABLE_BLOG_ENTRY_COMMENT
			+ " ("
			+ KEY_ID
			+ " int primary key, "
			+ KEY_C_ARTICLE_ID
			+ " int, "
			+ KEY_C_COMMENT
			+ " text, "
			+ KEY_C_CREATED_BY_ID
			+ " int, "
			+ KEY_C_CREATED_BY_PUBLIC_NAME
			+ " text, "
			+ KEY_C_CREATION_DATE + " long);";
	private static final String DROP_TABLE_BLOG_ENTRY_COMMENT = "drop table if exists "
			+ TABLE_BLOG_ENTRY_COMMENT + ";";

	/** ForumCategory table names and keys */
	private static final String TABLE_FORUM_CATEGORY = "ForumCategory";

	/**
	 * pos orders siblings in fetchAllForumCategories, parent_id links a category to its parent to
	 * form a tree, and xc is the per-category collapsed flag flipped by
	 * toggleCategoryCollapsedFlag.
	 */
	public static final String KEY_FC_POS = "pos";
	public static final String KEY_FC_URL_TITLE = "urlTitle";
	public static final String KEY_FC_NAME = "name";
	public static final String KEY_FC_DESC = "desc";
	public static final String KEY_FC_PARENT_ID = "parent_id";
	public static final String KEY_FC_THREADS_ALLOWED = "threadsAllowed";
	public static final String KEY_FC_NUM_THREADS = "nt";
	public static final String KEY_FC_NUM_POSTS = "np";
	public static final String KEY_FC_COLLAPSED = "xc";
	/**
	 * addUpdateForumCategory never writes the collapsed column. An update therefore keeps whatever
	 * the toggle stored, and a fresh insert gets the column default.
	 */
	private static final String CREATE_TABLE_FORUM_CATEGORY = "create table if not exists "
			+ TABLE_FORUM_CATEGORY
			+ " ("
			+ KEY_ID
			+ " int primary key, "
			+ KEY_LANGUAGE
			+ " text, "
			+ KEY_FC_POS
			+ " int, "
			+ KEY_FC_URL_TITLE
			+ " text, "
			+ KEY_FC_NAME
			+ " text, "
			+ KEY_FC_DESC
			+ " text, "
			+ KEY_FC_PARENT_ID
			+ " int, "
			+ KEY_FC_THREADS_ALLOWED
			+ " boolean, "
			+ KEY_FC_NUM_THREADS
			+ " int, "
			+ KEY_FC_NUM_POSTS
			+ " int, "
			+ KEY_FC_COLLAPSED
			+ " boolean default false);";
	private static final String DROP_TABLE_FORUM_CATEGORY = "drop table if exists "
			+ TABLE_FORUM_CATEGORY + ";";

	/** AppsType table names and keys */
	private static final String TABLE_APPS_TYPE = "AppsType";

	/**
	 * AppsType rows describe a type per language, with a display name plus an "all" label and
	 * count.
	 */
	public static final String KEY_AT_TYPE = "type";
	public static final String KEY_AT_NAME = "name";
	public static final String KEY_AT_ALL_NAME = "allName";
	public static final String KEY_AT_ALL_COUNT = "allCount";
	/**
	 * There is no _id here. The composite key (type, language) is exactly what addUpdateAppsType
	 * matches on, so each type exists once per language.
	 */
	private static final String CREATE_TABLE_APPS_TYPE = "create table if not exists "
			+ TABLE_APPS_TYPE
			+ " ("
			+ KEY_AT_TYPE
			+ " int, "
			+ KEY_LANGUAGE
			+ " text, "
			+ KEY_AT_NAME
			+ " text, "
			+ KEY_AT_ALL_NAME
			+ " text, "
			+ KEY_AT_ALL_COUNT
			+ " int, PRIMARY KEY("
			+ KEY_AT_TYPE
			+ ", "
			+ KEY_LANGUAGE + "));";
	private static final String DROP_TABLE_APPS_TYPE = "drop table if exists "
			+ TABLE_APPS_TYPE + ";";

	/** AppsCategory table names and keys */
	private static final String TABLE_APPS_CATEGORY = "AppsCategory";

	/**
	 * The category id is text, unlike the int _id of the content tables, and it is bound as a
	 * parameter instead of being concatenated.
	 */
	public static final String KEY_AC_TYPE = "type";
	public static final String KEY_AC_ID = "id";
	public static final String KEY_AC_NAME = "name";
	public static final String KEY_AC_COUNT = "count";
	public static final String KEY_AC_NUM_PAID_APPS = "npa";
	public static final String KEY_AC_NUM_FREE_APPS = "nfa";
	public static final String KEY_AC_CLIENT = "client";
	/**
	 * Composite key (type, id, language): the same category id may exist once per type and
	 * language.
	 */
	private static final String CREATE_TABLE_APPS_CATEGORY = "create table if not exists "
			+ TABLE_APPS_CATEGORY
			+ " ("
			+ KEY_AC_TYPE
			+ " int, "
			+ KEY_AC_ID
			+ " text, "
			+ KEY_LANGUAGE
			+ " text, "
			+ KEY_AC_NAME
			+ " text, "
			+ KEY_AC_COUNT
			+ " int, "
			+ KEY_AC_NUM_PAID_APPS
			+ " int, "
			+ KEY_AC_NUM_FREE_APPS
			+ " int, "
			+ KEY_AC_CLIENT
			+ " text, PRIMARY KEY("
			+ KEY_AC_TYPE
			+ ", "
			+ KEY_AC_ID
			+ ", "
			+ KEY_LANGUAGE + "));";
	private static final String DROP_TABLE_APPS_CATEGORY = "drop table if exists "
			+ TABLE_APPS_CATEGORY + ";";

	/** AppsRecommendation table names and keys */
	private static final String TABLE_APPS_RECOMMENDATION = "AppsRecommendation";

	/**
	 * pos gives the display order. The iu/idat and pbu/pbdat pairs hold an image URL and the bytes
	 * downloaded for it later. The price columns hold micro amounts as longs, and the screen and
	 * flag columns hold 1/0 values.
	 */
	public static final String KEY_AR_POS = "pos";
	public static final String KEY_AR_APP_ID = "aid";
	public static final String KEY_AR_APP_ICON_URL = "iu";
	public static final String KEY_AR_APP_ICON_DATA = "idat";
	public static final String KEY_AR_APP_PROMO_BADGE_URL = "pbu";
	public static final String KEY_AR_APP_PROMO_BADGE_DATA = "pbdat";
	public static final String KEY_AR_APP_TITLE = "title";
	public static final String KEY_AR_APP_LOCALIZED_URL = "url";
	public static final String KEY_AR_APP_OWNER_NAME = "oname";
	public static final String KEY_AR_APP_OWNER_ID = "oid";
	public static final String KEY_AR_APP_PRICE_MICROS = "pm";
	public static final String KEY_AR_APP_PRICE_MICROS_MARKET = "pmm";
	public static final String KEY_AR_APP_PRICE_CURRENCY = "pc";
	public static final String KEY_AR_APP_PRICE_BILLING_MICROS = "pbm";
	public static final String KEY_AR_APP_PRICE_BILLING_MICROS_MARKET = "pbmm";
	public static final String KEY_AR_APP_PRICE_BILLING_CURRENCY = "pbc";
	public static final String KEY_AR_APP_AVG_RATING = "ar";
	public static final String KEY_AR_APP_ASSET_ID = "asid";
	public static final String KEY_AR_APP_VERSION_CODE = "vc";
	public static final String KEY_AR_APP_SIZE = "s";
	public static final String KEY_AR_APP_PERMISSIONS = "perm";
	public static final String KEY_AR_APP_MIN_SDK_VERSION = "minv";
	public static final String KEY_AR_APP_MIN_SDK_VERSION_STRING = "minvs";
	public static final String KEY_AR_APP_MAX_SDK_VERSION = "maxv";
	public static final String KEY_AR_APP_MAX_SDK_VERSION_STRING = "maxvs";
	public static final String KEY_AR_APP_SCREEN_FLAGS_SET = "sfs";
	public static final String KEY_AR_APP_SUPPORTS_LARGE_SCREENS = "sls";
	public static final String KEY_AR_APP_SUPPORTS_NORMAL_SCREENS = "sns";
	public static final String KEY_AR_APP_SUPPORTS_SMALL_SCREENS = "sss";
	public static final String KEY_AR_APP_SUPPORTS_ANY_DENSITY = "sad";
	public static final String KEY_AR_APP_PURCHASED = "pur";
	public static final String KEY_AR_APP_APP_OF_THE_WEEK = "aotw";
	public static final String KEY_AR_APP_BETA = "bet";
	/**
	 * The primary key (language, pos) allows at most one app per position in each language's list.
	 * addAppsRecommendation inserts without updating, so a position must be free before it is
	 * filled.
	 */
	private static final String CREATE_TABLE_APPS_RECOMMENDATION = "create table if not exists "
			+ TABLE_APPS_RECOMMENDATION
			+ " ("
			+ KEY_LANGUAGE
			+ " text, "
			+ KEY_AR_POS
			+ " int, "
			+ KEY_AR_APP_ID
			+ " text, "
			+ KEY_AR_APP_ICON_URL
			+ " text, "
			+ KEY_AR_APP_ICON_DATA
			+ " blob, "
			+ KEY_AR_APP_PROMO_BADGE_URL
			+ " text, "
			+ KEY_AR_APP_PROMO_BADGE_DATA
			+ " blob, "
			+ KEY_AR_APP_TITLE
			+ " text, "
			+ KEY_AR_APP_LOCALIZED_URL
			+ " text, "
			+ KEY_AR_APP_OWNER_NAME
			+ " text, "
			+ KEY_AR_APP_OWNER_ID
			+ " text, "
			+ KEY_AR_APP_PRICE_MICROS
			+ " long, "
			+ KEY_AR_APP_PRICE_MICROS_MARKET
			+ " long, "
			+ KEY_AR_APP_PRICE_CURRENCY
			+ " text, "
			+ KEY_AR_APP_PRICE_BILLING_MICROS
			+ " long, "
			+ KEY_AR_APP_PRICE_BILLING_MICROS_MARKET
			+ " long, "
			+ KEY_AR_APP_PRICE_BILLING_CURRENCY
			+ " text, "
			+ KEY_AR_APP_AVG_RATING
			+ " float, "
			+ KEY_AR_APP_ASSET_ID
			+ " int, "
			+ KEY_AR_APP_VERSION_CODE
			+ " int, "
			+ KEY_AR_APP_SIZE
			+ " long, "
			+ KEY_AR_APP_PERMISSIONS
			+ " text, "
			+ KEY_AR_APP_MIN_SDK_VERSION
			+ " int, "
			+ KEY_AR_APP_MIN_SDK_VERSION_STRING
			+ " text, "
			+ KEY_AR_APP_MAX_SDK_VERSION
			+ " int, "
			+ KEY_AR_APP_MAX_SDK_VERSION_STRING
			+ " text, "
			+ KEY_AR_APP_SCREEN_FLAGS_SET
			+ " int, "
			+ KEY_AR_APP_SUPPORTS_LARGE_SCREENS
			+ " int, "
			+ KEY_AR_APP_SUPPORTS_NORMAL_SCREENS
			+ " int, "
			+ KEY_AR_APP_SUPPORTS_SMALL_SCREENS
			+ " int, "
			+ KEY_AR_APP_SUPPORTS_ANY_DENSITY
			+ " int, "
			+ KEY_AR_APP_PURCHASED
			+ " int, "
			+ KEY_AR_APP_APP_OF_THE_WEEK
			+ " int, "
			+ KEY_AR_APP_BETA
			+ " int, "
			+ KEY_INSTALL_REFERRER
			+ " text, "
			+ KEY_INSTALL_TRACKING_URL
			+ " text, "
			+ KEY_INSTALL_TRACKING_EXTERNAL
			+ " int, "
			+ KEY_FROM_RECOMMENDATIONS_TO_GOOGLE_PLAY
			+ " int, "
			+ KEY_FROM_TESTS_TO_GOOGLE_PLAY
			+ " int, PRIMARY KEY ("
			+ KEY_LANGUAGE
			+ ", "
			+ KEY_AR_POS + "));";
	private static final String DROP_TABLE_APPS_RECOMMENDATION = "drop table if exists "
			+ TABLE_APPS_RECOMMENDATION + ";";

	/** AppsInstalledAtSyncPoint table names and keys */
	private static final String TABLE_APPS_INSTALLED_AT_SYNC_POINT = "AppsInstalledAtSyncPoint";

	/**
	 * Single-column set of app ids. The primary key keeps each id at most once, and
	 * addAppInstalledAtSyncPoint checks for the id before inserting.
	 */
	private static final String CREATE_TABLE_APPS_INSTALLED_AT_SYNC_POINT = "create table if not exists "
			+ TABLE_APPS_INSTALLED_AT_SYNC_POINT
			+ " ("
			+ KEY_AR_APP_ID
			+ " text, PRIMARY KEY ("
			+ KEY_AR_APP_ID
			+ "));";
	private static final String DROP_TABLE_APPS_INSTALLED_AT_SYNC_POINT = "drop table if exists "
			+ TABLE_APPS_INSTALLED_AT_SYNC_POINT + ";";

	/** AppTracking table names and keys */
	private static final String TABLE_APP_TRACKING = "AppTracking";

	/**
	 * tst is the millisecond time the app was last tracked, and the purges in the tracking methods
	 * compare against it. upd stores the update flag as 1 or 0.
	 */
	public static final String KEY_TH_TIMESTAMP = "tst";
	public static final String KEY_TH_UPDATE = "upd";
	/**
	 * Keyed by app id, so setAppTracked keeps exactly one row per app.
	 */
	private static final String CREATE_TABLE_APP_TRACKING = "create table if not exists "
			+ TABLE_APP_TRACKING
			+ " ("
			+ KEY_AR_APP_ID
			+ " text primary key, "
			+ KEY_TH_TIMESTAMP + " long, " + KEY_TH_UPDATE + " int);";
	private static final String DROP_TABLE_APP_TRACKING = "drop table if exists "
			+ TABLE_APP_TRACKING + ";";

	/** LastUpdate table names and keys */
	private static final String TABLE_LAST_UPDATE = "LastUpdate";

	/**
	 * tableNameLang holds "<table>/<language>", for example "BlogEntry/en". setTableLastUpdate and
	 * getTableLastUpdate build this key, and deleteLastUpdate matches it by prefix.
	 */
	public static final String KEY_LU_TABLE_NAME_LANG = "tableNameLang";
	public static final String KEY_LU_LOCAL_TIME = "localTime";
	public static final String KEY_LU_SERVER_TIME = "serverTime";
	private static final String CREATE_TABLE_LAST_UPDATE = "create table if not exists "
			+ TABLE_LAST_UPDATE
			+ " ("
			+ KEY_LU_TABLE_NAME_LANG
			+ " text primary key, "
			+ KEY_LU_LOCAL_TIME
			+ " long, "
			+ KEY_LU_SERVER_TIME + " long);";
	private static final String DROP_TABLE_LAST_UPDATE = "drop table if exists "
			+ TABLE_LAST_UPDATE + ";";

	/** LicensedApp table names and keys */
	private static final String TABLE_LICENSED_APP = "LicensedApp";

	public static final String KEY_LA_APP_PACKAGE_NAME = "appPackageName";
	public static final String KEY_LA_LAST_REQUEST_DATE = "lastRequestDate";
	public static final String KEY_LA_IS_LICENSED = "isLicensed";
	/**
	 * One row per package name, holding the time of the last license request and the licensed
	 * result as 1 or 0.
	 */
	private static final String CREATE_TABLE_LICENSED_APP = "create table if not exists "
			+ TABLE_LICENSED_APP
			+ " ("
			+ KEY_LA_APP_PACKAGE_NAME
			+ " text primary key, "
			+ KEY_LA_LAST_REQUEST_DATE
			+ " long, " + KEY_LA_IS_LICENSED + " int);";
	private static final String DROP_TABLE_LICENSED_APP = "drop table if exists "
			+ TABLE_LICENSED_APP + ";";

	/** App Promotion table names and keys */
	private static final String TABLE_APP_PROMOTION = "AppPromotion";

	/**
	 * One row per promotion id with the last request time and a don't-ask-again flag stored as 1
	 * or 0, read back by ignoreAppPromotion.
	 */
	public static final String KEY_AP_PROMO_ID = "id";
	public static final String KEY_AP_LAST_REQUEST_DATE = "lrd";
	public static final String KEY_AP_DONT_ASK_AGAIN = "daa";
	private static final String CREATE_TABLE_APP_PROMOTION = "create table if not exists "
			+ TABLE_APP_PROMOTION
			+ " ("
			+ KEY_AP_PROMO_ID
			+ " int primary key, "
			+ KEY_AP_LAST_REQUEST_DATE
			+ " long, " + KEY_AP_DONT_ASK_AGAIN + " int);";
	private static final String DROP_TABLE_APP_PROMOTION = "drop table if exists "
			+ TABLE_APP_PROMOTION + ";";

	/** App Promotion Notification table names and keys */
	private static final String TABLE_PROMOTION_NOTIFICATION = "PromoNotification";

	/**
	 * One row per promotion id holding the last promotion item text recorded for it.
	 * hadPromotionNotification compares that text with a new one.
	 */
	public static final String KEY_PN_PROMOTION_ID = "id";
	public static final String KEY_PN_PROMOTION_ITEM = "pni";
	private static final String CREATE_TABLE_PROMOTION_NOTIFICATION = "create table if not exists "
			+ TABLE_PROMOTION_NOTIFICATION
			+ " ("
			+ KEY_PN_PROMOTION_ID
			+ " int primary key, "
			+ KEY_PN_PROMOTION_ITEM + " text);";
	private static final String DROP_TABLE_PROMOTION_NOTIFICATION = "drop table if exists "
			+ TABLE_PROMOTION_NOTIFICATION + ";";

	/**
	 * One row per partner notification id with the time before which isIgnorePartnerNotification
	 * reports it as suppressed.
	 */
	private static final String TABLE_PARTNER_NOTIFICATION = "PartnerNotification";
	public static final String KEY_PN_NOTIFICATION_ID = "id";
	public static final String KEY_PN_ASK_AGAIN_DATE = "aad";
	private static final String CREATE_TABLE_PARTNER_NOTIFICATION = "create table if not exists "
			+ TABLE_PARTNER_NOTIFICATION
			+ " ("
			+ KEY_PN_NOTIFICATION_ID
			+ " int, "
			+ KEY_PN_ASK_AGAIN_DATE + " long, PRIMARY KEY (" + KEY_PN_NOTIFICATION_ID + "));";
	private static final String DROP_TABLE_PARTNER_NOTIFICATION = "drop table if exists "
			+ TABLE_PARTNER_NOTIFICATION + ";";

	/**
	 * The inner helper passes the app context, database name and version to SQLiteOpenHelper. That
	 * class calls onCreate when the file is new and onUpgrade when the stored version is lower
	 * than DATABASE_VERSION.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Every create statement uses "if not exists". onUpgrade can therefore call this after
		 * dropping only some tables: the dropped ones are rebuilt empty and the others keep their
		 * rows.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE_TEST_REPORT);
			db.execSQL(CREATE_TABLE_TEST_REPORT_SCREENSHOT);
			db.execSQL(CREATE_TABLE_TEST_REPORT_COMMENT);
			db.execSQL(CREATE_TABLE_BLOG_ENTRY);
			db.execSQL(CREATE_TABLE_BLOG_ENTRY_COMMENT);
			db.execSQL(CREATE_TABLE_FORUM_CATEGORY);
			db.execSQL(CREATE_TABLE_APPS_TYPE);
			db.execSQL(CREATE_TABLE_APPS_RECOMMENDATION);
			db.execSQL(CREATE_TABLE_APPS_CATEGORY);
			db.execSQL(CREATE_TABLE_APPS_INSTALLED_AT_SYNC_POINT);
			db.execSQL(CREATE_TABLE_APP_TRACKING);
			db.execSQL(CREATE_TABLE_LAST_UPDATE);
			db.execSQL(CREATE_TABLE_LICENSED_APP);
			db.execSQL(CREATE_TABLE_APP_PROMOTION);
			db.execSQL(CREATE_TABLE_PROMOTION_NOTIFICATION);
			db.execSQL(CREATE_TABLE_PARTNER_NOTIFICATION);
		}

		/**
		 * Upgrades by discarding data, not by migrating it. Tables whose layout changed are
		 * dropped together with their sync-time rows, then rebuilt by onCreate at the end.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion);
			
			// The blocks are independent ifs, not else-ifs, so an old version runs every block
			// whose threshold is above it. Example: from version 86 the <92, <91, <90, <88 and <87
			// blocks run and the <85 block and below do not. TestReport is dropped twice along the
			// way, which "if exists" allows.
			if (oldVersion < 92) {
				db.execSQL(DROP_TABLE_APPS_RECOMMENDATION);
				// The table's LastUpdate rows are cleared together with the drop, so no stored
				// sync time outlives the rows it described.
				deleteLastUpdate(db, TABLE_APPS_RECOMMENDATION);
				
				db.execSQL(DROP_TABLE_TEST_REPORT);
				deleteLastUpdate(db, TABLE_TEST_REPORT);
			}
			if (oldVersion < 91) {
				db.execSQL(DROP_TABLE_BLOG_ENTRY);
				deleteLastUpdate(db, TABLE_BLOG_ENTRY);
			}
			if (oldVersion < 90) {
				db.execSQL(DROP_TABLE_APPS_RECOMMENDATION);
				deleteLastUpdate(db, TABLE_APPS_RECOMMENDATION);
			}
			if (oldVersion < 88) {
				db.execSQL(DROP_TABLE_BLOG_ENTRY);
				deleteLastUpdate(db, TABLE_BLOG_ENTRY);
				db.execSQL(DROP_TABLE_TEST_REPORT);
				deleteLastUpdate(db, TABLE_TEST_REPORT);
			}
			if (oldVersion < 87) {
				db.execSQL(DROP_TABLE_APPS_RECOMMENDATION);
				deleteLastUpdate(db, TABLE_APPS_RECOMMENDATION);
			}

			// PartnerNotification is recreated empty here, which clears every stored ask-again
			// date.
			if (oldVersion < 85) {
				db.execSQL(DROP_TABLE_PARTNER_NOTIFICATION);
				deleteLastUpdate(db, TABLE_PARTNER_NOTIFICATION);
			}

			// Below 80 the whole test report family is dropped (reports, screenshots, comments)
			// along with the recommendations table.
			if (oldVersion < 80) {
				db.execSQL(DROP_TABLE_TEST_REPORT);
				deleteLastUpdate(db, TABLE_TEST_REPORT);
				db.execSQL(DROP_TABLE_TEST_REPORT_SCREENSHOT);
				deleteLastUpdate(db, TABLE_TEST_REPORT_SCREENSHOT);
				db.execSQL(DROP_TABLE_TEST_REPORT_COMMENT);
				deleteLastUpdate(db, TABLE_TEST_REPORT_COMMENT);
				db.execSQL(DROP_TABLE_APPS_RECOMMENDATION);
				deleteLastUpdate(db, TABLE_APPS_RECOMMENDATION);
			}

			if (oldVersion < 78) {
				db.execSQL(DROP_TABLE_BLOG_ENTRY);
				deleteLastUpdate(db, TABLE_BLOG_ENTRY);
				db.execSQL(DROP_TABLE_BLOG_ENTRY_COMMENT);
				deleteLastUpdate(db, TABLE_BLOG_ENTRY_COMMENT);
			}

			// Below 77 every remaining content table except the blog and tracking tables is reset,
			// including license and promotion state.
			if (oldVersion < 77) {
				db.execSQL(DROP_TABLE_FORUM_CATEGORY);
				deleteLastUpdate(db, TABLE_FORUM_CATEGORY);

				db.execSQL(DROP_TABLE_APPS_TYPE);
				deleteLastUpdate(db, TABLE_APPS_TYPE);
				
				db.execSQL(DROP_TABLE_APPS_CATEGORY);
				deleteLastUpdate(db, TABLE_APPS_CATEGORY);
				
				db.execSQL(DROP_TABLE_LICENSED_APP);
				deleteLastUpdate(db, TABLE_LICENSED_APP);
				
				db.execSQL(DROP_TABLE_APP_PROMOTION);
				deleteLastUpdate(db, TABLE_APP_PROMOTION);
				
				db.execSQL(DROP_TABLE_PROMOTION_NOTIFICATION);
				deleteLastUpdate(db, TABLE_PROMOTION_NOTIFICATION);
			}
			
			// Below 18 the LastUpdate table itself is dropped. onCreate rebuilds it empty, which
			// also clears every sync time.
			if (oldVersion < 18) {
				db.execSQL(DROP_TABLE_LAST_UPDATE);
			}
			
			// Recreates whatever was dropped above. Tables that were not dropped are left as they
			// are because of "if not exists".
			onCreate(db);
		}
	}

	/**
	 * Only keeps the app reference. No database work happens until open().
	 */
	public DbAdapter(RenbeRelApp app) {
		mApp = app;
	}

	/**
	 * Open the database, creating or upgrading it if needed.
	 * 
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public void open() throws SQLException {
		// getWritableDatabase runs onCreate or onUpgrade before it returns, so mDb is assigned
		// only once the schema is current. Every other instance method uses mDb, so open() must be
		// called first.
		mDbHelper = new DatabaseHelper(mApp);
		mDb = mDbHelper.getWritableDatabase();
	}

	/**
	 * Closes the helper and its database. A later open() builds a new helper and handle.
	 */
	public void close() {
		mDbHelper.close();
	}

	/**
	 * Upsert on the promotion id: update the item text, and insert only when no row matched. The
	 * id is added to the values only for the insert, because the update's where clause already
	 * selects it.
	 */
	public void addUpdatePromoNotification(int promoId, String promoItem) {
		ContentValues updateValues = new ContentValues();
		updateValues.put(KEY_PN_PROMOTION_ITEM, promoItem);
		boolean updated = mDb.update(TABLE_PROMOTION_NOTIFICATION,
				updateValues, KEY_PN_PROMOTION_ID + "=" + promoId, null) > 0;

		if (!updated) {
			updateValues.put(KEY_PN_PROMOTION_ID, promoId);
			mDb.insert(TABLE_PROMOTION_NOTIFICATION, null, updateValues);
		}
	}

	/**
	 * Returns true only when a row exists for the id and its stored item equals promoItem exactly.
	 * Because the id is the primary key, the count is either 0 or 1.
	 */
	public boolean hadPromotionNotification(int promoId, String promoItem) {
		Cursor c = mDb.query(TABLE_PROMOTION_NOTIFICATION,
				new String[] { KEY_PN_PROMOTION_ITEM }, KEY_PN_PROMOTION_ID
						+ "=" + promoId, null, null, null, null);

		if (c.getCount() == 1) {
			c.moveToFirst();
			String promoItemFromDB = c.getString(0);
			if (promoItemFromDB.equals(promoItem)) {
				c.close();
				return true;
			}
		}
		c.close();
		return false;
	}

	/**
	 * Returns columns id (index 0) and ask-again date (index 1). isIgnorePartnerNotification reads
	 * index 1.
	 */
	private Cursor fetchPartnerNotification(int promoId) {
		return mDb.query(TABLE_PARTNER_NOTIFICATION, new String[] {
				KEY_PN_NOTIFICATION_ID, KEY_PN_ASK_AGAIN_DATE },
				KEY_PN_NOTIFICATION_ID + "=" + promoId, null, null, null, null);
	}

	/**
	 * Upsert on the notification id. Calling it again replaces the earlier ask-again date.
	 */
	public void addUpdatePartnerNotification(int notificationId, long askAgainDate) {
		ContentValues updateValues = new ContentValues();
		updateValues.put(KEY_PN_ASK_AGAIN_DATE, askAgainDate);
		boolean updated = mDb.update(TABLE_PARTNER_NOTIFICATION,
				updateValues, KEY_PN_NOTIFICATION_ID + "=" + notificationId, null) > 0;

		if (!updated) {
			updateValues.put(KEY_PN_NOTIFICATION_ID, notificationId);
			mDb.insert(TABLE_PARTNER_NOTIFICATION, null, updateValues);
		}
	}

	/**
	 * Suppressed while the current time is before the stored ask-again date. Example: a date one
	 * hour ahead gives true, and the same call two hours later gives false. An id with no row is
	 * never suppressed.
	 */
	public boolean isIgnorePartnerNotification(int notificationId) {
		boolean ignore = false;

		Cursor c = fetchPartnerNotification(notificationId);
		if (c.moveToFirst()) {
			long askAgainDate = c.getLong(1);
			if (System.currentTimeMillis() < askAgainDate) {
				ignore = true;
			}
		}
		c.close();

		return ignore;
	}

	/**
	 * Upsert on the promotion id. The boolean is stored as 1 or 0, and ignoreAppPromotion tests
	 * for exactly 1.
	 */
	public void addUpdateAppPromotion(int promoId, long lastRequestDate,
			boolean dontAskAgain) {
		ContentValues updateValues = new ContentValues();
		updateValues.put(KEY_AP_LAST_REQUEST_DATE, lastRequestDate);
		updateValues.put(KEY_AP_DONT_ASK_AGAIN, dontAskAgain ? 1 : 0);
		boolean updated = mDb.update(TABLE_APP_PROMOTION, updateValues,
				KEY_AP_PROMO_ID + "=" + promoId, null) > 0;

		if (!updated) {
			updateValues.put(KEY_AP_PROMO_ID, promoId);
			mDb.insert(TABLE_APP_PROMOTION, null, updateValues);
		}
	}

	/**
	 * Column order id (0), last request date (1), don't-ask-again (2). ignoreAppPromotion reads
	 * indexes 1 and 2.
	 */
	private Cursor fetchAppPromotion(int promoId) {
		return mDb.query(TABLE_APP_PROMOTION, new String[] { KEY_AP_PROMO_ID,
				KEY_AP_LAST_REQUEST_DATE, KEY_AP_DONT_ASK_AGAIN },
				KEY_AP_PROMO_ID + "=" + promoId, null, null, null, null);
	}

	/**
	 * Ignored when the user chose don't-ask-again, or when the last request was less than a day
	 * ago. Example: last request at T, checked at T + 12 h gives ignore; checked at T + 25 h it
	 * does not, unless the flag is set.
	 */
	public boolean ignoreAppPromotion(int promoId) {
		boolean ignore = false;
		// 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in int before it widens to the long.
		final long DAY_IN_MILLI_SECONDS = 24 * 60 * 60 * 1000;

		Cursor c = fetchAppPromotion(promoId);
		c.moveToFirst();

		// -1 stands for a missing row. The cutoff then becomes 86,399,999 ms after the epoch,
		// which any real clock has passed, so an unknown promotion is not ignored.
		long lastRequestDataFromDB = -1;
		boolean dontAskAgainDataFromDB = false;
		if (c.getCount() == 1) {
			// promo exists
			lastRequestDataFromDB = c.getLong(1);
			if (c.getInt(2) == 1) {
				dontAskAgainDataFromDB = true;
			} else {
				dontAskAgainDataFromDB = false;
			}
		}
		c.close();

		long currentTime = System.currentTimeMillis();
		if (currentTime < lastRequestDataFromDB + DAY_IN_MILLI_SECONDS
				|| dontAskAgainDataFromDB) {
			ignore = true;
		}

		return ignore;
	}

	/**
	 * Removes the promotion's row, so ignoreAppPromotion treats it as never requested.
	 */
	public void deleteAppPromotion(int promoId) {
		mDb.delete(TABLE_APP_PROMOTION, KEY_AP_PROMO_ID + "=" + promoId, null);
	}

	/**
	 * Upsert keyed by package name, bound as a query parameter. The licensed flag is stored as 1
	 * or 0.
	 */
	public void addUpdateLicensedApp(String appPackageName,
			long lastRequestDate, boolean isLicensed) {
		ContentValues updateValues = new ContentValues();
		updateValues.put(KEY_LA_LAST_REQUEST_DATE, lastRequestDate);
		updateValues.put(KEY_LA_IS_LICENSED, isLicensed ? 1 : 0);
		boolean updated = mDb.update(TABLE_LICENSED_APP, updateValues,
				KEY_LA_APP_PACKAGE_NAME + "=?",
				new String[] { String.valueOf(appPackageName) }) > 0;

		if (!updated) {
			updateValues.put(KEY_LA_APP_PACKAGE_NAME, appPackageName);
			mDb.insert(TABLE_LICENSED_APP, null, updateValues);
		}
	}

	/**
	 * Column order package name (0), last request date (1), licensed flag (2), as read by
	 * hasValidCachedLicense.
	 */
	private Cursor fetchLicensedApp(String appPackageName) {
		return mDb.query(TABLE_LICENSED_APP, new String[] {
				KEY_LA_APP_PACKAGE_NAME, KEY_LA_LAST_REQUEST_DATE,
				KEY_LA_IS_LICENSED }, KEY_LA_APP_PACKAGE_NAME + "=?",
				new String[] { String.valueOf(appPackageName) }, null, null, null);
	}

	/**
	 * True only if a row exists, its flag is 1, and either expiration is ignored or the current
	 * time is less than last request + 604,800,000 ms. Example: requested at T, checked at T + 3
	 * days gives valid; checked at T + 8 days gives invalid unless ignoreLicenseExpiration is set.
	 * A stored negative result is never valid.
	 */
	public boolean hasValidCachedLicense(String appPackageName,
			boolean ignoreLicenseExpiration) {
		boolean result = false;

		Cursor c = fetchLicensedApp(appPackageName);
		if (c.getCount() != 0) {
			// license found
			c.moveToFirst();
			long lastRequestDateFromDB = c.getLong(1);
			int isLicensedFromDBInt = c.getInt(2);
			boolean isLicensedFromDB = isLicensedFromDBInt == 1;
			// The cursor is closed in both branches before returning, since the caller never sees
			// it.
			c.close();

			if (isLicensedFromDB
					&& (ignoreLicenseExpiration || System.currentTimeMillis() < lastRequestDateFromDB
							+ LICENSE_CACHE_PERIOD)) {
				result = true;
			}
		} else {
			c.close();
		}

		return result;
	}

	/**
	 * Removes the cached license, so hasValidCachedLicense returns false until a new result is
	 * stored.
	 */
	public void deleteLicensedApp(String appPackageName) {
		mDb.delete(TABLE_LICENSED_APP, KEY_LA_APP_PACKAGE_NAME + "=?",
				new String[] { String.valueOf(appPackageName) });
	}

	/** TestReport CRUD **/

	public void addUpdateTestReport(int id, String language,
			String mainAppIconUrl, String title, String teaserShort,
			int avgRating, long creationDate) {

		// List-only form: writes language, icon URL, title, short teaser, rating and date. An
		// update leaves the detail columns, icon blob and sync times as they were. An insert
		// leaves them null.
		ContentValues updateValues = new ContentValues();
		updateValues.put(KEY_LANGUAGE, language);
		updateValues.put(KEY_TR_MAIN_APP_ICON_URL, mainAppIconUrl);
		updateValues.put(KEY_TR_TITLE, title);
		updateValues.put(KEY_TR_TEASER_SHORT, teaserShort);
		updateValues.put(KEY_TR_AVG_RATING, avgRating);
		updateValues.put(KEY_TR_CREATION_DATE, creationDate);

		boolean updated = mDb.update(TABLE_TEST_REPORT, updateValues, KEY_ID
				+ "=" + id, null) > 0;
		if (!updated) {
			updateValues.put(KEY_ID, id);
			mDb.insert(TABLE_TEST_REPORT, null, updateValues);
		}
	}

	public void addUpdateTestReport(int id, String language, String mainAppId,
			String mainAppIconUrl, String mainAppVersion, String testedVersion,
			String title, String url, String teaserShort, String teaser,
			int avgRating, int numVisits, int createdById,
			String createdByPublicName, long creationDate, int translatedById,
			String translatedByPublicName, String sectionFBText,
			int sectionFBRating, String sectionSOText, int sectionSORating,
			String sectionSSText, int sectionSSRating, String sectionPText,
			int sectionPRating, TrackingInfoVO trackingInfo) {

		// Detailed form: writes every text and rating column plus the tracking columns. The icon
		// blob and the local/server times are not touched, so a downloaded icon survives a
		// refresh. trackingInfo must not be null because storeInstallReferrer reads its fields.
		ContentValues updateValues = new ContentValues();
		updateValues.put(KEY_LANGUAGE, language);
		updateValues.put(KEY_TR_MAIN_APP_ID, mainAppId);
		updateValues.put(KEY_TR_MAIN_APP_ICON_URL, mainAppIconUrl);
		updateValues.put(KEY_TR_MAIN_APP_VERSION, mainAppVersion);
		updateValues.put(KEY_TR_TESTED_VERSION, testedVersion);
		updateValues.put(KEY_TR_TITLE, title);
		updateValues.put(KEY_TR_URL, url);
		updateValues.put(KEY_TR_TEASER_SHORT, teaserShort);
		updateValues.put(KEY_TR_TEASER, teaser);
		updateValues.put(KEY_TR_AVG_RATING, avgRating);
		updateValues.put(KEY_TR_NUM_VISITS, numVisits);
		updateValues.put(KEY_TR_CB_ID, createdById);
		updateValues.put(KEY_TR_CB_PUBLIC_NAME, createdByPublicName);
		updateValues.put(KEY_TR_CREATION_DATE, creationDate);
		updateValues.put(KEY_TR_TB_ID, translatedById);
		updateValues.put(KEY_TR_TB_PUBLIC_NAME, translatedByPublicName);
		updateValues.put(KEY_TR_FB_SECTION_TEXT, sectionFBText);
		updateValues.put(KEY_TR_FB_RATING, sectionFBRating);
		updateValues.put(KEY_TR_SO_SECTION_TEXT, sectionSOText);
		updateValues.put(KEY_TR_SO_RATING, sectionSORating);
		updateValues.put(KEY_TR_SS_SECTION_TEXT, sectionSSText);
		updateValues.put(KEY_TR_SS_RATING, sectionSSRating);
		updateValues.put(KEY_TR_P_SECTION_TEXT, sectionPText);
		updateValues.put(KEY_TR_P_RATING, sectionPRating);
		// Adds the five tracking columns to the same ContentValues, so they take part in both the
		// update and the fallback insert.
		storeInstallReferrer(trackingInfo, updateValues);
		boolean updated = mDb.update(TABLE_TEST_REPORT, updateValues, KEY_ID
				+ "=" + id, null) > 0;
		if (!updated) {
			updateValues.put(KEY_ID, id);
			mDb.insert(TABLE_TEST_REPORT, null, updateValues);
		}
	}

	/**
	 * Teaser rows for one language, newest first by creation date. The icon blob is included so a
	 * list can show it without a second query.
	 */
	public Cursor fetchAllTestReportTeasers(String language) {
		return mDb.query(TABLE_TEST_REPORT, new String[] { KEY_ID,
				KEY_TR_MAIN_APP_ICON, KEY_TR_TITLE, KEY_TR_TEASER_SHORT,
				KEY_TR_AVG_RATING, KEY_TR_CREATION_DATE }, KEY_LANGUAGE
				+ " = ?", new String[] { String.valueOf(language) }, null, null,
				KEY_TR_CREATION_DATE + " DESC");
	}

	/**
	 * Returns icon URLs of this language's reports whose blob is still null, highest _id first.
	 * Each URL can be passed to updateTestReportIcon. Reports sharing a URL appear once each.
	 */
	public Cursor fetchTestReportsWithoutIcons(String language) {
		return mDb.query(TABLE_TEST_REPORT, new String[] { KEY_TR_MAIN_APP_ICON_URL }, KEY_LANGUAGE
				+ "=? AND " + KEY_TR_MAIN_APP_ICON + " IS NULL",
				new String[] { String.valueOf(language) }, null, null, KEY_ID + " DESC");
	}

	/**
	 * Returns all columns of one report, already moved to the first row. With no matching row the
	 * cursor is empty and the move fails, so callers should check getCount before reading. The
	 * caller closes it.
	 */
	public Cursor fetchTestReport(int id) throws SQLException {
		Cursor cursor = mDb.query(true, TABLE_TEST_REPORT, null, KEY_ID + "="
				+ id, null, null, null, KEY_ID + " DESC", null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Update the icon of all test reports with the given icon URL
	 * 
	 * @param iconSrc
	 * @param iconData
	 */
	public void updateTestReportIcon(String iconSrc, byte[] iconData) {
		// Writes the bytes into every test report whose icon URL matches, so one download fills
		// all reports that share an icon.
		ContentValues updateValues = new ContentValues();
		updateValues.put(KEY_TR_MAIN_APP_ICON, iconData);
		mDb.update(TABLE_TEST_REPORT, updateValues, KEY_TR_MAIN_APP_ICON_URL
				+ "=?", new String[] { String.valueOf(iconSrc) });
	}

	/**
	 * lastUpdate[0] is the local time and lastUpdate[1] the server time, the same order
	 * getTableLastUpdate returns. The array needs at least two elements.
	 */
	public void setTestReportLastUpdate(int testReportId, long[] lastUpdate) {
		ContentValues updateValues = new ContentValues();
		updateValues.put(KEY_TR_LOCAL_TIME, lastUpdate[0]);
		updateValues.put(KEY_TR_SERVER_TIME, lastUpdate[1]);
		mDb.update(TABLE_TEST_REPORT, updateValues, KEY_ID + "=" + testReportId, null);
	}

	/**
	 * Keeps the newest mTestReportsNum reports of the current language and deletes older ones with
	 * their screenshots and comments. When caching is off, it also strips detail data from all
	 * remaining reports.
	 */
	public void deleteOldTestReports() {
		Cursor c = mDb.query(TABLE_TEST_REPORT, new String[] { KEY_ID },
				KEY_LANGUAGE + " = ?",
				new String[] { String.valueOf(mApp.mPreferences.mLanguage) },
				null, null, KEY_TR_CREATION_DATE + " DESC");
		// An empty result skips all pruning. The else branch only closes the cursor.
		if (c != null && c.moveToFirst()) {
			ArrayList<Integer> trIds = new ArrayList<Integer>();
			boolean eof = false;

			// skip first x entries
			eof = !c.move(mApp.mStorageSettings.mTestReportsNum);
			while (!eof) {
				int id = c.getInt(0);
				trIds.add(id);
				eof = !c.move(1);
			}
			// The ids are collected first and the cursor is closed before any row is deleted, so
			// deletes never run against the open query.
			c.close();

			// delete all entries older than x
			for (int trId : trIds) {
				// Screenshots and comments are removed by the report's id together with the report
				// itself.
				mDb.delete(TABLE_TEST_REPORT, KEY_ID + "=" + trId, null);
				mDb.delete(TABLE_TEST_REPORT_SCREENSHOT, KEY_TRS_TR_ID + "="
						+ trId, null);
				mDb.delete(TABLE_TEST_REPORT_COMMENT, KEY_C_ARTICLE_ID + "="
						+ trId, null);
			}

			// truncate data if not cached
			if (!mApp.mStorageSettings.mTestReportsCache) {
				// testreports
				ContentValues updateValues = new ContentValues();
				// Clears the detail text columns and zeroes the per-report sync times while
				// keeping the teaser columns used by the list. The (String) casts pick the String
				// overload of put so each value is stored as SQL NULL.
				updateValues.put(KEY_TR_MAIN_APP_ID, (String) null);
				updateValues.put(KEY_TR_MAIN_APP_VERSION, (String) null);
				updateValues.put(KEY_TR_TESTED_VERSION, (String) null);
				updateValues.put(KEY_TR_TEASER, (String) null);
				updateValues.put(KEY_TR_CB_PUBLIC_NAME, (String) null);
				updateValues.put(KEY_TR_TB_PUBLIC_NAME, (String) null);
				updateValues.put(KEY_TR_FB_SECTION_TEXT, (String) null);
				updateValues.put(KEY_TR_SO_SECTION_TEXT, (String) null);
				updateValues.put(KEY_TR_SS_SECTION_TEXT, (String) null);
				updateValues.put(KEY_TR_P_SECTION_TEXT, (String) null);
				updateValues.put(KEY_TR_LOCAL_TIME, 0);
				updateValues.put(KEY_TR_SERVER_TIME, 0);

				// A null where clause applies this to every row in the table, of all languages,
				// not only the current one.
				mDb.update(TABLE_TEST_REPORT, updateValues, null, null);

				// screenshots
				mDb.delete(TABLE_TEST_REPORT_SCREENSHOT, null, null);

				// comments
				mDb.delete(TABLE_TEST_REPORT_COMMENT, null, null);
			}
		} else if (c != null) {
			c.close();
		}
	}

	/** TestReportScreenshot CRUD **/

	public void addUpdateTestReportScreenshot(int id, int testReportId,
			int fullWidth, int fullHeight, String fullUrl, int previewWidth,
			int previewHeight, String previewUrl) {

		// Upsert on the screenshot _id. The preview blob is not in these values, so already
		// downloaded preview bytes survive an update.
		ContentValues updateValues = new ContentValues();
		updateValues.put(KEY_TRS_TR_ID, testReportId);
		updateValues.put(KEY_TRS_FULL_WIDTH, fullWidth);
		updateValues.put(KEY_TRS_FULL_HEIGHT, fullHeight);
		updateValues.put(KEY_TRS_FULL_URL, fullUrl);
		updateValues.put(KEY_TRS_PREVIEW_WIDTH, previewWidth);
		updateValues.put(KEY_TRS_PREVIEW_HEIGHT, previewHeight);
		updateValues.put(KEY_TRS_PREVIEW_URL, previewUrl);

		boolean updated = mDb.update(TABLE_TEST_REPORT_SCREENSHOT,
				updateValues, KEY_ID + "=" + id, null) > 0;
		if (!updated) {
			updateValues.put(KEY_ID, id);
			mDb.insert(TABLE_TEST_REPORT_SCREENSHOT, null, updateValues);
		}
	}

	/**
	 * Stores the preview bytes on every screenshot whose preview URL matches.
	 */
	public void updateTestReportScreenshotPreviewData(String imageURL,
			byte[] imageData) {
		ContentValues updateValues = new ContentValues();
		updateValues.put(KEY_TRS_PREVIEW_DATA, imageData);
		mDb.update(TABLE_TEST_REPORT_SCREENSHOT, updateValues,
				KEY_TRS_PREVIEW_URL + "=?", new String[] { String.valueOf(imageURL) });
	}

	/**
	 * Preview columns for display, in ascending _id order. Index 4 is the blob and stays null
	 * until its bytes are stored.
	 */
	public Cursor fetchTestReportScreenshots(int trId) {
		return mDb.query(TABLE_TEST_REPORT_SCREENSHOT, new String[] { KEY_ID,
				KEY_TRS_PREVIEW_WIDTH, KEY_TRS_PREVIEW_HEIGHT,
				KEY_TRS_PREVIEW_URL, KEY_TRS_PREVIEW_DATA }, KEY_TRS_TR_ID
				+ "=" + trId, null, null, null, KEY_ID + " ASC");
	}
	
	/**
	 * Full-size URLs paired with the preview height and width (in that column order), in ascending
	 * _id order.
	 */
	public Cursor fetchTestReportScreenshotUrlsHdpi(int trId) {
		return mDb.query(TABLE_TEST_REPORT_SCREENSHOT, new String[] { 
				KEY_TRS_FULL_URL, KEY_TRS_PREVIEW_HEIGHT, KEY_TRS_PREVIEW_WIDTH }, KEY_TRS_TR_ID
				+ "=" + trId, null, null, null, KEY_ID + " ASC");
	}

	/** TestReportComment CRUD **/

	public void addUpdateTestReportComment(int id, int testReportId,
			String comment, int createdById, String createdByPublicName,
			long creationDate) {
		// Upsert on the comment _id. a_id ties the comment to its test report.
		ContentValues updateValues = new ContentValues();
		updateValues.put(KEY_C_ARTICLE_ID, testReportId);
		updateValues.put(KEY_C_COMMENT, comment);
		updateValues.put(KEY_C_CREATED_BY_ID, createdById);
		updateValues.put(KEY_C_CREATED_BY_PUBLIC_NAME, createdByPublicName);
		updateValues.put(KEY_C_CREATION_DATE, creationDate);

		boolean updated = mDb.update(TABLE_TEST_REPORT_COMMENT, updateValues,
				KEY_ID + "=" + id, null) > 0;
		if (!updated) {
			updateValues.put(KEY_ID, id);
			mDb.insert(TABLE_TEST_REPORT_COMMENT, null, updateValues);
		}
	}

	/**
	 * All comments of one report, oldest _id first.
	 */
	public Cursor fetchTestReportComments(int testReportId) {
		return mDb.query(TABLE_TEST_REPORT_COMMENT, new String[] { KEY_ID,
				KEY_C_COMMENT, KEY_C_CREATED_BY_PUBLIC_NAME, KEY_C_CREATION_DATE },
				KEY_C_ARTICLE_ID + "=" + testReportId, null, null, null, KEY_ID + " ASC");
	}

	public void deleteTestReportComment(int id) {
		mDb.delete(TABLE_TEST_REPORT_COMMENT, KEY_ID + "=" + id, null);
	}

	/** BlogEntry CRUD **/

	public void addUpdateBlogEntry(int id, String language, String title,
			String teaserShort, int createdById, String createdByPublicName,
			long creationDate, int translatedById, String translatedByPublicName) {

		// List-only blog form: writes the list columns and author data. An update keeps existing
		// content, teaser, links and sync times, and an insert leaves them null.
		ContentValues updateValues = new ContentValues();
		updateValues.put(KEY_LANGUAGE, language);
		updateValues.put(KEY_BE_TITLE, title);
		updateValues.put(KEY_BE_TEASER_SHORT, teaserShort);
		updateValues.put(KEY_BE_CB_ID, createdById);
		updateValues.put(KEY_BE_CB_PUBLIC_NAME, createdByPublicName);
		updateValues.put(KEY_BE_CREATION_DATE, creationDate);
		updateValues.put(KEY_BE_TB_ID, translatedById);
		updateValues.put(KEY_BE_TB_PUBLIC_NAME, translatedByPublicName);

		boolean updated = mDb.update(TABLE_BLOG_ENTRY, updateValues, KEY_ID
				+ "=" + id, null) > 0;
		if (!updated) {
			updateValues.put(KEY_ID, id);
			mDb.insert(TABLE_BLOG_ENTRY, null, updateValues);
		}
	}

	public void addUpdateBlogEntry(int id, String language, String title,
			String url, String teaserShort, String teaser, String content,
			int numVisits, int createdById, String createdByPublicName,
			long creationDate, int translatedById,
			String translatedByPublicName, int nextBlogId,
			int previousBlogId) {
		// Detailed blog form: also writes URL, full teaser, content, visit count and the
		// next/previous links. The local/server sync times are not touched.
		ContentValues updateValues = new ContentValues();
		updateValues.put(KEY_LANGUAGE, language);
		updateValues.put(KEY_BE_TITLE, title);
		updateValues.put(KEY_BE_URL, url);
		updateValues.put(KEY_BE_TEASER_SHORT, teaserShort);
		updateValues.put(KEY_BE_TEASER, teaser);
		updateValues.put(KEY_BE_CONTENT, content);
		updateValues.put(KEY_BE_NUM_VISITS, numVisits);
		updateValues.put(KEY_BE_CB_ID, createdById);
		updateValues.put(KEY_BE_CB_PUBLIC_NAME, createdByPublicName);
		updateValues.put(KEY_BE_CREATION_DATE, creationDate);
		updateValues.put(KEY_BE_TB_ID, translatedById);
		updateValues.put(KEY_BE_TB_PUBLIC_NAME, translatedByPublicName);
		updateValues.put(KEY_BE_NEXT_ID, nextBlogId);
		updateValues.put(KEY_BE_PREVIOUS_ID, previousBlogId);

		boolean updated = mDb.update(TABLE_BLOG_ENTRY, updateValues, KEY_ID
				+ "=" + id, null) > 0;
		if (!updated) {
			updateValues.put(KEY_ID, id);
			mDb.insert(TABLE_BLOG_ENTRY, null, updateValues);
		}
	}

	/**
	 * Teaser rows for one language, newest first by creation date.
	 */
	public Cursor fetchAllBlogEntryTeasers(String language) {
		return mDb.query(TABLE_BLOG_ENTRY, new String[] { KEY_ID, KEY_BE_TITLE,
				KEY_BE_TEASER_SHORT, KEY_BE_CB_PUBLIC_NAME, KEY_BE_CREATION_DATE }, KEY_LANGUAGE
				+ " = ?", new String[] { String.valueOf(language) }, null, null,
				KEY_BE_CREATION_DATE + " DESC");
	}

	/**
	 * All columns of one entry, moved to the first row. With no match the cursor is empty. The
	 * caller closes it.
	 */
	public Cursor fetchBlogEntry(int id) throws SQLException {
		Cursor cursor = mDb.query(true, TABLE_BLOG_ENTRY, null, KEY_ID + "="
				+ id, null, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Same two-element layout as setTestReportLastUpdate: index 0 is local time, index 1 is server
	 * time.
	 */
	public void setBlogEntryLastUpdate(int blogEntryId, long[] lastUpdate) {
		ContentValues updateValues = new ContentValues();
		updateValues.put(KEY_BE_LOCAL_TIME, lastUpdate[0]);
		updateValues.put(KEY_BE_SERVER_TIME, lastUpdate[1]);
		mDb.update(TABLE_BLOG_ENTRY, updateValues, KEY_ID + "=" + blogEntryId, null);
	}

	/**
	 * Same pruning as deleteOldTestReports, using mBlogEntriesNum. Rows past the first N newest of
	 * the current language are deleted together with their comments.
	 */
	public void deleteOldBlogEntries() {
		Cursor c = mDb.query(TABLE_BLOG_ENTRY, new String[] { KEY_ID },
				KEY_LANGUAGE + " = ?",
				new String[] { String.valueOf(mApp.mPreferences.mLanguage) },
				null, null, KEY_BE_CREATION_DATE + " DESC");
		if (c != null && c.moveToFirst()) {
			ArrayList<Integer> articleIds = new ArrayList<Integer>();
			boolean eof = false;

			// skip first x entries
			eof = !c.move(mApp.mStorageSettings.mBlogEntriesNum);
			while (!eof) {
				int id = c.getInt(0);
				articleIds.add(id);
				eof = !c.move(1);
			}
			c.close();

			// delete all entries older than x
			for (int articleId : articleIds) {
				mDb.delete(TABLE_BLOG_ENTRY, KEY_ID + "=" + articleId, null);
				mDb.delete(TABLE_BLOG_ENTRY_COMMENT, KEY_C_ARTICLE_ID + "="
						+ articleId, null);
			}

			// truncate data if not cached
			if (!mApp.mStorageSettings.mBlogEntriesCache) {
				// Without caching, clears teaser and content and zeroes the sync times of every
				// blog entry of any language, keeping the list columns. All blog comments are
				// deleted as well.
				ContentValues updateValues = new ContentValues();
				updateValues.put(KEY_BE_TEASER, (String) null);
				updateValues.put(KEY_BE_CONTENT, (String) null);
				updateValues.put(KEY_BE_LOCAL_TIME, 0);
				updateValues.put(KEY_BE_SERVER_TIME, 0);

				mDb.update(TABLE_BLOG_ENTRY, updateValues, null, null);

				// comments
				mDb.delete(TABLE_BLOG_ENTRY_COMMENT, null, null);
			}
		} else if (c != null) {
			c.close();
		}
	}

	/** BlogEntryComment CRUD **/

	public void addUpdateBlogEntryComment(int id, int blogEntryId,
			String comment, int createdById, String createdByPublicName,
			long creationDate) {
		// Upsert on the comment _id. a_id points at the blog entry.
		ContentValues updateValues = new ContentValues();
		updateValues.put(KEY_C_ARTICLE_ID, blogEntryId);
		updateValues.put(KEY_C_COMMENT, comment);
		updateValues.put(KEY_C_CREATED_BY_ID, createdById);
		updateValues.put(KEY_C_CREATED_BY_PUBLIC_NAME, createdByPublicName);
		updateValues.put(KEY_C_CREATION_DATE, creationDate);

		boolean updated = mDb.update(TABLE_BLOG_ENTRY_COMMENT, updateValues,
				KEY_ID + "=" + id, null) > 0;
		if (!updated) {
			updateValues.put(KEY_ID, id);
			mDb.insert(TABLE_BLOG_ENTRY_COMMENT, null, updateValues);
		}
	}

	/**
	 * All comments of one blog entry, oldest _id first.
	 */
	public Cursor fetchBlogEntryComments(int blogEntryId) {
		return mDb.query(TABLE_BLOG_ENTRY_COMMENT, new String[] { KEY_ID,
				KEY_C_COMMENT, KEY_C_CREATED_BY_PUBLIC_NAME, KEY_C_CREATION_DATE }, KEY_C_ARTICLE_ID
				+ "=" + blogEntryId, null, null, null, KEY_ID + " ASC");
	}

	public void deleteBlogEntryComment(int id) {
		mDb.delete(TABLE_BLOG_ENTRY_COMMENT, KEY_ID + "=" + id, null);
	}

	/** ForumCategory CRUD **/

	public void addUpdateForumCategory(int id, String language, int pos,
			String urlTitle, String name, String desc, int parentId,
			boolean threadsAllowed, int numThreads, int numPosts) {

		// Upsert on the category _id. The collapsed column is deliberately absent, so a sync does
		// not reset the user's expand state.
		ContentValues updateValues = new ContentValues();
		updateValues.put(KEY_LANGUAGE, language);
		updateValues.put(KEY_FC_POS, pos);
		updateValues.put(KEY_FC_URL_TITLE, urlTitle);
		updateValues.put(KEY_FC_NAME, name);
		updateValues.put(KEY_FC_DESC, desc);
		updateValues.put(KEY_FC_PARENT_ID, parentId);
		// The boolean overload of put stores the flag, which SQLite keeps as the integer 1 or 0.
		updateValues.put(KEY_FC_THREADS_ALLOWED, threadsAllowed);
		updateValues.put(KEY_FC_NUM_THREADS, numThreads);
		updateValues.put(KEY_FC_NUM_POSTS, numPosts);

		boolean updated = mDb.update(TABLE_FORUM_CATEGORY, updateValues, KEY_ID
				+ "=" + id, null) > 0;
		if (!updated) {
			updateValues.put(KEY_ID, id);
			mDb.insert(TABLE_FORUM_CATEGORY, null, updateValues);
		}
	}

	/**
	 * Flips the stored collapsed flag. An unknown id changes nothing, because the update runs only
	 * when a row was read.
	 */
	public void toggleCategoryCollapsedFlag(int id) {
		Cursor c = mDb.query(true, TABLE_FORUM_CATEGORY,
				new String[] { KEY_FC_COLLAPSED }, KEY_ID + "=" + id, null,
				null, null, null, null);
		
		if (c != null && c.moveToFirst()) {
			// Any non-zero value counts as collapsed, and the negation is written back through the
			// boolean overload as 1 or 0.
			boolean collapsed = c.getInt(0) == 0 ? false : true;
			ContentValues updateValues = new ContentValues();
			updateValues.put(KEY_FC_COLLAPSED, !collapsed);

			mDb.update(TABLE_FORUM_CATEGORY, updateValues, KEY_ID
					+ "=" + id, null);
		}
		
		if (c != null) {
			c.close();
		}
	}

	/**
	 * Return a Cursor over the list of all ForumCategories in the database
	 * 
	 * @return Cursor over all forum categories
	 */
	public Cursor fetchAllForumCategories(String language, int parentId) {
		// Direct children of parentId in one language, sorted by pos. parentId is concatenated as
		// a number and the language is bound as a parameter.
		return mDb
				.query(TABLE_FORUM_CATEGORY, new String[] { KEY_ID, KEY_FC_NAME,
						KEY_FC_DESC, KEY_FC_NUM_THREADS, KEY_FC_NUM_POSTS,
						KEY_FC_COLLAPSED }, KEY_LANGUAGE + "=? AND "
						+ KEY_FC_PARENT_ID + "=" + parentId,
						new String[] { String.valueOf(language) }, null, null,
						KEY_FC_POS + " ASC");
	}

	/**
	 * Only name (0) and threads-allowed (1), moved to the first row. With no match the cursor is
	 * empty.
	 */
	public Cursor fetchForumCategory(int id) throws SQLException {
		Cursor cursor = mDb.query(true, TABLE_FORUM_CATEGORY, new String[] {
				KEY_FC_NAME, KEY_FC_THREADS_ALLOWED }, KEY_ID + "=" + id, null,
				null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public void deleteForumCategory(int id) {
		mDb.delete(TABLE_FORUM_CATEGORY, KEY_ID + "=" + id, null);
	}

	/** AppsType CRUD **/

	public void addUpdateAppsType(int type, String language, String name,
			String allName, int allCount) {
		// Upsert matched on both parts of the composite key. Type and language are added only for
		// the insert.
		ContentValues updateValues = new ContentValues();
		updateValues.put(KEY_AT_NAME, name);
		updateValues.put(KEY_AT_ALL_NAME, allName);
		updateValues.put(KEY_AT_ALL_COUNT, allCount);

		boolean updated = mDb.update(TABLE_APPS_TYPE, updateValues, KEY_AT_TYPE
				+ "=" + type + " AND " + KEY_LANGUAGE + "=?",
				new String[] { String.valueOf(language) }) > 0;
		if (!updated) {
			updateValues.put(KEY_AT_TYPE, type);
			updateValues.put(KEY_LANGUAGE, language);
			mDb.insert(TABLE_APPS_TYPE, null, updateValues);
		}
	}

	public Cursor fetchAllAppsTypes(String language) {
		// Types of one language sorted by name, not by type number.
		return mDb.query(TABLE_APPS_TYPE, new String[] { KEY_AT_TYPE,
				KEY_AT_NAME, KEY_AT_ALL_NAME, KEY_AT_ALL_COUNT }, KEY_LANGUAGE
				+ " = ?", new String[] { String.valueOf(language) }, null, null,
				KEY_AT_NAME + " ASC");
	}

	/**
	 * Removes the language's rows from both AppsType and AppsCategory in one call, so the two
	 * tables are cleared together.
	 */
	public void deleteCategoryTypesAndCategories(String language) {
		mDb.delete(TABLE_APPS_TYPE, KEY_LANGUAGE + "=?", new String[] { String.valueOf(language) });
		mDb.delete(TABLE_APPS_CATEGORY, KEY_LANGUAGE + "=?", new String[] { String.valueOf(language) });
	}

	/** AppsCategory CRUD **/

	public void addUpdateAppsCategory(int type, String id, String language,
			String name, int count, int numPaidApps, int numFreeApps,
			String client) {

		// Upsert matched on type, id and language, the full composite key. The key columns are
		// added only for the insert.
		ContentValues updateValues = new ContentValues();
		updateValues.put(KEY_AC_NAME, name);
		updateValues.put(KEY_AC_COUNT, count);
		updateValues.put(KEY_AC_NUM_PAID_APPS, numPaidApps);
		updateValues.put(KEY_AC_NUM_FREE_APPS, numFreeApps);
		updateValues.put(KEY_AC_CLIENT, client);

		boolean updated = mDb.update(TABLE_APPS_CATEGORY, updateValues,
				KEY_AC_TYPE + "=" + type + " AND " + KEY_AC_ID + "=? AND "
						+ KEY_LANGUAGE + "=?",
				new String[] { String.valueOf(id), String.valueOf(language) }) > 0;
		if (!updated) {
			updateValues.put(KEY_AC_TYPE, type);
			updateValues.put(KEY_AC_ID, id);
			updateValues.put(KEY_LANGUAGE, language);
			mDb.insert(TABLE_APPS_CATEGORY, null, updateValues);
		}
	}

	/**
	 * Return a Cursor over the list of all apps categories in the database
	 * 
	 * @return Cursor over all apps categories
	 */
	public Cursor fetchAllAppsCategories(int type, String language) {
		// Categories of one type and language, sorted by name. The type is concatenated as a
		// number and the language is bound.
		return mDb.query(TABLE_APPS_CATEGORY, new String[] { KEY_AC_ID,
				KEY_AC_NAME, KEY_AC_COUNT, KEY_AC_NUM_PAID_APPS,
				KEY_AC_NUM_FREE_APPS, KEY_AC_CLIENT }, KEY_AC_TYPE + "="
				+ type + " AND " + KEY_LANGUAGE + " = ?",
				new String[] { String.valueOf(language) }, null,
				null, KEY_AC_NAME + " ASC");
	}

	/** AppsRecommendation CRUD **/

	public void addAppsRecommendation(String language, int pos, AppVO app) {
		// Apps flagged as removed are skipped entirely. The rest are inserted, not upserted. A row
		// already at the same language and position makes the insert fail, which
		// SQLiteDatabase.insert reports by returning -1 rather than throwing.
		// deleteAppsRecommendations frees a language's positions.
		if (!app.removedFromMarket) {
			ContentValues updateValues = new ContentValues();
			updateValues.put(KEY_LANGUAGE, language);
			updateValues.put(KEY_AR_POS, pos);
			updateValues.put(KEY_AR_APP_ID, app.id);
			updateValues.put(KEY_AR_APP_ICON_URL, app.iconUrl);
			updateValues.put(KEY_AR_APP_PROMO_BADGE_URL, app.promoBadgeUrl);
			updateValues.put(KEY_AR_APP_TITLE, app.title);
			updateValues.put(KEY_AR_APP_LOCALIZED_URL, app.localizedUrl);
			updateValues.put(KEY_AR_APP_OWNER_NAME, app.ownerName);
			updateValues.put(KEY_AR_APP_OWNER_ID, app.ownerId);
			updateValues.put(KEY_AR_APP_PRICE_MICROS, app.priceMicros);
			updateValues.put(KEY_AR_APP_PRICE_MICROS_MARKET,
					app.priceMicrosMarket);
			updateValues.put(KEY_AR_APP_PRICE_CURRENCY, app.priceCurrency);
			updateValues.put(KEY_AR_APP_PRICE_BILLING_MICROS,
					app.priceMicrosBillingCurrency);
			updateValues.put(KEY_AR_APP_PRICE_BILLING_MICROS_MARKET,
					app.priceMicrosMarketBillingCurrency);
			updateValues.put(KEY_AR_APP_PRICE_BILLING_CURRENCY,
					app.billingCurrency);
			updateValues.put(KEY_AR_APP_AVG_RATING, app.avgRating);
			updateValues.put(KEY_AR_APP_ASSET_ID, app.assetId);
			updateValues.put(KEY_AR_APP_VERSION_CODE, app.versionCode);
			updateValues.put(KEY_AR_APP_SIZE, app.size);
			updateValues.put(KEY_AR_APP_PERMISSIONS, app.permissionsStr);
			updateValues.put(KEY_AR_APP_MIN_SDK_VERSION, app.minSdkVersion);
			updateValues.put(KEY_AR_APP_MIN_SDK_VERSION_STRING, app.minSdkVersionString);
			updateValues.put(KEY_AR_APP_MAX_SDK_VERSION, app.maxSdkVersion);
			updateValues.put(KEY_AR_APP_MAX_SDK_VERSION_STRING, app.maxSdkVersionString);
			// The screen flags boolean is converted to 1 or 0 by hand. The neighbouring fields go
			// through put's own overloads for their types.
			updateValues.put(KEY_AR_APP_SCREEN_FLAGS_SET, app.screenFlagsSet ? 1 : 0);
			updateValues.put(KEY_AR_APP_SUPPORTS_LARGE_SCREENS, app.supportsLargeScreens);
			updateValues.put(KEY_AR_APP_SUPPORTS_NORMAL_SCREENS, app.supportsNormalScreens);
			updateValues.put(KEY_AR_APP_SUPPORTS_SMALL_SCREENS, app.supportsSmallScreens);
			updateValues.put(KEY_AR_APP_SUPPORTS_ANY_DENSITY, app.supportsAnyDensity);
			// Purchased and beta are always written as false here, whatever the app object holds.
			updateValues.put(KEY_AR_APP_PURCHASED, false);
			updateValues.put(KEY_AR_APP_APP_OF_THE_WEEK, app.appOfTheWeek);
			updateValues.put(KEY_AR_APP_BETA, false);
			storeInstallReferrer(app.trackingInfo, updateValues);
			mDb.insert(TABLE_APPS_RECOMMENDATION, null, updateValues);
		}
	}

	/**
	 * Adds the five tracking columns to the caller's ContentValues without writing anything
	 * itself. The test report and recommendation writers both use it. trackingInfo must not be
	 * null.
	 */
	public void storeInstallReferrer(TrackingInfoVO trackingInfo, 
			ContentValues updateValues) {
		updateValues.put(KEY_INSTALL_REFERRER, trackingInfo.installReferrer);
		updateValues.put(KEY_INSTALL_TRACKING_URL, trackingInfo.installTrackingURL);
		updateValues.put(KEY_INSTALL_TRACKING_EXTERNAL, trackingInfo.installTrackingExternal);
		updateValues.put(KEY_FROM_RECOMMENDATIONS_TO_GOOGLE_PLAY, 
				trackingInfo.fromRecommendationsToGooglePlay);
		updateValues.put(KEY_FROM_TESTS_TO_GOOGLE_PLAY, 
				trackingInfo.fromTestsToGooglePlay);
	}

	/**
	 * Stores icon bytes on every recommendation whose icon URL matches, across all languages and
	 * positions.
	 */
	public void updateAppRecommendationIcon(String imageURL, byte[] imageData) {
		ContentValues updateValues = new ContentValues();
		updateValues.put(KEY_AR_APP_ICON_DATA, imageData);
		mDb.update(TABLE_APPS_RECOMMENDATION, updateValues,
				KEY_AR_APP_ICON_URL + "=?", new String[] { String.valueOf(imageURL) });
	}

	/**
	 * Same as the icon update, but for the promo badge URL and blob.
	 */
	public void updateAppRecommendationPromoBadge(String imageURL, byte[] imageData) {
		ContentValues updateValues = new ContentValues();
		updateValues.put(KEY_AR_APP_PROMO_BADGE_DATA, imageData);
		mDb.update(TABLE_APPS_RECOMMENDATION, updateValues,
				KEY_AR_APP_PROMO_BADGE_URL + "=?", new String[] { String.valueOf(imageURL) });
	}

	/**
	 * Return a Cursor over the list of all recommended apps in the database
	 * 
	 * @return Cursor over all app recommendations
	 */
	public Cursor fetchAllAppsRecommendations(String language) {
		// Returns every stored column of one language's recommendations, sorted by position.
		// Readers index columns by position, so this list order must match the code that reads it.
		return mDb.query(TABLE_APPS_RECOMMENDATION,
				new String[] { KEY_AR_APP_ID, KEY_AR_APP_ICON_URL,
						KEY_AR_APP_ICON_DATA, KEY_AR_APP_PROMO_BADGE_URL, 
						KEY_AR_APP_PROMO_BADGE_DATA, KEY_AR_APP_TITLE,
						KEY_AR_APP_LOCALIZED_URL, KEY_AR_APP_OWNER_NAME,
						KEY_AR_APP_OWNER_ID, KEY_AR_APP_PRICE_MICROS, 
						KEY_AR_APP_PRICE_MICROS_MARKET, KEY_AR_APP_PRICE_CURRENCY, 
						KEY_AR_APP_PRICE_BILLING_MICROS, KEY_AR_APP_PRICE_BILLING_MICROS_MARKET,
						KEY_AR_APP_PRICE_BILLING_CURRENCY, KEY_AR_APP_AVG_RATING,
						KEY_AR_APP_ASSET_ID, KEY_AR_APP_VERSION_CODE, KEY_AR_APP_SIZE,
						KEY_AR_APP_PERMISSIONS, KEY_AR_APP_MIN_SDK_VERSION,
						KEY_AR_APP_MIN_SDK_VERSION_STRING, KEY_AR_APP_MAX_SDK_VERSION,
						KEY_AR_APP_MAX_SDK_VERSION_STRING, KEY_AR_APP_SCREEN_FLAGS_SET,
						KEY_AR_APP_SUPPORTS_LARGE_SCREENS, KEY_AR_APP_SUPPORTS_NORMAL_SCREENS,
						KEY_AR_APP_SUPPORTS_SMALL_SCREENS, KEY_AR_APP_SUPPORTS_ANY_DENSITY,
						KEY_AR_APP_PURCHASED, KEY_AR_APP_APP_OF_THE_WEEK, KEY_AR_APP_BETA,
						KEY_INSTALL_REFERRER, KEY_INSTALL_TRACKING_URL, KEY_INSTALL_TRACKING_EXTERNAL,
						KEY_FROM_RECOMMENDATIONS_TO_GOOGLE_PLAY, KEY_FROM_TESTS_TO_GOOGLE_PLAY }, 
						KEY_LANGUAGE + "=?", 
						new String[] { String.valueOf(language) }, null, null, KEY_AR_POS + " ASC");
	}

	/**
	 * Removes one language's recommendations, freeing its positions for the next set of inserts.
	 */
	public void deleteAppsRecommendations(String language) {
		mDb.delete(TABLE_APPS_RECOMMENDATION, KEY_LANGUAGE + "=?", new String[] { String.valueOf(language) });
	}

	/** AppsInstalledAtSyncPoint CRUD **/

	public void writeAppsInstalledAtSyncPoint(ArrayList<String> appIds) {
		// Replaces the whole set: all rows are deleted, then one row per id is inserted. An empty
		// list leaves the table empty. A repeated id in the list is rejected by the primary key on
		// its second insert.
		mDb.delete(TABLE_APPS_INSTALLED_AT_SYNC_POINT, null, null);
		for (String appId : appIds) {
			ContentValues updateValues = new ContentValues();
			updateValues.put(KEY_AR_APP_ID, appId);
			mDb.insert(TABLE_APPS_INSTALLED_AT_SYNC_POINT, null, updateValues);
		}
	}

	/**
	 * Inserts the id only if a query finds no existing row, so repeated calls leave a single
	 * entry.
	 */
	public void addAppInstalledAtSyncPoint(String appId) {
		boolean result = false;
		Cursor c = mDb.query(true, TABLE_APPS_INSTALLED_AT_SYNC_POINT,
				new String[] { KEY_AR_APP_ID }, KEY_AR_APP_ID + "=?",
				new String[] { String.valueOf(appId) }, null, null, null, null);
		if (c != null && c.moveToFirst()) {
			result = true;
		}
		if (c != null) {
			c.close();
		}

		if (!result) {
			ContentValues updateValues = new ContentValues();
			updateValues.put(KEY_AR_APP_ID, appId);
			mDb.insert(TABLE_APPS_INSTALLED_AT_SYNC_POINT, null, updateValues);
		}
	}

	/**
	 * Removes the id from the set. An absent id changes nothing.
	 */
	public void deleteAppInstalledAtSyncPoint(String appId) {
		mDb.delete(TABLE_APPS_INSTALLED_AT_SYNC_POINT, KEY_AR_APP_ID + "=?",
				new String[] { String.valueOf(appId) });
	}

	/**
	 * Returns every stored id, or an empty list when the table is empty. No order is requested, so
	 * the order is not guaranteed.
	 */
	public ArrayList<String> fetchAllAppsInstalledAtSyncPoint() {
		Cursor c = mDb.query(TABLE_APPS_INSTALLED_AT_SYNC_POINT,
				new String[] { KEY_AR_APP_ID }, null, null, null, null, null);
		ArrayList<String> result = new ArrayList<String>();

		if (c != null) {
			c.moveToFirst();
			// On an empty cursor isAfterLast is already true after moveToFirst, so the loop body
			// never runs.
			while (!c.isAfterLast()) {
				String value = c.getString(0);
				result.add(value);
				c.moveToNext();
			}
			c.close();
		}

		return result;
	}

	/** AppTracking CRUD **/

	public void setAppTracked(String appId, boolean appUpdated) {
		// Upserts the app's row with the current time and flag, then purges rows older than one
		// day (86,400,000 ms). The row just written carries the current time, so it always
		// survives the purge.
		long now = System.currentTimeMillis();
		ContentValues updateValues = new ContentValues();
		updateValues.put(KEY_TH_TIMESTAMP, now);
		updateValues.put(KEY_TH_UPDATE, appUpdated ? 1 : 0);

		boolean updated = mDb.update(TABLE_APP_TRACKING, updateValues,
				KEY_AR_APP_ID + "=?", new String[] { String.valueOf(appId) }) > 0;
		if (!updated) {
			updateValues.put(KEY_AR_APP_ID, appId);
			mDb.insert(TABLE_APP_TRACKING, null, updateValues);
		}

		// drop tracking entries older than one day
		mDb.execSQL("DELETE FROM " + TABLE_APP_TRACKING + " WHERE "
				+ KEY_TH_TIMESTAMP + " < " + (now - DateUtils.DAY_IN_MILLIS)
				+ ";");
	}

	/**
	 * Purges rows older than one day first, so an expired entry is never reported. Returns null
	 * when no row exists, otherwise the stored flag as true or false.
	 */
	public Boolean getAppTrackedUpdateFlag(String appId) {
		Boolean updateFlag = null;

		mDb.execSQL("DELETE FROM " + TABLE_APP_TRACKING + " WHERE "
				+ KEY_TH_TIMESTAMP + " < "
				+ (System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS) + ";");
		Cursor c = mDb.query(true, TABLE_APP_TRACKING,
				new String[] { KEY_TH_UPDATE }, KEY_AR_APP_ID + "=?",
				new String[] { String.valueOf(appId) }, null, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				int appUpdated = c.getInt(0);
				updateFlag = appUpdated == 1 ? true : false;
			}
			c.close();
		}

		return updateFlag;
	}

	/**
	 * Deletes the app's tracking row using a bound parameter, so getAppTrackedUpdateFlag returns
	 * null for it afterwards.
	 */
	public void resetAppTracked(String appId) {
		mDb.execSQL("DELETE FROM " + TABLE_APP_TRACKING + " WHERE "
				+ KEY_AR_APP_ID + "=?;", new Object[] { String.valueOf(appId) });
	}

	/**
	 * Purges rows older than two days, 172,800,000 ms = 2 × 86,400,000, then maps every remaining
	 * app id to its flag. Rows aged between one and two days that the one-day purges have not yet
	 * removed still appear here.
	 */
	public HashMap<String, Boolean> getAllTrackedApps() {
		HashMap<String, Boolean> appUpdateMap = new HashMap<String, Boolean>();

		// drop tracking entries older than two days
		mDb.execSQL("DELETE FROM " + TABLE_APP_TRACKING + " WHERE "
				+ KEY_TH_TIMESTAMP + " < "
				+ (System.currentTimeMillis() - 172800000L)
				+ ";");
		Cursor c = mDb.query(true, TABLE_APP_TRACKING, new String[] {
				KEY_AR_APP_ID, KEY_TH_UPDATE }, null, null, null, null, null,
				null);
		if (c != null) {
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					String appId = c.getString(0);
					int appUpdated = c.getInt(1);
					boolean update = appUpdated == 1 ? true : false;
					appUpdateMap.put(appId, update);
					c.moveToNext();
				}
			}
			c.close();
		}
		return appUpdateMap;
	}

	/** LastUpdate CRUD **/

	public static void deleteLastUpdate(SQLiteDatabase db, String tableName) {
		// Static and given the database explicitly so onUpgrade can call it while mDb is still
		// unset. The pattern is the table name plus "/%", so "BlogEntry" removes keys such as
		// "BlogEntry/en" and "BlogEntry/de".
		db.execSQL("DELETE FROM " + TABLE_LAST_UPDATE + " WHERE "
				+ KEY_LU_TABLE_NAME_LANG + " LIKE ?;", new Object[] { tableName + "/%" });
	}
	
	/**
	 * Each of these setters records one table's sync times for a language under the key
	 * "<table>/<language>".
	 */
	public void setTestReportsLastUpdate(String language, long lastUpdateLocal, long lastUpdateServer) {
		setTableLastUpdate(TABLE_TEST_REPORT, language, lastUpdateLocal, lastUpdateServer);
	}
	
	public void setBlogEntriesLastUpdate(String language, long lastUpdateLocal, long lastUpdateServer) {
		setTableLastUpdate(TABLE_BLOG_ENTRY, language, lastUpdateLocal, lastUpdateServer);
	}
	
	public void setForumCategoriesLastUpdate(String language, long lastUpdateLocal, long lastUpdateServer) {
		setTableLastUpdate(TABLE_FORUM_CATEGORY, language, lastUpdateLocal, lastUpdateServer);
	}
	
	public void setAppsCategoriesLastUpdate(String language, long lastUpdateLocal, long lastUpdateServer) {
		setTableLastUpdate(TABLE_APPS_CATEGORY, language, lastUpdateLocal, lastUpdateServer);
	}
	
	public void setAppsRecommendationsLastUpdate(String language, long lastUpdateLocal, long lastUpdateServer) {
		setTableLastUpdate(TABLE_APPS_RECOMMENDATION, language, lastUpdateLocal, lastUpdateServer);
	}
	
	private void setTableLastUpdate(String tableName, String language, 
			long lastUpdateLocal, long lastUpdateServer) {
		// Builds the same "<table>/<language>" key that getTableLastUpdate reads, for example
		// "TestReport/en".
		String tableNameLang = tableName + "/" + language;
		ContentValues updateValues = new ContentValues();
		updateValues.put(KEY_LU_LOCAL_TIME, lastUpdateLocal);
		updateValues.put(KEY_LU_SERVER_TIME, lastUpdateServer);
		
		// Upsert on the combined key. The key column is added only when the update matched no row.
		boolean updated = mDb.update(TABLE_LAST_UPDATE, updateValues,
				KEY_LU_TABLE_NAME_LANG + "=?", new String[] { tableNameLang }) > 0;
		
		if (!updated) {
			updateValues.put(KEY_LU_TABLE_NAME_LANG, tableNameLang);
			mDb.insert(TABLE_LAST_UPDATE, null, updateValues); 
		}
	}
	
	/**
	 * Each of these getters returns {local, server} for one table and language through
	 * getTableLastUpdate.
	 */
	public long[] getTestReportLastUpdate(String language) {
		return getTableLastUpdate(TABLE_TEST_REPORT, language);
	}
	
	public long[] getBlogEntryLastUpdate(String language) {
		return getTableLastUpdate(TABLE_BLOG_ENTRY, language);
	}
	
	public long[] getForumCategoryLastUpdate(String language) {
		return getTableLastUpdate(TABLE_FORUM_CATEGORY, language);
	}
	
	public long[] getAppsCategoriesLastUpdate(String language) {
		return getTableLastUpdate(TABLE_APPS_CATEGORY, language);
	}
	
	public long[] getAppsRecommendationsLastUpdate(String language) {
		return getTableLastUpdate(TABLE_APPS_RECOMMENDATION, language);
	}

	private long[] getTableLastUpdate(String tableName, String language) {
		String tableNameLang = tableName + "/" + language;
		Cursor cursor = mDb.query(true, TABLE_LAST_UPDATE,  new String[] { 
				KEY_LU_LOCAL_TIME, KEY_LU_SERVER_TIME }, 
				KEY_LU_TABLE_NAME_LANG + "=?", new String[] { tableNameLang }, null, null, null, null);
		// A new long[2] starts as {0, 0}, which is returned unchanged when no row exists for the
		// key. Index 0 is local time and index 1 is server time.
		long[] result = new long[2];
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result[0] = cursor.getLong(0);
				result[1] = cursor.getLong(1);
			}
			cursor.close();
		}
		return result;
	}
}
