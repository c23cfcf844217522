/*
 * Draws a row of five stars, the first mRating of them active, sized from the active star image.
 */
package de.renberel.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import de.renberel.app.R;

public class RatingView extends View {
	private Drawable mStarActive;
	private Drawable mStarInactive;
	/**
	 * Values at or below 0 draw no active stars, and 5 or more draw all five.
	 */
	private int mRating = 0;

	public RatingView(Context context) {
		super(context);
		loadDrawables();
	}

	public RatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadDrawables();
	}

	public RatingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadDrawables();
	}

	private void loadDrawables() {
		mStarActive = getContext().getResources().getDrawable(R.drawable.star_active);
		mStarInactive = getContext().getResources().getDrawable(R.drawable.star_inactive);
		
		// Random initial rating until setRating is called
		mRating = (int) (Math.random() * 5) + 1;
	}
	
	public void setRating( int rating ) {
		mRating = rating;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs: the view is always five active-star widths wide and
		// one tall, and the inactive star is drawn at that same size.
		setMeasuredDimension(mStarActive.getIntrinsicWidth() * 5, mStarActive.getIntrinsicHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = mStarActive.getIntrinsicWidth();
		int h = mStarActive.getIntrinsicHeight();
		int left = 0;
		for (int i = 0; i < 5; i++) {
			// With a rating of 3, stars 0 to 2 are active and 3 and 4 inactive, each placed one
			// star width right of the last.
			Drawable d = (i < mRating) ? mStarActive : mStarInactive;
			d.setBounds(left, 0, left + w, h);
			d.draw(canvas);
			left += w;
		}
	}
}
