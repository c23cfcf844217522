/*
 * Turns one forum post from a server JSON object into an immutable, serializable value and renders
 * it as an Android view tree. The constructor reads required keys directly and fills optional ones
 * with null, false or 0. toView then builds a vertical layout holding a bold title, a grey header,
 * and a web view with the post HTML styled by one of the two CSS strings chosen from the skin
 * preferences. Below that it adds either action buttons or a closed-thread notice. Each button
 * carries one of the BUTTON_ constants as its view id and this post as its tag, so one
 * caller-supplied listener handles them all.
 */
package de.renberel.app.vo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.renberel.app.R;
import de.renberel.app.util.IOUtils;
import de.renberel.app.views.FixedWebView;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumPost
    implements Serializable
{
    /**
     * toView uses these values as view ids on its buttons and tags each button with this post, so
     * a shared click listener can branch on getId() and read the post back from getTag().
     */
    public static final int BUTTON_EDIT   = 1;
    public static final int BUTTON_ANSWER = 2;
    public static final int BUTTON_CITE   = 3;
    public static final int BUTTON_COPY   = 4;
    public static final int BUTTON_DELETE = 5;

    /**
     * Static, so they are shared by every view this class builds and are not part of the
     * serialized state.
     */
    protected static final ViewGroup.LayoutParams WRAP_CONTENT               = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    protected static final ViewGroup.LayoutParams FILL_PARENT_WRAP_CONTENT   = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT);

    private static final long serialVersionUID = 1L;

    public final int id;
    public final int indexInThread;
    public final String title;
    public final String content;
    public final String contentHtml;
    public final int rating;
    public final int numUserRatingsPositive;
    public final int numUserRatings;
    public final boolean fromApp;
    public final Date creationDate;
    public final int createdBy_id;
    public final String createdBy_publicName;
    public final String createdBy_signature;
    public final String createdBy_status;
    public final Date modificationDate;
    public final boolean modifiedByMod;

    /**
     * Not read from JSON but passed by the caller; together with mine it decides which of the edit
     * and delete buttons toView adds.
     */
    private final boolean isAdminOrModerator;
    private final boolean mine;

    /**
     * getInt, getString, getBoolean and getLong throw JSONException when a key is missing, so
     * every key read without a has() check is required. cb_s, cb_st, md, xm and rat are optional.
     */
    public ForumPost(JSONObject jsonPost, boolean isAdminOrModerator)
        throws JSONException
    {
        id                           = jsonPost.getInt("id");
        indexInThread                = jsonPost.getInt("iit");
        title                        = jsonPost.getString("tit");
        content                      = jsonPost.getString("con");
        contentHtml                  = jsonPost.getString("htm");
        numUserRatingsPositive       = jsonPost.getInt("nrp");
        numUserRatings               = jsonPost.getInt("nr");
        fromApp                      = jsonPost.getBoolean("app");
        // The JSON value is taken as milliseconds since the epoch, the unit java.util.Date
        // expects.
        creationDate                 = new Date(jsonPost.getLong("cd"));
        createdBy_id                 = jsonPost.getInt("cb_id");
        createdBy_publicName         = jsonPost.getString("cb_pn");
        createdBy_signature          = (jsonPost.has("cb_s") ?  jsonPost.getString("cb_s") : null);
        createdBy_status             = (jsonPost.has("cb_st") ?  jsonPost.getString("cb_st") : null);
        // mm is only read when md is present, so mm must come with md. A post without md always
        // ends up with a null modificationDate and modifiedByMod false, and toView then skips the
        // modification line.
        if (jsonPost.has("md"))
        {
            modificationDate             = new Date(jsonPost.getLong("md"));
            modifiedByMod                = jsonPost.getBoolean("mm");
        }
        else
        {
            modificationDate             = null;
            modifiedByMod                = false;
        }
        mine                         = (jsonPost.has("xm")   ? jsonPost.getBoolean("xm")   : false);
        // An absent rating becomes 0, which cannot be told apart from an explicit zero.
        rating                       = (jsonPost.has("rat")   ? jsonPost.getInt("rat") : 0);

        this.isAdminOrModerator      = isAdminOrModerator;
    }

    /**
     * Builds a new view tree on each call. light_grey and main_text are color values applied
     * directly. df and tf format the date and the time parts that are joined with a space.
     * threadClosed and hideButtons choose what goes below the content.
     */
    public View toView(Context context, View.OnClickListener onClickListener, WebViewClient webViewClient, boolean threadClosed, int light_grey, int main_text, DateFormat df, DateFormat tf, boolean hideButtons)
     {
       
        /*
         * The dark skin is active when "ds" is set, inverted while "dsjc" (skin just changed) is set.
         */
        final SharedPreferences settings = context.getApplicationContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // The inequality acts as an exclusive or. For example, ds=true with dsjc=false gives the
        // dark skin, and ds=true with dsjc=true gives the light one.
        final boolean                  darkSkin         = (settings.getBoolean("ds",   false) != settings.getBoolean("dsjc",  false));
        
	       // Converts dp to pixels, with the int cast truncating. At density 1.5 padding8 is 12 px
	       // and padding16 is 24 px. At density 1.33, 8 × 1.33 = 10.64, which truncates to 10 px.
	       float scale  = context.getResources().getDisplayMetrics().density;
 	       int padding8 = (int)(8.0f*scale);
 	       int padding16 = (int)(16.0f*scale);

        LinearLayout result = new LinearLayout(context);
        result.setLayoutParams(FILL_PARENT_WRAP_CONTENT);
        result.setOrientation(LinearLayout.VERTICAL);
        result.setPadding(padding8, padding8, padding8, padding8);

        TextView textView = new TextView(context);
        textView.setLayoutParams(WRAP_CONTENT);
        // The title is wrapped in a bold tag and parsed by Html.fromHtml, so it is shown bold.
        textView.setText(Html.fromHtml("<b>" + title + "</b>"));
        textView.setTextColor(main_text);
        result.addView(textView);

        StringBuilder textContent = new StringBuilder();
        // The date and the time are formatted separately and joined with a space, so the resource
        // string receives them as one argument after the author name.
        textContent.append(context.getResources().getString(R.string.forum_post_created, createdBy_publicName, df.format(creationDate) + " " + tf.format(creationDate)));
        if (createdBy_status != null)
        {
            textContent.append(' ');
            textContent.append("(" + createdBy_status + ")");
        }
        if (fromApp)
        {
            textContent.append(" ");
            textContent.append(context.getResources().getString(R.string.forum_post_from_app));
        }
        // The modification note starts on its own line. The "by moderator" suffix is appended only
        // after it.
        if (modificationDate != null)
        {
            textContent.append('\n');
            textContent.append(context.getResources().getString(R.string.forum_post_modified_on, df.format(modificationDate) + " " + tf.format(modificationDate)));
            if (modifiedByMod)
            {
                textContent.append(' ');
                textContent.append(context.getResources().getString(R.string.forum_post_modified_by_mod));
            }
        }

        textView = new TextView(context);
        textView.setLayoutParams(WRAP_CONTENT);
        textView.setText(textContent.toString());
        textView.setTextColor(light_grey);
        textView.setTextSize(13.0f);
        // The 16 dp bottom padding separates this grey header from the web view below it.
        textView.setPadding(0, 0, 0, padding16);
        result.addView(textView);

        // The signature is appended as a paragraph of class "signature", which is styled by the
        // p.signature rule in both CSS strings.
        String actualContent = contentHtml;
        if (createdBy_signature != null)
            actualContent += "<p class=\"signature\">-----<br/>" + createdBy_signature + "</p>";

        FixedWebView webView = new FixedWebView(context);
        webView.setLayoutParams(WRAP_CONTENT);
        // The post id is set as the tag, so the supplied WebViewClient can find out which post a
        // web view belongs to.
        webView.setTag(id);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setDefaultFontSize(14);
        
        // In the dark skin the web view's own background is set from a resource color. The dark
        // CSS also sets a black body background.
        if (darkSkin){
        	webView.setBackgroundColor(context.getResources().getColor(R.color.text_background_dark));
        }
        
        // IOUtils.displayHtml receives the combined HTML, the CSS of the current skin and the web
        // view.
        IOUtils.displayHtml(actualContent, (darkSkin ? ForumPost.FORUM_CSS_DARK_THEME : ForumPost.FORUM_CSS_DEFAULT_THEME), webView);
        result.addView(webView);

        // With hideButtons set, neither the button rows nor the closed-thread notice are added, so
        // the view ends with the web view.
        if (!hideButtons)
        {
            // An open thread gets a right-aligned row of Answer, Cite and Copy, separated by
            // two-space text views. A second row follows if the user may edit.
            if (!(threadClosed))
            {
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setLayoutParams(FILL_PARENT_WRAP_CONTENT);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.RIGHT);
                linearLayout.setPadding(0, padding8, 0, 0);

                Button button = new Button(context);
                button.setBackgroundResource(R.drawable.btn_blue);
    	        button.setTextColor(Color.WHITE);
                button.setText(R.string.forum_post_answer);
                button.setOnClickListener(onClickListener);
                button.setId(ForumPost.BUTTON_ANSWER);
                button.setTag(this);
                linearLayout.addView(button);

                TextView spacer = new TextView(context);
                spacer.setText("  ");
                linearLayout.addView(spacer);

                button = new Button(context);
                button.setBackgroundResource(R.drawable.btn_blue);
    	        button.setTextColor(Color.WHITE);
                button.setText(R.string.forum_post_cite);
                button.setOnClickListener(onClickListener);
                button.setId(ForumPost.BUTTON_CITE);
                button.setTag(this);
                linearLayout.addView(button);

                spacer = new TextView(context);
                spacer.setText("  ");
                linearLayout.addView(spacer);

                button = new Button(context);
                button.setBackgroundResource(R.drawable.btn_blue);
    	        button.setTextColor(Color.WHITE);
                button.setText(R.string.forum_post_copy);
                button.setOnClickListener(onClickListener);
                button.setId(ForumPost.BUTTON_COPY);
                button.setTag(this);
                linearLayout.addView(button);

                result.addView(linearLayout);

                // The second row appears for the post's own author (xm) or for an admin or
                // moderator, and always starts with Edit.
                if ((mine) || (isAdminOrModerator))
                {
                    linearLayout = new LinearLayout(context);
                    linearLayout.setLayoutParams(FILL_PARENT_WRAP_CONTENT);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout.setGravity(Gravity.RIGHT);
                    linearLayout.setPadding(0, padding8, 0, 0);

                    button = new Button(context);
                    button.setId(ForumPost.BUTTON_EDIT);
                    button.setBackgroundResource(R.drawable.btn_blue);
        	        button.setTextColor(Color.WHITE);
        	        button.setText(R.string.forum_post_edit);
                    button.setOnClickListener(onClickListener);
                    button.setTag(this);
                    linearLayout.addView(button);

                    // Only admins and moderators get Delete. The button is configured first, but
                    // the spacer is added before it, so the row reads Edit, spacer, Delete.
                    if (isAdminOrModerator)
                    {
                        button = new Button(context);
                        button.setBackgroundResource(R.drawable.btn_blue);
            	        button.setTextColor(Color.WHITE);
                        button.setText(R.string.delete);
                        button.setOnClickListener(onClickListener);
                        button.setId(ForumPost.BUTTON_DELETE);
                        button.setTag(this);

                        spacer = new TextView(context);
                        spacer.setText("  ");
                        linearLayout.addView(spacer);
                        linearLayout.addView(button);
                    }

                    result.addView(linearLayout);
                }
            }
            else
            {
                // For a closed thread the buttons are replaced by a right-aligned grey notice.
                textView = new TextView(context);
                textView.setLayoutParams(FILL_PARENT_WRAP_CONTENT);
                textView.setText(R.string.thread_closed);
                textView.setTextColor(light_grey);
                textView.setGravity(Gravity.RIGHT);
                result.addView(textView);
            }
        }

        return result;
    }

    /**
     * This is the light-theme CSS. It has the same selectors as the dark theme but with colors for
     * a light background.
     */
    private static final String FORUM_CSS_DEFAULT_THEME =
            "a{color:#0a328c} a.app{color:#0a328c} " +
            "div.code{border:1px solid #777;font-family:monospace;font-size:90%} span.code-lines{border-right:1px solid #ccc;color:#000;margin-right:5px;padding:0 5px} " +
            "div.quote{background:#fff url(/style/quoteleft.png) left top no-repeat;border:1px solid #777;padding:5px 0 0 5px} " +
            "div.quote-content{background:transparent url(/style/quoteright.png) right bottom no-repeat;padding:5px 30px 10px 30px} " +
            "div.quote-title{font-weight:bold;padding:5px 0 5px 0} " +
            "p.signature{color:#666;margin-bottom:0;font-size:90%}";

    /**
     * This is the dark-theme CSS. It adds a body rule for light text on black and lightens the
     * text of code line numbers, quotes and signatures.
     */
    private static final String FORUM_CSS_DARK_THEME =
            "a{color:#0174DF} a.app{color:#0174DF} body{color:#f2f2f2;background:#000}" +
            "div.code{border:1px solid #777;font-family:monospace;font-size:90%} span.code-lines{border-right:1px solid #ccc;color:#fff;margin-right:5px;padding:0 5px} " +
            "div.quote{background:#000 url(/style/quoteleft.png) left top no-repeat;border:1px solid #777;padding:5px 0 0 5px} " +
            "div.quote-content{color:#f2f2f2;background:transparent url(/style/quoteright.png) right bottom no-repeat;padding:5px 30px 10px 30px} " +
            "div.quote-title{color:#fff;font-weight:bold;padding:5px 0 5px 0} " +
            "p.signature{color:#999;margin-bottom:0;font-size:90%}";

}
