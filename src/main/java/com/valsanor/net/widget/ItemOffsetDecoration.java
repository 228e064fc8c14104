/*
 * Pads each item by the same pixel amount on all four sides, so neighbouring items end up twice
 * that apart and outer items once.
 */
package com.valsanor.net.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The same space on every side of each grid item.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private int mItemOffset;

    public ItemOffsetDecoration(int itemOffset) {
        mItemOffset = itemOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Overwrites whatever the superclass set.
        outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
    }
}
