/*
 * Holds a promotion id, install referrer, tracking URL and a to-Google-Play flag. These are set
 * through setters or loaded from a JSON object or from a database Cursor row.
 */
package de.renberel.io.model;

import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int promotionId;
    public String installReferrer;
    public String installTrackingURL;
    public boolean toGooglePlay;

    public void setPromotionId(int promotionId) {
        this.promotionId = promotionId;
    }

    public void setInstallTrackingURL(String installTrackingURL) {
        this.installTrackingURL = installTrackingURL;
    }

    public void setToGooglePlay(boolean toGooglePlay) {
        this.toGooglePlay = toGooglePlay;
    }

    public void setInstallReferrer(String installReferrer) {
        this.installReferrer = installReferrer;
    }

    /**
     * Reads the keys formed by prefix plus prid, ref, itu and tgp, so the prefix arpn_ reads
     * arpn_prid, arpn_ref and so on. A missing key falls back to -1, null, null or false
     * respectively, and a key that is present but cannot be converted throws JSONException.
     */
    public void load(JSONObject json, String prefix) throws JSONException {
        this.promotionId = json.has(prefix + "prid") ? json.getInt(prefix + "prid") : -1;
        this.installReferrer = json.has(prefix + "ref") ? json.getString(prefix + "ref") : null;
        this.installTrackingURL = json.has(prefix + "itu") ? json.getString(prefix + "itu") : null;
        this.toGooglePlay = json.has(prefix + "tgp") ? json.getBoolean(prefix + "tgp") : false;
    }

    /**
     * Reads the cursor's current row without moving it. The column names carry no prefix, and tgp
     * counts as true only when it equals exactly 1, so a stored 2 reads as false.
     */
    public void load(Cursor cursor) {
        this.promotionId = cursor.getInt(cursor.getColumnIndex("prid"));
        this.installReferrer = cursor.getString(cursor.getColumnIndex("ref"));
        this.installTrackingURL = cursor.getString(cursor.getColumnIndex("itu"));
        this.toGooglePlay = cursor.getInt(cursor.getColumnIndex("tgp")) == 1;
    }
}
