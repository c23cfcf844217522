/*
 * A horizontal tab bar built from string resource ids. setTabResIds stores the ids and builds the
 * bar with nothing selected; each setSelection call then removes and recreates every child, giving
 * the selected tab a bold button with a highlight background and the rest focusable text views
 * with bar separators. A click on any tab goes through onClick, which finds the tab's index in
 * tabViews and selects it, and the listener hears of every selection of zero or more, including a
 * repeat click on the selected tab.
 */
package de.renberel.app.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.renberel.app.R;
import de.renberel.app.interfaces.OnSelectionListener;

/**
 * Tab bar for navigation; notifies the listener when a tab is selected
 */
public class NavView extends LinearLayout implements View.OnClickListener {
	/**
	 * These layout params are static, so every NavView and every tab it creates shares these three
	 * instances.
	 */
	private static final LayoutParams WRAP_CONTENT_1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
	private static final LayoutParams WRAP_CONTENT_FILL_PARENT_1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1);
	private static final LayoutParams WRAP_CONTENT_FILL_PARENT = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
	private int[] tabResIds = null;
	/**
	 * Parallel to tabResIds; entry i holds the view last built for tab i, which onClick matches by
	 * identity.
	 */
	private View[] tabViews = null;
	private OnSelectionListener mOnSelectionListener;
	private final int textColorActive;
	private final int textColorInactive;
	private boolean darkSkin;

	
	public NavView(Context context) {
		super(context);
		// Reads the skin flag from the Preferences file; when dsjc is set the stored value is
		// inverted, so ds true with dsjc true gives the light skin.
		SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		darkSkin = prefs.getBoolean("ds", false);
		boolean skinJustChanged = prefs.getBoolean("dsjc", false);
		if (skinJustChanged) {
			if (darkSkin) {
				darkSkin = false;
			} else {
				darkSkin = true;
			}
		}
		// The dark skin uses menu_top_inactive for the active tab and main_text_dark for the rest;
		// the light skin uses menu_top_active and menu_top_inactive.
		textColorActive = darkSkin ? context.getResources().getColor(R.color.menu_top_inactive) : context.getResources().getColor(R.color.menu_top_active);
		textColorInactive = darkSkin ? context.getResources().getColor(R.color.main_text_dark) : context.getResources().getColor(R.color.menu_top_inactive);
	}

	public NavView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		darkSkin = prefs.getBoolean("ds", false);
		boolean skinJustChanged = prefs.getBoolean("dsjc", false);
		if (skinJustChanged) {
			if (darkSkin) {
				darkSkin = false;
			} else {
				darkSkin = true;
			}
		}
		textColorActive = darkSkin ? context.getResources().getColor(R.color.menu_top_inactive) : context.getResources().getColor(R.color.menu_top_active);
		textColorInactive = darkSkin ? context.getResources().getColor(R.color.main_text_dark) : context.getResources().getColor(R.color.menu_top_inactive);
	}

	public void setTabResIds(int[] ids) {
		tabResIds  = ids;
		// setSelection and onClick read both arrays, so this must run before either.
		tabViews = new View[tabResIds.length];
		setSelection(-1);
	}
	
	public void setOnSelectionListener( OnSelectionListener onSelectionListener ) {
		mOnSelectionListener = onSelectionListener;
	}
	
	public void setSelection( int pos  ) {
		removeAllViews();

		Context context = getContext();
		final float scale = getResources().getDisplayMetrics().density;
		int separatorBottomPadding = (int) (3 * scale);
		int tabTopPadding = (int) (4 * scale);
		
		for( int it=0; it<tabResIds.length; it++ ) {
			if ( it==pos ) {
				FocusableButton tab = new FocusableButton(context);
				tab.setLayoutParams(WRAP_CONTENT_1);
				tab.setBackgroundResource(darkSkin ? R.drawable.nav_selected_black : R.drawable.nav_selected);
				tab.setTextColor(textColorActive);
				tab.setTypeface(tab.getTypeface(), Typeface.BOLD);
				tab.setText(tabResIds[it]);
				tab.setOnClickListener(this);
				tabViews[it] = tab;
				addView(tab);
			} else {
				// Separators go before unselected tabs only, skipping the first tab and the one
				// right after the selected tab; with three tabs and pos 1 the row is tab0,
				// button1, tab2, and with pos -1 it is tab0 | tab1 | tab2.
				if ( it>0 && it-1!=pos ) {
					TextView sep = new TextView(context);
					sep.setLayoutParams(WRAP_CONTENT_FILL_PARENT);
					sep.setGravity(Gravity.CENTER_VERTICAL);
					sep.setPadding(0,0,0,separatorBottomPadding);
					sep.setTextSize(19);
					sep.setTextColor(textColorInactive);
					sep.setTypeface(sep.getTypeface(), Typeface.BOLD);
					sep.setText("|");
					// A separator is not stored in tabViews, so onClick finds no match for it and
					// does nothing.
					sep.setOnClickListener(this);
					addView(sep);
				}
				FocusableTextView tab = new FocusableTextView(context);
				tab.setLayoutParams(WRAP_CONTENT_FILL_PARENT_1);
				tab.setGravity(Gravity.CENTER);
				tab.setPadding(0,tabTopPadding,0,0);
				tab.setTextColor(textColorInactive);
				tab.setTypeface(tab.getTypeface(), Typeface.BOLD);
				tab.setText(tabResIds[it]);
				tab.setOnClickListener(this);
				tabViews[it] = tab;
				addView(tab);
			}
		}

		// A pos of -1, as from setTabResIds, rebuilds the bar without notifying.
		if ( pos>=0 && mOnSelectionListener != null ) {
			mOnSelectionListener.onSelection(pos);
		}
	}

	public void onClick(View v) {
		for( int it=0; it<tabResIds.length; it++ ) {
			if ( tabViews[it] == v ) {
				setSelection(it);
				break;
			}
		}
	}
}
