/*
 * Shows a screen-wide popup menu of icon-and-label cells in a grid at the bottom of the parent's
 * window, and splits the items over two pages when they exceed one page. Setting, adding or
 * removing items rebuilds the pages in setMenuApdater. Up to one page of items goes straight to
 * the grid. More items are cut into two page adapters, whose last cells are "more" and "back".
 * onTouch, onKey and onItemClick share mCurPage and mTotalPage: the last cell switches pages, and
 * any other cell is mapped to its index in the full list before the listener is called. dismiss
 * puts a two-page menu back on its first page.
 */
package com.soltavan.contactpro.ui.components;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.ui.GGMenuApdater;

public class GGMenu implements View.OnTouchListener, View.OnKeyListener, AdapterView.OnItemClickListener {
    /**
     * Grid cell under the last ACTION_DOWN. It is reset to INVALID_POSITION when a move reaches a
     * different cell or the pointer leaves every cell. Only onTouch uses it.
     */
    private int mDownPosition = -1;

    private PopupWindow mPopupWindow;
    /**
     * Full item list. Every listener call takes its item id from here, using the index into this
     * list rather than the grid position.
     */
    private GGMenuApdater mMenuApdater;
    /**
     * Set only on the two-page path of setMenuApdater, and nulled by clear.
     */
    private GGMenuApdater mFirstPageMenuApdater;
    private GGMenuApdater mSecondPageMenuApdater;
    private GGMenuGridView mGridView;
    private Context mContext;
    /**
     * Page on screen (1 or 2) and number of pages. Both are 0 before any data and after clear, and
     * then neither onItemClick nor the Enter/center key selects anything.
     */
    private int mCurPage = 0;
    private int mTotalPage = 0;
    private OnMenuItemSelectedListener mListener;
    private int mMaxColoumns;
    private int mMaxRows;
    /**
     * Cells per page. Both setters keep it equal to mMaxColoumns * mMaxRows.
     */
    private int mOnePageItemNums;
    private View mParent = null;

