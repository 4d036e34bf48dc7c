package com.bratano.app.cache;

import java.util.HashMap;

/**
 * Package-specific cache patterns, keyed by package name.
 */
final class BrowserCachePaths extends HashMap {

    /**
     * Values are "|"-joined regex fragments, added after the defaults.
     */
    BrowserCachePaths() {
        super();

        // Chrome
        put("com.android.chrome",       "app_texture|app_chrome/paks/|app_chrome/.*.dat$");

    }
}
