/*
 * Extends RecyclerView so that, once the view leaves the window, it drops its adapter after the
 * normal detach handling has run.
 */
package com.mivorio.dev604137.app599506;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that releases its adapter when it is detached from the window.
 */
public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing null with true removes the adapter and has the recycler clear its existing views
        // instead of keeping them for reuse.
        swapAdapter(null, true);
    }
}
