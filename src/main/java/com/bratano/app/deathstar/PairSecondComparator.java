/*
 * Orders pairs ascending by second value; first values are ignored, so ties compare equal.
 */
package com.bratano.app.deathstar;

import android.util.Pair;

import java.util.Comparator;

final class PairSecondComparator implements Comparator<Pair<Long, Long>> {

    @Override
    public int compare(Pair<Long, Long> a, Pair<Long, Long> b) {
        return Long.compare(a.second, b.second);
    }
}
