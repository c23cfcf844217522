/*
 * Holds install-tracking values and fills them either from a JSON object under a key prefix or
 * from the current row of a database cursor. Missing JSON keys leave strings null and flags false.
 * The cursor path reads unprefixed column names.
 */
package de.renberel.app.vo;

import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingInfoVO
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String installReferrer;
    public String installTrackingURL;
    public boolean installTrackingExternal;
    public boolean fromRecommendationsToGooglePlay;
    public boolean fromTestsToGooglePlay;

    public TrackingInfoVO()
    {
    }

    /**
     * Each key is the prefix plus a fixed suffix. For example, with prefix "p" the referrer is
     * read from "pref". A flag is true only if its key exists and holds true.
     */
    public void load(JSONObject jsonObject, String prefix)
    	throws JSONException
    {
        installReferrer              = (jsonObject.has(prefix + "ref") ?  jsonObject.getString(prefix + "ref")    : null);
        installTrackingURL           = (jsonObject.has(prefix + "itu") ?  jsonObject.getString(prefix + "itu")    : null);
        installTrackingExternal      = ((jsonObject.has(prefix + "itx")) && (jsonObject.getBoolean(prefix + "itx")));

        fromRecommendationsToGooglePlay = ((jsonObject.has(prefix + "rtgp")) && (jsonObject.getBoolean(prefix + "rtgp")));
        fromTestsToGooglePlay        = ((jsonObject.has(prefix + "ttgp")) && (jsonObject.getBoolean(prefix + "ttgp")));
    }

    /**
     * Reads the row the cursor currently points to. A flag column counts as true only when it
     * holds exactly 1.
     */
    public void load(Cursor cursor)
    {
        installReferrer              = cursor.getString(cursor.getColumnIndex("ref"));
        installTrackingURL           = cursor.getString(cursor.getColumnIndex("itu"));
        installTrackingExternal      = cursor.getInt(cursor.getColumnIndex("itx")) == 1;

        fromRecommendationsToGooglePlay = cursor.getInt(cursor.getColumnIndex("rtgp")) == 1;
        fromTestsToGooglePlay        = cursor.getInt(cursor.getColumnIndex("ttgp")) == 1;
    }
}
