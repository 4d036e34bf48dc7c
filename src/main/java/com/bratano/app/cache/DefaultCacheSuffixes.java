package com.bratano.app.cache;

import java.util.HashSet;

/**
 * Patterns applied to all applications.
 * They are presented as regular expressions.
 */
final class DefaultCacheSuffixes extends HashSet {

    /** Common file extensions. */
    private static final String[] MEDIA_EXT = new String[] {
            "gif",  "jpeg", "jpg",  "m4v", "mkv", "mov",
            "mp3",  "mp4",  "mpg",  "png", "so",  "wav"
    };

    DefaultCacheSuffixes() {
        super();

        for (String ext : MEDIA_EXT) {
            // Escaped dot plus end anchor, so "png" becomes "\.png$". Matching is case-sensitive,
            // so ".PNG" is not covered.
            add("\\."+ext+"$");
        }

        // WebView cache.
        add("/app_webview/Cache/");

        // Unity game engine cache.
        add("/UnityCache/");
    }

}
