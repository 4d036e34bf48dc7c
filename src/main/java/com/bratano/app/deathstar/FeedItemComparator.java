/*
 * Sorts feed items newest first, so timestamp 200 comes before 100.
 */
package com.bratano.app.deathstar;

import java.util.Comparator;

final class FeedItemComparator implements Comparator<FeedItem> {

    @Override
    public int compare(FeedItem a, FeedItem b) {
        return Long.compare(b.getTimestamp(), a.getTimestamp());
    }
}
