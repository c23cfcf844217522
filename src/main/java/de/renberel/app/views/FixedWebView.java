/*
 * Lets the app's preferences rescale a WebView's measured height by the screen density: after the
 * normal measure pass, onMeasure divides or multiplies the height by the density read once in
 * init.
 */
package de.renberel.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import de.renberel.app.RenbeRelApp;

/**
 * WebView that rescales its measured height by the display density when enabled in the preferences
 */
public class FixedWebView extends WebView {
	float mDensity;

	public FixedWebView(Context context) {
		super(context);
		init(context);
	}

	public FixedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FixedWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mDensity = context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int h = getMeasuredHeight();
		// Nothing changes at density 1.0 or for a zero height; the cast requires the application
		// context to be RenbeRelApp.
		if (mDensity != 1.0 && h != 0) {
			RenbeRelApp app = (RenbeRelApp) this.getContext().getApplicationContext();
			boolean fixsizedown = app.mPreferences.mFixSizeDown;
			boolean fixsizeup = app.mPreferences.mFixSizeUp;
			if (fixsizedown || fixsizeup) {
				int w = getMeasuredWidth();
				if (getHeight() != h) {
					  // Down wins when both are on; at density 2.0 a measured 600px becomes 300px
					  // down or 1200px up, with 0.5 added for rounding.
					  setMeasuredDimension(w, fixsizedown ? (int) (h / mDensity + 0.5f) : (int)(h * mDensity + 0.5f));
				}
			}
		}
	}
}
