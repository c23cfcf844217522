/*
 * A full-screen viewer that pages through app screenshots, given by URL in the launching intent
 * together with a start index, optional per-screenshot orientations and a tracking URL.
 * displaySelectedScreenshot shows the image at mSelectedScreenshotIndex through IOUtils, using the
 * shared image cache or queuing a download. imageLoaded passes downloaded data back through
 * IOUtils. The options menu and horizontal swipes move the index, and a single tap closes the
 * screen. Each display records a page view and sets the requested screen orientation.
 */
package de.renberel.app.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import de.renberel.app.RenbeRelApp;
import de.renberel.app.R;
import de.renberel.app.controllers.Controller;
import de.renberel.app.interfaces.OnImageLoadedListener;
import de.renberel.app.util.IOUtils;
import de.renberel.app.util.ImageLoaderQueue;
import de.renberel.app.util.LRUCache;

import java.io.InputStream;
import java.util.HashMap;

public class AppScreenshotsActivity extends Activity implements OnImageLoadedListener {

    /**
     * Intent extra keys that the caller must use to launch this screen.
     */
    public static final String SELECTED_SCREENSHOT_INDEX = "screenshot_index";
    public static final String SCREENSHOT_URLS = "screenshot_urls";
    public static final String SCREENSHOT_ORIENTATIONS = "screenshot_orientations";
    public static final String TRACKING_URL = "tu";

    protected String[] mScreenshotUrls;
    /**
     * Swipes check both ends, and onPrepareOptionsMenu disables the menu items at the first and
     * last index, so the index stays within mScreenshotUrls.
     */
    protected int mSelectedScreenshotIndex = 0;

    private String mTrackingURL;
    private LRUCache<byte[]> mImageCache;
    /**
     * Passed to both IOUtils helpers so that image views and loaded URLs share one map.
     */
    private HashMap<String, ImageView> mImageViews;
    private ImageLoaderQueue mImageLoader;

    private GestureDetector mGestureDetector;

    /**
     * Read at the same index as mScreenshotUrls and passed straight to setRequestedOrientation.
     */
    private int[] mScreenshotOrientations;
    private final Handler mHandler = new Handler();

