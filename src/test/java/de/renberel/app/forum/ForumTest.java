/*
 * Drives the app's forum screens under Robolectric against the stub API server and checks two
 * things: what the screens show, and which forum-* requests they send with which parameters.
 * Static helpers find views by their exact text or by the ForumThread and ForumPost values tagged
 * on them, tap them, build the activity that was started last for a result, and hand finished
 * results back to their parent. Each test therefore walks the path a user would: Forum tab,
 * category, thread list, thread screen, post form or preview. Tests wait on conditions through
 * waitFor instead of assuming a load has finished. login writes the account preferences directly,
 * so switching accounts in the middle of a test only affects the requests sent after the switch.
 */
package de.renberel.app.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import de.renberel.app.AppTest;
import de.renberel.app.R;
import de.renberel.app.RenbeRelApp;
import de.renberel.app.activities.ForumPostActivity;
import de.renberel.app.activities.ForumPostPreviewActivity;
import de.renberel.app.activities.ForumSearchFormActivity;
import de.renberel.app.activities.ForumSearchResultActivity;
import de.renberel.app.activities.ForumThreadActivity;
import de.renberel.app.activities.ForumThreadMoveActivity;
import de.renberel.app.activities.MainActivity;
import de.renberel.app.vo.ForumPost;
import de.renberel.app.vo.ForumThread;
import de.renberel.stubserver.ApiServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Forum tab and the forum screens against the replacement server's forum-* queries. */
public class ForumTest extends AppTest {
	/**
	 * Two fixture accounts. In these tests the second one succeeds at closing, deleting and
	 * moving, while the same actions made with the first are refused by the server.
	 */
	static final String ANNA = "anna@example.org", MAX = "max@example.org";

	/**
	 * Runs before each test, so that posts, flags and moves made by one test do not carry over
	 * into the next.
	 */
	@Before
	public void resetForum() throws Exception {
		server.forum.reset();
	}

	// -- helpers ---------------------------------------------------------------------------------

	static RenbeRelApp app() {
		// The cast assumes the Robolectric test application is the app's own RenbeRelApp; its
		// preference objects are read and written directly.
		return (RenbeRelApp) RuntimeEnvironment.getApplication();
	}

	/** Stores the account the way the account dialog does. */
	static void login(String email) {
		// The password is the part of the address before '@' followed by "-secret", so a local
		// part "anna" gives "anna-secret", which is the password another test types to recover
		// from a failed login. An address without '@' makes indexOf return -1, and substring then
		// throws.
		app().mAccountPrefs.update(email, email.substring(0, email.indexOf('@')) + "-secret", true);
	}

	/** The first visible view below root whose text is exactly that, or null. */
	static View view(View root, String text) {
		// Invisible and gone subtrees are skipped completely, so children of a collapsed category
		// count as absent; the collapse test relies on getting null here.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The match is on the full text with no trimming or substring search, so labels must be
		// given exactly as displayed.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		// Depth-first in child order, so when several views show the same text, the one that comes
		// first in layout order is returned.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = view(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The row or button holding that text (its nearest clickable ancestor). */
	static View row(View root, String text) {
		View v = view(root, text);
		// Fails the test with the searched text as its message when no visible view shows it.
		assertNotNull(text, v);
		// Walks up from the matched view until a view with a click listener is found; the text
		// view itself qualifies if it has a listener. This lets callers name a row by its label
		// even when the listener sits on the row container.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		return v;
	}

	static void tap(View root, String text) {
		// Assertion failure, not a silent no-op, when the text is not visible.
		row(root, text).performClick();
	}

	static View content(Activity a) {
		// The decor view is the window's root, so searches from it also cover the headline and the
		// buttons outside the content frame.
		return a.getWindow().getDecorView();
	}

	/** MainActivity with the Forum tab (index 3) tapped and the categories shown. */
	static MainActivity openForum() throws Exception {
		// The tab is found by its label rather than by position.
		MainActivity main = startMain();
		tap(main.findViewById(R.id.mainNavigation), "Forum");
		// The appearance of a known subcategory row is taken as the sign that the categories
		// answer has been rendered.
		waitFor(() -> view(main.findViewById(R.id.forumCategories), "Android Apps") != null);
		return main;
	}

	/** Taps a category (or link) and waits for its thread list. */
	static void openList(MainActivity main, String name) throws Exception {
		// The name may be a category or a link such as "My threads"; both are looked up inside
		// frameForum.
		tap(main.findViewById(R.id.frameForum), name);
		// Waits for at least one thread row, so a list that comes back empty would leave this wait
		// unsatisfied.
		waitFor(() -> !threads(main.findViewById(R.id.forumThreads)).isEmpty());
	}

	/** The threads listed below the view, top down. */
	static List<ForumThread> threads(View list) {
		List<ForumThread> threads = new ArrayList<ForumThread>();
		for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
			// Only direct children tagged with a ForumThread count, so headers and other
			// non-thread rows in the list are skipped.
			if (((ViewGroup) list).getChildAt(i).getTag() instanceof ForumThread) {
				threads.add((ForumThread) ((ViewGroup) list).getChildAt(i).getTag());
			}
		}
		return threads;
	}

	static List<String> titles(View list) {
		List<String> titles = new ArrayList<String>();
		// Reads the title from the tagged model object, not from the text that is displayed.
		for (ForumThread t : threads(list)) {
			titles.add(t.title);
		}
		return titles;
	}

