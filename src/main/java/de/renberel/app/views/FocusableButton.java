/*
 * A button that takes focus and shows its label underlined while focused or pressed.
 */
package de.renberel.app.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.Button;

public class FocusableButton extends Button {
	public FocusableButton(Context context) {
		super(context);
		setFocusable(true);
	}

	public FocusableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
	}

	public FocusableButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusable(true);
	}

	@Override
	public void refreshDrawableState() {
		super.refreshDrawableState();
		
		// Underlined when focused
		if (isFocused() || isPressed()) {
			// Wraps the current label in u tags through Html.fromHtml; the else branch resets it
			// to a plain string, dropping all styling.
			setText(Html.fromHtml("<u>" + getText() + "</u>"));
		} else {
			setText(getText().toString());
		}
	}
}
