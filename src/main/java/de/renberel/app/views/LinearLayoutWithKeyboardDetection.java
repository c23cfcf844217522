/*
 * Reports height-only size changes to a listener as a keyboard shown or hidden signal.
 */
package de.renberel.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearLayoutWithKeyboardDetection extends LinearLayout {
	private OnKeyboardChangeListener onKeyboardChangeListener;

	public LinearLayoutWithKeyboardDetection(Context context) {
		super(context);
	}

	public LinearLayoutWithKeyboardDetection(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardChangeListener( OnKeyboardChangeListener listener ) {
		onKeyboardChangeListener = listener;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// A width change is ignored; a height drop from 800 to 500 calls keyboardChanged(true,
		// 500).
		if ( w == oldw && onKeyboardChangeListener != null ) {
			onKeyboardChangeListener.keyboardChanged( h < oldh, h );
		}
	}
}
