package com.mivorio.dev604137.app599506;

import android.content.Context;

public final class DeviceUtils {

    /**
     * True where grids may take more columns than their default to fit their width.
     */
    public static boolean useAdaptiveColumns(Context context) {
        return context.getResources().getBoolean(R.bool.use_adaptive_columns);
    }

    /**
     * The grid width, in pixels, that a grid's default column count is made for.
     */
    public static int getTargetGridWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.target_grid_width);
    }
}
