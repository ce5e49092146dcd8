/*
 * GridLayoutManager that, once attached to a RecyclerView, may raise its span count so columns
 * come closest to a target column width. setSpanCount stores the caller's base count in spanCount,
 * while computed counts go straight to the superclass so the base is never overwritten. If the
 * RecyclerView has no width yet, the calculation returns the base count and registers a global
 * layout listener, which removes itself and recomputes after layout. The weak reference is set on
 * attach and cleared on detach.
 */
package com.mivorio.dev604137.app599506;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * One-shot listener: it unregisters itself on the first layout pass, then applies the
     * recomputed count.
     */
    protected final class GridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public GridLayoutListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            // Before Jelly Bean the removal method carried the older name
            // removeGlobalOnLayoutListener.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            else
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            // Starting from the stored base rather than the current span count keeps repeated
            // recalculations from compounding.
            ColumnGridLayoutManager.super.setSpanCount(calculateSpanCount(spanCount));
        }
    }

    /**
     * The base count. Has no initializer, so a value that setSpanCount stores while the superclass
     * constructor runs stays in place. Computed counts go to the superclass only.
     */
    protected int spanCount;
    /**
     * Held weakly so the manager does not keep a detached RecyclerView alive. While it is empty,
     * calculateSpanCount returns the base count.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    protected final int calculateSpanCount(int defaultSpanCount) {
        RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null)
            return defaultSpanCount;
        // Zero width means the view has not been laid out yet. The base count is returned now, and
        // the listener recomputes later.
        if (recyclerView.getWidth() == 0) {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new GridLayoutListener(recyclerView));
        } else {
            Context context = recyclerView.getContext();
            if (DeviceUtils.useAdaptiveColumns(context)) {
                int i;
                int bestSpanCount = defaultSpanCount;
                int smallest = Integer.MAX_VALUE;
                int previous = Integer.MAX_VALUE;
                int gridWidth = recyclerView.getWidth();
                // The ideal width spreads the target grid width over the base count. Example: a
                // target of 1200 with base 3 gives an ideal of 400. With gridWidth 1800, spans 3,
                // 4, 5 and 6 give distances 200, 50, 40 and 100, so the loop returns 5 when the
                // distance rises at 6.
                int idealColumnWidth = DeviceUtils.getTargetGridWidth(context) / defaultSpanCount;
                // Try up to 9 extra columns and stop once the distance to the ideal column width grows again
                for (i = 0; i < 9; i++) {
                    int currentSpanCount = defaultSpanCount + i;
                    int widthDistance = Math.abs((gridWidth / currentSpanCount) - idealColumnWidth);
                    if (widthDistance < smallest) {
                        smallest = widthDistance;
                        bestSpanCount = currentSpanCount;
                    } else if (widthDistance > previous) {
                        return bestSpanCount;
                    }
                    previous = widthDistance;
                }
                return bestSpanCount;
            }
            return defaultSpanCount;
        }
        return defaultSpanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // The reference must be set before the calculation, or calculateSpanCount would see no
        // view and return the base count.
        this.recyclerViewRef = new WeakReference<>(view);
        super.setSpanCount(calculateSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        this.recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        // Records the caller's count as the base for later adaptive calculations.
        this.spanCount = spanCount;
    }
}
