/*
 * Computes the spacing once in the constructor and returns it for every item, whatever its
 * position or the span count.
 */
package docs.browser.files.list.core.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same 4dp margin on every side of each cell, so neighbouring cells sit 8dp apart in a
 * grid of any column count.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public GridSpacingDecoration(Context context) {
        // Example: at density 2.75, 4 × 2.75 gives 11 px. Cells next to the list edge get only one
        // margin there, so the edges show 11 px against 22 px between cells.
        space = Math.round(4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
