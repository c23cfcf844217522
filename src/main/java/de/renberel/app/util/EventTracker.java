/*
 * Sends usage events to the server as "track-event" queries, each on a newly started thread. The
 * two factory methods build a tracker either for one app id or for a list of viewed ids. run()
 * turns the tracker into form parameters tagged with a per-instance id, then retries through the
 * app's Communicator until the send succeeds, a JSON error occurs or MAX_ERRORS failures are
 * reached.
 */
package de.renberel.app.util;

import android.util.Log;

import de.renberel.app.RenbeRelApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class EventTracker implements Runnable {

    public static final String VIEWED_AR_POPUP = "VIEWED_AR_POPUP";
    public static final String DOWNLOAD_FINISHED = "DOWNLOAD_FINISHED";
    public static final String INSTALLED = "INSTALLED";
    public static final String VIEWED_AOTW_POPUP = "VIEWED_AOTW_POPUP";
    public static final String VIEWED = "VIEWED";
    public static final String SENT_TO_GOOGLE_PLAY = "SENT_TO_GOOGLE_PLAY";

    /**
     * The random value sits in the upper 32 bits and the low 32 bits stay zero; it is computed
     * once per class load, so every tracker in the process shares it.
     */
    public static final long CLIENT_FOR_UCEID = (long) (Math.random()
            * Integer.MAX_VALUE) << 32;

    /**
     * Starts at epoch seconds at class load and grows by one per tracker, so ids created in one
     * process differ in their low bits.
     */
    public static AtomicLong TIME_FOR_UCEID = new AtomicLong(System.currentTimeMillis() / 1000l);

    public static int MAX_ERRORS = 60;
    public static long SLEEP_TIME_AFTER_ERROR = 5000l;
    public static int HTTP_SOCKET_TIMEOUT = 30 * 1000;

    /**
     * Example: a client part of 0x500000000 plus a counter of 0x60000000 gives the uceid
     * "560000000" in hex.
     */
    private final long mUCEID = CLIENT_FOR_UCEID + TIME_FOR_UCEID.getAndIncrement();
    private final String mEvent;
    private final String mAppId;
    private final ArrayList<String> mAppIds;
    private final boolean mAppUpdate;
    private final RenbeRelApp mRenbeRelApp;

    public static void trackEvent(String event, String appId, boolean appUpdate, RenbeRelApp renbeRelApp) {
        final EventTracker runnable = new EventTracker(event, appId, appUpdate, renbeRelApp);
        new Thread(runnable).start();
    }

    public static void trackMultipleViewsOnlyInstalls(ArrayList<String> appIds, RenbeRelApp renbeRelApp) {
        // An empty list starts no thread and sends nothing; the list is kept by reference and read
        // later on the new thread.
        if (appIds.size() > 0) {
            final EventTracker runnable = new EventTracker(appIds, renbeRelApp);
            new Thread(runnable).start();
        }
    }

    private EventTracker(String event, String appId, boolean appUpdate,
            RenbeRelApp renbeRelApp) {
        mEvent = event;
        mAppId = appId;
        mAppIds = null;
        mAppUpdate = appUpdate;
        mRenbeRelApp = renbeRelApp;
    }

    private EventTracker(ArrayList<String> appIds, RenbeRelApp renbeRelApp) {
        mEvent = VIEWED;
        mAppId = null;
        mAppIds = appIds;
        mAppUpdate = false;
        mRenbeRelApp = renbeRelApp;
    }

    @SuppressWarnings("boxing")
    @Override
    public void run() {
        final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uceid", Long.toHexString(mUCEID)));
        params.add(new BasicNameValuePair("event", mEvent));
        if (mAppId != null) {
            params.add(new BasicNameValuePair("appId", mAppId));
        } else if (mAppIds != null) {
            int number = mAppIds.size();
            params.add(new BasicNameValuePair("mnum", String.valueOf(number)));
            for (int i = 0; i < number; i++) {
                params.add(new BasicNameValuePair("maid" + i, mAppIds.get(i)));
            }
        } else {
            Log.e("EventTracker", "No appId, no appIds");
            return;
        }
        params.add(new BasicNameValuePair("update", mAppUpdate ? "1" : "0"));
        params.add(new BasicNameValuePair("pname", mRenbeRelApp.getPackageName()));

        int numErrors = 0;
        while (true) {
            try {
                mRenbeRelApp.mCommunicator.executeQuery("track-event", params,
                        HTTP_SOCKET_TIMEOUT);
                // The database reset runs only after the server accepted the event, so a failed
                // send leaves the app's tracked state unchanged.
                if (mEvent.equals(INSTALLED)) {
                    mRenbeRelApp.mDbAdapter.resetAppTracked(mAppId);
                }
                break;
            } catch (IOException ex) {
                Log.e("EventTracker", "EventTracker -- Error", ex);
                numErrors++;

                // With 60 attempts and 5000 ms waits, a send is abandoned after 59 sleeps, about
                // 295 s plus request time; an interrupted sleep is ignored and the next attempt
                // follows at once.
                if (numErrors >= MAX_ERRORS) {
                    Log.e("EventTracker", "Could not send event after several attempts", ex);
                    break;
                } else {
                    try {
                        Thread.sleep(SLEEP_TIME_AFTER_ERROR);
                    } catch (InterruptedException ignore) {
                    }
                }
            } catch (JSONException ex) {
                // A reply that is not valid JSON is not retried.
                Log.e("EventTracker", "Error logging event", ex);
                break;
            }
        }
    }
}
