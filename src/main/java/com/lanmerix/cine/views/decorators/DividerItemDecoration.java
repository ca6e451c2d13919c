/*
 * Reserves a gap after each list item and paints a drawable into it. In vertical mode the gap sits
 * below each row; in any other orientation it sits to the right of each column. getItemOffsets
 * sizes the gap and onDraw paints into it, both from the same drawable and orientation, so the
 * painted bounds match the reserved gap.
 */
package com.lanmerix.cine.views.decorators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the given drawable between the rows (orientation 1, vertical) or columns (0, horizontal) of a list.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int orientation;

    public DividerItemDecoration(Context context, int orientation, int drawableRes) {
        // The drawable is loaded once and shared by every child; each draw only moves its bounds.
        this.divider = ContextCompat.getDrawable(context, drawableRes);
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any value other than RecyclerView.VERTICAL (1) takes the horizontal branch, so 0 and any
        // unexpected value both give a gap on the right.
        if (orientation == RecyclerView.VERTICAL)
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        else
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are visited, so off-screen items get no divider. The last visible
        // item also gets one after it, matching the offset every item receives.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == RecyclerView.VERTICAL) {
                int top = child.getBottom();
                // Spans the list's inner width between its paddings, starting at the child's
                // bottom edge. For example, a 2 px drawable under a child ending at y=300 fills y
                // 300 to 302.
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            } else {
                int left = child.getRight();
                // Same as the vertical case turned sideways: it starts at the child's right edge
                // and runs from the top padding to the bottom padding.
                divider.setBounds(left, parent.getPaddingTop(), left + divider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(canvas);
        }
    }
}
