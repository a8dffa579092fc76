// Stand-in for Google Analytics' hit builders: the screen-view builder keeps its custom dimensions; nothing is sent.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class ScreenViewBuilder {
        private final Map<Integer, String> customDimensions = new HashMap<>();

        public ScreenViewBuilder setCustomDimension(int index, String dimension) {
            customDimensions.put(index, dimension);
            return this;
        }
    }
}
