package com.mivorio.dev604137.app599506;

/**
 * Stand-in for the ad service's configuration, which is not part of this project: only the
 * placement that the screens ask for.
 */
public final class AdConfig {

    private AdConfig() {
    }

    public enum AdPlacements {
        CONTENT
    }
}
