/*
 * A focusable layout that behaves like a list row: it uses the platform list selector as its
 * background and runs its own touch state machine for pressed feedback, a long-press countdown and
 * clicks. ACTION_DOWN posts CheckForTap, which may post CheckForLongPress; ACTION_UP either clicks
 * at once or posts the view itself as a Runnable whose run method clears the pressed look and
 * clicks. mTouchMode is the state that onTouchEvent and all three runnables read and write.
 */
package de.renberel.app.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class LinearLayoutWithStatusBG extends LinearLayout implements Runnable {
    protected final static String TAG = LinearLayoutWithStatusBG.class.getName();
    
    /**
     * REST is no gesture; DOWN is touched before the tap timeout; TAP is pressed and possibly
     * waiting for a long press; DONE_WAITING is the long-press wait ended without a handled long
     * click.
     */
    private static final int TOUCH_MODE_REST = -1;
    private static final int TOUCH_MODE_DOWN = 0;
    private static final int TOUCH_MODE_TAP = 1;
    private static final int TOUCH_MODE_DONE_WAITING = 2;

    protected int mTouchMode = TOUCH_MODE_REST;
	protected Drawable mSelectorBackground;
    protected Runnable mPendingCheckForLongPress;
    private Runnable mPendingCheckForTap;

	public LinearLayoutWithStatusBG(Context context) {
		super(context);
		init();
	}

	public LinearLayoutWithStatusBG(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
		
	private void init() {
		mSelectorBackground = getResources().getDrawable(android.R.drawable.list_selector_background);
		setBackgroundDrawable(mSelectorBackground);
		setFocusable(true);
	}
	
    @Override
    protected void drawableStateChanged() {
        // Forwards the view's pressed and focused state to the selector so it draws the matching
        // image.
        mSelectorBackground.setState(getDrawableState());
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
            	mTouchMode = TOUCH_MODE_DOWN;
                if (mPendingCheckForTap == null) {
                	mPendingCheckForTap = new CheckForTap();
                }
                // CheckForTap runs only if nothing removes it before the tap timeout, so a quick
                // lift is handled wholly in ACTION_UP.
                postDelayed(mPendingCheckForTap, ViewConfiguration.getTapTimeout());
                break;
            }
	       case MotionEvent.ACTION_MOVE: {
                // Move events are ignored
	            break;
	       }    
            case MotionEvent.ACTION_UP: {
                // REST here means the gesture already ended, for example by a handled long click,
                // so no click fires.
                if (mTouchMode != TOUCH_MODE_REST ) {
                    if (mTouchMode != TOUCH_MODE_DOWN) {
                        setPressed(false);
                    }

                    // DOWN means the finger lifted before the tap timeout, so the tap check is
                    // dropped. TAP means the long-press check is dropped instead. Either way the
                    // click is posted to run after the pressed-state duration, and run() clears the
                    // pressed look then.
                    if (mTouchMode == TOUCH_MODE_DOWN || mTouchMode == TOUCH_MODE_TAP) {
                        final Handler handler = getHandler();
                        if (handler != null) {
                            handler.removeCallbacks(mTouchMode == TOUCH_MODE_DOWN ?
                                    mPendingCheckForTap : mPendingCheckForLongPress);
                        }
                        mTouchMode = TOUCH_MODE_TAP;
                        setPressed(true);

                        Drawable d = mSelectorBackground.getCurrent();
                        if (d instanceof TransitionDrawable) {
                            ((TransitionDrawable) d).resetTransition();
                        }
                        postDelayed( this, ViewConfiguration.getPressedStateDuration());
                        return true;
                    } else {
                    	// DONE_WAITING: the pressed look was cleared above and the click fires
                    	// right away.
                    	performClick();
                    }
                    mTouchMode = TOUCH_MODE_REST;
                }
                setPressed(false);
            	final Handler handler = getHandler();
                if (handler != null) {
                    // Any pending long-press check is dropped so it cannot fire after the finger
                    // lifts.
                    handler.removeCallbacks(mPendingCheckForLongPress);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                // Cancel ends the gesture without a click; a tap check still pending then finds
                // REST and only sets DONE_WAITING.
                mTouchMode = TOUCH_MODE_REST;
                setPressed(false);
                
                final Handler handler = getHandler();
                if (handler != null) {
                    handler.removeCallbacks(mPendingCheckForLongPress);
                }
                break;
        }
        return true;
    }

    protected class CheckForLongPress implements Runnable {
        public void run() {
            try {
                // True means the long click was handled, so the later ACTION_UP finds REST and
                // skips the click; false leaves DONE_WAITING so ACTION_UP still clicks.
                if (performLongClick()) {
                    mTouchMode = TOUCH_MODE_REST;
                    setPressed(false);
                } else {
                    mTouchMode = TOUCH_MODE_DONE_WAITING;
                }
            } catch (Exception ex) {
                // An exception from the long-click handler is logged and the gesture reset, so it
                // does not escape the posted runnable.
                Log.e(TAG,"Error while performing long click", ex);
                mTouchMode = TOUCH_MODE_REST;
                setPressed(false);
            }
        }
    }

    final class CheckForTap implements Runnable {
        public void run() {
            if (mTouchMode == TOUCH_MODE_DOWN) {
                mTouchMode = TOUCH_MODE_TAP;
                setPressed(true);
                final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
                final boolean longClickable = isLongClickable();
                // Long-clickable views run a transition selector over the long-press timeout while
                // the long-press check waits; others reset the transition and go straight to
                // DONE_WAITING.
                if ( longClickable ) {
                    Drawable d = mSelectorBackground.getCurrent();
                    if (d instanceof TransitionDrawable) {
                        ((TransitionDrawable) d).startTransition(longPressTimeout);
                    }
                    if (mPendingCheckForLongPress == null) {
                        mPendingCheckForLongPress = new CheckForLongPress();
                    }
                    postDelayed(mPendingCheckForLongPress, longPressTimeout);
                } else {
                    Drawable d = mSelectorBackground.getCurrent();
                    if (d instanceof TransitionDrawable) {
                        ((TransitionDrawable) d).resetTransition();
                    }
                    mTouchMode = TOUCH_MODE_DONE_WAITING;
                }
            } else {
                // Reached when the gesture was cancelled before the tap timeout.
                mTouchMode = TOUCH_MODE_DONE_WAITING;
            }
        }
    }
    
	/**
	 * Posted by ACTION_UP as the deferred click; it clears the pressed look before clicking and
	 * resets the mode afterwards.
	 */
	public void run() {
		setPressed(false);
        performClick();
        mTouchMode = TOUCH_MODE_REST;
	}
}
