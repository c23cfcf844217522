/*
 * Static helpers for the UI layer: reading a stream into bytes, showing an HTML fragment in a
 * WebView, adding skin-dependent dividers, formatting prices and checking connectivity. The image
 * helpers form one path: displayImageOrAddToQueue shows cached bytes, or else registers the view
 * and queues the URL. Once the bytes arrive, storeImageInCacheAndDisplay caches them and sets the
 * decoded bitmap on the registered view, through a Handler when one is given. The cache and the
 * view map are both keyed by the URL's file name, the text after the last '/'.
 */
package de.renberel.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.renberel.app.RenbeRelApp;
import de.renberel.app.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class IOUtils {

    @SuppressWarnings("resource")
    // Does an InputStream need to be closed if it is completely consumed?
    public static byte[] getBytes(InputStream is) throws IOException {
        final int len = 1024;
        int dataRead = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[len];
        // Reads 1024 bytes at a time until end of stream; the input is left open for the caller.
        while ((dataRead = is.read(buf)) != -1) {
            bos.write(buf, 0, dataRead);
        }

        final byte[] data = bos.toByteArray();
        bos.close();
        return data;
    }

    private static final String WEB_VIEW_BASE_URL = "http://www.website.example";

    public static void displayHtml(String text, String css, WebView webView) {
        StringBuilder html = new StringBuilder();
        html.append("<html><head><style type=\"text/css\">");
        html.append("body{margin:0} ");
        if (css != null) {
            html.append(css);
        }
        html.append("</style></head>");
        html.append("<body>");
        // Text and css are inserted verbatim, so text may carry its own markup; the base URL
        // decides how relative links and images in it resolve.
        html.append(text);
        html.append("</body></html>");

        // shrink to 1x1 before loading, then back to wrap_content
        webView.clearView();
        webView.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
        webView.loadDataWithBaseURL(WEB_VIEW_BASE_URL, html.toString(),
                "text/html", "utf-8", null);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * One shared layout params instance serves every divider: full width, natural height.
     */
    private final static ViewGroup.LayoutParams FILL_PARENT_WRAP_CONTENT = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

    public static void addDivider(LinearLayout ll, Activity activity, boolean light) {
        boolean darkSkin = false;
        // TODO: Avoid reading sharedPreferences here and handle generically
        final SharedPreferences settings = activity.getApplication().getSharedPreferences(
                "Preferences", Activity.MODE_PRIVATE);
        darkSkin = settings.getBoolean("ds", false);
        boolean skinJustChanged = settings.getBoolean("dsjc", false);

        // While "dsjc" is set, the opposite of the stored "ds" value is used.
        if (skinJustChanged) {
            darkSkin = darkSkin ? false : true;
        }

        final ImageView iv = new ImageView(activity);
        iv.setLayoutParams(FILL_PARENT_WRAP_CONTENT);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // A dark skin picks divider_light_dark or divider_dark, otherwise divider_light or divider
        // is used, chosen by the light flag.
        if (darkSkin) {
            iv.setImageResource((light) ? R.drawable.divider_light_dark : R.drawable.divider_dark);
        } else {
            iv.setImageResource((light) ? R.drawable.divider_light : R.drawable.divider);
        }
        ll.addView(iv);
    }

    /**
     * Displays the cached image for the given imageURL. If no cache is available
     * the image is queued for loading from the server.
     *
     * @param imageURL
     */
    public static void displayImageOrAddToQueue(String imageURL, ImageView imageView,
            LRUCache<byte[]> imageCache, ImageLoaderQueue imageLoaderQueue, HashMap<String,ImageView> imageViews) {
        final int pos = imageURL.lastIndexOf('/');
        final String fileName = imageURL.substring(pos + 1);

        final byte[] icon = imageCache.get(fileName);
        if (icon != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(icon, 0, icon.length);
            // Cached bytes that fail to decode leave the view unchanged and are not queued again.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        } else {
            // Without a view map the URL is still loaded and cached, but no view is updated when
            // it arrives.
            if (imageViews != null) {
                imageViews.put(fileName, imageView);
            }
            imageLoaderQueue.add(imageURL);
        }
    }

    public static byte[] storeImageInCacheAndDisplay(String imageURL, InputStream imageDataIn,
            LRUCache<byte[]> imageCache, HashMap<String,ImageView> imageViews, Handler handler) {
        final int pos = imageURL.lastIndexOf('/');
        final String fileName = imageURL.substring(pos + 1);
        byte[] data;
        try {
            data = IOUtils.getBytes(imageDataIn);
        } catch (IOException ex) {
            Log.e("IOUtils", "Error while displaying image", ex);
            // On a read error nothing is cached and null is returned.
            return null;
        }

        final ImageView imageView;
        // imageViews must not be null here, since synchronizing on null throws
        // NullPointerException; the view stays registered after the lookup.
        synchronized (imageViews) {
            imageView = imageViews.get(fileName);
        }
        storeImageInCacheAndDisplay(imageURL, data, imageCache, imageView, handler);
        return data;
    }

    public static void storeImageInCacheAndDisplay(String imageURL, byte[] data,
            LRUCache<byte[]> imageCache, final ImageView imageView, Handler handler) {
        final int pos = imageURL.lastIndexOf('/');
        final String fileName = imageURL.substring(pos + 1);
        // Data is cached before decoding, so bytes that do not decode are still stored.
        imageCache.put(fileName, data);

        if (imageView != null) {
            final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null) {
                // With a handler the bitmap is set on that handler's thread; without one, the
                // caller must already be on the view's thread.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                            imageView.invalidate();
                        }
                    });
                } else {
                    imageView.setImageBitmap(bitmap);
                    imageView.invalidate();
                }
            }
        }
    }

    /**
     * @param micros
     *            (the price)
     * @param currencyCode
     *            (e.g. EUR)
     * @return String -- the formatted price
     */
    public static String printAmountInCurrency(long micros, String currencyCode) {
        String text = "";
        // Example: 1,500,000,000 micros give "JPY 1500", and integer division drops any fraction.
        if (currencyCode.equals("JPY")) {
            // yen amounts are printed without decimals
            text = currencyCode + " " + (micros / 1000000);
        } else {
            // Example: 12,990,000 micros with EUR give "EUR 12.99"; the default locale sets the
            // decimal separator, and a float keeps only about seven significant digits.
            text = String.format("%s %.2f", currencyCode,
                    ((float) micros / 1e6f));
        }
        return text;
    }

    public static boolean connected(RenbeRelApp app) {
        final ConnectivityManager cm = (ConnectivityManager) app
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm.getActiveNetworkInfo();
        // No active network yields a null NetworkInfo and thus false.
        return active != null && active.isConnected();
    }
}