    private ImageView screenshotView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The same theme choice as the other screens: dsjc inverts ds, which only picks the
		// fallback theme used when theme_resid is absent.
		SharedPreferences settings = getApplication().getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		boolean darkSkin = settings.getBoolean("ds", false);
		boolean skinJustChanged = settings.getBoolean("dsjc", false);
		if (skinJustChanged) {
			darkSkin = darkSkin ? false : true;
		}
		if (darkSkin) {
			setTheme(settings.getInt("theme_resid", R.style.AppCenterDarkTheme));
		} else {
			setTheme(settings.getInt("theme_resid", R.style.AppCenterDefaultTheme));
		}

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.app_screenshots);
        
        Bundle extras = getIntent().getExtras();
        this.mTrackingURL = extras.getString(TRACKING_URL);
        this.mSelectedScreenshotIndex = extras.getInt(SELECTED_SCREENSHOT_INDEX);
        this.mScreenshotUrls = extras.getStringArray(SCREENSHOT_URLS);
        this.mScreenshotOrientations = extras.getIntArray(SCREENSHOT_ORIENTATIONS);

        // With no URLs, no loader, detector or view is set up, and nothing is displayed.
        if (this.mScreenshotUrls != null && this.mScreenshotUrls.length >= 1) {
            this.mImageCache = ((RenbeRelApp)getApplication()).mImageCache;
            this.mImageLoader = new ImageLoaderQueue(Controller.THREAD_POOL, this);
            this.mImageViews = new HashMap<String, ImageView>();
            this.mGestureDetector = new GestureDetector(this, new GestureListener());
            screenshotView = (ImageView) findViewById(R.id.appScreenshotPreview);
            displaySelectedScreenshot();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.app_screenshots_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Activate/deactivate "back" and "forward" buttons
    	menu.findItem(R.id.opt_screenshotBack).setEnabled(this.mSelectedScreenshotIndex > 0);
    	// For example, with 3 URLs at index 2, forward is disabled.
    	menu.findItem(R.id.opt_screenshotForward).setEnabled(this.mScreenshotUrls != null
    			&& this.mSelectedScreenshotIndex < this.mScreenshotUrls.length - 1);

        return super.onPrepareOptionsMenu(menu);
    }
    
    void displaySelectedScreenshot() {
    	((RenbeRelApp) getApplication()).trackPageView(this.mTrackingURL);

    	// Display current screenshot
        String screenshotURL = this.mScreenshotUrls[this.mSelectedScreenshotIndex];
        if (screenshotURL != null) {
            IOUtils.displayImageOrAddToQueue(
                screenshotURL,
                screenshotView,
                this.mImageCache,
                this.mImageLoader,
                this.mImageViews
            );
        }
        
        // Without orientation data the screen is locked to portrait.
        if (this.mScreenshotOrientations != null && this.mScreenshotOrientations.length > 0) {
        	setRequestedOrientation(this.mScreenshotOrientations[this.mSelectedScreenshotIndex]);
        }
        else {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void imageLoaded(String imageURL, InputStream imageDataIn) {
    	// The loader's callback; the data, cache, view map and handler go to IOUtils to store and
    	// show the image.
    	IOUtils.storeImageInCacheAndDisplay(imageURL, imageDataIn, this.mImageCache, this.mImageViews, this.mHandler);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.opt_screenshotBack:
                this.mSelectedScreenshotIndex--;
                displaySelectedScreenshot();
                break;
            case R.id.opt_screenshotForward:
                this.mSelectedScreenshotIndex++;
                displaySelectedScreenshot();
                break;
            case R.id.opt_screenshotEnd:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Back and forward fall through to the superclass result after paging.
        return super.onOptionsItemSelected(item);
    }

    @Override
	public boolean onTouchEvent (final MotionEvent event) {
		// Without URLs no gesture detector was made, and there is nothing to page through.
		return this.mGestureDetector != null && this.mGestureDetector.onTouchEvent (event);
	}
    
    class GestureListener implements GestureDetector.OnGestureListener {
		
    	/**
    	 * Set on every touch-down and cleared by the first accepted fling, so one gesture pages at
    	 * most once.
    	 */
    	private boolean canFling;
    	
    	GestureListener() {
    		this.canFling = false;
    	}
    	
		// Allow a new swipe on touch down
		@Override
		public boolean onDown(final MotionEvent event) {
			this.canFling = true;
			return false;
		}
		
		// Switch to previous/next screenshot
		@Override
		public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
			// Avoid accidentally swiping twice
			if (!this.canFling) {
				return true;
			}
			
			// Ignore vertical events
			if (velocityY > -1000 && velocityY < 1000) {
				this.canFling = false;
				if (velocityX > 0) {
					if (mSelectedScreenshotIndex > 0) {
						mSelectedScreenshotIndex--;
						displaySelectedScreenshot();
					}
				}
				else {
					if (mSelectedScreenshotIndex < mScreenshotUrls.length - 1) {
						mSelectedScreenshotIndex++;
						displaySelectedScreenshot();
					}
				}
			}
			return true;
		}
		
		@Override
		public void onLongPress(final MotionEvent event) {
		}
		
		@Override
		public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
			// Negated scroll distances are treated as velocities, so a drag to the right
			// (distanceX=-12) gives velocityX=12 and pages back on the first scroll event.
			return onFling(e1, e2, -distanceX, -distanceY);
		}

		@Override
		public void onShowPress(final MotionEvent event) {
		}
		
		@Override
		public boolean onSingleTapUp(final MotionEvent event) {
            // Any single tap closes the viewer.
            finish();
            return true;
		}
	}

}
