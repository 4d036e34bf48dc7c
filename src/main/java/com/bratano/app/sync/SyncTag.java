/*
 * An immutable holder for one tag string, which may be null.
 */
package com.bratano.app.sync;

public final class SyncTag {

    private final String tag;

    public SyncTag(String s) {
        tag = s;
    }

    public String getTag() {
        return tag;
    }
}
