/*
 * Represents one forum feedback post read from JSON and renders it as an Android view with a bold
 * title, a grey byline and the post HTML in a web view. getPostsFromJSONObject maps the posts
 * array to instances. toView reads the skin flags from the shared preferences named Preferences,
 * then picks the matching stylesheet and background for the HTML content. The two CSS strings
 * differ in link, text and background colors and are passed together with the HTML to
 * IOUtils.displayHtml.
 */
package de.renberel.app.vo;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.renberel.app.R;
import de.renberel.app.util.IOUtils;
import de.renberel.app.views.FixedWebView;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackPost implements Serializable
{
	
	/**
	 * Stylesheet for the dark skin: light text on black, with the same code, quote and signature
	 * rules as the default one.
	 */
	private static final String FEEDBACK_CSS_DARK_THEME = "a{color:#0174DF} a.app{color:#0174DF} body{color:#f2f2f2;background:#000}" + 
			"div.code{border:1px solid #777;font-family:monospace;font-size:90%} " +
			"span.code-lines{border-right:1px solid #ccc;color:#fff;margin-right:5px;padding:0 5px} " + 
			"div.quote{background:#000 url(/style/quoteleft.png) left top no-repeat;border:1px solid #777;" + 
			"padding:5px 0 0 5px} " +
			"div.quote-content{color:#f2f2f2;background:transparent url(/style/quoteright.png) right bottom no-repeat;padding:5px 30px 10px 30px} " + 
			"div.quote-title{color:#fff;font-weight:bold;padding:5px 0 5px 0} " + 
			"p.signature{color:#999;margin-bottom:0;font-size:90%}";
	
	/**
	 * Stylesheet for the default skin; unlike the dark one it has no body rule.
	 */
	private static final String FEEDBACK_CSS_DEFAULT_THEME = "a{color:#0a328c} a.app{color:#0a328c} " + 
			"div.code{border:1px solid #777;font-family:monospace;font-size:90%} " + 
			"span.code-lines{border-right:1px solid #ccc;color:#000;margin-right:5px;padding:0 5px} " + 
			"div.quote{background:#fff url(/style/quoteleft.png) left top no-repeat;border:1px solid #777;" + 
			"padding:5px 0 0 5px} " +
			"div.quote-content{background:transparent url(/style/quoteright.png) right bottom no-repeat;padding:5px 30px 10px 30px} " + 
			"div.quote-title{font-weight:bold;padding:5px 0 5px 0} " + 
			"p.signature{color:#666;margin-bottom:0;font-size:90%}";

	private static final long serialVersionUID = 1L;
	
	/**
	 * Static, so every view this class builds shares these two objects.
	 */
	private static final ViewGroup.LayoutParams WRAP_CONTENT =
			new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	private static final ViewGroup.LayoutParams FILL_PARENT_WRAP_CONTENT =
			new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	public final int id;

	public final String title;

	public final String content;

	public final String contentHtml;

	public final String createdBy_publicName;

	public final Date creationDate;

	public final Date modificationDate;
	
	public final boolean modifiedByMod;
	
	public final boolean fromApp;

	public FeedbackPost(final JSONObject jsonPost) throws JSONException
	{
		this.id = jsonPost.getInt("id");
		this.title = jsonPost.getString("tit");
		this.content = jsonPost.getString("con");
		this.contentHtml = jsonPost.getString("htm");
		this.createdBy_publicName = jsonPost.getString("cb_pn");
		this.creationDate = new Date(jsonPost.getLong("cd"));
		// The modification date and moderator flag come as a pair: mm is read only when md exists;
		// otherwise the post counts as unmodified, with a null date.
		if (jsonPost.has("md")) {
			this.modificationDate = new Date(jsonPost.getLong("md"));
			this.modifiedByMod  = jsonPost.getBoolean("mm");
		} else {
			this.modificationDate = null;
			this.modifiedByMod = false;
		}
		this.fromApp = jsonPost.getBoolean("app");
	}

	public View toView(final Context context, final WebViewClient webViewClient, final int grey, final int title_text,
			final DateFormat df, final DateFormat tf)
	{
		// ds stores the selected dark skin and dsjc marks that it was just changed; in that case
		// the stored value is inverted for this rendering, so true becomes false and the reverse.
		final SharedPreferences settings = context.getApplicationContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		boolean darkSkin = settings.getBoolean("ds", false);//darkSkin select
		boolean skinJustChanged = settings.getBoolean("dsjc", false); // dark skin just changed
		
		if (skinJustChanged) {
			darkSkin = darkSkin ? false : true;
		}
		
		final float scale = context.getResources().getDisplayMetrics().density;
		final int scaledPadding =(int)(8.0f * scale);
		// With density 2, the padding is 16 px around the container and 32 px below the byline.
		final int scaledBottomPadding =(int)(16.0f * scale);
		
		final LinearLayout container = new LinearLayout(context);
		container.setLayoutParams(FILL_PARENT_WRAP_CONTENT);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setPadding(scaledPadding, scaledPadding, scaledPadding, scaledPadding);
		
		// TextView - Title
		final TextView titleTextView = new TextView(context);
		titleTextView.setLayoutParams(WRAP_CONTENT);
		// The title is wrapped in a bold tag and parsed as HTML, so any markup inside the title is
		// interpreted too.
		titleTextView.setText(Html.fromHtml("<b>" + title + "</b>"));
		titleTextView.setTextColor(title_text);
		container.addView(titleTextView);
		
		final StringBuilder creationModificationTextBuilder = new StringBuilder();
		// The byline is built from string resources: the creation line with author and date-time,
		// an optional from-app note, then on a new line the modification date and, if set, the
		// moderator note.
		creationModificationTextBuilder.append(context.getResources().getString(R.string.forum_post_created,
				createdBy_publicName, df.format(creationDate) + " " + tf.format(creationDate)));
		if (fromApp) {
			creationModificationTextBuilder.append(" ");
			creationModificationTextBuilder.append(context.getResources().getString(R.string.forum_post_from_app));
		}
		if (modificationDate != null) {
			creationModificationTextBuilder.append('\n');
			creationModificationTextBuilder.append(context.getResources().getString(R.string.forum_post_modified_on, 
					df.format(modificationDate) + " " + tf.format(modificationDate)));
			if (modifiedByMod) {
				creationModificationTextBuilder.append(' ');
				creationModificationTextBuilder.append(context.getResources().getString(R.string.forum_post_modified_by_mod));
			}
		}
		// TextView - Creation / Modification data
		final TextView creationModificationTextView = new TextView(context);
		creationModificationTextView.setLayoutParams(WRAP_CONTENT);
		creationModificationTextView.setText(creationModificationTextBuilder.toString());
		creationModificationTextView.setTextColor(grey);
		creationModificationTextView.setTextSize(13f);
		creationModificationTextView.setPadding(0, 0, 0, scaledBottomPadding);
		container.addView(creationModificationTextView);

		// WebView - Content as HTML
		final FixedWebView contentAsHtmlView = new FixedWebView(context);
		contentAsHtmlView.setLayoutParams(WRAP_CONTENT);
		// Tags the web view with the post id, which callers can read back with getTag.
		contentAsHtmlView.setTag(id);
		contentAsHtmlView.setWebViewClient(webViewClient);
		contentAsHtmlView.getSettings().setDefaultFontSize(14);
				
				// Only the dark skin sets an explicit background color; the default skin leaves
				// the web view background unchanged.
				if (darkSkin) contentAsHtmlView.setBackgroundColor(context.getResources().getColor(R.color.text_background_dark));
		
		// The stylesheet follows the same possibly inverted darkSkin value as the background.
		IOUtils.displayHtml(contentHtml, darkSkin ? FEEDBACK_CSS_DARK_THEME : FEEDBACK_CSS_DEFAULT_THEME,
				contentAsHtmlView);
		
		container.addView(contentAsHtmlView);

		return container;

	}

	public static ArrayList<FeedbackPost> getPostsFromJSONObject(final JSONObject json) throws JSONException
	{
		// A missing posts key or any malformed post throws JSONException, discarding the list
		// built so far.
		final JSONArray jsonPosts = json.getJSONArray("posts");
		
		int postsCount = jsonPosts.length();
		
		final ArrayList<FeedbackPost> loadedPosts = new ArrayList<FeedbackPost>();
		for (int i = 0; i < postsCount; i++) {
			JSONObject jsonPost = jsonPosts.getJSONObject(i);
			loadedPosts.add(new FeedbackPost(jsonPost));
		}

		return loadedPosts;
	}
}
