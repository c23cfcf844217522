/*
 * Reaches the app's content provider only through a ContentResolver. The tests insert rows, query
 * them by id path, by selection or by blog category, then update and delete them. They check the
 * counts the provider returns and the column values the cursors hold. A bulk insert with one bad
 * row must leave its table empty. Rows are built by the helpers at the end, and each cursor is
 * closed after it is read.
 */
package de.renberel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import de.renberel.provider.RenbeRelContract.AppsTypes;
import de.renberel.provider.RenbeRelContract.BlogEntries;
import de.renberel.provider.RenbeRelContract.ForumCategories;
import de.renberel.provider.RenbeRelContract.TestReports;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** RenbeRelProvider, declared in the manifest, as a ContentResolver reaches it. */
public class ProviderTest extends AppTest {
	/**
	 * Every test uses this one resolver, so each call goes through the provider's URI matching as
	 * another app's call would.
	 */
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	@Test
	public void answersInsertQueryUpdateDeleteAndBulkInsert() {
		// Two reports are inserted, so the path query and the later unfiltered query both prove
		// that only the matching row comes back.
		resolver.insert(TestReports.CONTENT_URI, row(7, "Chess Trainer tested"));
		resolver.insert(TestReports.CONTENT_URI, row(8, "Weather Now tested"));
		// Appending "7" to the content URI selects a single row by id, with no selection string.
		assertEquals("Chess Trainer tested", title(resolver.query(
				TestReports.CONTENT_URI.buildUpon().appendPath("7").build(), null, null, null, null)));
		// delete returns the number of rows removed, here exactly one.
		assertEquals(1, resolver.delete(TestReports.CONTENT_URI, "_id=?", new String[] {"7"}));
		assertEquals("Weather Now tested", title(resolver.query(TestReports.CONTENT_URI, null, null, null, null)));

		resolver.insert(ForumCategories.CONTENT_URI, category(1, "Apps"));
		resolver.insert(ForumCategories.CONTENT_URI, category(2, "Games"));
		assertEquals(1, resolver.delete(ForumCategories.CONTENT_URI, "_id=?", new String[] {"1"}));
		// After deleting category 1, only "Games" is left.
		assertEquals("Games", only(resolver.query(ForumCategories.CONTENT_URI, null, null, null, null), "name"));

		// bulkInsert returns the number of rows stored, two here.
		assertEquals(2, resolver.bulkInsert(BlogEntries.CONTENT_URI,
				new ContentValues[] {row(11, "First entry"), row(12, "Second entry")}));
		ContentValues title = new ContentValues();
		title.put("title", "Second entry, revised");
		// update changes only the title of row 12 and reports one changed row.
		assertEquals(1, resolver.update(BlogEntries.CONTENT_URI, title, "_id=?", new String[] {"12"}));
		assertEquals("Second entry, revised",
				title(resolver.query(BlogEntries.CONTENT_URI, null, "_id=?", new String[] {"12"}, null)));
		assertEquals(2, count(BlogEntries.CONTENT_URI));
	}

	@Test
	public void queriesAppTypesAndBlogEntriesOfACategory() {
		ContentValues type = new ContentValues();
		type.put(AppsTypes.TYPE, 2);
		type.put(AppsTypes.LANG, "en");
		type.put(AppsTypes.NAME, "Games");
		resolver.insert(AppsTypes.CONTENT_URI, type);
		assertEquals("Games", only(resolver.query(AppsTypes.CONTENT_URI, null, null, null, null), AppsTypes.NAME));

		ContentValues entry = row(31, "Chess on the train");
		// The categories are stored as a comma-separated list. Querying with CATEGORY_SELECTION
		// and "17" must find only this entry, not row 32, which has no categories.
		entry.put(BlogEntries.COLUMN_NAME_CATEGORIES_IDS, "4,17");
		resolver.insert(BlogEntries.CONTENT_URI, entry);
		resolver.insert(BlogEntries.CONTENT_URI, row(32, "New in March"));
		assertEquals("Chess on the train", title(resolver.query(BlogEntries.CONTENT_URI, null,
				BlogEntries.CATEGORY_SELECTION, new String[] {"17"}, null)));
	}

	@Test
	public void bulkInsertStoresAllRowsOrNone() {
		ContentValues bad = row(22, "Broken");
		bad.put("no_such_column", 1);
		// The second row names a column the table lacks, so the insert fails with an
		// SQLiteException.
		assertThrows(SQLiteException.class, () -> resolver.bulkInsert(BlogEntries.CONTENT_URI,
				new ContentValues[] {row(21, "Fine"), bad}));
		// Row 21, which came before the bad row, is also absent, so the bulk insert is all or
		// nothing.
		assertEquals(0, count(BlogEntries.CONTENT_URI));
	}

	private static ContentValues row(int id, String title) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("lang", "en");
		values.put("title", title);
		return values;
	}

	private static ContentValues category(int id, String name) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("lang", "en");
		values.put("name", name);
		return values;
	}

	/**
	 * The finally block closes the cursor even if reading its count throws.
	 */
	private int count(Uri uri) {
		Cursor c = resolver.query(uri, null, null, null, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	private static String title(Cursor c) {
		return only(c, "title");
	}

	/** The column of the cursor's one row. */
	private static String only(Cursor c, String column) {
		// Asserts the single row first, so a query that matched none or several fails here instead
		// of returning an arbitrary one.
		try {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			return c.getString(c.getColumnIndexOrThrow(column));
		} finally {
			c.close();
		}
	}
}