	/** Builds the activity the given one started last, as the system would, with window focus. */
	static <T extends Activity> T started(Activity from, Class<T> type, int requestCode) {
		// Takes the next entry from the shadow's queue of started activities. Calling this twice
		// for the same start therefore fails with "nothing started".
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull("nothing started", started);
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		// Request codes seen in these tests: 2 when a thread is opened from a list, 1 for a new
		// thread, 0 for forms, preview, move and search started from other screens.
		assertEquals(requestCode, started.requestCode);
		// Runs the whole create, start and resume sequence, then gives the window focus as a real
		// start would.
		return Robolectric.buildActivity(type, started.intent).setup().windowFocusChanged(true).get();
	}

	/** Hands a finished activity's result to the one that started it. */
	static void returnResult(Activity child, Activity parent) {
		// The child must have called finish; otherwise it has not produced a result to deliver.
		assertTrue(child.isFinishing());
		// Passes the child's own starting intent, so the parent can match the result to the
		// request code it started the child with.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	/** A thread screen with its first page of posts loaded. */
	static ForumThreadActivity openThread(Activity from, int requestCode) throws Exception {
		ForumThreadActivity thread = started(from, ForumThreadActivity.class, requestCode);
		// The empty-posts view turning GONE is used as the signal that the first page of posts has
		// arrived.
		waitFor(() -> thread.findViewById(R.id.threadPostsEmpty).getVisibility() == View.GONE);
		return thread;
	}

	/** The posts shown by a thread screen (of an open thread: found by their Copy buttons). */
	static List<ForumPost> posts(ForumThreadActivity thread) {
		List<ForumPost> posts = new ArrayList<ForumPost>();
		// Each shown post carries a Copy button tagged with its ForumPost, so collecting those
		// buttons gives one entry per post in layout order.
		collectTagged(thread.findViewById(R.id.threadPosts), ForumPost.BUTTON_COPY, posts);
		return posts;
	}

	private static void collectTagged(View v, int id, List<ForumPost> posts) {
		// ForumPost.BUTTON_* values are compared with view ids, so the per-post buttons use them
		// as their ids.
		if (v.getId() == id && v.getTag() instanceof ForumPost) {
			posts.add((ForumPost) v.getTag());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collectTagged(((ViewGroup) v).getChildAt(i), id, posts);
		}
	}

	/** A post's button (ForumPost.BUTTON_*), or null. */
	static View postButton(View v, int postId, int id) {
		// The view id, a ForumPost tag and that post's id must all match. Visibility is not
		// checked, so a null result means the button is not in the view tree at all.
		if (v.getId() == id && v.getTag() instanceof ForumPost && ((ForumPost) v.getTag()).id == postId) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = postButton(((ViewGroup) v).getChildAt(i), postId, id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The options menu as the activity prepares it; an item by title if visible, else null. */
	static MenuItem menuItem(Activity a, String title) {
		// Builds a fresh menu on each call and runs create followed by prepare. The result
		// therefore reflects the activity's current state without touching the activity's own
		// menu.
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			// Hidden items count as absent; a visible but disabled item is still returned, so
			// callers check isEnabled themselves.
			if (menu.getItem(i).isVisible() && menu.getItem(i).getTitle().toString().equals(title)) {
				return menu.getItem(i);
			}
		}
		return null;
	}

	static void chooseMenu(Activity a, String title) {
		MenuItem item = menuItem(a, title);
		// Fails, with the title as message, if the item is missing or disabled.
		assertTrue(title, item != null && item.isEnabled());
		// Calls the activity's handler directly instead of going through the menu UI.
		a.onOptionsItemSelected(item);
	}

	/** Long-presses the view and returns the context menu's item titles. */
	static List<String> contextMenu(View v) {
		// The long click must be consumed. The context menu then shows up as the latest
		// AlertDialog, and each entry in its list adapter is a MenuItem.
		assertTrue(v.performLongClick());
		ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < items.getCount(); i++) {
			titles.add(((MenuItem) items.getItem(i)).getTitle().toString());
		}
		return titles;
	}

	static void pickContextItem(View v, String title) {
		int index = contextMenu(v).indexOf(title);
		assertTrue(title, index >= 0);
		// The position in the adapter list is the position clicked, so the dialog's order has to
		// match the order the titles were read in.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
	}

	static String latestAlertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no dialog has been shown yet in this test.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	static int requestCount(String query) {
		int n = 0;
		for (ApiServer.Request r : server.requests()) {
			// Counts every recorded request with that query name. Tests compare the count before
			// and after an action to prove that nothing was sent.
			n += r.query.equals(query) ? 1 : 0;
		}
		return n;
	}

	/** Opens a category's list and taps a thread: its screen with the first page loaded. */
	static ForumThreadActivity openThread(MainActivity main, String category, String title) throws Exception {
		openList(main, category);
		tap(main.findViewById(R.id.forumThreads), title);
		// Request code 2 is the one the thread list uses when it opens a thread.
		return openThread(main, 2);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String clipboard() {
		// Uses the text-only ClipboardManager and reads back exactly what the Copy actions put
		// there.
		return ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
	}

	// -- jobs -------------------------------------------------------------------------------------

	@Test
	public void categoriesCollapseAndBackWalksUpTheStack() throws Exception {
		MainActivity main = openForum();
		View categories = main.findViewById(R.id.forumCategories);
		// The first categories request after a fresh start is sent with since set to 0.
		assertEquals("0", server.lastRequest("forum-categories").param("since"));
		List<String> texts = visibleTexts(categories);
		assertEquals(0, texts.indexOf("General"));
		assertTrue(texts.indexOf("Apps") < texts.indexOf("Android Apps"));
		// The counts line is the second text after the category's name in the visible order.
		assertEquals("23 threads, 45 posts", texts.get(texts.indexOf("Android Apps") + 2));

		// Tapping a parent category toggles its children. Its own subcategory disappears while the
		// unrelated sibling stays visible, and a second tap shows the subcategory again.
		tap(categories, "Apps");
		assertNull(view(categories, "Android Apps"));
		assertNotNull(view(categories, "Phones"));
		tap(categories, "Apps");
		assertNotNull(view(categories, "Android Apps"));

		// Two taps descend one level at a time; tapping the leaf opens its thread list and puts
		// its name in the header.
		tap(categories, "App Development");
		tap(categories, "Libraries");
		TextView header = main.findViewById(R.id.forumCategoryName);
		assertEquals("Libraries", header.getText().toString());
		waitFor(() -> titles(main.findViewById(R.id.forumThreads)).contains("JSON parsing library for older devices"));
		// Back climbs one level per key press: first to the parent, whose children are listed
		// again, then to the top title.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("App Development", header.getText().toString());
		assertNotNull(view(categories, "Libraries"));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Forum categories", header.getText().toString());
	}

	@Test
	public void categoryListsTwentyThreadsAPage() throws Exception {
		login(ANNA);
		MainActivity main = openForum();
		openList(main, "Android Apps");
		View list = main.findViewById(R.id.forumThreads);
		// Pages hold 20 threads. Two pages with 3 threads on the second make 23, which matches the
		// "23 threads" shown on the category row.
		assertEquals(20, threads(list).size());
		assertEquals("Offline maps that work abroad", threads(list).get(0).title);
		TextView pageGoto = main.findViewById(R.id.pageGoto);
		assertEquals("Page 1 of 2", pageGoto.getText().toString());

		main.findViewById(R.id.pageRight).performClick();
		waitFor(() -> threads(list).size() == 3);
		// The second page is requested with si 20 and max 20, i.e. an offset of one full page.
		assertEquals("20", server.lastRequest("forum-threads").param("si"));
		assertEquals("20", server.lastRequest("forum-threads").param("max"));
		assertEquals("Page 2 of 2", pageGoto.getText().toString());
		// On the last page the Forward item stays visible but is disabled.
		assertFalse(menuItem(main, "Forward").isEnabled());

		// A long press on the page label offers direct jumps to single pages.
		pickContextItem(pageGoto, "Page 1");
		waitFor(() -> threads(list).size() == 20);
		chooseMenu(main, "Forward");
		waitFor(() -> threads(list).size() == 3);
	}

	@Test
	public void virtualListsShowThreadsOfAllCategoriesAndTheHintSticks() throws Exception {
		login(ANNA);
		MainActivity main = openForum();
		View list = main.findViewById(R.id.forumThreads);
		// Opening the first link list shows the navigation hint dialog before the list loads.
		tap(main.findViewById(R.id.frameForum), "My threads");
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Navigation", shadowOf(hint).getTitle().toString());
		((CheckBox) hint.findViewById(R.id.dontShowAgain)).setChecked(true);
		hint.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// The neutral button's handling is posted to the main looper, so the looper is run before
		// the preference is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(app().mPreferences.mShowForumCategoriesNavigationHint);
		waitFor(() -> !threads(list).isEmpty());
		assertEquals(Arrays.asList("Best launcher for a small phone?", "Widget for the weather stopped updating",
				"Note taking app with sync", "Keyboard with good autocorrect", "Alarm clock that wakes you gently",
				"Video player with subtitle support", "Recipe app with shopping list"), titles(list));
		// Link lists name each thread's category, since their threads come from different
		// categories.
		assertNotNull(view(list, "Category: Android Apps"));
		// No new-thread button in link lists, since they have no single category to post to.
		assertEquals(View.GONE, main.findViewById(R.id.buttonForumNewThreadContainer).getVisibility());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tap(main.findViewById(R.id.frameForum), "Watched threads");
		// assertSame proves that no new dialog was shown once "don't show again" had been saved.
		assertSame(hint, ShadowAlertDialog.getLatestAlertDialog());
		waitFor(() -> titles(list).contains("Puzzle games without in-app purchases"));
		assertEquals(Arrays.asList("Offline maps that work abroad", "Best launcher for a small phone?",
				"Puzzle games without in-app purchases", "Old battery saver app discussion"), titles(list));
	}

	@Test
	public void unreadOnlyPreferenceIsSentAndHonoured() throws Exception {
		login(ANNA);
		// The preference is saved before the main screen starts, so the very first thread request
		// already carries it.
		app().mPreferences.mShowUnreadPostsOnly = true;
		app().mPreferences.save();
		MainActivity main = openForum();
		openList(main, "Android Apps");
		assertEquals(Arrays.asList("Offline maps that work abroad", "Best launcher for a small phone?"),
				titles(main.findViewById(R.id.forumThreads)));
		// supo is sent as "true", and only the two threads with unread posts are listed.
		assertEquals("true", server.lastRequest("forum-threads").param("supo"));
	}

	@Test
	public void threadOpensAtItsFirstUnreadPostAndReturnsRead() throws Exception {
		login(ANNA);
		MainActivity main = openForum();
		View list = main.findViewById(R.id.forumThreads);
		ForumThreadActivity thread = openThread(main, "Android Apps", "Best launcher for a small phone?");
		// A thread with unread posts opens at the page holding the first unread post. si 10 means
		// the second page of 10, whose first post is 5011.
		assertEquals("10", server.lastRequest("forum-posts").param("si"));
		assertEquals(5011, posts(thread).get(0).id);
		assertEquals(2, posts(thread).size());
		assertEquals("Page 2 of 2", text(thread, R.id.pageGoto));
		// The list row is marked updated while the thread still has unread posts.
		assertTrue(threads(list).get(1).updated);

		thread.findViewById(R.id.threadBack).performClick();
		// The thread screen's result carries the thread back, and the list replaces the row at the
		// same position with it, now marked read.
		returnResult(thread, main);
		assertEquals("Best launcher for a small phone?", threads(list).get(1).title);
		assertFalse(threads(list).get(1).updated);
	}

	@Test
	public void threadContextMenuCopiesTheLinkAndOpensAPost() throws Exception {
		login(ANNA);
		MainActivity main = openForum();
		openList(main, "Android Apps");
		View list = main.findViewById(R.id.forumThreads);
		View read = row(list, "Widget for the weather stopped updating");
		// A thread without unread posts offers three items; a thread with unread posts adds "First
		// unread post".
		assertEquals(Arrays.asList("Copy thread link", "First post", "Last post"), contextMenu(read));
		pickContextItem(read, "Copy thread link");
		assertEquals("http://www.website.example/en/forum/thread/1003/widget-for-the-weather-stopped-updating",
				clipboard());
		pickContextItem(read, "Last post");
		Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
		// Last post is opened with that post's id in pid and 2 in iit.
		assertEquals(5033, started.getIntExtra("pid", 0));
		assertEquals(2, started.getIntExtra("iit", 0));

		View unread = row(list, "Best launcher for a small phone?");
		pickContextItem(unread, "First unread post");
		// First unread post opens with iit 10, as against 2 for last post.
		assertEquals(10, shadowOf(main).getNextStartedActivityForResult().intent.getIntExtra("iit", 0));
		pickContextItem(unread, "First post");
		// First post starts the thread screen with code 2 and loads from the start: post 5001
		// followed by a full page of 10.
		ForumThreadActivity thread = openThread(main, 2);
		assertEquals(5001, posts(thread).get(0).id);
		assertEquals(10, posts(thread).size());
	}

	@Test
	public void newThreadIsSavedListedAndOpened() throws Exception {
		login(ANNA);
		MainActivity main = openForum();
		openList(main, "Games");
		main.findViewById(R.id.buttonForumNewThread).performClick();
		// The new-thread button starts the form with request code 1 and the "New post" headline.
		ForumPostActivity form = started(main, ForumPostActivity.class, 1);
		assertEquals("New post", text(form, R.id.headline));
		type(form, R.id.forumPostTitle, "Racing games with split screen");
		type(form, R.id.forumPostContent, "Which racing games offer split screen on tablets?");
		form.findViewById(R.id.forumPostSaveButton).performClick();
		waitFor(form::isFinishing);
		// The category id is sent as 22, the id that the move test also uses for Games. tid 0 is
		// sent for a new thread.
		assertEquals("22", server.lastRequest("forum-post").param("cid"));
		assertEquals("0", server.lastRequest("forum-post").param("tid"));

		returnResult(form, main);
		// After the result, the new thread is listed first.
		assertEquals("Racing games with split screen", titles(main.findViewById(R.id.forumThreads)).get(0));
		// The list then starts the thread screen by itself with code 2, and the thread shows the
		// post just saved under the logged-in account's public name.
		ForumThreadActivity thread = openThread(main, 2);
		assertEquals("Which racing games offer split screen on tablets?", posts(thread).get(0).content);
		assertEquals("Anna Berger", posts(thread).get(0).createdBy_publicName);
	}

	@Test
	public void replyQuoteAndEditFromTheThread() throws Exception {
		login(ANNA);
		ForumThreadActivity thread = openThread(openForum(), "Android Apps", "Widget for the weather stopped updating");
		thread.findViewById(R.id.threadAnswerButton).performClick();
		// Answering from a thread uses code 0 and prefills the title with "RE: " and the thread
		// title.
		ForumPostActivity form = started(thread, ForumPostActivity.class, 0);
		assertEquals("RE: Widget for the weather stopped updating", text(form, R.id.forumPostTitle));
		type(form, R.id.forumPostContent, "It stopped again after today's update.");
		form.findViewById(R.id.forumPostSaveButton).performClick();
		waitFor(form::isFinishing);
		returnResult(form, thread);
		// After the result the thread reloads and shows the reply as a fourth post, after the
		// three it had before.
		waitFor(() -> posts(thread).size() == 4);
		assertEquals("It stopped again after today's update.", posts(thread).get(3).content);

		// Quote prefills the text with the quote markup holding the author's public name and the
		// post text, followed by a newline.
		postButton(content(thread), 5032, ForumPost.BUTTON_CITE).performClick();
		form = started(thread, ForumPostActivity.class, 0);
		assertEquals("[quote=Lena Koch]Battery optimisation stops it. Exclude the app and it updates again.[/quote]\n",
				text(form, R.id.forumPostContent));

		// Edit opens the same form with the "Edit post" headline and the post's text; saving sends
		// edit=1.
		postButton(content(thread), 5033, ForumPost.BUTTON_EDIT).performClick();
		ForumPostActivity edit = started(thread, ForumPostActivity.class, 0);
		assertEquals("Edit post", text(edit, R.id.headline));
		assertEquals("That was it, thank you!", text(edit, R.id.forumPostContent));
		type(edit, R.id.forumPostContent, "That was it, thanks a lot!");
		edit.findViewById(R.id.forumPostSaveButton).performClick();
		waitFor(edit::isFinishing);
		assertEquals("1", server.lastRequest("forum-post").param("edit"));
		returnResult(edit, thread);
		// Waits for the post to carry a modification date, which shows the reloaded version has
		// replaced the one shown before.
		waitFor(() -> posts(thread).size() == 4 && posts(thread).get(2).modificationDate != null);
		assertEquals("That was it, thanks a lot!", posts(thread).get(2).content);
	}

	@Test
	public void previewShowsTheRenderedPostAndItsSaveSavesIt() throws Exception {
		login(ANNA);
		ForumThreadActivity thread = openThread(openForum(), "Android Apps", "Widget for the weather stopped updating");
		thread.findViewById(R.id.threadAnswerButton).performClick();
		ForumPostActivity form = started(thread, ForumPostActivity.class, 0);
		type(form, R.id.forumPostContent, "[b]Fixed[/b] by excluding the app again.");
		// The count taken before the preview proves that the preview sends no forum-post request.
		int saved = requestCount("forum-post");
		form.findViewById(R.id.forumPostPreviewButton).performClick();
		// The preview is started only after some work by the form, so the test waits for the
		// start.
		waitFor(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
		ForumPostPreviewActivity preview = started(form, ForumPostPreviewActivity.class, 0);
		View frame = preview.findViewById(R.id.postPreviewFrame);
		assertNotNull(view(frame, "RE: Widget for the weather stopped updating"));
		// The markup is shown as HTML in a WebView, with the bold tags converted.
		assertTrue(html(frame).contains("<b>Fixed</b> by excluding the app again."));
		assertEquals(saved, requestCount("forum-post"));

		preview.findViewById(R.id.saveButton).performClick();
		// Save in the preview finishes the preview; its result makes the form save and finish, and
		// the form's result then reloads the thread.
		returnResult(preview, form);
		waitFor(form::isFinishing);
		returnResult(form, thread);
		waitFor(() -> posts(thread).size() == 4);
		assertEquals("[b]Fixed[/b] by excluding the app again.", posts(thread).get(3).content);
	}

	/** The HTML the first WebView below the view was given. */
	static String html(View v) {
		if (v instanceof WebView) {
			// Only content given through loadDataWithBaseURL is seen here; a page loaded with
			// loadUrl would not count.
			return shadowOf((WebView) v).getLastLoadDataWithBaseURL().data;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String html = html(((ViewGroup) v).getChildAt(i));
			if (html != null) {
				return html;
			}
		}
		return null;
	}

	@Test
	public void flagsFollowTheServersAnswer() throws Exception {
		login(ANNA);
		ForumThreadActivity thread = openThread(openForum(), "Android Apps", "Best launcher for a small phone?");
		Button subscribe = thread.findViewById(R.id.threadSubscribeButton);
		// An already subscribed thread offers Unsubscribe, and the close button is hidden for this
		// account.
		assertEquals("Unsubscribe", subscribe.getText().toString());
		assertEquals(View.GONE, thread.findViewById(R.id.threadCloseOrOpenButton).getVisibility());
		subscribe.performClick();
		waitFor(() -> "Subscribe".equals(subscribe.getText().toString()));
		// Unsubscribing sends value 0, and the button label changes only after the server answers.
		assertEquals("0", server.lastRequest("forum-set-thread-flag").param("value"));

		chooseMenu(thread, "Mark as answered");
		// The menu offers the opposite item once the server has confirmed the "ans" flag.
		waitFor(() -> menuItem(thread, "Mark as unanswered") != null);
		assertEquals("ans", server.lastRequest("forum-set-thread-flag").param("flag"));
	}

	@Test
	public void moderatorClosesAndReopensAThread() throws Exception {
		login(MAX);
		ForumThreadActivity thread = openThread(openForum(), "Android Apps", "Offline maps that work abroad");
		Button close = thread.findViewById(R.id.threadCloseOrOpenButton);
		assertEquals("Close thread", close.getText().toString());
		assertNotNull(postButton(content(thread), 5021, ForumPost.BUTTON_ANSWER));
		close.performClick();
		// Closing hides the answer and subscribe bar and removes the answer buttons from the
		// posts; opening restores both.
		waitFor(() -> thread.findViewById(R.id.threadClosed).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, thread.findViewById(R.id.threadAnswerSubscribeContainer).getVisibility());
		assertNull(postButton(content(thread), 5021, ForumPost.BUTTON_ANSWER));
		assertEquals("Open thread", close.getText().toString());
		close.performClick();
		waitFor(() -> thread.findViewById(R.id.threadClosed).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, thread.findViewById(R.id.threadAnswerButton).getVisibility());
		assertNotNull(postButton(content(thread), 5021, ForumPost.BUTTON_ANSWER));

		Button subscribe = thread.findViewById(R.id.threadSubscribeButton);
		subscribe.performClick();
		// Subscribing first keeps the bar on screen after closing, so only the answer button
		// disappears; closed and subscribed threads still offer Unsubscribe.
		waitFor(() -> "Unsubscribe".equals(subscribe.getText().toString()));
		close.performClick();
		waitFor(() -> thread.findViewById(R.id.threadAnswerButton).getVisibility() == View.GONE);
		close.performClick();
		waitFor(() -> thread.findViewById(R.id.threadClosed).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, thread.findViewById(R.id.threadAnswerButton).getVisibility());
	}

	@Test
	public void moderatorDeletesAPostAfterConfirming() throws Exception {
		login(MAX);
		ForumThreadActivity thread = openThread(openForum(), "Android Apps", "Widget for the weather stopped updating");
		postButton(content(thread), 5032, ForumPost.BUTTON_DELETE).performClick();
		// Delete asks for confirmation first; the post is removed only after the positive button
		// is pressed.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you really want to delete this post?", latestAlertMessage());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> posts(thread).size() == 2);
		assertEquals("5032", server.lastRequest("forum-delete-post").param("pid"));
		// The deleted post's Copy button is gone, so it is no longer rendered.
		assertNull(postButton(content(thread), 5032, ForumPost.BUTTON_COPY));
	}

	@Test
	public void moderatorMovesAThreadAndTheListShowsItInTheNewCategory() throws Exception {
		login(MAX);
		MainActivity main = openForum();
		ForumThreadActivity thread = openThread(main, "Android Apps", "Widget for the weather stopped updating");
		thread.findViewById(R.id.threadMoveButton).performClick();
		ForumThreadMoveActivity move = started(thread, ForumThreadMoveActivity.class, 0);
		assertEquals("Move thread - Widget for the weather stopped updating", text(move, R.id.threadMoveHeadline));
		// Subcategories are listed with a ">> " prefix on the move screen.
		assertNotNull(view(content(move), ">> Libraries"));
		tap(move.findViewById(R.id.forumCategories), "Games");
		// Tapping a target category asks for confirmation, naming the category.
		assertEquals("Move the thread to Games", latestAlertMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(move::isFinishing);
		// The move request names the target category by its id, 22.
		assertEquals("22", server.lastRequest("forum-move-thread").param("categoryId"));

		returnResult(move, thread);
		// The move's result makes the thread screen show a toast.
		assertEquals("The thread has been moved.", ShadowToast.getTextOfLatestToast());
		thread.findViewById(R.id.threadBack).performClick();
		returnResult(thread, main);
		// Back from the thread switches the list to the thread's new category and lists the thread
		// there.
		assertEquals("Games", text(main, R.id.forumCategoryName));
		waitFor(() -> titles(main.findViewById(R.id.forumThreads)).contains("Widget for the weather stopped updating"));
	}

	@Test
	public void searchFormSendsItsChoicesAndResultsOpenTheirThread() throws Exception {
		login(ANNA);
		MainActivity main = openForum();
		// The search key opens the search form with code 0.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		ForumSearchFormActivity form = started(main, ForumSearchFormActivity.class, 0);
		Spinner context = form.findViewById(R.id.forumSearchContextSpinner);
		assertEquals("Whole forum", context.getItemAtPosition(0).toString());
		// The context spinner lists "Whole forum" first and then the categories, with Apps at
		// position 6 and its subcategory Android Apps at position 7.
		assertEquals("Category: Apps", context.getItemAtPosition(6).toString());
		assertEquals("Category: Android Apps", context.getItemAtPosition(7).toString());
		type(form, R.id.forumSearchText, "offline");
		((Spinner) form.findViewById(R.id.forumSearchDateSpinner)).setSelection(1);
		form.findViewById(R.id.forumSearchButton).performClick();
		ForumSearchResultActivity results = started(form, ForumSearchResultActivity.class, 0);
		View list = results.findViewById(R.id.threadList);
		waitFor(() -> !threads(list).isEmpty());
		assertEquals(Arrays.asList("Offline maps that work abroad"), titles(list));
		ApiServer.Request request = server.lastRequest("forum-search");
		assertEquals("0", request.param("cid"));
		assertEquals("0", request.param("to"));
		// The date choice sends a cutoff timestamp in cs; the test only requires it to lie more
		// than 23 hours in the past.
		assertTrue(System.currentTimeMillis() - Long.parseLong(request.param("cs")) > 23 * 3600000L);

		tap(list, "Offline maps that work abroad");
		Intent opened = shadowOf(results).getNextStartedActivityForResult().intent;
		// A result opens its thread with the thread's category id 21 in cid and the serialized
		// thread in "t".
		assertEquals(21, opened.getIntExtra("cid", 0));
		assertEquals(1002, ((ForumThread) opened.getSerializableExtra("t")).id);
	}

	@Test
	public void allPostsReadMarksEveryThreadRead() throws Exception {
		login(ANNA);
		MainActivity main = openForum();
		// The "All posts read" item stays hidden until a thread list is shown.
		assertNull(menuItem(main, "All posts read"));
		openList(main, "Android Apps");
		View list = main.findViewById(R.id.forumThreads);
		assertTrue(threads(list).get(0).updated);
		chooseMenu(main, "All posts read");
		// The rows on screen are cleared right away, without a reload.
		waitFor(() -> !threads(list).get(0).updated && !threads(list).get(1).updated);
		assertNotNull(server.lastRequest("forum-set-all-posts-read"));

		ForumThread before = threads(list).get(0);
		chooseMenu(main, "Reload");
		// Reload replaces the tagged objects, checked by identity, and every reloaded thread is
		// still read, so the server kept the change.
		waitFor(() -> threads(list).size() == 20 && threads(list).get(0) != before);
		for (ForumThread t : threads(list)) {
			assertFalse(t.title, t.updated);
		}
	}

	@Test
	public void copyPutsThePostTextOnTheClipboard() throws Exception {
		login(ANNA);
		ForumThreadActivity thread = openThread(openForum(), "Android Apps", "Widget for the weather stopped updating");
		postButton(content(thread), 5032, ForumPost.BUTTON_COPY).performClick();
		assertEquals("Battery optimisation stops it. Exclude the app and it updates again.", clipboard());
		// Copy also confirms with a toast.
		assertEquals("Post copied to the clipboard.", ShadowToast.getTextOfLatestToast());
	}

	// -- rules ------------------------------------------------------------------------------------

	static ForumPostActivity form(Activity from, int tid, int pid, String title, String content) {
		// Builds the post form directly for category 21. pid 0 makes a reply to thread tid; a
		// nonzero pid edits that post with the given content.
		return Robolectric.buildActivity(ForumPostActivity.class,
				ForumPostActivity.createIntent(from, 21, tid, pid, title, content, null, null)).setup().get();
	}

	/** Types the post, taps Save and waits for the alert with that message. */
	static void saveExpecting(ForumPostActivity form, String title, String content, String message) throws Exception {
		type(form, R.id.forumPostTitle, title);
		type(form, R.id.forumPostContent, content);
		form.findViewById(R.id.forumPostSaveButton).performClick();
		// Waits because server refusals arrive later; local checks show their alert at once.
		waitFor(() -> message.equals(latestAlertMessage()));
	}

	@Test
	public void postFormChecksItsFieldsAndShowsWhyTheServerRefused() throws Exception {
		login(ANNA);
		MainActivity main = startMain();
		int sent = requestCount("forum-post");
		ForumPostActivity reply = form(main, 1202, 0, "Old battery saver app discussion", null);
		// Blank fields and text shorter than five characters after trimming (" abcd " leaves 4)
		// are rejected locally; "abcde" passes the local check and reaches the server.
		saveExpecting(reply, " ", "Any text", "Please enter a title.");
		saveExpecting(reply, "RE: Old battery saver app discussion", " ", "Please enter a text.");
		saveExpecting(reply, "RE: Old battery saver app discussion", " abcd ", "The text is too short.");
		// None of the local checks sent a request.
		assertEquals(sent, requestCount("forum-post"));
		// Thread 1202 is closed, so the server refuses the reply.
		saveExpecting(reply, "RE: Old battery saver app discussion", "abcde", "This thread is closed.");

		ForumPostActivity edit = form(main, 1003, 5032, "RE: Widget for the weather stopped updating", "Battery optimisation");
		saveExpecting(edit, "RE: Widget", "Battery optimisation helps.", "You are not allowed to edit this post.");
		// A third account, which the server does not let post at all.
		login("paul@example.org");
		saveExpecting(form(main, 1003, 0, "Widget", null), "RE: Widget", "Same here.", "You are currently not allowed to post.");
		// Refused forms stay open so the text can be corrected.
		assertFalse(reply.isFinishing() || edit.isFinishing());

		// With no account stored, Save opens the account dialog instead of sending anything.
		app().mAccountPrefs.update(null, null, false);
		sent = requestCount("forum-post");
		reply.findViewById(R.id.forumPostSaveButton).performClick();
		assertEquals("Account data", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(sent, requestCount("forum-post"));
	}

	@Test
	public void previewRepeatedAfterTheLoginPromptPreviews() throws Exception {
		// A wrong password makes the first request fail and shows the "Login failed" dialog. Its
		// positive button opens the account dialog.
		app().mAccountPrefs.update(ANNA, "wrong", true);
		MainActivity main = startMain();
		ForumPostActivity form = form(main, 1003, 0, "Widget", null);
		type(form, R.id.forumPostContent, "Still broken here.");
		form.findViewById(R.id.forumPostPreviewButton).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Login failed".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog account = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) account.findViewById(R.id.accountDataPassword)).setText("anna-secret");
		int saved = requestCount("forum-post");
		// Confirming the corrected password repeats the interrupted action, the preview, and does
		// not save the post.
		account.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
		started(form, ForumPostPreviewActivity.class, 0);
		assertEquals(saved, requestCount("forum-post"));
	}

	@Test
	public void flagStatesOfClosedAndOwnThreads() throws Exception {
		login(ANNA);
		MainActivity main = openForum();
		ForumThreadActivity own = openThread(main, "Android Apps", "Widget for the weather stopped updating");
		// The owner of an answered thread sees only "Mark as unanswered".
		assertNotNull(menuItem(own, "Mark as unanswered"));
		assertNull(menuItem(own, "Mark as answered"));

		// a moderator closes it meanwhile: the owner's flag change is refused with 410
		login(MAX);
		// Reopens the same thread from the list, now as the moderator account, and closes it.
		tap(main.findViewById(R.id.forumThreads), "Widget for the weather stopped updating");
		ForumThreadActivity moderator = openThread(main, 2);
		moderator.findViewById(R.id.threadCloseOrOpenButton).performClick();
		waitFor(() -> moderator.findViewById(R.id.threadClosed).getVisibility() == View.VISIBLE);
		login(ANNA);
		chooseMenu(own, "Mark as unanswered");
		waitFor(() -> "This thread is closed.".equals(latestAlertMessage()));
		// The refusal leaves the thread in the result marked closed, so the list can update its
		// row.
		assertTrue(((ForumThread) shadowOf(own).getResultIntent().getSerializableExtra("t")).closed);
		// The flag item is hidden once the thread is known to be closed.
		assertNull(menuItem(own, "Mark as unanswered"));

		// closed and subscribed: only Unsubscribe is left
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ForumThreadActivity closed = openThread(main, "Games", "Old battery saver app discussion");
		assertEquals(View.VISIBLE, closed.findViewById(R.id.threadClosed).getVisibility());
		assertEquals(View.GONE, closed.findViewById(R.id.threadAnswerButton).getVisibility());
		assertNull(postButton(content(closed), 5211, ForumPost.BUTTON_ANSWER));
		Button subscribe = closed.findViewById(R.id.threadSubscribeButton);
		assertEquals("Unsubscribe", subscribe.getText().toString());
		subscribe.performClick();
		// Unsubscribing a closed thread hides the whole bar, as nothing is left in it.
		waitFor(() -> closed.findViewById(R.id.threadAnswerSubscribeContainer).getVisibility() == View.GONE);
	}

	@Test
	public void pagesFollowTheCountsTheServerSends() throws Exception {
		login(MAX);
		ForumThreadActivity thread = openThread(openForum(), "Android Apps", "Best launcher for a small phone?");
		// Twelve posts make page 1 of 2 with 10 posts.
		assertEquals(10, posts(thread).size());
		assertEquals("Page 1 of 2", text(thread, R.id.pageGoto));
		// On the first page the left arrow is INVISIBLE rather than GONE, and the Back item is
		// disabled.
		assertEquals(View.INVISIBLE, thread.findViewById(R.id.pageLeft).getVisibility());
		assertFalse(menuItem(thread, "Back").isEnabled());
		chooseMenu(thread, "Forward");
		waitFor(() -> posts(thread).size() == 2);
		assertEquals("Page 2 of 2", text(thread, R.id.pageGoto));
		assertEquals(View.INVISIBLE, thread.findViewById(R.id.pageRight).getVisibility());
		assertFalse(menuItem(thread, "Forward").isEnabled());
		chooseMenu(thread, "Back");
		waitFor(() -> posts(thread).size() == 10);

		// twelve posts less two: ten make one page
		for (int post : new int[] {5002, 5003}) {
			postButton(content(thread), post, ForumPost.BUTTON_DELETE).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Each deletion pulls the next post onto page one: without 5002, 5011 shows up, and
			// without 5003 as well, 5012 does; hence post + 9.
			waitFor(() -> postButton(content(thread), post + 9, ForumPost.BUTTON_COPY) != null);
		}
		assertEquals("Page 1 of 1", text(thread, R.id.pageGoto));
		assertEquals(View.INVISIBLE, thread.findViewById(R.id.pageRight).getVisibility());
	}

	@Test
	public void searchChecksItsTextAndPagesTwentyResults() throws Exception {
		login(ANNA);
		MainActivity main = openForum();
		main.findViewById(R.id.forumSearchFormButton).performClick();
		ForumSearchFormActivity form = started(main, ForumSearchFormActivity.class, 0);
		int sent = requestCount("forum-search");
		// Local checks: blank text, a single character, and any word shorter than two characters.
		String[][] checks = {{" ", "Please enter a search text."}, {"a", "The search text must have at least 2 characters."},
				{"ab c", "Every search word must have at least 2 characters."}};
		for (String[] check : checks) {
			type(form, R.id.forumSearchText, check[0]);
			form.findViewById(R.id.forumSearchButton).performClick();
			assertEquals(check[1], latestAlertMessage());
		}
		// No check started the result screen or sent a request.
		assertNull(shadowOf(form).getNextStartedActivityForResult());
		assertEquals(sent, requestCount("forum-search"));

		// the server checks the words too (499)
		AlertDialog formAlert = ShadowAlertDialog.getLatestAlertDialog();
		// Starts the result screen directly with the invalid text, so the check happens on the
		// server; waiting for a new dialog separates its alert from the form's.
		ForumSearchResultActivity.startActivity(form, "ab c", 0, false, -1);
		started(form, ForumSearchResultActivity.class, 0);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != formAlert);
		assertEquals("Every search word must have at least 2 characters.", latestAlertMessage());

		type(form, R.id.forumSearchText, "app");
		((Spinner) form.findViewById(R.id.forumSearchContextSpinner)).setSelection(6);
		form.findViewById(R.id.forumSearchButton).performClick();
		ForumSearchResultActivity results = started(form, ForumSearchResultActivity.class, 0);
		View list = results.findViewById(R.id.threadList);
		waitFor(() -> threads(list).size() == 20);
		// The result screen's page label uses the "1/2" form, not "Page 1 of 2".
		assertEquals("1/2", text(results, R.id.pageGoto));
		results.findViewById(R.id.pageRight).performClick();
		waitFor(() -> threads(list).size() == 4);
		// The second page is requested with fr 20.
		assertEquals("20", server.lastRequest("forum-search").param("fr"));

		((Spinner) form.findViewById(R.id.forumSearchContextSpinner)).setSelection(1);
		((Spinner) form.findViewById(R.id.forumSearchFieldsSpinner)).setSelection(1);
		// The second context and fields choices narrow the results to two threads.
		form.findViewById(R.id.forumSearchButton).performClick();
		ForumSearchResultActivity own = started(form, ForumSearchResultActivity.class, 0);
		waitFor(() -> !threads(own.findViewById(R.id.threadList)).isEmpty());
		assertEquals(Arrays.asList("Note taking app with sync", "Recipe app with shopping list"),
				titles(own.findViewById(R.id.threadList)));
	}

	@Test
	public void unknownCredentialsOpenTheLoginPrompt() throws Exception {
		app().mAccountPrefs.update(ANNA, "wrong", true);
		MainActivity main = openForum();
		tap(main.findViewById(R.id.frameForum), "Watched threads");
		// Wrong stored credentials open the "Login failed" prompt when a link list is loaded.
		waitFor(() -> "Login failed".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		// The list stays empty after the refused request.
		assertTrue(threads(main.findViewById(R.id.forumThreads)).isEmpty());
	}

	@Test
	public void moderationWithoutModeratorRightsIsForbidden() throws Exception {
		login(MAX);
		// The thread is opened as the moderator account so the delete and move buttons are
		// present; switching accounts afterwards makes the server refuse both actions.
		ForumThreadActivity thread = openThread(openForum(), "Android Apps", "Widget for the weather stopped updating");
		login(ANNA);
		postButton(content(thread), 5032, ForumPost.BUTTON_DELETE).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "You are not allowed to delete this post.".equals(latestAlertMessage()));
		// The post stays on screen after the refusal.
		assertNotNull(postButton(content(thread), 5032, ForumPost.BUTTON_COPY));

		thread.findViewById(R.id.threadMoveButton).performClick();
		ForumThreadMoveActivity move = started(thread, ForumThreadMoveActivity.class, 0);
		tap(move.findViewById(R.id.forumCategories), "Games");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "You are not allowed to move this thread.".equals(latestAlertMessage()));
		// The move screen stays open after the refusal.
		assertFalse(move.isFinishing());
	}
}
