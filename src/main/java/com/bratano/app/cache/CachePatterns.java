package com.bratano.app.cache;

import java.util.Collections;
import java.util.Map;

/**
 * Contains patterns to determine whether a file is a "cache" file.
 */
public final class CachePatterns {

    /**
     * Read-only view, so callers of this map cannot add or change package entries at run time.
     */
    private static final Map packagePatterns = Collections.unmodifiableMap(new BrowserCachePaths());

    /**
     * Every default pattern joined into one regex alternation; the HashSet fixes no order, but the
     * order does not change whether a find() matches.
     */
    private static final String allPatterns = join("|", new DefaultCacheSuffixes());

    /**
     * Returns cache patterns for a particular package, or null.
     */
    public static String getPatternsForPackage(String packageName) {
        // Null for packages with no entry; join() skips it, so such packages get the defaults
        // alone.
        String packageSpecificPatterns = (String) CachePatterns.packagePatterns.get(packageName);
        // Two Strings pick the varargs overload, giving "defaults|package-specific".
        String result = join(allPatterns, packageSpecificPatterns);
        // Null rather than "" when no pattern applies at all.
        return result.isEmpty() ? null : result;
    }

    /**
     * At the moment, the exclusion is not enabled.
     */
    public static boolean isEnabled() {
        // Always false, so callers that check this never apply the patterns.
        return false;
    }

    /**
     * Joins all given strings with a pipe (|), skipping null and empty ones.
     */
    public static String join(String... strings) {
        // For example, join("a", null, "", "b") gives "a|b".
        StringBuilder builder = new StringBuilder();
        for (String path : strings) {
            if (path == null || path.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append("|");
            }
            builder.append(path);
        }
        return builder.toString();
    }

    /**
     * Unlike the varargs join, this skips nothing: a null token is written as "null", and an empty
     * iterable gives "".
     */
    public static String join(CharSequence delimiter, Iterable tokens) {
        StringBuilder sb = new StringBuilder();
        boolean firstTime = true;
        for (Object token: tokens) {
            if (firstTime) {
                firstTime = false;
            } else {
                sb.append(delimiter);
            }
            sb.append(token);
        }
        return sb.toString();
    }

}
