/*
 * Drives the wait indicator for one screen: a spinning icon in the centre, an optional status text
 * and an optional small status icon, plus the warning from a failed load. showRefreshAnimation
 * switches between the loading state and the idle state; idle shows the not-loaded text and, when
 * a warning is set, a warning icon. setWarning stores the message and posts this object to the
 * Handler, so the toast in run appears on the Handler's thread whatever thread calls it. Clicking
 * the status icon or the not-loaded text opens the stored warning in a dialog.
 */
package de.renberel.app.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.renberel.app.R;
import de.renberel.app.util.StepInterpolator;

import org.apache.http.client.HttpResponseException;

/**
 * Steuert Warte-Animationen sowie Fehler-/Warnmeldungen.
 *
 */
public class ProgressViewController implements View.OnClickListener, Runnable {
	private final ImageView mScreenCenterWaitIcon;
	private final TextView mScreenCenterTextView;
	private final ImageView mStatusBarWaitIcon;
	public final Animation mScreenCenterRotateAnimation;
	public final Animation mStatusBarRotateAnimation;
	private final Handler mHandler;
	private String mWarning;
	private final Activity mActivity;
	private int mNotLoadedResId;
	
	/**
	 * Pass -1 as the text id or status-icon id to go without that view; the centre icon is
	 * required and always used.
	 */
	public ProgressViewController(Activity activity, Handler handler,
			int screenCenterWaitIconId, int screenCenterTextId, int statusBarWaitIconId) {
		mActivity = activity;
		mHandler = handler;
		mScreenCenterWaitIcon = (ImageView) activity.findViewById(screenCenterWaitIconId);
		if (screenCenterTextId != -1)
			mScreenCenterTextView = (TextView) activity.findViewById(screenCenterTextId);
		else
			mScreenCenterTextView = null;
		if (statusBarWaitIconId != -1) {
			mStatusBarWaitIcon = (ImageView) activity.findViewById(statusBarWaitIconId);
			mStatusBarWaitIcon.setOnClickListener(this);
		} else
			mStatusBarWaitIcon = null;
		// Each icon gets its own Animation instance, both built the same way.
		mScreenCenterRotateAnimation = createRotateAnimation();
		mStatusBarRotateAnimation = createRotateAnimation();
		mNotLoadedResId = R.string.notLoaded;
	}
	
	/**
	 * Replaces the idle-state text; the change shows at the next showRefreshAnimation(false).
	 */
	public void setNotLoadedResId(int notLoadedResId) {
		mNotLoadedResId = notLoadedResId;
	}

	// Must be called on the main thread, as it changes UI components
	public void showRefreshAnimation(boolean show) {
		// Example: with "ds" false and "dsjc" true the skin counts as dark, so the black small
		// spinner is used.
		if (show) {
			if (mStatusBarWaitIcon != null) {
	        	SharedPreferences settings = mActivity.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
	        	boolean darkSkin = settings.getBoolean("ds", false);
	        	// Wurden die Skins gerade gewechselt, gilt der jeweils andere Skin.
	        	boolean skinJustChanged = settings.getBoolean("dsjc", false);
	        	if (skinJustChanged)
	            	darkSkin = darkSkin ? false : true;

	        	Drawable waitIconStatusBar = mActivity.getResources().getDrawable(darkSkin ? R.drawable.wait_anim_spinner_small_black
	        			: R.drawable.wait_anim_spinner_small);
				mStatusBarWaitIcon.setImageDrawable(waitIconStatusBar);
				mStatusBarWaitIcon.setVisibility(View.VISIBLE);
				mStatusBarWaitIcon.startAnimation(mStatusBarRotateAnimation);
			}
			mScreenCenterWaitIcon.setVisibility(View.VISIBLE);
	    	mScreenCenterWaitIcon.startAnimation(mScreenCenterRotateAnimation);
	    	if (mScreenCenterTextView != null) {
				mScreenCenterTextView.setText(R.string.loading);
				// Removing the listener keeps a click during loading from opening the warning
				// dialog.
				mScreenCenterTextView.setOnClickListener(null);
	    	}
		} else {
			if (mStatusBarWaitIcon != null) {
				mStatusBarWaitIcon.clearAnimation();
				// With a pending warning the status icon stays visible as the warning icon so it
				// can be tapped. Without one it is hidden but keeps its space (INVISIBLE).
				if (mWarning != null) {
					Drawable warnIconDrawable = mActivity.getResources().getDrawable(R.drawable.icon_warn);
					mStatusBarWaitIcon.setImageDrawable(warnIconDrawable);
				} else
					mStatusBarWaitIcon.setVisibility(View.INVISIBLE);
			}
			mScreenCenterWaitIcon.clearAnimation();
			// GONE rather than INVISIBLE, so the centre icon takes no space while idle.
			mScreenCenterWaitIcon.setVisibility(View.GONE);
	    	if (mScreenCenterTextView != null) {
				mScreenCenterTextView.setText(mNotLoadedResId);
				mScreenCenterTextView.setOnClickListener(this);
	    	}
		}
	}

	private Animation createRotateAnimation() {
		// Turns from 0 to 359 degrees around the view's centre, taking 1200 ms per turn and
		// repeating without end; StepInterpolator is built with 12.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 359,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(new StepInterpolator(12));
		rotateAnimation.setDuration(1200);
		rotateAnimation.setRepeatCount(Animation.INFINITE);		
		return rotateAnimation;
	}
	
	/**
	 * Example: an HttpResponseException with status 404 fills http_error_with_code with 404 and
	 * its message; any other exception fills http_error with its message only. The icon itself
	 * changes only at the next showRefreshAnimation(false).
	 */
	public void setWarning(Exception ex) {
		if (ex instanceof HttpResponseException)
			mWarning = mActivity.getResources().getString(R.string.http_error_with_code,
					((HttpResponseException) ex).getStatusCode(), ex.getMessage());
		else
			mWarning = mActivity.getResources().getString(R.string.http_error,
					ex.getMessage());
		mHandler.post(this);
	}
	
	public void resetWarning() {
		// After this, the next hide makes the status icon invisible instead of showing the warning
		// icon.
		mWarning = null;
	}

	// Zeigt die aktuelle Warnung in einem Dialog an
	public void onClick(View v) {
		// Shared by the status icon and the not-loaded text; with no warning, a click does
		// nothing.
		if (mWarning != null) {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
	    	builder.setMessage(mWarning);
	    	builder.setPositiveButton(R.string.button_close, null);
	    	builder.show();
		}
	}

	// So wird Toast-Message immer nur auf dem UI-Thread angezeigt
	public void run() {
		 // mWarning is read when this runs, not when it was posted, so a setWarning or
		 // resetWarning in between changes what is shown.
		 Toast.makeText(mActivity, mWarning, Toast.LENGTH_LONG).show();
	}
}
