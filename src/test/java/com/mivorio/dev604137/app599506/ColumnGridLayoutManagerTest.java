package com.mivorio.dev604137.app599506;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ColumnGridLayoutManagerTest {

    /** A 3-column grid in a 1080 px wide RecyclerView, attached and then laid out. */
    private static ColumnGridLayoutManager layOutGrid(RecyclerView[] recycler) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        recycler[0] = new RecyclerView(activity);
        ColumnGridLayoutManager grid = new ColumnGridLayoutManager(activity, 3);
        recycler[0].setLayoutManager(grid);
        activity.setContentView(recycler[0], new ViewGroup.LayoutParams(1080, 500));
        // attached before its first layout, at width 0: the count is worked out after layout
        assertEquals(3, grid.getSpanCount());
        shadowOf(Looper.getMainLooper()).idle();
        return grid;
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onAWideScreenTheGridTakesTheColumnsNearestTheTargetWidth() {
        RecyclerView[] recycler = new RecyclerView[1];
        ColumnGridLayoutManager grid = layOutGrid(recycler);
        // 360 px for 3 columns is 120 px a column, and 1080 px hold 9 of them
        assertEquals(9, grid.getSpanCount());

        ((ViewGroup) recycler[0].getParent()).removeView(recycler[0]);
        assertEquals(3, grid.calculateSpanCount(3));

        // attached again, the count is worked out from the base 3 once more, not from 9
        ((Activity) recycler[0].getContext()).setContentView(recycler[0], new ViewGroup.LayoutParams(1080, 500));
        assertEquals(9, grid.getSpanCount());
    }

    @Test
    public void withoutAdaptiveColumnsTheDefaultCountStays() {
        assertEquals(3, layOutGrid(new RecyclerView[1]).getSpanCount());
    }
}
