/*
 * Serves the app's locally cached content through Android's ContentProvider interface and stores
 * it in one SQLite database, which the nested helper creates and migrates. A static UriMatcher
 * turns each content URI into an integer code. Query, insert, update, delete and bulkInsert each
 * switch on that code to pick a table, and they mostly pass the caller's selection, values and
 * arguments straight to SQLite. The schema is built lazily on the first database access. After
 * most writes the provider notifies the content resolver, and query attaches the same URI to its
 * cursor so observers can reload.
 */
package de.renberel.app.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class RenbeRelProvider extends ContentProvider {
	
	static final String TAG = RenbeRelProvider.class.getSimpleName();

	/**
	 * Created in onCreate. The database file is opened only when a provider method first asks for
	 * a readable or writable database, and that first call runs the helper's onCreate or
	 * onUpgrade.
	 */
	private DatabaseHelper mOpenHelper;

	/* General blog entries and child tables */
	private static final int BLOG_ENTRIES = 1;
	private static final int BLOG_CATEGORIES = 2;
	
	private static final int BLOG_ENTRIES_COMMENTS = 5;
	
	/**
	 * These codes serve only as UriMatcher results and switch labels, so each value must stay
	 * distinct from the others; the gaps in the numbering have no effect on matching.
	 */
	private static final int BLOG_ENTRIES_GALLERIES = 23;
	private static final int BLOG_ENTRIES_GALLERIES_IMAGES = 24;

	
	
	/* Forum categories */
	private static final int FORUM_CATEGORIES = 4;
	
	/* App related categories */
	private static final int APPS_CATEGORIES = 6;
	private static final int APPS_TYPES = 7;
	
	
	
	/* Test reports and child tables */
	private static final int TEST_REPORTS = 8;
	/**
	 * Matched by the pattern test_reports/#, whose last segment must be numeric. Query uses that
	 * segment as the row id, and getType returns an item MIME type for it.
	 */
	private static final int TEST_REPORT_ID = 21;
	
	private static final int APP_REVIEWS_COMMENTS = 16;
	private static final int APP_REVIEWS_SCREENSHOTS = 17;
	private static final int APP_TRACKING = 18;
	private static final int LICENSED_APPS = 19;
	
	private static final int APP_REVIEWS_GALLERIES = 25;
	private static final int APP_REVIEWS_GALLERIES_IMAGES = 26;
	
	
	
	/* App deals and recommendations */ 
	private static final int APPS_RECOMMENDATIONS = 9;
	private static final int APP_PROMOTIONS = 14;
	
	private static final int APP_DEALS = 20;
	
	
	

	/* Promo teaser notifications */
	private static final int PROMO_NOTIFICATIONS = 15;
	
	private static final int GENERIC_TEASERS = 27;

	/**
	 * Filled once in the static initializer and shared by all provider instances. For any URI not
	 * registered there, match returns NO_MATCH (-1), and every switch treats that as its default
	 * case.
	 */
	private static final UriMatcher sUriMatcher;
	/** 
	 * The current database version
	 */
	private static final int    DATABASE_VERSION = 119;
	
	/**
	 * Passed with DATABASE_VERSION to SQLiteOpenHelper. A missing file leads to onCreate; a file
	 * whose stored version is lower than DATABASE_VERSION leads to onUpgrade, with the stored
	 * version as oldVersion.
	 */
	private static final String DATABASE_NAME    = "renberel.db";
	

	/**
	 * Holds the full current schema in onCreate and the version steps in onUpgrade. Because
	 * onUpgrade finishes by calling onCreate, a table added to the schema must appear in onCreate
	 * with IF NOT EXISTS so that it also reaches upgraded databases.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

	    @Override
		public void onCreate(SQLiteDatabase db) {

	        // Every statement in this method uses IF NOT EXISTS, because onUpgrade calls it on
	        // databases that still hold tables; only absent tables get created. Existing tables
	        // are left as they are, so a column added here reaches databases created earlier only
	        // through an ALTER TABLE or a DROP in onUpgrade.
	        db.execSQL("CREATE TABLE IF NOT EXISTS blog_entries"
	        		+ " (_id INTEGER PRIMARY KEY,"
	        		+ "lang TEXT,"
	        		+ "title TEXT,"
	        		+ "url TEXT,"
	        		+ "teaser_short TEXT,"
	        		+ "teaser TEXT,"
	        		+ "content TEXT,"
	        		+ "num_visits INTEGER,"
	        		+ "author_id INTEGER,"
	        		+ "author_name TEXT,"
	        		+ "next_id INTEGER,"
	        		+ "previous_id INTEGER,"
	        		+ "creation_date DATETIME,"
	        		+ "update_date DATETIME," 
	        		+ "translator_id INTEGER,"
	        		+ "translator_name TEXT, "
	        		+ "local_time LONG, "
	        		+ "server_time LONG, "
	        		+ "timestamp_comments LONG, "
	        		+ "preview_image_url TEXT,"
	        		+ "num_comments INTEGER,"
                    + "category_ids TEXT,"
                    
	        		+ "source_name TEXT,"
	        		+ "source_url TEXT,"
	        		+ "source2_name TEXT,"
	        		+ "source2_url TEXT,"
	        		+ "source3_name TEXT,"
	        		+ "source3_url TEXT,"
	        		+ "via_name TEXT,"
	        		+ "via_url TEXT,"
	        		
	        		+ "subscribed BOOLEAN,"
	        		+ "comments_allowed BOOLEAN,"
	        		
	        		+ "UNIQUE (_id) ON CONFLICT REPLACE"
	        		+ ")"
	        	);
	        
	        
	        // The AUTOINCREMENT _id is internal, and uniqueness rests on the text id column. Its
	        // ON CONFLICT REPLACE deletes the old row and inserts the new one, which then gets a
	        // fresh _id when none is given. Plain db.insert calls for this table therefore still
	        // replace on a duplicate id.
	        db.execSQL("CREATE TABLE IF NOT EXISTS blog_categories(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"id TEXT NOT NULL," +
					"label TEXT NOT NULL," +		
					"local_time LONG,"+
					"server_time LONG," +
					"UNIQUE (id) ON CONFLICT REPLACE"+
					")"
			);

	        // _id is the rowid alias and carries no conflict clause. Duplicates are replaced only
	        // because insert and bulkInsert use CONFLICT_REPLACE for this table.
	        db.execSQL("CREATE TABLE IF NOT EXISTS forum_categories" +
	        		" (_id INTEGER PRIMARY KEY, " +
	        		"lang text, " +
	        		"pos int, " +
	        		"urlTitle text, " +
	        		"name text, " +
	        		"desc text, " +
	        		"parent_id int, " +
	        		"threadsAllowed boolean, " +
	        		"nt int, " +
	        		"np int)"
	        );
	        
	        
	        // The composite key allows one row per pair of entry id and category id, so the same
	        // pair cannot be stored twice.
	        db.execSQL("CREATE TABLE IF NOT EXISTS blog_entries_categories"+
					" (blog_entry_id INTEGER,category_id TEXT,"+
					"PRIMARY KEY (blog_entry_id,category_id)"+
					")"
		);
	        

	        // Comment rows carry their nesting in comment_level and parent_id. The order of
	        // returned rows depends only on the sortOrder passed to query.
	        db.execSQL("CREATE TABLE IF NOT EXISTS blog_entries_comments" + 
	        		" (_id INTEGER PRIMARY KEY, " + 
	        		"article_id INTEGER, "+
	        		"comment TEXT, "+
	        		"author_id INTEGER, "+
	        		"author_name TEXT, "+
	        		"creation_date LONG, "+
	        		"avatar_Url TEXT, "+
	        		"user_role TEXT,"+
	        		"comment_level INTEGER, "+
	        		"parent_id INTEGER, "+
	        		"votes_up INTEGER, "+
	        		"votes_down INTEGER,"+
	        		"voted TEXT"+
	        		");");
	 
	        // Galleries refer to their article by article_id, and images refer to their gallery by
	        // gallery_id. No foreign keys are declared, so deleting a gallery row leaves its
	        // images in place until they are deleted through their own URI.
	        db.execSQL("CREATE TABLE IF NOT EXISTS blog_entries_gallery" + 
	        		" (_id INTEGER PRIMARY KEY, " + 
	        		"article_id INTEGER, "+
	        		"title TEXT, "+
	        		"url_cover_picture TEXT"+	        		
	        		");");
	        
	        db.execSQL("CREATE TABLE IF NOT EXISTS blog_entries_gallery_images" + 
	        		" (_id INTEGER PRIMARY KEY, " + 
	        		"gallery_id INTEGER, "+
	        		"caption TEXT,"+
	        		"url TEXT"+
	        		");");
	        
	        // The four-column primary key has no conflict clause. Insert uses plain db.insert,
	        // which returns -1 and keeps the old row on a duplicate, while bulkInsert replaces
	        // that row.
	        db.execSQL("CREATE TABLE IF NOT EXISTS apps_categories" + 
	        		" (_id INTEGER,"+
	        		"type INTEGER, "+
	        		"id TEXT, " + 
	        		"lang TEXT, " + 
	        		"name TEXT, " + 
	        		"count INTEGER, " + 
	        		"npa INTEGER, "+
	        		"nfa INTEGER, "+
	        		"client TEXT, " +
	        		"PRIMARY KEY(_id, type, " +
	        				"id, lang));");
	        
	        
	      
	        // The conflict clause on the primary key makes any insert with an existing _id replace
	        // the whole row, even through plain db.insert; columns missing from the new values are
	        // then null.
	        db.execSQL("CREATE TABLE IF NOT EXISTS test_reports" + 
	        		" (_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, "+
	        		"lang TEXT, "+
	        		"ma_id TEXT, "+
	        		"ma_iu TEXT, "+
	        		"ma_version TEXT, "+
	        		"ma_ctype INT, "+
	        		"testedVersion TEXT, "+
	        		"title TEXT, "+
	        		"url TEXT, "+
	        		"teaserShort TEXT, "+
	        		"teaser TEXT, "+
	        		"verdict TEXT, "+
	        		"avgRating INTEGER, "+
	        		"numVisits INTEGER, "+
	        		"num_comments INTEGER,"+
	        		"cb_id INTEGER, "+
	        		"cb_publicName TEXT, "+
	        		"creationDate DATETIME, "+
	        		"modificationDate DATETIME, "+
	        		"tb_id INTEGER, "+
	        		"tb_pn TEXT, "+
	        		"fb_text TEXT, "+
	        		"fb_rating INTEGER, "+
	        		"so_text TEXT, "+
	        		"so_rating INTEGER, "+
	        		"ss_text TEXT, "+
	        		"ss_rating INTEGER, "+
	        		"p_text TEXT, "+
	        		"p_rating INTEGER, "+
	        		"prid INTEGER, "+
	        		"ref TEXT, "+
	        		"itu TEXT, "+
	        		"tgp INTEGER, "+	 
	        		"localTime LONG, "+
	        		"serverTime LONG,"+
	        		
	        		"subscribe BOOLEAN,"+
	        		"comments_allowed BOOLEAN,"+
	        		"verdict_early BOOLEAN," +
	        		"type INTEGER, " +
	        		"timestamp_comments LONG, "+
	        		"b_text TEXT, "+
	        		"c_text TEXT, "+
	        		"dbq_text TEXT, "+ 
	        		"d_text TEXT, "+
	        		"s_text TEXT, "+ 
	        		"ts_text TEXT, "+ 
	        		"perf_text TEXT, "+
	        		
	        		"phone_brand TEXT, "+
	        		"phone_model TEXT, "+
	        		"android_version TEXT, "+
	        		"root BOOLEAN, "+
	        		
	        		"modifications TEXT, "+
	        		"pros TEXT, "+
	        		"cons TEXT, "+	        		
	        		"sections TEXT, "+
	        		"feature_image TEXT, "+
	        		"copyright_feature_image TEXT, "+
	        		"preview_image TEXT"+	        		
	        		")"
	        	);
	        
	        // One row per (type, lang) pair. As with apps_categories, bulkInsert replaces a
	        // duplicate but insert rejects it.
	        db.execSQL("CREATE TABLE IF NOT EXISTS AppsType" + 
	        		" (type INTEGER, "+
	        		"lang TEXT, "+
	        		"name TEXT, " + 
	        		"allName TEXT, " + 
	        		"allCount INTEGER, " + 
	        		"PRIMARY KEY(type, lang));");
	 
	        
	        // Rows are keyed by (_id, lang, pos), so the same _id may appear at several positions
	        // or in several languages. bulkInsert writes this table with plain db.insert, so a
	        // repeated key leaves the stored row in place.
	        db.execSQL("CREATE TABLE IF NOT EXISTS apps_recommendations" + 
	        		" (_id INTEGER, "+
	        		"lang TEXT, "+
	        		"pos INTEGER, "+
	        		"app_id TEXT, "+
	        		"icon_url TEXT, "+
	        		"icon_url_hd TEXT, "+
	        		"fgu TEXT, "+
	        		"title TEXT, "+
	        		"url TEXT, "+
	        		"oname TEXT, "+
	        		"oid TEXT, "+
	        		"ctype INTEGER, "+
	        		"pm LONG, "+
	        		
	        		"pmm LONG, "+
	        		"pc TEXT, "+
	        		"pbm LONG, "+
	        		
	        		"pbmm LONG, "+
	        		"pbc TEXT, "+
	        		"ar float, "+
	        		"asid INTEGER, "+
	        		"vc INTEGER, "+
	        		"s LONG, "+
	        		"perm TEXT, "+
	        		"minv INTEGER, "+
	        		"minvs TEXT, "+
	        		"maxv INTEGER, "+
	        		"maxvs TEXT, "+
	        		"sfs INTEGER, "+
	        		"sls INTEGER, "+
	        		"sns INTEGER, "+
	        		"sss INTEGER, "+
	        		"sad INTEGER, "+
	        		"aotw INTEGER, "+
	        		"bet INTEGER, "+	 
	        		
	        		"prid INTEGER, "+
	        		"ref TEXT, "+
	        		"itu TEXT, "+
	        		"tgp INTEGER,"+
	        		"tags TEXT,"+
	        		
	        		"PRIMARY KEY (_id, " + 
	        		"lang, " + 
	        		"pos)" +
	        		");"
	        	);
	        	
	        
	        // _id is declared INT rather than INTEGER, so it is an ordinary unique key and not an
	        // alias of the rowid. Rows sharing an _id are replaced because the provider inserts
	        // with CONFLICT_REPLACE.
	        db.execSQL("CREATE TABLE IF NOT EXISTS app_reviews_comments" + 
	        		" (_id INT PRIMARY KEY, " + 
	        		"article_id INT, " +
	        		"comment TEXT, " +
	        		"author_id INT, " +
	        		"author_name TEXT, " +
	        		"creation_date LONG, " +
	        		"avatar_Url TEXT, " +
	        		"user_role TEXT," +
	        		"comment_level INTEGER, " +
	        		"parent_id INTEGER, " +
	        		"votes_up INTEGER, " +
	        		"votes_down INTEGER," +
	        		"voted TEXT" +
	        		");");
	        

	        db.execSQL("CREATE TABLE IF NOT EXISTS app_reviews_screenshots" + 
	        		" (_id INT PRIMARY KEY, " + 
	        		"tr_id INT, " +
	        		"fw INT, " +
	        		"fh INT, " +
	        		"fu TEXT, " +
	        		"pw INT, " +
	        		"ph INT, " +
	        		"pu TEXT" +
	        		");");
	        
	        // Same layout as blog_entries_gallery. Because the tables are separate, the two sets
	        // of galleries are queried and deleted independently through their own URIs.
	        db.execSQL("CREATE TABLE IF NOT EXISTS app_reviews_gallery" +
	        		      " (_id INTEGER PRIMARY KEY,"+
	        			  " article_id INTEGER,"+
	        			  " title TEXT,"+
	        			  " url_cover_picture TEXT"+
	        		      ");");
	        
	        db.execSQL("CREATE TABLE IF NOT EXISTS app_reviews_gallery_images" +
	        			  " (_id INTEGER PRIMARY KEY,"+
	        			  " gallery_id INTEGER,"+
	        			  " caption TEXT,"+
	        			  "url TEXT"+
	        			  ");");
	        
	        // app_id is a text primary key, so each app has at most one tracking row; the provider
	        // inserts with CONFLICT_REPLACE, which overwrites that row.
	        db.execSQL("create table if not exists app_tracking (app_id text primary key, "
					+"prid int, tst long, "
					+"upd int);");
    		
			 db.execSQL("create table if not exists app_promotions (id int primary key, "
					 +"lrd long, "
					 +"daa int);");
			 
			 db.execSQL("create table if not exists promo_notifications ("
					 +"id int primary key, "
					 +"pni text);");
			 
			 // The table name is spelled licenced_apps and the URI path matches it. A rename must
			 // change the addURI path, the switch cases and this DDL together.
			 db.execSQL("CREATE TABLE IF NOT EXISTS licenced_apps ("
						+"app_package_name TEXT PRIMARY KEY, "
						+"last_request_date LONG, "
						+"is_licensed INT);");
			 
			 
				
			 // Same columns and key as apps_recommendations except for tags. bulkInsert also uses
			 // plain db.insert here, so a repeated (_id, lang, pos) keeps the stored row.
			 db.execSQL("CREATE TABLE IF NOT EXISTS app_deals" + 
		        		" (_id INTEGER, "+
				        "lang TEXT, "+
				        "pos INTEGER, "+
				        "app_id TEXT, "+
				        "icon_url TEXT, "+
				        "icon_url_hd TEXT, "+
				        "fgu TEXT, "+
				        "title TEXT, "+
				        "url TEXT, "+
				        "oname TEXT, "+
				        "oid TEXT, "+
				        "ctype INTEGER, "+
				        "pm LONG, "+
			        		
			        	"pmm LONG, "+
			        	"pc TEXT, "+
			        	"pbm LONG, "+
			        		
			        	"pbmm LONG, "+
			        	"pbc TEXT, "+
			        	"ar float, "+
			        	"asid INTEGER, "+
			        	"vc INTEGER, "+
			        	"s LONG, "+
			        	"perm TEXT, "+
			        	"minv INTEGER, "+
			        	"minvs TEXT, "+
			        	"maxv INTEGER, "+
			        	"maxvs TEXT, "+
			        	"sfs INTEGER, "+
			        	"sls INTEGER, "+
			        	"sns INTEGER, "+
			        	"sss INTEGER, "+
			        	"sad INTEGER, "+
			        	"aotw INTEGER, "+
			        	"bet INTEGER, "+	 
			        		
			        	"prid INTEGER, "+
			        	"ref TEXT, "+
			        	"itu TEXT, "+
			        	"tgp INTEGER,"+
			        		
			        	"PRIMARY KEY (_id, " + 
			        		"lang, " + 
			        		"pos)" +
			        		");"
			        	);
			 
			 db.execSQL("CREATE TABLE IF NOT EXISTS apps_recommendations" + 
		        		" (_id INTEGER, "+
		        		"lang TEXT, "+
		        		"pos INTEGER, "+
		        		"app_id TEXT, "+
		        		"icon_url TEXT, "+
		        		"fgu TEXT, "+
		        		"title TEXT, "+
		        		"url TEXT, "+
		        		"oname TEXT, "+
		        		"oid TEXT, "+
		        		"ctype INTEGER, "+
		        		"pm LONG, "+
		        		
		        		"pmm LONG, "+
		        		"pc TEXT, "+
		        		"pbm LONG, "+
		        		
		        		"pbmm LONG, "+
		        		"pbc TEXT, "+
		        		"ar float, "+
		        		"asid INTEGER, "+
		        		"vc INTEGER, "+
		        		"s LONG, "+
		        		"perm TEXT, "+
		        		"minv INTEGER, "+
		        		"minvs TEXT, "+
		        		"maxv INTEGER, "+
		        		"maxvs TEXT, "+
		        		"sfs INTEGER, "+
		        		"sls INTEGER, "+
		        		"sns INTEGER, "+
		        		"sss INTEGER, "+
		        		"sad INTEGER, "+
		        		"aotw INTEGER, "+
		        		"bet INTEGER, "+	 
		        		
		        		"prid INTEGER, "+
		        		"ref TEXT, "+
		        		"itu TEXT, "+
		        		"tgp INTEGER,"+
		        		"tags TEXT,"+
		        		
		        		"PRIMARY KEY (_id, " + 
		        		"lang, " + 
		        		"pos)" +
		        		");"
		        	);
			 
			 
			 // The same statement opens the version 119 step in onUpgrade. When onCreate runs at
			 // the end of an upgrade, IF NOT EXISTS makes this copy a no-op, so both copies must
			 // be edited together to keep new and upgraded databases alike.
			 db.execSQL("CREATE TABLE IF NOT EXISTS generic_teasers" + 
		        		" (_id INTEGER PRIMARY KEY,"+
				        "lang TEXT,"+
				        "title TEXT,"+			        			        	
				        "creation_date DATETIME,"+
				        "update_date DATETIME,"+
				        "preview_image_url TEXT,"+
				        "num_comments INTEGER,"+
				        "avgRating INTEGER, "+
				        "category_ids TEXT,"+
			        	"class TEXT,"+
			        	"review_type TEXT,"+//hardware or app
			        	"recent BOOLEAN,"+
			        	"most_discussed BOOLEAN,"+
			        	"subscribed BOOLEAN,"+ 
			        	"state INTEGER, "+ 
			        	"related_to INTEGER,"+ 
				        "UNIQUE (_id) ON CONFLICT REPLACE" +
			        		")");
			 
	    }

	    /**
	     * The blocks run from the highest bound down and are cumulative. A database at version 110
	     * runs every block from <119 through <111, in that order, then onCreate; a database at 117
	     * runs only the <119 and <118 blocks. Because later blocks drop tables, the <119 copy
	     * reads blog_entries and test_reports before any older step can remove them.
	     */
	    @Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    	
	    	// Version 119 introduces generic_teasers and fills it with one teaser per existing
	    	// blog entry and test report. It then removes three tables that onCreate no longer
	    	// creates.
	    	if(oldVersion<119){
				
	    		// Created here, before the copy, so the inserts below have a target; onCreate
	    		// would only create it after all the blocks have run.
	    		db.execSQL("CREATE TABLE IF NOT EXISTS generic_teasers" + 
		        		" (_id INTEGER PRIMARY KEY,"+
				        "lang TEXT,"+
				        "title TEXT,"+			        			        	
				        "creation_date DATETIME,"+
				        "update_date DATETIME,"+
				        "preview_image_url TEXT,"+
				        "num_comments INTEGER,"+
				        "avgRating INTEGER, "+
				        "category_ids TEXT,"+
			        	"class TEXT,"+
			        	"review_type TEXT,"+//hardware or app
			        	"recent BOOLEAN,"+
			        	"most_discussed BOOLEAN,"+
			        	"subscribed BOOLEAN,"+ 
			        	"state INTEGER, "+ 
			        	"related_to INTEGER,"+ 
				        "UNIQUE (_id) ON CONFLICT REPLACE" +
			        		")");
	    		
	    		// copy the existing blog entries into the generic teasers table
	    		Cursor c = db.query("blog_entries", null, null, null, null,null, null);
				try {
					// moveToFirst returns false for an empty table, so nothing is copied, and the
					// cursor is still closed in finally.
					if(c.moveToFirst()){
						while(!c.isAfterLast()){
							ContentValues values = new ContentValues();
							
							// _id, lang and title are copied unchanged, so each teaser keeps the
							// id of the blog entry it came from.
							values.put("_id", c.getInt(c.getColumnIndex("_id")));
							values.put("lang", c.getString(c.getColumnIndex("lang")));
							values.put("title",  c.getString(c.getColumnIndex("title")));
							values.put("state", c.getInt(c.getColumnIndex("read")));
							// The class value marks the teaser's source type; the test reports
							// copied below get Review instead.
							values.put("class", "NewsArticle");
							values.put("subscribed", c.getInt(c.getColumnIndex("subscribed")));
							values.put("preview_image_url", c.getString(c.getColumnIndex("preview_image_url")));
							values.put("update_date",  c.getLong(c.getColumnIndex("update_date")));
							values.put("creation_date",  c.getLong(c.getColumnIndex("creation_date")));
							values.put("num_comments",  c.getInt(c.getColumnIndex("num_comments")));
							values.put("related_to",  c.getInt(c.getColumnIndex("related_to")));
						
							
							// Plain insert: a failing row returns -1 without throwing, so the loop
							// continues with the next row.
							db.insert("generic_teasers", null, values);	

							c.moveToNext();
						}
					}
				} catch (Exception e) {
					// Any exception from a row ends the loop for the rest of this table. Rows
					// already inserted stay, and the upgrade goes on to the test reports.
					e.printStackTrace();
				}
				finally
				{
					// Closing in finally releases the cursor whether the copy finished or stopped
					// early, before c is reused for the next query.
					c.close();
				}
	    		
	    		// copy the existing test reports into the generic teasers table
	    		c = db.query("test_reports", null, null, null, null,null, null);
	    		try {
					if(c.moveToFirst()){
						while(!c.isAfterLast()){
							ContentValues values = new ContentValues();
							values.put("_id", c.getInt(c.getColumnIndex("_id")));
							values.put("lang", c.getString(c.getColumnIndex("lang")));
							values.put("title",  c.getString(c.getColumnIndex("title")));
							values.put("state", c.getInt(c.getColumnIndex("read")));
							values.put("class", "Review");
							// Column names differ between the tables: subscribe maps to
							// subscribed, preview_image to preview_image_url, creationDate to
							// creation_date and modificationDate to update_date.
							values.put("subscribed",  c.getInt(c.getColumnIndex("subscribe")));
							values.put("preview_image_url",  c.getString(c.getColumnIndex("preview_image")));
							values.put("creation_date",  c.getLong(c.getColumnIndex("creationDate")));
							values.put("update_date", c.getLong(c.getColumnIndex("modificationDate")));
							values.put("avgRating", c.getInt(c.getColumnIndex("avgRating")));
							values.put("num_comments", c.getInt(c.getColumnIndex("num_comments")));
							

							// Only type 0 gives APP; any other value, for example 1 or 5, gives
							// HARDWARE.
							int type = c.getInt(c.getColumnIndex("type"));
							if(type == 0){
								values.put("review_type", "APP");
							}else{
								values.put("review_type", "HARDWARE");
							}
							
							db.insert("generic_teasers", null, values);	

							c.moveToNext();
						}
					}	
	    		}catch (Exception e) {
					e.printStackTrace();
				}
				finally
				{
					c.close();
				}
				
				
			   // Dropped with IF EXISTS, so databases that never had these tables upgrade without
			   // error; onCreate does not recreate them.
			   db.execSQL("DROP TABLE IF EXISTS blog_last_updates;");
			   db.execSQL("DROP TABLE IF EXISTS LastUpdate;");
			   db.execSQL("DROP TABLE IF EXISTS last_updates;");
			}
	    	
	    	// Clears content in every blog entry and sections in every test report, keeping all
	    	// other columns. Each update sits in its own try block, so a failure in one does not
	    	// stop the other or the later blocks.
	    	if(oldVersion<118){
	    		try {
					ContentValues values = new ContentValues();
					values.putNull("content");
					
					db.update("blog_entries", values, null, null);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
		    	try {
					ContentValues values = new ContentValues();
					values.putNull("sections");
					
					db.update("test_reports", values, null, null);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
	    	}
	    	// A database older than 117 has also run the 118 step above, so the content column is
	    	// set to null twice, which gives the same result as once.
	    	if(oldVersion<117){
	    		try {
					ContentValues values = new ContentValues();
					values.putNull("content");
					
					db.update("blog_entries", values, null, null);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
	    	}
	    	// Adds four columns to the existing tables. These ALTER TABLE calls are not inside a
	    	// try block, so an exception here leaves onUpgrade, and SQLiteOpenHelper rolls back
	    	// the whole version change.
	    	if(oldVersion<116){
	    		// Placeholders are swapped by plain text replacement. The first statement becomes
	    		// ALTER TABLE blog_entries ADD COLUMN comments_allowed BOOLEAN; and the later ones
	    		// follow the same pattern.
	    		String addColum = "ALTER TABLE 'NAME_TABLE' ADD COLUMN 'NAME_COLUMN' 'TYPE_COLUMN';"
				.replace("'NAME_TABLE'", "blog_entries")
				.replace("'NAME_COLUMN'", "comments_allowed")
				.replace("'TYPE_COLUMN'", "BOOLEAN");
	    		
	    		db.execSQL(addColum);
	    		
	    		addColum = "ALTER TABLE 'NAME_TABLE' ADD COLUMN 'NAME_COLUMN' 'TYPE_COLUMN';"
				.replace("'NAME_TABLE'", "test_reports")
				.replace("'NAME_COLUMN'", "comments_allowed")
				.replace("'TYPE_COLUMN'", "BOOLEAN");
	    		
	    		db.execSQL(addColum);
	    		
	    		addColum = "ALTER TABLE 'NAME_TABLE' ADD COLUMN 'NAME_COLUMN' 'TYPE_COLUMN';"
				.replace("'NAME_TABLE'", "test_reports")
				.replace("'NAME_COLUMN'", "modificationDate")
				.replace("'TYPE_COLUMN'", "DATETIME");
	    		
	    		db.execSQL(addColum);
	    		
	    		addColum = "ALTER TABLE 'NAME_TABLE' ADD COLUMN 'NAME_COLUMN' 'TYPE_COLUMN';"
				.replace("'NAME_TABLE'", "test_reports")
				.replace("'NAME_COLUMN'", "num_comments")
				.replace("'TYPE_COLUMN'", "INTEGER");
	    		
	    		db.execSQL(addColum);
	    		
				// Runs the same clearing as the 118 step, so databases older than 116 clear
				// content and sections in both steps.
				try{
					ContentValues values = new ContentValues();
					values.putNull("content");
					
					db.update("blog_entries", values, null, null);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
		    	try {
					ContentValues values = new ContentValues();
					values.putNull("sections");
					
					db.update("test_reports", values, null, null);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
	    		// initialize the new modification date with the creation date
	    		Cursor c = db.query("test_reports", null, null, null, null,null, null);
				try {
					if(c.moveToFirst()){
						while(!c.isAfterLast()){
							ContentValues values = new ContentValues();
							// modificationDate has just been added and is null in every row. Each
							// row gets its own creationDate, so a report whose creationDate is
							// 1000 also gets 1000 as its modificationDate.
							values.put("modificationDate", c.getLong(c.getColumnIndex("creationDate")));
							// The row is addressed by joining its integer _id into the where
							// clause, for example _id=42, while the cursor over the same table is
							// still open.
							db.update("test_reports", values,  "_id="+ c.getInt(c.getColumnIndex("_id")), null);
							
							c.moveToNext();
						}
					}	
	    		}catch (Exception e) {
					e.printStackTrace();
				}
				finally
				{
					c.close();
				}
	    	}
	    	// Adds timestamp_comments as LONG to both tables. A table dropped by a later block in
	    	// the same run gets the column again from onCreate.
	    	if(oldVersion<115){
	    		String addColum = "ALTER TABLE 'NAME_TABLE' ADD COLUMN 'NAME_COLUMN' 'TYPE_COLUMN';"
					.replace("'NAME_TABLE'", "blog_entries")
					.replace("'NAME_COLUMN'", "timestamp_comments")
					.replace("'TYPE_COLUMN'", "LONG");
	    		
	    		db.execSQL(addColum);
	    		
	    		addColum = "ALTER TABLE 'NAME_TABLE' ADD COLUMN 'NAME_COLUMN' 'TYPE_COLUMN';"
					.replace("'NAME_TABLE'", "test_reports")
					.replace("'NAME_COLUMN'", "timestamp_comments")
					.replace("'TYPE_COLUMN'", "LONG");
	    		
	    		db.execSQL(addColum);
	    	}
	    	// Same clearing of content and sections as the 118 step.
	    	if(oldVersion<114){
	    		try {
					ContentValues values = new ContentValues();
					values.putNull("content");
					
					db.update("blog_entries", values, null, null);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
		    	try {
					ContentValues values = new ContentValues();
					values.putNull("sections");
					
					db.update("test_reports", values, null, null);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
	    	}
	    	// Adds recent to blog_entries only.
	    	if(oldVersion<113){
	    		String addColum = "ALTER TABLE 'NAME_TABLE' ADD COLUMN 'NAME_COLUMN' 'TYPE_COLUMN';"
				.replace("'NAME_TABLE'", "blog_entries")
				.replace("'NAME_COLUMN'", "recent")
				.replace("'TYPE_COLUMN'", "BOOLEAN");
	    		
	    		db.execSQL(addColum);
	    	}
	    	// Drops both app list tables along with their rows; onCreate at the end recreates them
	    	// empty.
	    	if(oldVersion<112){
	    		db.execSQL("DROP TABLE IF EXISTS apps_recommendations;");
    			db.execSQL("DROP TABLE IF EXISTS app_deals;"); 
	    	}
	    	// The steps from 111 down to 98 only drop tables; onCreate then recreates each dropped
	    	// table that it defines, empty.
	    	if(oldVersion<111){
	    		db.execSQL("DROP TABLE IF EXISTS blog_entries;");
	    		db.execSQL("DROP TABLE IF EXISTS test_reports;");
	    	}
	    	if(oldVersion<110){
	    		db.execSQL("DROP TABLE IF EXISTS test_reports;");
	    	}
	    	if(oldVersion<109){
	    		db.execSQL("DROP TABLE IF EXISTS blog_entries;");
	    		db.execSQL("DROP TABLE IF EXISTS test_reports;");
	    	}
	    	if(oldVersion<108){
	    		db.execSQL("DROP TABLE IF EXISTS test_reports;");
	    	}
	    	if(oldVersion<107){
	    		db.execSQL("DROP TABLE IF EXISTS blog_entries_comments;");
	    		db.execSQL("DROP TABLE IF EXISTS app_reviews_comments;");
	    	}
	    	if(oldVersion<106){
	    		db.execSQL("DROP TABLE IF EXISTS test_reports;");
	    	}
	    	if(oldVersion<105){
	    		db.execSQL("DROP TABLE IF EXISTS blog_entries;");
	    	}
	    	if(oldVersion<104){
	    		db.execSQL("DROP TABLE IF EXISTS app_reviews_comments;");
	    		db.execSQL("DROP TABLE IF EXISTS apps_recommendations;");
	    	}
	    	if(oldVersion<103){
	    		db.execSQL("DROP TABLE IF EXISTS blog_entries;");
	    	}
	    	if(oldVersion<102){
	    		db.execSQL("DROP TABLE IF EXISTS blog_entries_comments;");
	    		db.execSQL("DROP TABLE IF EXISTS apps_recommendations;");
	    		db.execSQL("DROP TABLE IF EXISTS test_reports;");
	    	}
	    	// No step exists between 102 and 100, so a database at version 100 or 101 is changed
	    	// only by the blocks above with a bound of 102 or higher.
	    	if(oldVersion< 100) {
	    		db.execSQL("DROP TABLE IF EXISTS app_reviews_screenshots;");
	    	}
	    	// forum_threads and most_active_threads are dropped, and onCreate does not recreate
	    	// them.
	    	if(oldVersion< 99) {
	    		db.execSQL("DROP TABLE IF EXISTS forum_threads;");
	    		db.execSQL("DROP TABLE IF EXISTS most_active_threads;");
	    	}
	    	
	        if(oldVersion< 98) {
	        	db.execSQL("DROP TABLE IF EXISTS blog_entries;");
	    		db.execSQL("DROP TABLE IF EXISTS forum_threads;");
	    		db.execSQL("DROP TABLE IF EXISTS most_active_threads;");
	    		db.execSQL("DROP TABLE IF EXISTS app_reviews_comments;");
	        }
	       
	        // Recreates every table dropped above that onCreate defines and creates any table that
	        // did not exist yet. Tables that survived keep their rows because of IF NOT EXISTS.
	        onCreate(db);
	    }

	}

	static {
		// NO_MATCH is the code returned for the root and for any URI not added below.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		// Every path is the table name under the single authority, and each code is added once, so
		// a matched URI selects exactly one table.
		sUriMatcher.addURI("de.renberel.app.provider", "blog_entries", BLOG_ENTRIES);
		sUriMatcher.addURI("de.renberel.app.provider", "blog_categories", BLOG_CATEGORIES);
		sUriMatcher.addURI("de.renberel.app.provider", "forum_categories", FORUM_CATEGORIES);
		sUriMatcher.addURI("de.renberel.app.provider", "blog_entries_comments", BLOG_ENTRIES_COMMENTS);
		
		sUriMatcher.addURI("de.renberel.app.provider", "apps_categories", APPS_CATEGORIES);
		sUriMatcher.addURI("de.renberel.app.provider", "AppsType", APPS_TYPES);
		
		sUriMatcher.addURI("de.renberel.app.provider", "test_reports", TEST_REPORTS);
		
		sUriMatcher.addURI("de.renberel.app.provider", "apps_recommendations", APPS_RECOMMENDATIONS);
		sUriMatcher.addURI("de.renberel.app.provider", "app_promotions", APP_PROMOTIONS);
		
		sUriMatcher.addURI("de.renberel.app.provider", "promo_notifications", PROMO_NOTIFICATIONS);
		
		sUriMatcher.addURI("de.renberel.app.provider", "app_reviews_comments", APP_REVIEWS_COMMENTS);
		sUriMatcher.addURI("de.renberel.app.provider", "app_reviews_screenshots", APP_REVIEWS_SCREENSHOTS);
		sUriMatcher.addURI("de.renberel.app.provider", "app_tracking", APP_TRACKING);
		sUriMatcher.addURI("de.renberel.app.provider", "licenced_apps", LICENSED_APPS);
		sUriMatcher.addURI("de.renberel.app.provider", "app_deals", APP_DEALS);
		
		sUriMatcher.addURI("de.renberel.app.provider", "blog_entries_gallery", BLOG_ENTRIES_GALLERIES);
		sUriMatcher.addURI("de.renberel.app.provider", "blog_entries_gallery_images", BLOG_ENTRIES_GALLERIES_IMAGES);
		
		sUriMatcher.addURI("de.renberel.app.provider", "app_reviews_gallery", APP_REVIEWS_GALLERIES);
		sUriMatcher.addURI("de.renberel.app.provider", "app_reviews_gallery_images", APP_REVIEWS_GALLERIES_IMAGES);
		
		sUriMatcher.addURI("de.renberel.app.provider", "generic_teasers", GENERIC_TEASERS);
		
		
		
		/*
		 * single test report by id
		 */
		 sUriMatcher.addURI("de.renberel.app.provider", "test_reports/#", TEST_REPORT_ID);

	}

	/**
	 * Constructing the helper does not open the database, so schema work waits for the first
	 * getReadableDatabase or getWritableDatabase call. Returning true reports the provider as
	 * loaded.
	 */
	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	/**
	 * Chooses the table from the URI code and runs the caller's projection, selection, arguments
	 * and sort order through SQLiteQueryBuilder, without grouping.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// A readable database is enough here, but this first call may still create or upgrade the
		// schema.
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Null means no LIMIT clause; only the blog entries branch sets a value.
		String limit = null;
		switch (sUriMatcher.match(uri)) {
		case BLOG_ENTRIES:
			qb.setTables("blog_entries");		
			limit = uri.getQueryParameter("limit");
			break;
		case BLOG_CATEGORIES:
			qb.setTables("blog_categories");		
			break;
		case FORUM_CATEGORIES:
			qb.setTables("forum_categories");		
			break;	
		case BLOG_ENTRIES_COMMENTS:
			qb.setTables("blog_entries_comments");		
			break;	
		case APPS_CATEGORIES:
			qb.setTables("apps_categories");		
			break;
		case APPS_TYPES:
			qb.setTables("AppsType");
			break;
		case TEST_REPORTS:
			qb.setTables("test_reports");		
			break;
		case TEST_REPORT_ID:
			qb.setTables("test_reports");		
			// The caller's selection is replaced, not combined: for test_reports/42 the where
			// clause becomes _ID = 42. The # pattern lets only a numeric segment reach this line,
			// and SQLite column names ignore case, so _ID matches _id. The caller's selectionArgs
			// are still passed on.
			selection = "_ID = "+uri.getLastPathSegment();
			break;
		case APPS_RECOMMENDATIONS:
			qb.setTables("apps_recommendations");		
			break;
		case APP_PROMOTIONS:
			qb.setTables("app_promotions");		
			break;
			
		case PROMO_NOTIFICATIONS:
			qb.setTables("promo_notifications");		
			break;	
		case APP_REVIEWS_COMMENTS:
			qb.setTables("app_reviews_comments");
			break;
		case APP_REVIEWS_SCREENSHOTS:
			qb.setTables("app_reviews_screenshots");
			break;
		case APP_TRACKING:
			qb.setTables("app_tracking");		
			break;
		case LICENSED_APPS:
			qb.setTables("licenced_apps");
			break;
		case APP_DEALS:
			qb.setTables("app_deals");
			break;
		case BLOG_ENTRIES_GALLERIES:
			qb.setTables("blog_entries_gallery");
			break;
		case BLOG_ENTRIES_GALLERIES_IMAGES:
			qb.setTables("blog_entries_gallery_images");
			break;
		case APP_REVIEWS_GALLERIES:
			qb.setTables("app_reviews_gallery");		
			break;
		case APP_REVIEWS_GALLERIES_IMAGES:
			qb.setTables("app_reviews_gallery_images");
			break;
		case GENERIC_TEASERS:
			qb.setTables("generic_teasers");
			break;	
		default:
			break;
		}

		// groupBy and having are null; a limit applies only when set above.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, sortOrder, limit);

		// Registers the request URI on the cursor, so a notifyChange on that URI from insert,
		// update, delete or bulkInsert tells the cursor's observers to reload.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	/**
	 * Only the single test report URI has a MIME type; every other URI, matched or not, yields
	 * null.
	 */
	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case TEST_REPORT_ID:
			return "vnd.android.cursor.item/vnd.renberel.testreport";
		default:
			return null;
		}
	}

	/**
	 * Writes one row into the table chosen by the URI code and returns the request URI unchanged,
	 * not a URI carrying the new row id. Most cases use CONFLICT_REPLACE, so an existing key is
	 * overwritten; the three plain inserts depend on the table's own conflict rules.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		switch (sUriMatcher.match(uri)) {
		case BLOG_ENTRIES:
			db.insertWithOnConflict("blog_entries", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			break;
		case BLOG_CATEGORIES:
			// Plain insert, but blog_categories still replaces on a duplicate id through its table
			// constraint.
			db.insert("blog_categories", null, values);
			break;
		case FORUM_CATEGORIES:
			db.insertWithOnConflict("forum_categories", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			break;	
		case BLOG_ENTRIES_COMMENTS:
			db.insertWithOnConflict("blog_entries_comments", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			break;	
		case APPS_CATEGORIES:
			// Plain inserts for apps_categories and AppsType: on a duplicate key db.insert returns
			// -1 and the stored row stays, unlike bulkInsert for the same codes.
			db.insert("apps_categories", null, values);
			break;
		case APPS_TYPES:
			db.insert("AppsType", null, values);
			break;	
		case TEST_REPORTS:
			db.insertWithOnConflict("test_reports", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			break;
		case APPS_RECOMMENDATIONS:
			db.insertWithOnConflict("apps_recommendations", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			break;
		case APP_PROMOTIONS:
			db.insertWithOnConflict("app_promotions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			break;	
		case PROMO_NOTIFICATIONS:
			db.insertWithOnConflict("promo_notifications", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			break;
		case APP_REVIEWS_COMMENTS:
			db.insertWithOnConflict("app_reviews_comments", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			break;
		case APP_REVIEWS_SCREENSHOTS:
			db.insertWithOnConflict("app_reviews_screenshots", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			break;
		case APP_TRACKING:
			db.insertWithOnConflict("app_tracking", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			break;
		case LICENSED_APPS:
			db.insertWithOnConflict("licenced_apps", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			break;
		case APP_DEALS:
			db.insertWithOnConflict("app_deals", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			break;
		case BLOG_ENTRIES_GALLERIES:
			db.insertWithOnConflict("blog_entries_gallery", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			break;
		case BLOG_ENTRIES_GALLERIES_IMAGES:
			db.insertWithOnConflict("blog_entries_gallery_images", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			break;
		case APP_REVIEWS_GALLERIES:
			db.insertWithOnConflict("app_reviews_gallery", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			break;
		case APP_REVIEWS_GALLERIES_IMAGES:
			db.insertWithOnConflict("app_reviews_gallery_images", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			break;
		case GENERIC_TEASERS:
			db.insertWithOnConflict("generic_teasers", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			break;	
		default:
			break;
		}

		// Notifies on every call, including an unmatched URI or an insert that returned -1. The
		// false argument asks for no network sync.
		getContext().getContentResolver().notifyChange(uri, null, false);

		return uri;
	}

	/**
	 * Only blog entries, their comments, blog categories, test reports and generic teasers can be
	 * updated; any other code leaves numRowsAffected at 0.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		int numRowsAffected = 0;

		switch (sUriMatcher.match(uri)) {
		case BLOG_ENTRIES:
			numRowsAffected = db.update("blog_entries", values,
					selection, selectionArgs);
			
			break;
		case BLOG_ENTRIES_COMMENTS:
			numRowsAffected = db.update("blog_entries_comments", values,
					selection, selectionArgs);
			
			break;	
		case BLOG_CATEGORIES:
			numRowsAffected = db.update("blog_categories", values,
					selection, selectionArgs);
			
			break;	
		case TEST_REPORTS:
			numRowsAffected = db.update("test_reports", values,
					selection, selectionArgs);
			
			break;
		case GENERIC_TEASERS:
			numRowsAffected = db.update("generic_teasers", values,
					selection, selectionArgs);
			
			break;
		default:
			break;
		}

		// Notifies only when a row changed, so an update that matches nothing, or uses an
		// unhandled code, does not make observers reload.
		if (numRowsAffected > 0) {
			getContext().getContentResolver().notifyChange(uri, null, false);
		}

		return numRowsAffected;
	}

	/**
	 * Deletes by the caller's selection, and a null selection removes every row of the table, as
	 * SQLiteDatabase.delete does. Codes without a case here, including BLOG_ENTRIES,
	 * PROMO_NOTIFICATIONS, APP_REVIEWS_SCREENSHOTS, LICENSED_APPS and TEST_REPORT_ID, delete
	 * nothing and return 0.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		int numRowsAffected = 0;
		// Kept in a variable because the notification check below needs the code again.
		int uriMatcherId = sUriMatcher.match(uri);
		
		switch (uriMatcherId) {
		case FORUM_CATEGORIES:
			numRowsAffected = db.delete("forum_categories",
					selection, selectionArgs);
			break;
		case BLOG_CATEGORIES:
			numRowsAffected = db.delete("blog_categories",
					selection, selectionArgs);
			break;	
		case BLOG_ENTRIES_COMMENTS:
			numRowsAffected = db.delete("blog_entries_comments",
					selection, selectionArgs);
			break;		
		case APPS_CATEGORIES:
			numRowsAffected = db.delete("apps_categories",
					selection, selectionArgs);
			break;
		case APPS_TYPES:
			numRowsAffected = db.delete("AppsType",
					selection, selectionArgs);
			break;	
		case TEST_REPORTS:
			numRowsAffected = db.delete("test_reports",
					selection, selectionArgs);
			break;
		case APPS_RECOMMENDATIONS:
			numRowsAffected = db.delete("apps_recommendations",
					selection, selectionArgs);
			break;	
		case APP_PROMOTIONS:
			numRowsAffected = db.delete("app_promotions",
					selection, selectionArgs);
			break;	
		case APP_REVIEWS_COMMENTS:
			numRowsAffected = db.delete("app_reviews_comments",
					selection, selectionArgs);
			break;
		case APP_TRACKING:			
			numRowsAffected = db.delete("app_tracking",
					selection, selectionArgs);
			break;	
		case APP_DEALS:
			numRowsAffected = db.delete("app_deals",
					selection, selectionArgs);
			break;
			
		case BLOG_ENTRIES_GALLERIES:
			numRowsAffected = db.delete("blog_entries_gallery",
					selection, selectionArgs);
			break;	
		case BLOG_ENTRIES_GALLERIES_IMAGES:
			numRowsAffected = db.delete("blog_entries_gallery_images",
					selection, selectionArgs);
			break;	
		case APP_REVIEWS_GALLERIES:
			numRowsAffected = db.delete("app_reviews_gallery",
					selection, selectionArgs);
			break;
		case APP_REVIEWS_GALLERIES_IMAGES:
			numRowsAffected = db.delete("app_reviews_gallery_images",
					selection, selectionArgs);
			break;	
		case GENERIC_TEASERS:
			numRowsAffected = db.delete("generic_teasers",
					selection, selectionArgs);
			break;
		default:
			break;
		}

		// Unlike in update, notification does not depend on the count, so a delete of zero rows
		// still notifies. Deletes from either comment table never notify, so observers of those
		// URIs keep their current data.
		if(uriMatcherId != APP_REVIEWS_COMMENTS && uriMatcherId != BLOG_ENTRIES_COMMENTS){
			getContext().getContentResolver().notifyChange(uri, null, false);
		}
		

		return numRowsAffected;
	}

	/**
	 * Inserts every element of values into the table chosen by the code, inside one transaction.
	 * The count rises once per element whatever db.insert returns, so for a handled code it equals
	 * values.length, and for an unhandled code it is 0.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int numInserts = 0;

		int uriMatcherId = sUriMatcher.match(uri);
		
		// Grouping the rows in one transaction gives one commit for the batch. An exception thrown
		// in the loop skips setTransactionSuccessful, so endTransaction rolls back every row of
		// this call.
		db.beginTransaction();
		try {
			switch (uriMatcherId) {
			case BLOG_ENTRIES:
				for (ContentValues value : values) {
					db.insertWithOnConflict("blog_entries", null,
							value, SQLiteDatabase.CONFLICT_REPLACE);
					numInserts++;
				}

				break;
			case TEST_REPORTS:
				for (ContentValues value : values) {
					db.insertWithOnConflict("test_reports", null,
							value, SQLiteDatabase.CONFLICT_REPLACE);
					numInserts++;
				}

				break;
				
			case APPS_RECOMMENDATIONS:
				for (ContentValues value : values) {
					// Plain insert: a repeated (_id, lang, pos) returns -1 without throwing, so
					// that row keeps its stored values and the batch carries on.
					db.insert("apps_recommendations", null, value);
					numInserts++;
				}

				break;
				
			case APP_DEALS:
				for (ContentValues value : values) {
					db.insert("app_deals", null, value);
					numInserts++;
				}

				break;
				
			case BLOG_CATEGORIES:
				for (ContentValues value : values) {
					// This plain insert still replaces on a duplicate id because of the table's
					// UNIQUE (id) ON CONFLICT REPLACE.
					db.insert("blog_categories", null, value);
					numInserts++;
				}

				break;	
			case FORUM_CATEGORIES:
				for (ContentValues value : values) {
					db.insertWithOnConflict("forum_categories", null,
							value, SQLiteDatabase.CONFLICT_REPLACE);
					numInserts++;
				}

				break;	
			
			case APPS_CATEGORIES:
				for (ContentValues value : values) {
					// Unlike in insert, this case and APPS_TYPES replace a row that has the same
					// key.
					db.insertWithOnConflict("apps_categories", null, value,
							SQLiteDatabase.CONFLICT_REPLACE);
					numInserts++;
				}
				break;
			case APPS_TYPES:
				for (ContentValues value : values) {
					db.insertWithOnConflict("AppsType", null, value,
							SQLiteDatabase.CONFLICT_REPLACE);
					numInserts++;
				}
				break;	
			case BLOG_ENTRIES_COMMENTS:
				for (ContentValues value : values) {
					db.insertWithOnConflict("blog_entries_comments", null, value,
							SQLiteDatabase.CONFLICT_REPLACE);
					numInserts++;
				}
				break;
			case APP_REVIEWS_COMMENTS:
				for (ContentValues value : values) {
					db.insertWithOnConflict("app_reviews_comments", null, value,
							SQLiteDatabase.CONFLICT_REPLACE);
					numInserts++;
				}
				break;
			case GENERIC_TEASERS:	
				for (ContentValues value : values) {
					db.insertWithOnConflict("generic_teasers", null,
							value, SQLiteDatabase.CONFLICT_REPLACE);
					numInserts++;
				}

				break;	
			default:
				break;
			}
			// Reached only when the switch finishes without an exception; without this call
			// endTransaction would roll back the batch.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		// Same rule as in delete: a notification is sent even for an empty array, but never for
		// the comment tables.
		if(uriMatcherId != APP_REVIEWS_COMMENTS && uriMatcherId != BLOG_ENTRIES_COMMENTS){
			getContext().getContentResolver().notifyChange(uri, null, false);
		}
				

		return numInserts;
	}

	
}
