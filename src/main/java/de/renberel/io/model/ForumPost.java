/*
 * Models one forum post read from a server JSON object and renders it as a list card. The
 * constructor copies the required keys and falls back to null, 0 or false for the optional ones.
 * The SerializedName annotations give Gson the same short keys. toView fills a recycled or freshly
 * inflated card with several parts: a date and edit info line, and the post body plus signature as
 * HTML styled by one of two CSS strings. It also sets action buttons tagged with this post and a
 * button id for a shared click listener, an avatar and an author role badge. The viewer's admin or
 * moderator flag is the one field with a setter, and it controls the edit and delete buttons.
 */
package de.renberel.io.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.squareup.picasso.Picasso;

import de.renberel.app.R;
import de.renberel.ui.forum.ForumThreadActivity;
import de.renberel.ui.views.ForumPostWebView;
import de.renberel.util.IOUtils;
import de.renberel.util.Strings;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumPost implements Serializable {

    /**
     * Each value is set as the id of a card button in toView, so the shared click listener can
     * read getId to learn which action was tapped and getTag to get the post.
     */
    public static final int BUTTON_EDIT = 1;
    public static final int BUTTON_ANSWER = 2;
    public static final int BUTTON_CITE = 3;
    public static final int BUTTON_COPY = 4;
    public static final int BUTTON_DELETE = 5;

    /**
     * Matched exactly, case included, against authorStatus to choose the role badge; any other
     * value, or null, gets no badge.
     */
    private static final String USER_STATUS_ADMIN = "Administrator";
    private static final String USER_STATUS_MOD = "Moderator";
    private static final String USER_STATUS_STAFF = "Staff";
    /**
     * Stylesheet for the light theme: black text on white, with grey quotes and signature. Most
     * sizes are declared first in px and then in rem or em, so the later unit wins where the
     * WebView supports it and the px value remains as fallback. Fonts load from the app's assets.
     * YouTube containers hide their inner part and show a fixed notice through an :after rule.
     */
    private static final String FORUM_CSS_THEME =
            "html {font-size: 67%;}" +
                    "body{padding: 0;border: 0;outline: 0;color:#000;font-size:15px;font-size:1.5rem;font-size:1.5em;background-color:#ffffff;width:100%;}" +
                    " a{color:#769c11} a.app{color:#769c11} @font-face {font-family: 'Arvo'; src: url('file:///android_asset/Arvo-Regular_201.ttf');}" +
                    "@font-face {font-family: 'RoboLight'; src: url('file:///android_asset/Roboto-Light.ttf');}" +
                    "div.code" +
                    "{border:1px solid #666;font-family:monospace;font-size:15px;font-size:1.5rem;} span.code-lines{border-right:1px solid #aaa;color:#000;margin-right:5px;padding:0 5px} " +
                    "div.quote{background:#f0f0f0 ;border-left:1px solid #666;padding:5px 0 0 5px;margin-bottom:10px;font-weight: 300;font-style: italic;font-size: 15px;font-size: 1.5rem;line-height: 22px;line-height: 2.2rem;} " +
                    "div.quote-content{background:transparent;padding:5px 10px 10px 10px;color:#666;} div.quote-title{color:#666;font-style: italic;font-weight:" +
                    "bold;padding:5px 0 5px 0} blockquote {margin:0;padding:5px 0 0 5px;margin-bottom: 14px;margin-bottom: 1.4rem;font-weight: 300;font-style: italic;font-size: 15px;font-size: 1.5rem;color: #666;background-color: #f0f0f0;border-left: 1px solid #666;line-height: 22px;line-height: 2.2rem;}" +
                    "blockquote p {padding:5px 10px 10px 10px;}" +
                    "p.signature{color:#666!important;margin-bottom:0!important;font-size:1.2rem!important}" +
                    ".forumPostContentCite {font-weight: bold;font-style: italic;font-size: 15px;font-size: 1.5rem;color: black;line-height: 15px;line-height: 1.5rem;}" +
                    "p.signature a {color:#666!important;margin-bottom:0!important;font-size:1.2rem!important}" +
                    "p.signature span{color:#666!important;margin-bottom:0!important;font-size:1.2rem!important}" +
                    "p.signature+p{color:#666!important;margin-bottom:0!important;font-size:1.2rem!important}" +
                    "img{max-width: 100%;height: auto;}" +
                    ".forumPostSmiley {max-width: 20px;max-height: 20px;vertical-align: text-bottom;}" +
                    "a.forumPostYTLink{display: inline-block;}" +
                    ".forumPostYTContainerInner {display:none;}" +
                    ".forumPostYTContainerOuter{margin:0;margin-bottom: 14px;margin-bottom: 1.4rem;font-weight: 300;font-style: italic;font-size: 15px;font-size: 1.5rem;color: black;background-color: #f0f0f0;line-height: 22px;line-height: 2.2rem;padding:5px 10px 10px 10px;}" +
                    ".forumPostYTContainerOuter:after{content:'Sorry. YouTube Video not available.'}";

    /**
     * Dark variant of the light stylesheet: white body text on dark grey, blockquotes with forced
     * white text on darker grey, and signature links, spans and the paragraph after the signature
     * in a light blue. It carries no rule for a.forumPostYTLink.
     */
    private static final String FORUM_CSS_THEME_DARK_THEME =
            "html {font-size: 67%;}" +
                    "body{padding: 0;border: 0;outline: 0;color:#fff;font-size:15px;font-size:1.5rem;font-size:1.5em;background-color:#444444;width:100%;}" +
                    " a{color:#769c11} a.app{color:#769c11} @font-face {font-family: 'Arvo'; src: url('file:///android_asset/Arvo-Regular_201.ttf');}" +
                    "@font-face {font-family: 'RoboLight'; src: url('file:///android_asset/Roboto-Light.ttf');}" +
                    "div.code" +
                    "{border:1px solid #666;font-family:monospace;font-size:15px;font-size:1.5rem;} span.code-lines{border-right:1px solid #aaa;color:#000;margin-right:5px;padding:0 5px} " +
                    "div.quote{background:#f0f0f0 ;border-left:1px solid #666;padding:5px 0 0 5px;margin-bottom:10px;font-weight: 300;font-style: italic;font-size: 15px;font-size: 1.5rem;line-height: 22px;line-height: 2.2rem;} " +
                    "div.quote-content{background:transparent;padding:5px 10px 10px 10px;color:#666;} div.quote-title{color:#666;font-style: italic;font-weight:" +
                    "bold;padding:5px 0 5px 0} blockquote {margin:0;padding:5px 0 0 5px;margin-bottom: 14px;margin-bottom: 1.4rem;font-weight: 300;font-style: italic;font-size: 15px;font-size: 1.5rem;color: white !important;background-color:#666666 !important; border-left: 1px solid #666;line-height: 22px;line-height: 2.2rem;}" +
                    "blockquote p {padding:5px 10px 10px 10px;}" +
                    "p.signature{color:#fff!important;margin-bottom:0!important;font-size:1.2rem!important}" +
                    ".forumPostContentCite {font-weight: bold;font-style: italic;font-size: 15px;font-size: 1.5rem;color: white;line-height: 15px;line-height: 1.5rem;}" +
                    "p.signature a {color:#33b5e5!important;margin-bottom:0!important;font-size:1.2rem!important}" +
                    "p.signature span{color:#33b5e5!important;margin-bottom:0!important;font-size:1.2rem!important}" +
                    "p.signature+p{color:#33b5e5!important;margin-bottom:0!important;font-size:1.2rem!important}" +
                    "img{max-width: 100%;height: auto;}" +
                    ".forumPostSmiley {max-width: 20px;max-height: 20px;vertical-align: text-bottom;}" +
                    ".forumPostYTContainerInner {display:none;}" +
                    ".forumPostYTContainerOuter{margin:0;margin-bottom: 14px;margin-bottom: 1.4rem;font-weight: 300;font-style: italic;font-size: 15px;font-size: 1.5rem;color: black;background-color: #f0f0f0;line-height: 22px;line-height: 2.2rem;padding:5px 10px 10px 10px;}" +
                    ".forumPostYTContainerOuter:after{content:'Sorry. YouTube Video not available.'}";
    private static final long serialVersionUID = 1L;

    /**
     * The post id.
     */
    private final int id;

    /**
     * Index number in thread.
     */
    private final int iit;

    /**
     * The title of the question the thread.
     */
    @SerializedName("tit")
    private final String title;

    /**
     * The plain text content.
     */
    @SerializedName("con")
    private final String content;

    /**
     * The formatted content for HTML display.
     */
    @SerializedName("htm")
    private final String contentHtml;

    /**
     * The number of positive ratings this post got from other users.
     */
    @SerializedName("nrp")
    private final int numUserRatingsPositive;

    /**
     * The number of ratings this post got from other users.
     */
    @SerializedName("nr")
    private final int numUserRatings;

    /**
     * Flag if post was from the Android app or from website.
     */
    @SerializedName("app")
    private final boolean fromApp;

    /**
     * The creation timestamp.
     */
    @SerializedName("cd")
    private final long creationDate;

    /**
     * The author's user id.
     */
    @SerializedName("cb_id")
    private final int authorId;

    /**
     * The author's name.
     */
    @SerializedName("cb_pn")
    private final String authorName;

    /**
     * The author's signature.
     */
    @SerializedName("cb_s")
    private final String authorSignature;

    /**
     * The Author's status, e.g., Administrator, Moderator, Staff.
     */
    @SerializedName("cb_st")
    private final String authorStatus;

    /**
     * The modification timestamp.
     */
    @SerializedName("md")
    private long modificationDate;

    /**
     * True if modification was done by admin or moderator.
     */
    @SerializedName("mm")
    private boolean modifiedByMod;

    /**
     * True if the post was created by the currently logged in user.
     */
    @SerializedName("xm")
    private final boolean mine;

    /**
     * This post's rating by the current user.
     */
    @SerializedName("rat")
    private final int rating;

    /**
     * The avatar URL.
     */
    @SerializedName("cb_ai")
    private final String avatarUrl;
    /**
     * Refers to the current viewer, not the author: the constructor takes it from its argument
     * rather than from the JSON object.
     */
    private boolean isAdminOrModerator;

    /**
     * Reads id, iit, tit, con, htm, nrp, nr, app, cd, cb_id and cb_pn as required keys; a missing
     * or wrongly typed one makes the JSONObject getter throw JSONException and no post is built.
     * The other keys are optional and are checked with has first.
     */
    public ForumPost(JSONObject object, boolean isCurrentUserAdminOrModerator) throws JSONException {
        id = object.getInt("id");
        iit = object.getInt("iit");
        title = object.getString("tit");
        content = object.getString("con");
        contentHtml = object.getString("htm");
        numUserRatingsPositive = object.getInt("nrp");
        numUserRatings = object.getInt("nr");
        fromApp = object.getBoolean("app");
        creationDate = object.getLong("cd");
        authorId = object.getInt("cb_id");
        authorName = object.getString("cb_pn");
        // An absent signature or status stays null; toView relies on null to skip the signature
        // block and to fall through to the no-badge branch.
        authorSignature = object.has("cb_s")
                ? object.getString("cb_s") : null;
        authorStatus = object.has("cb_st")
                ? object.getString("cb_st") : null;
        // mm is read only when md exists, and then it is required: md without mm throws. Without
        // md, 0 marks the post as never modified, which toView checks before printing the
        // modification text.
        if (object.has("md")) {
            modificationDate = object.getLong("md");
            modifiedByMod = object.getBoolean("mm");
        } else {
            modificationDate = 0;
            modifiedByMod = false;
        }
        // A missing xm means the post is not the viewer's own; a missing rat gives a rating of 0.
        mine = object.has("xm") && object.getBoolean("xm");
        rating = object.has("rat") ? object.getInt("rat") : 0;
        isAdminOrModerator = isCurrentUserAdminOrModerator;
        avatarUrl = object.has("cb_ai")
                ? object.getString("cb_ai") : null;
    }

    public int getId() {
        return id;
    }

    public int getIit() {
        return iit;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getContentHtml() {
        return contentHtml;
    }

    public int getNumUserRatingsPositive() {
        return numUserRatingsPositive;
    }

    public int getNumUserRatings() {
        return numUserRatings;
    }

    public boolean isFromApp() {
        return fromApp;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public int getAuthorId() {
        return authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorSignature() {
        return authorSignature;
    }

    public String getAuthorStatus() {
        return authorStatus;
    }

    public long getModificationDate() {
        return modificationDate;
    }

    public boolean isModifiedByMod() {
        return modifiedByMod;
    }

    public boolean isMine() {
        return mine;
    }

    public int getRating() {
        return rating;
    }

    public boolean isAdminOrModerator() {
        return isAdminOrModerator;
    }

    /**
     * Affects only later toView calls, since edit and delete visibility are decided when the card
     * is filled.
     */
    public void setIsAdminOrModerator(boolean isAdminOrModerator) {
        this.isAdminOrModerator = isAdminOrModerator;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Returns convertView filled with this post. When convertView is null it inflates
     * card_forum_post without a parent, which the SuppressLint covers, and caches the child views
     * in a ViewHolder tag, so an adapter can pass in a recycled card. Each call rewrites the
     * author, info text, HTML, avatar and badge, because a recycled card still shows the previous
     * post.
     */
    @SuppressLint("InflateParams")
    public View toView(View convertView, Context context, View.OnClickListener onClickListener,
                       WebViewClient webViewClient, boolean threadIsClosed, boolean hideControls, ForumThreadActivity forumThreadActivity, int categoryId, int threadId, int themeId) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.card_forum_post, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.author = (TextView) convertView.findViewById(R.id.author);
            viewHolder.info = (TextView) convertView.findViewById(R.id.info);
            viewHolder.post = (ForumPostWebView) convertView.findViewById(R.id.post_webview);
            viewHolder.answerButton = (Button) convertView.findViewById(R.id.post_answer);
            viewHolder.citeButton = (Button) convertView.findViewById(R.id.post_quote);
            viewHolder.editButton = (Button) convertView.findViewById(R.id.post_edit);
            viewHolder.deleteButton = (Button) convertView.findViewById(R.id.post_remove);
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            viewHolder.authorStatusContainer = convertView.findViewById(R.id.author_status_container);
            viewHolder.authorStatus = (TextView) convertView.findViewById(R.id.author_status);
            viewHolder.authorStatusIcon = (ImageView) convertView.findViewById(R.id.ic_author_status);
            viewHolder.badge = (LinearLayout) convertView.findViewById(R.id.badge);

            convertView.setTag(viewHolder);
        }

        // A passed-in convertView must carry the ViewHolder set at inflation; a view without that
        // tag would fail here.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.author.setText(authorName);

        // Timestamps are taken as milliseconds since the epoch, since format receives the long
        // boxed as a Long. The info line holds the creation time, then the optional modified text,
        // moderator note and app note, each followed by one space except the app note. For
        // example, an edited post from the app gives the creation time, the formatted modified-on
        // string, then the app string.
        DateFormat df = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault());
        StringBuilder info = new StringBuilder();
        info.append(df.format(creationDate) + " ");
        // 0 is the value the constructor sets when md was absent.
        if (modificationDate != 0) {
            info.append(context.getString(R.string.forum_post_modified_on, df.format(modificationDate))
                    + " ");
            if (modifiedByMod) {
                info.append(context.getString(R.string.forum_post_modified_by_mod) + " ");
            }
        }
        if (fromApp) {
            info.append(context.getString(R.string.forum_post_from_app));
        }
        holder.info.setText(info);

        String html;
        // The signature goes in its own paragraph below a dashed separator, with class signature
        // so the p.signature rules in both stylesheets style it.
        if (authorSignature != null) {
            html = "<p>" + contentHtml + "</p>" +
                    "<p class=\"signature\">" +
                    "-----" + "<br/>" +
                    authorSignature + "</p>";
        } else {
            html = "<p>" + contentHtml + "</p>";
        }
        /** Set Listeners and display**/
        holder.post.setFocusable(false);
        // The caller's WebViewClient receives the WebView's page callbacks, including link
        // navigation.
        holder.post.setWebViewClient(webViewClient);
        // LOAD_NO_CACHE makes the WebView fetch resources from the network rather than its cache.
        holder.post.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The activity is registered as the post WebView's size-change listener.
        holder.post.setOnSizeChangedListener(forumThreadActivity);
        // Theme id 2 is the dark theme.
        if (themeId == 2) {
            // displayHtml gets the HTML and the stylesheet separately; any theme id other than 2
            // uses the light stylesheet.
            IOUtils.displayHtml(html, FORUM_CSS_THEME_DARK_THEME, holder.post);
        } else {
            IOUtils.displayHtml(html, FORUM_CSS_THEME, holder.post);

        }
        // Set up / show buttons.
        if (!threadIsClosed) {
            // Answer and cite are wired only for open threads. Each button gets this post as its
            // tag and a BUTTON_ constant as its id, replacing the layout id, so one listener can
            // serve every card.
            holder.answerButton.setOnClickListener(onClickListener);
            holder.answerButton.setId(BUTTON_ANSWER);
            holder.answerButton.setTag(this);

            holder.citeButton.setOnClickListener(onClickListener);
            holder.citeButton.setId(BUTTON_CITE);
            holder.citeButton.setTag(this);

            // Edit is offered for the viewer's own posts and to admins or moderators; delete
            // additionally requires the admin or moderator flag.
            if (mine || isAdminOrModerator) {
                holder.editButton.setVisibility(View.VISIBLE);
                holder.editButton.setOnClickListener(onClickListener);
                holder.editButton.setId(BUTTON_EDIT);
                holder.editButton.setTag(this);
                if (isAdminOrModerator) {
                    holder.deleteButton.setVisibility(View.VISIBLE);
                    holder.deleteButton.setOnClickListener(onClickListener);
                    holder.deleteButton.setId(BUTTON_DELETE);
                    holder.deleteButton.setTag(this);
                }
            } else {
                // Other users' posts seen by a regular viewer hide both edit and delete.
                holder.editButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
            }
        }

        // Runs after the thread checks, so hideControls hides all four buttons whatever the thread
        // state or roles.
        if (hideControls) {
            holder.answerButton.setVisibility(View.GONE);
            holder.citeButton.setVisibility(View.GONE);
            holder.editButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
        }

        // Picasso loads the avatar asynchronously into the ImageView and shows placeholder_user
        // until it arrives. A null URL leaves just the placeholder.
        Picasso.with(context)
                .load(Strings.toNullIfEmpty(avatarUrl))
                .placeholder(R.drawable.placeholder_user)
                .into(holder.avatar);

        // Admin and staff share the light green, and moderator uses blue. The status container and
        // the badge both get the colour, and the role label is upper-cased.
        Resources r = context.getResources();
        int colorGreen = r.getColor(R.color.renberel_light_green);
        if (USER_STATUS_ADMIN.equals(authorStatus)) {
            holder.authorStatusContainer.setBackgroundColor(colorGreen);
            holder.badge.setBackgroundColor(colorGreen);
            holder.authorStatus.setText(r.getString(R.string.role_admin).toUpperCase());
            holder.authorStatusIcon.setImageDrawable(r.getDrawable(R.drawable.admin_star));
        } else if (USER_STATUS_MOD.equals(authorStatus)) {
            int colorBlue = r.getColor(R.color.renberel_blue);
            holder.authorStatusContainer.setBackgroundColor(colorBlue);
            holder.badge.setBackgroundColor(colorBlue);
            holder.authorStatus.setText(r.getString(R.string.role_mod).toUpperCase());
            holder.authorStatusIcon.setImageDrawable(r.getDrawable(R.drawable.mod_shield));
        } else if (USER_STATUS_STAFF.equals(authorStatus)) {
            holder.authorStatusContainer.setBackgroundColor(colorGreen);
            holder.badge.setBackgroundColor(colorGreen);
            holder.authorStatus.setText(r.getString(R.string.role_staff).toUpperCase());
            holder.authorStatusIcon.setImageDrawable(r.getDrawable(R.drawable.badge_staff));
        } else {
            // Authors with no status or another status get transparent backgrounds, empty text and
            // no icon. This clears what a recycled card showed for its previous post.
            holder.authorStatusContainer.setBackgroundColor(r.getColor(android.R.color.transparent));
            holder.badge.setBackgroundColor(r.getColor(android.R.color.transparent));
            holder.authorStatus.setText("");
            holder.authorStatusIcon.setImageDrawable(null);
        }

        return convertView;
    }

    /**
     * Holds the card's child views, found once at inflation, so rebinding a recycled card skips
     * the findViewById lookups.
     */
    static class ViewHolder {
        TextView author;
        TextView info;
        ForumPostWebView post;
        Button answerButton;
        Button citeButton;
        Button editButton;
        Button deleteButton;
        ImageButton overflow;
        ImageView avatar;
        View authorStatusContainer;
        TextView authorStatus;
        ImageView authorStatusIcon;
        LinearLayout badge;
    }
}
