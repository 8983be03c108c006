/*
 * Gives each item a fixed pixel inset, with the top inset only on the first item. With space 16,
 * the first item gets 16 above and below, and later items get 0 above and 16 below, so neighbours
 * stay 16 apart rather than 32.
 */
package common.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves the same gap (in pixels) around the items of a list: on both sides, below each item and
 * above the first one.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpacingItemDecoration(int px) {
        this.space = px;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;
        outRect.top = parent.getChildAdapterPosition(view) == 0 ? space : 0;
    }
}