    public GGMenu(Context context, View parent, int ggMenuLayout) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mGridView = (GGMenuGridView) inflater.inflate(ggMenuLayout, null, false);
        // Full screen width and height 0 until GGMenuGridView.onMeasure sets the height. The true
        // flag makes the popup focusable, so the grid receives the key events handled in onKey.
        mPopupWindow = new PopupWindow(mGridView, context.getResources().getDisplayMetrics().widthPixels, 0, true);
        // Must come before the grid's first measure, because onMeasure writes the popup height
        // through this reference.
        mGridView.setPopupWindow(mPopupWindow);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnTouchListener(this);
        mGridView.setOnKeyListener(this);
        mGridView.setNumColumns(4);
        mPopupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        mPopupWindow.setOutsideTouchable(true);
        mParent = parent;
        //It's that we init the Row and Coloumn as default value
        mOnePageItemNums = 8;
        mMaxColoumns = 4;
        mMaxRows = 2;
    }

    /**
     * Changes only the page size. An existing menu is repaginated only on the next setMenuData,
     * addMenuItem or removeMenuItem call.
     */
    public void setMaxRows(int value) {
        mMaxRows = value;
        mOnePageItemNums = mMaxColoumns * mMaxRows;
    }

    public void setMaxColoumn(int value) {
        mMaxColoumns = value;
        mOnePageItemNums = mMaxColoumns * mMaxRows;
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    /**
     * Replaces the whole item list and repaginates it for the current page size.
     */
    public void setMenuData(String[] stringIds, int[] resIds, int[] menuItemId, int menuItemLayout) {
        mMenuApdater = new GGMenuApdater(mContext, stringIds, resIds, menuItemId, menuItemLayout);
        setMenuApdater();
    }

    public void setMenuData(int[] stringIds, int[] resIds, int[] menuItemId, int menuItemLayout) {
        mMenuApdater = new GGMenuApdater(mContext, stringIds, resIds, menuItemId, menuItemLayout);
        setMenuApdater();
    }

    /**
     * Picks the layout from the item count. With the default 4 x 2: 3 items give one row of 3
     * columns, 6 items give 4 columns on one page, and 11 items give two pages with page 1 shown.
     */
    private void setMenuApdater() {
        int itemNums = mMenuApdater.getCount();
        if (itemNums <= mMaxColoumns) {
            mGridView.setNumColumns(itemNums);
            mGridView.setAdapter(mMenuApdater);
            mCurPage = mTotalPage = 1;
        } else if (itemNums > mMaxColoumns && itemNums <= mOnePageItemNums) {
            mGridView.setNumColumns(mMaxColoumns);
            mGridView.setAdapter(mMenuApdater);
            mCurPage = mTotalPage = 1;
        } else if (itemNums > mOnePageItemNums) {
            mGridView.setNumColumns(mMaxColoumns);
            mCurPage = 1;
            mTotalPage = 2;
            // Page 1 holds only mOnePageItemNums - 1 real items, so its last cell can be "more".
            mFirstPageMenuApdater = getMenuApdater(mMenuApdater, mCurPage);
            mSecondPageMenuApdater = getMenuApdater(mMenuApdater, mCurPage + 1);
            mGridView.setAdapter(mFirstPageMenuApdater);
        }
    }

    public void setMenuListener(OnMenuItemSelectedListener listen) {
        mListener = listen;
    }

    public void show() {
        // Anchored at the bottom-left of the parent's window with no offset.
        mPopupWindow.showAtLocation(mParent, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    public void dismiss() {
        mPopupWindow.dismiss();
        // A two-page menu left on page 2 is switched back here, so the next show starts on page 1.
        if (mTotalPage == 2) {
            if (mCurPage == 2) {
                mGridView.setAdapter(mFirstPageMenuApdater);
                mCurPage = 1;
            }
        }
    }

    public void addMenuItem(int stringId, int resId, int menuItemId, int menuItemLayout, int index) {
        // Without a list, a new adapter is built around this single item. Otherwise the adapter
        // inserts it at index. Rebuilding the pages afterwards means the item that passes the page
        // size turns the menu into two pages.
        if (mMenuApdater == null) {
            mMenuApdater = new GGMenuApdater(mContext, new int[] { stringId },
                    new int[] { resId }, new int[] { menuItemId, 1 }, menuItemLayout);
        } else {
            mMenuApdater.addMenuItem(stringId, resId, menuItemId, menuItemLayout, index);
        }
        setMenuApdater();
    }

    public void addMenuItem(String stringId, int resId, int menuItemId, int menuItemLayout, int index) {
        if (mMenuApdater == null) {
            mMenuApdater = new GGMenuApdater(mContext, new String[] { stringId },
                    new int[] { resId }, new int[] { menuItemId, 1 }, menuItemLayout);
        } else {
            mMenuApdater.addMenuItem(stringId, resId, menuItemId, menuItemLayout, index);
        }
        setMenuApdater();
    }

    public GGMenuItem findItem(int itemID) {
        if (mMenuApdater != null) {
            return mMenuApdater.findItem(itemID);
        } else {
            return null;
        }
    }

    public void removeMenuItem(int itemID) {
        // Needs a list from setMenuData or addMenuItem first, since a null mMenuApdater throws
        // NullPointerException here. The rebuild can drop the menu back to one page.
        mMenuApdater.removeMenuItem(itemID);
        setMenuApdater();
    }

    public void clear() {
        if (mMenuApdater != null) {
            mMenuApdater.clear();
        }
        // Zeroing both counters disables selection until data is set again.
        mFirstPageMenuApdater = null;
        mSecondPageMenuApdater = null;
        mCurPage = 0;
        mTotalPage = 0;
    }

    public int getCount() {
        return mMenuApdater != null ? mMenuApdater.getCount() : 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean retValue = true;
        // Event coordinates are relative to the grid, so this gives the cell under the finger or
        // INVALID_POSITION.
        int position = mGridView.pointToPosition((int) event.getX(), (int) event.getY());
        // A press above the grid's top edge (negative y) is outside the menu. It closes the menu
        // and consumes the event.
        if (event.getAction() == MotionEvent.ACTION_DOWN && position == AdapterView.INVALID_POSITION
                && event.getY() < 0) {
            this.dismiss();
            return retValue;
        }
        // Off every cell, the pressed cell is forgotten. A move onto a cell other than the one
        // pressed also forgets it.
        if (position == AdapterView.INVALID_POSITION) {
            mDownPosition = AdapterView.INVALID_POSITION;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (mDownPosition != position) {
                mDownPosition = AdapterView.INVALID_POSITION;
            } else if (isSecondPageBlank(position)) {
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownPosition = position;
            // Returning true on a blank page-2 cell keeps the GridView from seeing the press, so
            // padding cells never reach onItemClick.
            if (isSecondPageBlank(position)) {
                return true;
            }
        } else {
            if (isSecondPageBlank(position)) {
                return true;
            }
        }
        // Every other touch falls through to the GridView, which turns a tap on a real cell into
        // onItemClick.
        retValue = false;
        return retValue;
    }

    /**
     * Builds a page adapter with mOnePageItemNums cells. Page 1 holds items 0..n-2 plus "more".
     * Page 2 holds items n-1..2n-3 at most, blank padding, then "back". With n = 8 and 11 items,
     * page 2 is items 7..10, three blank cells and "back".
     */
    private GGMenuApdater getMenuApdater(GGMenuApdater menuApdater, int page) {
        GGMenuApdater retApdater = null;
        switch (page) {
            case 1:
                int[] tmpDrawables = new int[mOnePageItemNums];
                int[] tmpMenuItemIds = new int[tmpDrawables.length];
                String[] tmpStrings = new String[tmpDrawables.length];

                // Each of the three parallel arrays takes the first n - 1 entries of the full list
                // and leaves slot n - 1 for "more".
                String[] firstPageText = menuApdater.getTextArray(0, tmpDrawables.length - 1);
                for (int i = 0; i < firstPageText.length; i++) {
                    tmpStrings[i] = firstPageText[i];
                }
                tmpStrings[tmpStrings.length - 1] = mContext.getString(R.string.more_menu_item);

                int[] firstPageDrawables = menuApdater.getImgResArray(0, tmpDrawables.length - 1);
                for (int i = 0; i < firstPageDrawables.length; i++) {
                    tmpDrawables[i] = firstPageDrawables[i];
                }
                tmpDrawables[tmpDrawables.length - 1] = R.drawable.menu_more;

                int[] firstPageMenuItemIds = menuApdater.getItemIdArray(0, tmpDrawables.length - 1);
                for (int i = 0; i < firstPageMenuItemIds.length; i++) {
                    tmpMenuItemIds[i] = firstPageMenuItemIds[i];
                }
                // The "more" cell has item id 0. onItemClick and onKey recognise it by its
                // position as the last grid cell, not by this id.
                tmpMenuItemIds[tmpMenuItemIds.length - 1] = 0;

                if (retApdater == null) {
                    retApdater = new GGMenuApdater(mContext, tmpStrings, tmpDrawables,
                            tmpMenuItemIds, menuApdater.getMenuItemLayout());
                }

                break;
            case 2:
                // Items left for page 2: 11 - (8 - 1) = 4; at most 8 - 1 fit before "back".
                int length = Math.min(menuApdater.getCount() - (mOnePageItemNums - 1),
                        mOnePageItemNums - 1);
                int[] tmpPictures = new int[mOnePageItemNums];
                int[] secondMenuItemIds = new int[tmpPictures.length];
                String[] secondText = menuApdater.getTextArray(mOnePageItemNums - 1, length);
                String[] text = new String[tmpPictures.length];
                for (int i = 0; i < secondText.length; i++) {
                    text[i] = secondText[i];
                }
                // Cells between the last real item and "back" get an empty label,
                // R.drawable.null_image and id 0. isSecondPageBlank reports these positions as
                // blank.
                for (int i = secondText.length; i < (text.length - 1); i++) {
                    text[i] = "";
                }

                // The last cell is "back", which is also recognised only by its position.
                text[text.length - 1] = mContext.getString(R.string.pre_menu_item);

                int[] secondPagePictures = menuApdater.getImgResArray(mOnePageItemNums - 1, length);
                for (int i = 0; i < secondPagePictures.length; i++) {
                    tmpPictures[i] = secondPagePictures[i];
                }
                for (int i = secondText.length; i < (tmpPictures.length - 1); i++) {
                    tmpPictures[i] = R.drawable.null_image;
                }
                tmpPictures[tmpPictures.length - 1] = R.drawable.menu_back;

                int[] secondPageMenuItemIds = menuApdater.getItemIdArray(mOnePageItemNums - 1,
                        length);
                for (int i = 0; i < secondPageMenuItemIds.length; i++) {
                    secondMenuItemIds[i] = secondPageMenuItemIds[i];
                }
                for (int i = secondText.length; i < (secondMenuItemIds.length - 1); i++) {
                    secondMenuItemIds[i] = 0;
                }
                secondMenuItemIds[secondMenuItemIds.length - 1] = 0;

                if (retApdater == null) {
                    retApdater = new GGMenuApdater(mContext, text, tmpPictures, secondMenuItemIds,
                            menuApdater.getMenuItemLayout());
                }

                break;
            default:
                break;
        }
        return retApdater;
    }

    /**
     * On page 2, cell p shows list item p + (n - 1). A cell is blank when that index is past the
     * list and the cell is not the last one. With n = 8 and 11 items, p = 3 maps to item 10, p = 4
     * maps to 11 and is blank, and p = 7 is "back". On page 1 it always returns false.
     */
    private boolean isSecondPageBlank(int position) {
        boolean retValue = false;
        if (mCurPage == 2) {
            int idx = position + (mOnePageItemNums - 1);
            if (idx >= mMenuApdater.getCount() && position != (mGridView.getCount() - 1)) {
                retValue = true;
            }
        }
        return retValue;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean retValue = false;
        // On key down only the volume keys act. They close the menu, but false is still returned,
        // so the key keeps its normal effect.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                    || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                dismiss();
            }
            return retValue;
        } else { // key_up

            // Back and Menu act on key up and are consumed only if the menu was open.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    || keyCode == KeyEvent.KEYCODE_MENU) {
                if (this.isShowing() == true) {
                    this.dismiss();
                    retValue = true;
                }
                return retValue;
            }

            if (keyCode == KeyEvent.KEYCODE_ENTER
                    || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                // The top-left corner of the focused cell is mapped back to a grid position. If it
                // matches no cell, the key is consumed without any action.
                Rect rect = new Rect();
                mGridView.getFocusedRect(rect);
                int position = mGridView.pointToPosition(rect.left, rect.top);

                if (position == AdapterView.INVALID_POSITION) {
                    retValue = true;
                } else if (mTotalPage == 1) {
                    if (mListener != null) {
                        mListener.onMenuItemSelected((GGMenuItem) mGridView.getChildAt(position),
                                position, (int) mMenuApdater.getItemId(position));
                        this.dismiss();
                        retValue = true;
                    }
                } else {
                    if (mCurPage == 1) {
                        // "More" on page 1: the popup is hidden around the adapter swap and then
                        // shown again at the same anchor.
                        if (position == (mGridView.getCount() - 1)) {
                            mPopupWindow.dismiss();
                            mGridView.setAdapter(mSecondPageMenuApdater);
                            mCurPage = 2;
                            this.show();
                            retValue = true;
                        } else {
                            // Page-1 positions 0..n-2 equal list indices, so the position is
                            // passed through unchanged.
                            if (mListener != null) {
                                mListener.onMenuItemSelected(
                                        (GGMenuItem) mGridView.getChildAt(position), position,
                                        (int) mMenuApdater.getItemId(position));
                                this.dismiss();
                                retValue = true;
                            }
                        }
                    } else if (mCurPage == 2) {
                        if (position == (mGridView.getCount() - 1)) {
                            mPopupWindow.dismiss();
                            mGridView.setAdapter(mFirstPageMenuApdater);
                            mCurPage = 1;
                            this.show();
                            retValue = true;
                        } else {
                            // Page-2 cells are offset by n - 1 in the full list: with n = 8, cell
                            // 2 is item 9. A blank cell is consumed without a callback.
                            int idx = position + (mOnePageItemNums - 1);
                            if (idx < mMenuApdater.getCount()) {
                                if (mListener != null) {
                                    mListener.onMenuItemSelected(
                                            (GGMenuItem) mGridView.getChildAt(position), idx,
                                            (int) mMenuApdater.getItemId(idx));
                                    this.dismiss();
                                    retValue = true;
                                }
                            } else {
                                retValue = true;
                            }
                        }
                    }
                }
            }
        }
        return retValue;
    }

    /**
     * Touch counterpart of the Enter/center branch of onKey, with the same mapping from position
     * to index. Here a page switch swaps the adapter in place without closing the popup. Each
     * selection casts the child view at position to GGMenuItem, so the root of the item layout
     * must be a GGMenuItem.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (mTotalPage == 1) {
            if (mListener != null) {
                mListener.onMenuItemSelected((GGMenuItem) mGridView.getChildAt(position), position,
                        (int) mMenuApdater.getItemId(position));
                this.dismiss();
            }
        } else {
            if (mCurPage == 1) {
                if (position == (mGridView.getCount() - 1)) {
                    mGridView.setAdapter(mSecondPageMenuApdater);
                    mCurPage = 2;
                } else {
                    if (mListener != null) {
                        mListener.onMenuItemSelected((GGMenuItem) mGridView.getChildAt(position),
                                position, (int) mMenuApdater.getItemId(position));
                        this.dismiss();
                    }
                }
            } else if (mCurPage == 2) {
                if (position == (mGridView.getCount() - 1)) {
                    mGridView.setAdapter(mFirstPageMenuApdater);
                    mCurPage = 1;
                } else {
                    int idx = position + (mOnePageItemNums - 1);
                    // An index at or past the count is a blank cell and is ignored here too.
                    if (idx < mMenuApdater.getCount() && mListener != null) {
                        mListener.onMenuItemSelected((GGMenuItem) mGridView.getChildAt(position),
                                idx, (int) mMenuApdater.getItemId(idx));
                        this.dismiss();
                    }
                }
            }
        }
    }
}
