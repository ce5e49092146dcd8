package com.mivorio.dev604137.app599506;

public final class AppResources {

    public static final class Styleables {

        /**
         * Indices: 0 adjust bits, 1 height ratio, 2 ratio ancestor id, 3 width ratio.
         */
        public static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;
    }
}
