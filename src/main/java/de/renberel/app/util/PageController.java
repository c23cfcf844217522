/*
 * Drives a pager of previous, jump and next controls over a paged list, with an optional second
 * set of the same three views that mirrors the first. The caller supplies the current page, item
 * total and page size through update or restoreState, then calls show to redraw; show also sets
 * the public arrow flags. Clicks and the jump menu never change mPage themselves; they only pass
 * the wanted zero-based page to the OnSelectionListener, and mPage changes only through update or
 * restoreState. onCreateContextMenu and onContextItemSelected are not overrides, so the host
 * activity must forward its context menu callbacks to them.
 */
package de.renberel.app.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import de.renberel.app.R;
import de.renberel.app.interfaces.OnSelectionListener;

public class PageController implements View.OnClickListener {

    private final Activity mActivity;
    private final OnSelectionListener mListener;
    private final TextView mPageLeft, mPageGoto, mPageRight;
    /**
     * Optional mirror set; the constructor and show treat all three as present whenever
     * mPageLeftAlt is non-null.
     */
    private final TextView mPageLeftAlt, mPageGotoAlt, mPageRightAlt;
    /**
     * Select the short or long goto string resource independently for the main label and the alt
     * label.
     */
    private final boolean mPageGotoShort, mPageGotoAltShort;

    /**
     * Written only by show(), so they are stale after update until show runs again.
     */
    public boolean mLeftArrowVisible, mRightArrowVisible;

    /**
     * Zero-based page index; the label shows mPage+1.
     */
    private int mPage;
    private int mTotalCount;
    private int mMaxItemsPerPage;

    private final static String MAX_ITEMS_PER_PAGE_KEY = "mipp";
    private final static String TOTAL_COUNT_KEY = "tc";
    private final static String PAGE_KEY = "p";
    /**
     * Group id that marks goto items in a shared context menu, so onContextItemSelected can ignore
     * items from other menus; each item id is a page index.
     */
    private static final int MENU_GOTO = 24688;

    public PageController(Activity activity, OnSelectionListener listener, int requestedItemsPerPage, boolean pageGotoShort, boolean pageGotoAltShort) {
        mActivity = activity;
        mListener = listener;
        mMaxItemsPerPage = requestedItemsPerPage;
        mPageGotoShort = pageGotoShort;
        mPageGotoAltShort = pageGotoAltShort;

        // The three main views must exist in the activity layout, because their listeners are set
        // without a null check.
        mPageLeft = (TextView) activity.findViewById(R.id.pageLeft);
        mPageGoto = (TextView) activity.findViewById(R.id.pageGoto);
        mPageRight = (TextView) activity.findViewById(R.id.pageRight);
        mPageLeftAlt = (TextView) activity.findViewById(R.id.pageLeftAlt);
        mPageGotoAlt = (TextView) activity.findViewById(R.id.pageGotoAlt);
        mPageRightAlt = (TextView) activity.findViewById(R.id.pageRightAlt);

        mPageLeft.setOnClickListener(this);
        mPageGoto.setOnClickListener(this);
        mPageRight.setOnClickListener(this);
        if (mPageLeftAlt != null) {
            mPageLeftAlt.setOnClickListener(this);
            mPageGotoAlt.setOnClickListener(this);
            mPageRightAlt.setOnClickListener(this);
        }
        // Only the main goto label gets a context menu; a click on the alt goto label opens it
        // through performLongClick in onClick.
        activity.registerForContextMenu(mPageGoto);
    }

    /**
     * Stores the values only; nothing is redrawn until show() is called.
     */
    public void update(int page, int totalCount, int maxItemsPerPage) {
        mPage = page;
        mTotalCount = totalCount;
        mMaxItemsPerPage = maxItemsPerPage;
    }

    public int getPage() {
        return mPage;
    }

    public int getMaxItemsPerPage() {
        return mMaxItemsPerPage;
    }

