/*
 * Grid that backs the GGMenu popup and sizes that popup itself. Each measure pass sets the popup
 * height to one or two item rows, chosen by the adapter's item count.
 */
package com.soltavan.contactpro.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.soltavan.contactpro.ui.GGMenuApdater;

public class GGMenuGridView extends GridView {
    private PopupWindow mPopupWindow;

    public GGMenuGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setVerticalFadingEdgeEnabled(false);
    }

    public void setPopupWindow(PopupWindow win) {
        this.mPopupWindow = win;
    }

    // Sizes the popup to fit one or two rows of menu items.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Needs setPopupWindow first and a GGMenuApdater with at least one item. numRow holds the
        // item count. With 100 px rows and 10 px padding top and bottom, 4 items give 132 and 5
        // give 232.
        GGMenuApdater adapter = (GGMenuApdater) this.getAdapter();
        int numRow = adapter.getCount();
        int rowHeight = ((GGMenuItem) adapter.getItem(0)).getMeasuredHeight();

        if (numRow <= 4) {
            this.mPopupWindow.setHeight(rowHeight + getPaddingTop() + getPaddingBottom() + 12);
        } else {
            this.mPopupWindow.setHeight(rowHeight * 2 + getPaddingTop() + getPaddingBottom() + 12);
        }
        this.setMeasuredDimension(getMeasuredWidth(), this.mPopupWindow.getHeight());
    }
}
