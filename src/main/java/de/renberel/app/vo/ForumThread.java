/*
 * Turns one forum thread entry of a server JSON response into a serializable value and renders it
 * as a clickable list row. getThreadsFromJSONObject builds one ForumThread per element of the
 * "threads" array. toView then draws each one as a horizontal row: a status icon (overlaid by an
 * answered badge when needed), then a column with the title, an optional category line and an info
 * line. The row is tagged with the thread and uses the caller's click listener. The closed,
 * updated, answered and subscribed flags stay mutable and volatile, so later changes can alter how
 * a subsequent toView call draws the row.
 */
package de.renberel.app.vo;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.renberel.app.R;
import de.renberel.app.views.LinearLayoutWithStatusBG;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumThread
    implements Serializable
{
    protected static final ViewGroup.LayoutParams WRAP_CONTENT     = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    protected static final ViewGroup.LayoutParams FILL_PARENT_WRAP_CONTENT = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    private static final long serialVersionUID = 1L;

    public final int id;
    public final String title, lastPost_createdBy_publicName;
    public final int numPosts;
    public final int numVisits;
    public final int categoryId;
    public final Date lastPost_creationDate;
    /**
     * These flags are not final, so they can be changed after parsing. volatile makes a write by
     * one thread visible to later reads in another.
     */
    public volatile boolean closed, updated, answered, subscribed;
    public final boolean mine;
    public final String createdBy_publicName;
    public final int firstUnreadPost_id, firstUnreadPost_indexInThread;
    public final int lastPost_id, lastPost_indexInThread;
    /**
     * categoryName is null when the JSON has no cat key. toView then leaves out the category line
     * even when displayCategory is true.
     */
    public String categoryName;
    public final String localizedUrl;

    /**
     * Keys read without a has() check are required, and a missing one throws JSONException. xm and
     * xs default to false.
     */
    public ForumThread(JSONObject jsonThread)
        throws JSONException
    {
        id                          = jsonThread.getInt("id");
        closed                      = jsonThread.getBoolean("xc");
        answered                    = jsonThread.getBoolean("xa");
        updated                     = jsonThread.getBoolean("xu");
        mine                        = (jsonThread.has("xm")  ? jsonThread.getBoolean("xm") : false);
        subscribed                  = (jsonThread.has("xs")  ? jsonThread.getBoolean("xs") : false);
        // fup_iit is only read when fup_id is present. When both are absent, both fields are 0.
        if (jsonThread.has("fup_id"))
        {
            firstUnreadPost_id          = jsonThread.getInt("fup_id");
            firstUnreadPost_indexInThread = jsonThread.getInt("fup_iit");
        }
        else
        {
            firstUnreadPost_id = 0;
            firstUnreadPost_indexInThread = 0;
        }
        title                       = jsonThread.getString("tit");
        categoryName                = (jsonThread.has("cat") ? jsonThread.getString("cat") : null);
        // An absent category id becomes -1.
        categoryId                  = (jsonThread.has("cid") ? jsonThread.getInt("cid") : -1);
        createdBy_publicName        = jsonThread.getString("cb_pn");
        numPosts                    = jsonThread.getInt("np");
        numVisits                   = jsonThread.getInt("nv");
        lastPost_id                 = jsonThread.getInt("lp_id");
        lastPost_indexInThread      = jsonThread.getInt("lp_iit");
        lastPost_createdBy_publicName = jsonThread.getString("lp_cb_pn");
        // The JSON value is taken as milliseconds since the epoch.
        lastPost_creationDate       = new Date(jsonThread.getLong("lp_cd"));
        localizedUrl                = jsonThread.getString("lurl");
        Log.i("ForumThread", "ForumThread; localizedUrl = "+ localizedUrl);
        return;
    }

    /**
     * Builds a new row on each call. The int parameters are color values applied directly to the
     * texts. df formats only the date of the last post.
     */
    public View toView(Context context, View.OnClickListener onClickListener, boolean displayCategory, int forum_category_names_in_lists, int light_grey, int dark_grey, int main_text, int tab_unselected_text, DateFormat df)
    {
    	// Converts dp to pixels with truncation. At density 2.0 these are 12 and 16 px.
    	float scale  = context.getResources().getDisplayMetrics().density;
		int padding6 = (int)(6.0f*scale);
		int padding8 = (int)(8.0f*scale);
		
        LinearLayout linearLayout = new LinearLayoutWithStatusBG(context);
        linearLayout.setLayoutParams(FILL_PARENT_WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setTag(this);
        linearLayout.setPadding(padding6, padding6, padding8, padding6);
        linearLayout.setOnClickListener(onClickListener);

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(WRAP_CONTENT);
        imageView.setPadding(0, 0, padding6, 0);
        // updated takes priority: it picks an unread icon, with a closed variant. Otherwise a read
        // icon is used, again with a closed variant, so each combination of the two flags maps to
        // one of four icons.
        if (updated)
            imageView.setImageResource(closed ? R.drawable.icon_forum_unread_closed : R.drawable.icon_forum_unread);
        else if (!closed)
            imageView.setImageResource(R.drawable.icon_forum_read);
        else
            imageView.setImageResource(R.drawable.icon_forum_read_closed);
        
        // A FrameLayout draws later children above earlier ones, so the answered badge sits on top
        // of the status icon instead of beside it.
        if (answered)
        {
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setLayoutParams(WRAP_CONTENT);
            frameLayout.addView(imageView);

            imageView = new ImageView(context);
            imageView.setLayoutParams(WRAP_CONTENT);
            imageView.setImageResource(R.drawable.icon_forum_answered);
            frameLayout.addView(imageView);
            linearLayout.addView(frameLayout);
        }
        else
        {
            linearLayout.addView(imageView);
        }

        LinearLayout textColumn = new LinearLayout(context);
        textColumn.setLayoutParams(WRAP_CONTENT);
        textColumn.setOrientation(LinearLayout.VERTICAL);

        TextView textView = new TextView(context);
        textView.setLayoutParams(WRAP_CONTENT);
        textView.setTextColor(forum_category_names_in_lists);
        // Updated threads show the title bold. htmlEncode escapes the title first, so characters
        // such as < in it are displayed literally instead of being parsed as markup.
        textView.setText(updated ? Html.fromHtml("<b>" + TextUtils.htmlEncode(title) + "</b>") : title);
        
        textColumn.addView(textView);
        
        if ((displayCategory) && (categoryName != null))
        {
            textView = new TextView(context);
            textView.setLayoutParams(WRAP_CONTENT);
            // Secondary texts switch color when the thread is updated.
            textView.setTextColor(updated ? dark_grey : light_grey);
            textView.setTextSize(11.0f);
            textView.setText(context.getResources().getString(R.string.forum_thread_cat, categoryName));
            textColumn.addView(textView);
        }

        textView = new TextView(context);
        textView.setLayoutParams(WRAP_CONTENT);
        textView.setTextColor(updated ? tab_unselected_text : main_text);
        textView.setTextSize(13.0f);
        // The resource string receives, in order: creator name, post count, visit count, last
        // poster name and the last post date.
        textView.setText(context.getResources().getString(R.string.forum_thread_info, createdBy_publicName, numPosts, numVisits, lastPost_createdBy_publicName, df.format(lastPost_creationDate)));
        textColumn.addView(textView);

        linearLayout.addView(textColumn);
        return linearLayout;
    }

    /**
     * Reads the required "threads" array and keeps its order. An empty array gives an empty list.
     * A malformed element throws JSONException, and no partial list is returned.
     */
    public static ArrayList<ForumThread> getThreadsFromJSONObject(JSONObject jsonObject)
    	throws JSONException
    {
        JSONArray jsonArray = jsonObject.getJSONArray("threads");
        int numItems        = jsonArray.length();

        ArrayList<ForumThread> forumThreads = new ArrayList<ForumThread>();
        for (int i = 0; i < numItems; ++i)
        {
            JSONObject jsonThread = jsonArray.getJSONObject(i);
            forumThreads.add(new ForumThread(jsonThread));
        }

        return forumThreads;
    }
}
