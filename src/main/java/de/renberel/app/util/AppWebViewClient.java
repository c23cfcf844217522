/*
 * Intercepts link navigation in an app WebView and decides where each link goes. File links stay
 * in the WebView, and the internal update address loads a device-tagged update page. Links to the
 * site's own pages become native screens when redirectToActivity recognizes the path; all other
 * links go out through an ACTION_VIEW intent. Forum threads and articles named by title are first
 * fetched on Controller.THREAD_POOL by two AbsCommSync subclasses behind a progress dialog. Host
 * lookup and connection failures replace the page with a short localized message.
 */
package de.renberel.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.renberel.app.RenbeRelApp;
import de.renberel.app.R;
import de.renberel.app.activities.BlogEntryActivity;
import de.renberel.app.activities.ForumThreadActivity;
import de.renberel.app.activities.TestReportActivity;
import de.renberel.app.controllers.Controller;
import de.renberel.app.db.DbAdapter;
import de.renberel.app.vo.ForumThread;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Pattern;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AppWebViewClient extends WebViewClient {
	public static final String INTERNAL_UPDATE_URL = "appcenter://browser/update-site";
	/**
	 * Used with find(), so a match anywhere in the URL counts; links that match are tried against
	 * redirectToActivity before falling back to the browser.
	 */
	private static final String RENBEREL_PAGES_REGEX_PATTERN = "http(s)?://(www.|local.)?website\\.example/.*";
	/**
	 * Single-segment paths listed here are not fetched as articles: redirectToActivity returns
	 * false for them, so the link opens in the browser.
	 */
	private static final HashSet<String> RENBEREL_NO_LOAD_URIS = new HashSet<String>();

	static {
		RENBEREL_NO_LOAD_URIS.add("news");
		RENBEREL_NO_LOAD_URIS.add("noticias");
		RENBEREL_NO_LOAD_URIS.add("novosti");
		RENBEREL_NO_LOAD_URIS.add("news");
		RENBEREL_NO_LOAD_URIS.add("haberler");
		RENBEREL_NO_LOAD_URIS.add("faq");
	}

	/**
	 * When true, any link that is not file or appcenter skips the site matching and opens
	 * externally.
	 */
	private final boolean mOpenLinksInBrowser;
	final Activity mActivityContext;
	private String mUpdateURL;
	/**
	 * Created lazily on the first registration and keyed by the full URI string; only appcenter
	 * links that are not the update address are looked up here.
	 */
	private HashMap<String, View.OnClickListener> onClickListeners;

	public AppWebViewClient(Activity activity) {
		this.mOpenLinksInBrowser = false;
		this.mActivityContext = activity;
	}

	public AppWebViewClient(Activity activity, boolean openLinksInBrowser) {
		this.mActivityContext = activity;
		this.mOpenLinksInBrowser = openLinksInBrowser;
	}

	public void setOnClickListenerForURI(String uri, View.OnClickListener clk) {
		if (this.onClickListeners == null) {
			this.onClickListeners = new HashMap<String, View.OnClickListener>();
		}
		this.onClickListeners.put(uri, clk);
	}

	public void setUpdateURL(String updateURL) {
		this.mUpdateURL = updateURL;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning false only for file links lets the WebView load them itself; every other
		// branch hands the link elsewhere and returns true.
		boolean doOverride = false;
		Uri uri = Uri.parse(url);
		String scheme, uriString;
		if (!(scheme = uri.getScheme()).equals("file")) {
			boolean appCenterScheme = scheme.equals("appcenter");
			// The update page is only loaded once setUpdateURL has given a target; the link may
			// use either of the two accepted spellings.
			if ((appCenterScheme && this.mUpdateURL != null)
					&& ((uriString = uri.toString()).equals(INTERNAL_UPDATE_URL) || uriString
							.equals("appcenter://browswer/update-site"))) {
				loadUpdateSite(view, this.mUpdateURL);
				doOverride = true;
			} else if (!this.mOpenLinksInBrowser && !appCenterScheme) {
				Pattern renbeRelPage = Pattern
						.compile(RENBEREL_PAGES_REGEX_PATTERN);
				if (renbeRelPage.matcher(url).find()) {
					try {
						if (!redirectToActivity(new URL(url))) {
							viewUriInBrowser(view.getContext(), uri, 0);
						}
						// True even when the browser fallback ran, because the WebView must not
						// load the page itself.
						doOverride = true;
					} catch (MalformedURLException | NumberFormatException | IndexOutOfBoundsException e) {
						// Also a link whose id or post fragment is not a number opens in the browser.
						viewUriInBrowser(view.getContext(), uri, 0);
						doOverride = true;
					}
				} else {
					viewUriInBrowser(view.getContext(), uri, 0);
					doOverride = true;
				}
			} else {
				// Reached for appcenter links that are not the update address, and for every
				// non-file link when mOpenLinksInBrowser is set. A registered listener gets a null
				// View and the link is consumed without an intent.
				if (appCenterScheme && this.onClickListeners != null) {
					View.OnClickListener clk = this.onClickListeners.get(uri.toString());
					if (clk != null) {
						clk.onClick(null);
						return true;
					}
				}
				viewUriInBrowser(view.getContext(), uri, 0);
				doOverride = true;
			}
		}
		return doOverride;
	}

	/**
	 * Appends device details as a query string, so updateURL should carry no query of its own,
	 * since a '?' is always added.
	 */
	public static void loadUpdateSite(WebView view, String updateURL) {
		DisplayMetrics metrics = view.getResources().getDisplayMetrics();
		String orientation;
		// Equal sides count as landscape; a 1080 wide, 1920 high display gives "portrait".
		if (metrics.heightPixels > metrics.widthPixels) {
			orientation = "portrait";
		} else {
			orientation = "landscape";
		}
		try {
			updateURL = updateURL + "?" + "id=" + URLEncoder.encode(Build.ID, "utf-8") +
					"&disp=" + URLEncoder.encode(Build.DISPLAY, "utf-8") +
					"&prod=" + URLEncoder.encode(Build.PRODUCT, "utf-8") +
					"&dev=" + URLEncoder.encode(Build.DEVICE, "utf-8") +
					"&m=" + URLEncoder.encode(Build.MODEL, "utf-8") +
					"&vs=" + URLEncoder.encode(Build.VERSION.SDK, "utf-8") +
					"&vr=" + URLEncoder.encode(Build.VERSION.RELEASE, "utf-8") +
					"&vi=" + URLEncoder.encode(Build.VERSION.INCREMENTAL, "utf-8") +
					"&o=" + URLEncoder.encode(orientation, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// Fallback with unencoded values, so the page still loads if UTF-8 is reported
			// unsupported.
			updateURL = updateURL + "?" + "id=" + Build.ID +
					"&disp=" + Build.DISPLAY +
					"&prod=" + Build.PRODUCT +
					"&dev=" + Build.DEVICE +
					"&m=" + Build.MODEL +
					"&vs=" + Build.VERSION.SDK +
					"&vr=" + Build.VERSION.RELEASE +
					"&vi=" + Build.VERSION.INCREMENTAL +
					"&o=" + orientation;
		}
		view.loadUrl(updateURL);
	}

	/**
	 * A flags value of 0 leaves the intent's own flags untouched. Any failure to start an activity
	 * becomes an error dialog instead of an exception.
	 */
	public static void viewUriInBrowser(Context ctx, Uri uri, int flags) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			if (flags != 0) {
				i.setFlags(flags);
			}
			ctx.startActivity(i);
		} catch (Exception ex) {
			AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
			alert.setTitle(R.string.error);
			// No app handles the URI, so a fixed message is shown; other failures show the
			// exception message.
			if (ex instanceof ActivityNotFoundException) {
				alert.setMessage(R.string.error_no_intent_for_uri);
			} else {
				alert.setMessage(ctx.getResources().getString(
						R.string.error_uri_could_not_be_opened,
						ex.getMessage()));
			}
			alert.setPositiveButton(R.string.button_close, null);
			// A failure to show the dialog is ignored, so the caller never receives an exception
			// from here.
			try {
				alert.show();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		// host lookup or connection failure
		if (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT) {
			String websiteNotLoaded = view.getResources().getString(
					R.string.websiteNotLoaded);
			view.loadData("<html><body>" + websiteNotLoaded + "</body></html>",
					"text/html", "utf-8");
		} else {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	/**
	 * Returns true when the link was handled natively. A parse error in a number throws, and
	 * shouldOverrideUrlLoading then opens the link in the browser. The leading slash yields an
	 * empty first element: "/a/b/tests/test/42" splits into six parts, target "tests" at index 3
	 * and id 42 at index 5.
	 */
	private boolean redirectToActivity(URL url) {
		String path = url.getPath();

		String[] pathElements = path.split("/");

		if (pathElements.length > 5) {
			String target = pathElements[3];
			String subTarget = pathElements[4];

			if (target.equals("tests")
					&& (subTarget.equals("test") || subTarget
							.equals("test-reports"))) {
				int testId = Integer.parseInt(pathElements[5]);
				Intent intent = new Intent(this.mActivityContext,
						TestReportActivity.class);
				intent.putExtra("id", testId);
				this.mActivityContext.startActivity(intent);
				return true;
			} else if (target.equals("market") && subTarget.equals("apps")) {
				if (pathElements.length > 6) {
					String appId = pathElements[6];
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("appcenter://package/" + appId));
					this.mActivityContext.startActivity(intent);
					return true;
				} else {
					return false;
				}
			} else if (target.equals("blog")) {
				// Here the sub-target itself is the id, as in "/a/b/blog/17/x" giving 17, yet six
				// elements are still required by the outer check.
				int blogPostId = Integer.parseInt(subTarget);
				Intent intent = new Intent(this.mActivityContext,
						BlogEntryActivity.class);
				intent.putExtra("id", blogPostId);
				this.mActivityContext.startActivity(intent);
				return true;
			} else if (target.equals("forum") && subTarget.equals("thread")) {
				if (pathElements.length > 6) {
					int forumThreadId = Integer.parseInt(pathElements[5]);

					// The fragment comes without '#', and its first character is dropped: "p123"
					// gives post 123. An empty fragment throws IndexOutOfBoundsException, which
					// the caller catches.
					String ref = url.getRef();
					int forumPostId = -1;
					if (ref != null) {
						forumPostId = Integer.parseInt(ref.substring(1));
					}

					if (this.mActivityContext instanceof ForumThreadActivity) {
						ForumThreadActivity forumThreadActivity = (ForumThreadActivity) this.mActivityContext;

						// The thread is already on screen and no post was named, so nothing is
						// loaded but the link still counts as handled.
						if (forumThreadActivity.mThread.id == forumThreadId && forumPostId == -1) {
							return true;
						}
					}

					ProgressDialog dialog;
					dialog = new ProgressDialog(this.mActivityContext);
					dialog.setMessage(this.mActivityContext.getResources()
							.getString(R.string.webview_loading_forumPost));
					dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					dialog.setCancelable(true);
					dialog.show();

					// The Handler is created on the calling thread, which for
					// shouldOverrideUrlLoading is the UI thread.
					Controller.THREAD_POOL.execute(new ForumThreadRetriever(
							dialog, new Handler(), forumThreadId, forumPostId));
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else if (pathElements.length == 2) {
			if (!RENBEREL_NO_LOAD_URIS.contains(pathElements[1])) {
				String urlTitle = pathElements[1];
				ProgressDialog dialog;
				dialog = new ProgressDialog(this.mActivityContext);
				dialog.setMessage(this.mActivityContext.getResources()
						.getString(R.string.webview_loading_article));
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setCancelable(true);
				dialog.show();

				Controller.THREAD_POOL.execute(new BlogEntryRetriever(dialog,
						new Handler(), url, urlTitle));
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Looks up an article by its URL title, stores it through the app's DbAdapter and opens
	 * BlogEntryActivity with the id that comes back.
	 */
	private class BlogEntryRetriever extends AbsCommSync {
		private final String blogEntryName;
		private final Uri uri;
		/**
		 * Two-slot array handed to readBlogEntryFromServerResponse for the local and server update
		 * times.
		 */
		protected long[] mLastUpdateLocalAndServer = new long[2];

		public BlogEntryRetriever(ProgressDialog dialog, Handler progressHandler,
				URL url, String blogEntryName) {
			super(dialog, (RenbeRelApp) mActivityContext.getApplication(),
					progressHandler);
			this.uri = Uri.parse(url.toString());
			this.blogEntryName = blogEntryName;
		}

		@Override
		public void repeatRequest() {
		}

		@Override
		protected String createQueryForURL() {
			// The entry id is sent as 0 and the title picks the entry, as in
			// "blog/0?html=1&urlTitle=some-title".
			return "blog/" + 0 + "?" + "html=1&urlTitle=" + blogEntryName;
		}

		@Override
		protected ArrayList<NameValuePair> getPostParams() {
			return new ArrayList<NameValuePair>();
		}

		@Override
		protected void handleResult(JSONObject json) throws Exception {
			final RenbeRelApp app = ((RenbeRelApp) mActivityContext.getApplication());
			final DbAdapter dbAdapter = app.getDbAdapter();
			int blogEntryId = BlogEntryActivity.readBlogEntryFromServerResponse(json, -1,
					app.mPreferences.mLanguage, dbAdapter, this.mLastUpdateLocalAndServer);

			Intent intent = new Intent(mActivityContext, BlogEntryActivity.class);
			intent.putExtra("id", blogEntryId);
			mActivityContext.startActivity(intent);
		}

		@Override
		protected boolean handleError(int errorCode) {
			switch (errorCode) {
			case HttpStatus.SC_NOT_FOUND:
				// An article unknown to the server still opens in the browser, and returning true
				// reports the error as handled; other codes return false.
				viewUriInBrowser(mActivityContext, this.uri, 0);
				return true;

			default:
				return false;
			}
		}
	}

	/**
	 * Fetches a forum thread, optionally positioned at one post, and shows it in
	 * ForumThreadActivity.
	 */
	private class ForumThreadRetriever extends AbsCommSync {
		private final int mForumThreadId;
		private final int mForumPostId;

		ForumThreadRetriever(ProgressDialog dialog, Handler progressHandler,
				int forumThreadId, int forumPostId) {
			super(dialog, (RenbeRelApp) mActivityContext.getApplication(),
					progressHandler);
			this.mForumThreadId = forumThreadId;
			this.mForumPostId = forumPostId;
		}

		@Override
		public void repeatRequest() {
		}

		@Override
		protected String createQueryForURL() {
			return "forum-gft";
		}

		@Override
		protected ArrayList<NameValuePair> getPostParams() {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("ti", String
					.valueOf(this.mForumThreadId)));
			params.add(new BasicNameValuePair("pi", String
					.valueOf(this.mForumPostId)));
			return params;
		}

		@Override
		protected void handleResult(JSONObject json) throws Exception {
			ForumThread receivedThread = new ForumThread(json);
			// Position of the post within the thread; 0 when the server omits it.
			int indexInThread = json.has("xx_iit") ? json.getInt("xx_iit") : 0;

			if (mActivityContext instanceof ForumThreadActivity) {
				ForumThreadActivity forumThreadActivity = (ForumThreadActivity) mActivityContext;

				// The thread is already open and a post was named, so the current screen scrolls
				// to it instead of opening a new one.
				if (forumThreadActivity.mThread.id == this.mForumThreadId
						&& this.mForumPostId != -1) {
					forumThreadActivity.goToPost(this.mForumPostId, indexInThread);
					return;
				}
			}
			ForumThreadActivity.showForumThread(mActivityContext,
					receivedThread.categoryId, receivedThread,
					this.mForumPostId, indexInThread, 100);
		}
	}

}
