/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): spacing between the items of a grid.
 */
package com.netease.mpay.oversea.ui.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int span;
    private final int horizontal;
    private final int vertical;

    public ItemSpacingDecoration(int span, int horizontal, int vertical) {
        this.span = Math.max(1, span);
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % span;
        outRect.left = column * horizontal / span;
        outRect.right = horizontal - (column + 1) * horizontal / span;
        outRect.top = position >= span ? vertical : 0;
    }
}
