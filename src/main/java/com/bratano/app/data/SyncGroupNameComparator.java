package com.bratano.app.data;

import java.util.Comparator;

/**
 * Compares two sync group rows case-insensitively by label, with package name as tie breaker.
 */
final class SyncGroupNameComparator implements Comparator {
    public SyncGroupNameComparator() {}

    public boolean equals(Object o) {
        return false;
    }

    public int compare(Object lhs, Object rhs) {
        return this.compareByName((SyncGroupRow)lhs, (SyncGroupRow)rhs);
    }

    /**
     * A tie on label falls back to package name, so "Mail" and "mail" are then ordered by
     * packageName. A null label or packageName throws.
     */
    public int compareByName(SyncGroupRow lhs, SyncGroupRow rhs) {
        int result = String.CASE_INSENSITIVE_ORDER.compare(lhs.label, rhs.label);
        if(result == 0) {
            result = String.CASE_INSENSITIVE_ORDER.compare(lhs.packageName, rhs.packageName);
        }

        return result;
    }
}
