package de.renberel.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.renberel.app.R;
import de.renberel.app.interfaces.OnSelectionListener;

import java.util.ArrayList;

/**
 * Bar of tabs in which every child must be a TextView, since children are cast without a check. It
 * keeps the selected index and a stack of earlier selections for goBack.
 */
public class SubNavView extends LinearLayout implements View.OnClickListener{
	
	private OnSelectionListener mOnSelectionListener;
	private int mSelection;
	
	private final int textColorActive, textColorInactive;
	
	public SubNavView(Context context) {
		super(context);
		textColorActive = context.getResources().getColor(R.color.menu_bottom_active);
        textColorInactive = context.getResources().getColor(R.color.menu_bottom_inactive);
    }

    public SubNavView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	textColorActive = context.getResources().getColor(R.color.menu_bottom_active);
        textColorInactive = context.getResources().getColor(R.color.menu_bottom_inactive);
    }

    /**
     * Call this after the tab children have been added; tabs added later get no click listener.
     * Ends with no tab selected (-1).
     */
    public void init() {
        final int tabCount = getChildCount();
        for (int i = 0; i < tabCount; i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setOnClickListener(this);
        }
        setSelection(-1);
    }

    public void setOnSelectionListener(OnSelectionListener onSelectionListener) {
    	mOnSelectionListener = onSelectionListener;
    }
    
    public void setSelection(int selection) {
    	setSelectionInternally(selection, true);
    }
    
    private void setSelectionInternally(int selection, boolean remember) {
    	final int tabCount = getChildCount();
    	
    	if (mSelection != selection) {
    		// History is recorded only when both the old and the new index are real selections, so
    		// moves to or from -1 never land on the stack. goBack passes remember=false so that
    		// popping does not push again.
    		if (remember && mSelection != -1 && selection != -1) {
    			mHistory.add(mSelection);
    			Log.i("SubNav", "setSelection; added to stack: "+mSelection);
    		}
    		mSelection = selection;
    	}
    	
        // Tabs are repainted even when the index did not change. An index outside 0..tabCount-1
        // leaves every tab inactive.
        for (int i = 0; i < tabCount; i++) {
        	TextView tab = (TextView) getChildAt(i);
        	if (i == selection) {
        		tab.setTextColor(textColorActive);
        		tab.setBackgroundResource(R.drawable.bottom_nav_selected);
        	} else {
        		tab.setTextColor(textColorInactive);
        		tab.setBackgroundDrawable(null);
        	}
        }
        
        // The listener fires on every call with a valid index, including re-selecting the current
        // tab and restoring from history.
        if (selection >= 0 && selection < tabCount && mOnSelectionListener != null) {
        	mOnSelectionListener.onSelection(selection);
        }
    }

    public int getSelection() {
    	return mSelection;
    }
    
    /**
     * Restores the last selection from the history. Each change of the selection through <code>setSelection</code>
     * remembers the previous selection (unless either of them is -1), which is set again when calling this method.
     * If there is no element in the selection history, the last selection will not be changed.
     * @return <code>true</code> if the selection history was not empty and the selection was changed.
     * 		<code>false</code> if the selection remains unchanged.
     */
    public boolean goBack() {
    	if (mHistory.isEmpty()) {
    		return false;
    	}
    	int selection = mHistory.remove(mHistory.size()-1);
    	setSelectionInternally(selection, false);
    	return true;
    }
    
    /**
     * Stack of previous indexes; the last element is the most recent.
     */
    private final ArrayList<Integer> mHistory = new ArrayList<Integer>();

	@Override
	public void onClick(View v) {
		final int tabCount = getChildCount();
		for (int i=0; i<tabCount; ++i) {
			// Matches by identity against each child, so only a click on a direct child changes
			// the selection.
			if (v == getChildAt(i)) {
				setSelection(i);
			}
		}
	}
}
