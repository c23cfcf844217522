/*
 * A focusable text view with two looks picked by its tag at construction: without a border tag it
 * toggles an underline span on its text as focus or press changes, and with one it paints a
 * translucent white frame and fill in draw. refreshDrawableState drives the underline, while
 * setHighlighted and focus changes trigger the redraw that paints the frame.
 */
package de.renberel.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that is focusable
 * 1st: only underlined when focussed
 * 2nd: additionally with border and background when focussed/pressed
 *
 */
public class FocusableTextView extends TextView {
	private boolean mBorder;
	/**
	 * borderNL and borderNR also set mBorder; they move the frame's left edge to -1 or its right
	 * edge to the full width.
	 */
	private boolean mBorderNL;
	private boolean mBorderNR;
	/**
	 * Inverts the underline rule, so the text is underlined only while neither focused nor
	 * pressed.
	 */
	private boolean mUnderlinedWhenNotFocused = false; 
	private boolean mHighlighted = false;

	public FocusableTextView(Context context) {
		super(context);
		init();
	}

	public FocusableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public FocusableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setFocusable(true);
		
		String tag = (String) getTag();
		mBorderNL = "borderNL".equals(tag);
		mBorderNR = "borderNR".equals(tag);
		mBorder = mBorderNL || mBorderNR || "border".equals(tag);
		if (mBorderNL || mBorderNR) {
			int left = getPaddingLeft();
			int right = getPaddingRight();
			// Removes one pixel of padding on the moved side, only when that padding is positive.
			if ( mBorderNL && left > 0 ) {
				left = left - 1;
			}
			if ( mBorderNR && right > 0 ) {
				right = right - 1;
			}
			setPadding(left, getPaddingTop(), right, getPaddingBottom());
		}
	}
	
	public void setUnderlinedWhenNotFocused( boolean flag ) {
		mUnderlinedWhenNotFocused = flag;
	}

	public void setHighlighted( boolean flag ) {
		mHighlighted = flag;
		invalidate();
	}
	@Override
	public void refreshDrawableState() {
		super.refreshDrawableState();
		
		boolean focused = !mBorder ? isFocused() || isPressed() : isFocused() || isPressed();
		if ( mUnderlinedWhenNotFocused ) {
			focused = !focused;
		}

		if (!mBorder) {
			// Underlined when focused
			CharSequence text = getText();
			// Only SpannedString text is restyled; plain String text on the view stays as it is.
			if (text instanceof SpannedString) {
				SpannableString spannable = new SpannableString(text);
				int len = spannable.length();
				if ( focused ) {
					spannable.setSpan(new UnderlineSpan(), 0, len, 0);
				} else {
					UnderlineSpan[] spans = spannable.getSpans(0, len, UnderlineSpan.class);
					for (UnderlineSpan span : spans) {
						spannable.removeSpan(span);
					}
				}
				setText(spannable);
			}
		} else {
			// Border/Background when focused
			invalidate();
		}
	}
	

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (mBorder) {
			// Vertically the frame runs from paddingTop to height-1-paddingBottom; horizontally
			// from 0, or -1 for borderNL, to width-1, or width for borderNR.
			Rect border = new Rect(mBorderNL ? -1 : 0, getPaddingTop(), mBorderNR ? getWidth() : getWidth() - 1, getHeight() - 1 - getPaddingBottom());
			Paint paint = new Paint();
			// Focus or press fills with a stronger tint than highlight, and the border stroke
			// below is drawn in every state.
			if ( isFocused() || isPressed() ) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(0x60FFFFFF); // Focus background
				canvas.drawRect(border, paint);
			} else if ( mHighlighted ) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(0x30FFFFFF); // Highlight background
				canvas.drawRect(border, paint);
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(0x80FFFFFF); // Focus/Hightlight border
			canvas.drawRect(border, paint);
		}
	}
}
