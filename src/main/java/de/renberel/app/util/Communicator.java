/*
 * Sends form-encoded POST requests to a pool of API hosts and returns their gzipped JSON replies
 * as a JSONObject. executeQuery appends credential, package and device parameters (and, no more
 * than hourly, version stats), picks a random host from availableHostNames and hands off to
 * executeQueryInternal. executeQueryInternal builds the URL, sends the request through a client
 * from createHttpClient and decodes the body with convertStreamToString. A host is dropped from
 * the shared list after a transport error or a status of 500 or more, and another is tried; other
 * HTTP errors are rethrown. When every host has failed, the list is refilled and the last error
 * thrown, and the list is guarded by synchronizing on it.
 */
package de.renberel.app.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;

import de.renberel.app.RenbeRelApp;
import de.renberel.app.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class Communicator {

    public static final int SOCKET_TIMEOUT = 10000;

    private static final int CONNECTION_TIMEOUT = 6000;

    private static final String KEYSTORE_PASS = "KEYSTORE_PASSWORD";
    private static final String APP_NAME_FOR_USER_AGENT = "App Center";

    private static final String STATS_NAME = "Stats";
    private static final String STATS_KEY_LAST_STATS_TIMESTAMP = "lst";

    private static final String[] API_HOST_NAMES = {"https://api01.service.example",
            "https://api02.service.example", "https://api03.service.example",
            "https://api04.service.example"};

    public final RenbeRelApp mApp;

    private final String mUserAgent;

    /**
     * Hosts not yet failed in the current round, also used as the lock for every access to itself;
     * it is refilled only when empty, so a failed host stays out until the rest have failed too.
     */
    private final ArrayList<String> availableHostNames;

    public Communicator(RenbeRelApp app) {
        mApp = app;

        availableHostNames = new ArrayList<String>(API_HOST_NAMES.length);
        resetAvailableHostNames();

        mUserAgent = createUserAgent();
    }

    public JSONObject executeQuery(String query, ArrayList<NameValuePair> params)
            throws IOException, JSONException {
        return executeQuery(query, params, SOCKET_TIMEOUT);
    }

    public JSONObject executeQuery(String query, ArrayList<NameValuePair> params, int socketTimeout)
            throws IOException, JSONException {

        mApp.mTracker.dispatch();

        // The caller's list is appended to in place, so afterwards it also holds the pairs added
        // below.
        if (params == null)
            params = new ArrayList<NameValuePair>();

        String cred = mApp.mAccountPrefs.getRequestParam(false);
        if (cred != null && cred.length() > 0) {
            params.add(new BasicNameValuePair("cred", cred));
        }

        params.add(new BasicNameValuePair("my_pname", mApp.getPackageName()));

        if (mApp.mPartnerId != null) {
            params.add(new BasicNameValuePair("client", mApp.mPartnerId));
        }

        params.add(new BasicNameValuePair("imei", mApp.mIMEI));

        params.add(new BasicNameValuePair("androidId", mApp.mAndroidID));
        params.add(new BasicNameValuePair("model", Build.MODEL));
        params.add(new BasicNameValuePair("sdk", Build.VERSION.SDK));
        params.add(new BasicNameValuePair("release", Build.VERSION.RELEASE));

        // send stats at most once per hour
        final SharedPreferences settings = mApp.getSharedPreferences(STATS_NAME, Activity.MODE_PRIVATE);
        long lastStatsTimestamp = settings.getLong(STATS_KEY_LAST_STATS_TIMESTAMP, 0);
        final long now = System.currentTimeMillis();
        // The default of 0 makes the first call on a device send the stats; after that the gap
        // must exceed 3,600,000 ms, so a gap of exactly one hour sends nothing.
        if (now - lastStatsTimestamp > 60 * 60 * 1000) {
            final String VERSION = "2";
            params.add(new BasicNameValuePair("stts_pname", mApp.getPackageName()));
            params.add(new BasicNameValuePair("stts_ver", VERSION));
            params.add(new BasicNameValuePair("stts_vcode", String.valueOf(mApp.mVersionCode)));
            params.add(new BasicNameValuePair("stts_vname", String.valueOf(mApp.mVersionName)));
            // The timestamp is saved before any request is made, so stats are not resent for an
            // hour even if every host then fails.
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong(STATS_KEY_LAST_STATS_TIMESTAMP, now);
            editor.commit();
        }

        while (true) {
            final String hostName;
            synchronized (availableHostNames) {
                // Math.random() lies in [0, 1), so the index spans 0 to size-1; with three hosts
                // left, 0.7 gives index 2.
                int serverNum = (int)(Math.random() * availableHostNames.size());
                hostName = availableHostNames.get(serverNum);
            }

            try {
                return executeQueryInternal(hostName, query, params, socketTimeout);
            } catch (IOException ex) {
                // A status below 500, such as 404 or the 200-without-body thrown by
                // executeQueryInternal, is treated as the server's answer and goes to the caller
                // without another host being tried.
                if (ex instanceof HttpResponseException
                        && ((HttpResponseException)ex).getStatusCode() < 500) {
                    throw ex;
                } else {
                    synchronized (availableHostNames) {
                        availableHostNames.remove(hostName);

                        // The failure that removes the last remaining host refills the list for
                        // later calls and propagates that exception.
                        if (availableHostNames.isEmpty()) {
                            resetAvailableHostNames();
                            throw ex;
                        }
                    }
                }
            }
        }
    }

    private JSONObject executeQueryInternal(String hostName, String query, ArrayList<NameValuePair> params,
            int socketTimeout) throws IOException, JSONException {

        final String url = hostName + "/" + mApp.mPreferences.mLanguage
                + "/android/api/" + query;

        // TODO: use a ThreadLocal HttpClient instance for performance
        final HttpClient httpClient = createHttpClient(socketTimeout, true);

        final HttpPost request = new HttpPost(url);
        if (params != null) {
            final UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, "UTF-8");
            request.setEntity(formEntity);
        }

        // Every request gets a new client, with its own connection manager and a freshly loaded
        // trust store.
        final HttpResponse response = httpClient.execute(request);
        final int status = response.getStatusLine().getStatusCode();
        final HttpEntity entity = response.getEntity();

        if (status == HttpStatus.SC_OK && entity != null) {
            final JSONObject object;
            // A declared length of zero yields null instead of a parse, so callers must accept a
            // null result.
            if (entity.getContentLength() == 0) {
                object = null;
            } else {
                final InputStream instream = entity.getContent();
                // A body that is not gzip makes GZIPInputStream throw an IOException, which
                // executeQuery handles like a transport failure. The size hint is four times the
                // length: an unknown length (-1) gives -4, raised to 1024 later, and 500 bytes
                // give 2000.
                final String result = convertStreamToString(new GZIPInputStream(instream),
                        (int)entity.getContentLength() * 4);
                instream.close();
                object = new JSONObject(result);
            }
            return object;
        } else {
            throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
        }
    }

    /**
     * Each client carries the user agent, the redirect flag, the 6 s connect timeout and the given
     * read timeout in ms.
     */
    public DefaultHttpClient createHttpClient(int socketTimeout,
            boolean followRedirect) {
        final HttpParams httpParameters = new BasicHttpParams();
        httpParameters.setParameter(CoreProtocolPNames.USER_AGENT, mUserAgent);
        httpParameters.setParameter(ClientPNames.HANDLE_REDIRECTS, followRedirect);
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);

        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // HTTPS connections are checked against the certificates in the bundled keystore loaded by
        // createSslSocketFactory.
        final SSLSocketFactory socketFactory = createSslSocketFactory();
        schemeRegistry.register(new Scheme("https", socketFactory, 443));

        final ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(
                httpParameters, schemeRegistry);

        return new DefaultHttpClient(connectionManager, httpParameters);
    }

    public static void addClientModelCompatibilityInfo(ArrayList<NameValuePair> params,
            boolean showMarketOnlyApps) {
        params.add(new BasicNameValuePair("ma", (showMarketOnlyApps) ? "1" : "0"));
    }

    /**
     * hostNames() is reread on every refill, so a changed system property takes effect the next
     * time the list runs empty.
     */
    private void resetAvailableHostNames() {
        availableHostNames.clear();

        for (String hostName: hostNames()) {
            availableHostNames.add(hostName);
        }
    }

    /**
     * The system property "renberel.api.hosts" (comma-separated base URLs) replaces the hosts
     * above, e.g. to point the app at a replacement server on this machine.
     */
    private static String[] hostNames() {
        final String hosts = System.getProperty("renberel.api.hosts");
        // The value is split on commas only, so "a, b" yields " b" with its leading space kept.
        return hosts == null ? API_HOST_NAMES : hosts.split(",");
    }

    /**
     * Yields the app name followed by "(Linux; U; Android <release>; <locale>; <model>)", with the
     * locale in Locale.toString() form such as en_US.
     */
    private String createUserAgent() {
        return APP_NAME_FOR_USER_AGENT
                + " (Linux; U; Android "
                + Build.VERSION.RELEASE + "; "
                + Locale.getDefault().toString()
                + "; " + Build.MODEL
                + ")";
    }

    private SSLSocketFactory createSslSocketFactory() {
        try {
            KeyStore trusted = KeyStore.getInstance("BKS");
            InputStream in = mApp.getResources().openRawResource(
                    R.raw.renberel_keystore_bks);
            try {
                trusted.load(in, KEYSTORE_PASS.toCharArray());
            } finally {
                in.close();
            }

            final SSLSocketFactory factory = new SSLSocketFactory(trusted);
            factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            return factory;
        } catch (Exception ex) {
            // Any failure becomes an AssertionError, which is not an IOException, so it bypasses
            // executeQuery's host retry and reaches the caller unchecked.
            throw new AssertionError(ex);
        }
    }

    public String convertStreamToString(InputStream is, int expectedSize)
            throws IOException {
        // The hint is clamped to 1024–8192 chars: 40000 becomes 8192 and -4 becomes 1024.
        if (expectedSize > 8 * 1024) {
            expectedSize = 8 * 1024;
        }
        if (expectedSize < 1 * 1024) {
            expectedSize = 1 * 1024;
        }
        final BufferedReader reader = new BufferedReader(new InputStreamReader(
                is, "UTF-8"), expectedSize);
        final StringBuilder sb = new StringBuilder();
        String line = null;

        try {
            // readLine drops line terminators and one '\n' is appended per line, so "\r\n" comes
            // back as "\n" and non-empty text always ends with '\n'.
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } finally {
            is.close();
        }
        return sb.toString();
    }
}
