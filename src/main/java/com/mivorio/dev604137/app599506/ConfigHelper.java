/*
 * Reads two context-dependent values: the theme's colorPrimary and the config_id integer resource.
 */
package com.mivorio.dev604137.app599506;

import android.content.Context;
import android.util.TypedValue;

public final class ConfigHelper {

    /**
     * The primary colour of the context's theme.
     */
    public static int getThemeColor(Context context) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, references are followed, so data holds the final colour value
        // rather than a reference.
        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    public static int getConfigId(Context context) {
        return context.getResources().getInteger(R.integer.config_id);
    }
}
