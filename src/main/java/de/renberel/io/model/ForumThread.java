/*
 * Holds one forum thread's list entry: state flags, first-unread and last-post positions, title,
 * category, author and counts. Each field carries its short JSON key through SerializedName, so
 * Gson can fill it by reflection, while the constructor reads the same keys by hand from an
 * org.json JSONObject. compareTo puts threads with the updated flag set first and then sorts by
 * ascending id. As a Serializable type it keeps serialVersionUID fixed at 1.
 */
package de.renberel.io.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumThread implements Serializable, Comparable {

    private static final long serialVersionUID = 1L;

    public int id;
    /**
     * closed, answered, updated and subscribed are volatile, so a write from one thread is visible
     * to the next read from another thread; mine and the other fields are plain.
     */
    @SerializedName("xc")
    public volatile boolean closed;
    @SerializedName("xa")
    public volatile boolean answered;
    @SerializedName("xu")
    public volatile boolean updated;
    @SerializedName("xm")
    public boolean mine;
    @SerializedName("xs")
    public volatile boolean subscribed;
    @SerializedName("fup_id")
    public int firstUnreadPostId;
    @SerializedName("fup_iit")
    public int firstUnreadPostIndexInThread;
    @SerializedName("tit")
    public String title;
    @SerializedName("cat")
    public String categoryName;
    @SerializedName("cid")
    public int categoryId;
    @SerializedName("cb_id")
    public int authorId;
    @SerializedName("cb_pn")
    public String authorName;
    @SerializedName("cb_ai")
    public String avatar;
    @SerializedName("np")
    public int numPosts;
    @SerializedName("nv")
    public int numVisits;
    @SerializedName("lp_id")
    public int lastPostId;
    @SerializedName("lp_iit")
    public int lastPostIndexInThread;
    @SerializedName("lp_cb_pn")
    public String lastPostCreatedByPublicName;
    @SerializedName("lp_cd")
    public long lastPostCreationDate;
    @SerializedName("st")
    public int stickiness;
    @SerializedName("xx_iit")
    public int linkedPostIndexInThread;
    @SerializedName("lurl")
    public String localizedUrl;

    /**
     * Keys read with a plain getX call are required, and a missing one throws JSONException. xm,
     * xs, fup_id, cat and cid are optional. authorId, avatar, stickiness and
     * linkedPostIndexInThread are not read here, so they keep 0 or null.
     */
    public ForumThread(JSONObject jsonThread) throws JSONException {
        id = jsonThread.getInt("id");
    	closed = jsonThread.getBoolean("xc");
        answered = jsonThread.getBoolean("xa");
        updated = jsonThread.getBoolean("xu");
        mine = jsonThread.has("xm") && jsonThread.getBoolean("xm");
        subscribed = jsonThread.has("xs") && jsonThread.getBoolean("xs");
        // fup_iit is read only when fup_id exists, and it is then required; without fup_id both
        // positions stay 0.
        if (jsonThread.has("fup_id")) {
            firstUnreadPostId = jsonThread.getInt("fup_id");
            firstUnreadPostIndexInThread = jsonThread.getInt("fup_iit");
        } else {
            firstUnreadPostId = 0;
            firstUnreadPostIndexInThread = 0;
        }
        title = jsonThread.getString("tit");
        // category is optional
        categoryName = jsonThread.has("cat") ? jsonThread.getString("cat") : null;
        // An absent cid yields -1, not the field default of 0, while an absent cat yields null.
        categoryId = jsonThread.has("cid") ? jsonThread.getInt("cid") : -1;
        authorName = jsonThread.getString("cb_pn");
        numPosts = jsonThread.getInt("np");
        numVisits = jsonThread.getInt("nv");
        lastPostId = jsonThread.getInt("lp_id");
        lastPostIndexInThread = jsonThread.getInt("lp_iit");
        lastPostCreatedByPublicName = jsonThread.getString("lp_cb_pn");
        // lp_cd is read as a long, matching the field type.
        lastPostCreationDate = jsonThread.getLong("lp_cd");
        localizedUrl = jsonThread.getString("lurl");
    }

    /**
     * Casts without a type check, so an argument that is not a ForumThread throws
     * ClassCastException. Updated threads come before the rest, and each group sorts by the
     * difference of ids: ids 5 and 9 give -4, so 5 comes first.
     */
    @Override
    public int compareTo(Object another) {
        ForumThread that = (ForumThread)another;

        if (updated && that.updated) {
            return this.id - that.id;
        }

        // Only this thread is updated, so it sorts ahead.
        if (updated && !that.updated) {
            return -1;
        }

        if (!updated && that.updated) {
            return 1;
        }

        // Neither thread is updated, so the order falls back to ids.
        return this.id - that.id;
    }
}