    public void show() {
        // Ceiling division that requires mMaxItemsPerPage > 0. Example: 45 items at 20 per page
        // gives (45+19)/20 = 3 pages.
        int pageCount = (mTotalCount + mMaxItemsPerPage - 1) / mMaxItemsPerPage;
        mLeftArrowVisible = mPage > 0;
        // With 3 pages, page index 2 hides the right arrow; with 0 items pageCount is 0, so both
        // arrows hide on page 0.
        mRightArrowVisible = mPage < pageCount-1;

        // INVISIBLE rather than GONE keeps the arrow's space, so the goto label does not shift.
        final int leftVisibility = mLeftArrowVisible ? View.VISIBLE : View.INVISIBLE;


        final String gotoText = mActivity.getResources().getString(
                mPageGotoShort ? R.string.page_goto_short : R.string.page_goto,
                mPage+1,
                pageCount
        );
        final String gotoTextAlt = mActivity.getResources().getString(
                mPageGotoAltShort ? R.string.page_goto_short : R.string.page_goto,
                mPage+1,
                pageCount
        );
        final int rightVisibility = mRightArrowVisible ? View.VISIBLE : View.INVISIBLE;

        mPageLeft.setVisibility(leftVisibility);

        mPageGoto.setVisibility(View.VISIBLE);
        mPageGoto.setText(gotoText);

        mPageRight.setVisibility(rightVisibility);

        if (mPageLeftAlt != null) {
            mPageLeftAlt.setVisibility(leftVisibility);
            mPageGotoAlt.setVisibility(View.VISIBLE);
            mPageGotoAlt.setText(gotoTextAlt);
            mPageRightAlt.setVisibility(rightVisibility);
        }
    }

    /**
     * GONE frees the controls' layout space, unlike the hidden arrows in show().
     */
    public void hide() {
        mPageLeft.setVisibility(View.GONE);
        mPageGoto.setVisibility(View.GONE);

        mPageRight.setVisibility(View.GONE);

        if (mPageLeftAlt != null) {
            mPageLeftAlt.setVisibility(View.GONE);
            mPageGotoAlt.setVisibility(View.GONE);
            mPageRightAlt.setVisibility(View.GONE);
        }
    }

    public void onCreateContextMenu(ContextMenu menu, View v) {
        if (v == mPageGoto || v == mPageGotoAlt) {
            menu.setHeaderTitle(R.string.page_goto_title);
            final int pageCount = (mTotalCount + mMaxItemsPerPage - 1) / mMaxItemsPerPage;
            // Lists only a subset of pages to keep the menu short. Example: with 100 pages and
            // mPage 50, it adds indexes 0–19, 80–99 and 40–60, plus 20, 30 and 70 from the
            // every-tenth rule, each labelled one higher.
            for (int p = 0; p < pageCount; p++) {
                if (
                        p < 20
                        || p >= pageCount - 20
                        || (p >= mPage - 10 && p <= mPage + 10)
                        || (p % 10 == 0)
                ) {
                    menu.add(MENU_GOTO, p, 0, mActivity.getResources().getString(R.string.page_goto_page, p+1));
                }
            }
        }
    }

    public boolean onContextItemSelected(MenuItem item) {
        final int groupId = item.getGroupId();
        if (groupId == MENU_GOTO) {
            final int itemId = item.getItemId();
            // Picking the current page consumes the item but does not notify the listener.
            if (mPage != itemId) {
                mListener.onSelection(itemId);
            }
            return true;
        } else {
            return false;
        }
    }

    public void saveState(Bundle outState) {
        outState.putInt(MAX_ITEMS_PER_PAGE_KEY, mMaxItemsPerPage);
        outState.putInt(TOTAL_COUNT_KEY, mTotalCount);
        outState.putInt(PAGE_KEY, mPage);
    }

    /**
     * Expects a bundle written by saveState, since a missing key reads as 0; call show()
     * afterwards to redraw.
     */
    public void restoreState(Bundle inState) {
        mMaxItemsPerPage = inState.getInt(MAX_ITEMS_PER_PAGE_KEY);
        mTotalCount = inState.getInt(TOTAL_COUNT_KEY);
        mPage = inState.getInt(PAGE_KEY);
    }

    /**
     * Acts like a left-arrow click even when that arrow is hidden, so on page 0 it reports page 0
     * again.
     */
    public void goBack() {
        this.onClick(mPageLeft);
    }

    public void goForward() {
        this.onClick(mPageRight);
    }

    @Override
    public void onClick(View v) {
        if (v == mPageLeft || v == mPageLeftAlt) {
            // Clamped at 0, so a left click on page 0 reports page 0.
            mListener.onSelection(Math.max(0, mPage - 1));
        } else if (v == mPageGoto || v == mPageGotoAlt) {
            // Open context menu
            mPageGoto.performLongClick();
        } else if (v == mPageRight || v == mPageRightAlt) {
            final int pageCount = (mTotalCount + mMaxItemsPerPage - 1) / mMaxItemsPerPage;
            // Clamped to the last page and then to 0. Example: with 3 pages and mPage 2, min(3, 2)
            // gives 2; with 0 items pageCount-1 is -1, and max turns that into 0.
            mListener.onSelection(Math.max(0, Math.min(mPage + 1, pageCount - 1)));
        }
    }
}
