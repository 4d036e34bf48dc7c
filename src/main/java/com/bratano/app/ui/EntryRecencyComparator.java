/*
 * Orders Changelist entries by descending timestamp. For timestamps 200 and 100 it returns -1, so
 * the 200 entry sorts first; equal timestamps give 0.
 */
package com.bratano.app.ui;

import com.bratano.app.data.Changelist;

import java.util.Comparator;

final class EntryRecencyComparator implements Comparator {
    public int compareByRecency(Changelist changelist1, Changelist changelist2) {
        long timestamp1 = changelist1.timestamp;
        long timestamp2 = changelist2.timestamp;
        // Plain comparisons are used instead of subtraction, so long timestamps can't overflow the
        // int result.
        int i = timestamp1 > timestamp2 ? -1 : 0;
        return timestamp1 < timestamp2 ? 1 : i;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareByRecency((Changelist) o1, (Changelist) o2);
    }
}
