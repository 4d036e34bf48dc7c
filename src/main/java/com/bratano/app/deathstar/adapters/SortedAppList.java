/*
 * Keeps SyncGroupRows ordered by SyncGroupStore.COMPARATOR and tells listeners about each insert,
 * removal, replacement and clear. Sorted inserts go through add, addItem or insertSorted, which
 * all use a binary search, while index-based add and set are refused. replace and removal find
 * rows with a linear scan on label and package name rather than the comparator. Listeners are
 * called after the list has changed, so they see the new contents.
 */
package com.bratano.app.deathstar.adapters;

import com.bratano.app.data.SyncGroupRow;
import com.bratano.app.data.SyncGroupStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SortedAppList maintains a list of sync group rows, and is intended to be used to manage continuously updated app
 * lists.
 * It will maintain and compare sync group rows using the {@link com.bratano.app.data.SyncGroupStore#comparator}, and
 * will update listeners on changes to the set of items.
 */
public class SortedAppList extends ArrayList {
    /** Track listeners for this list */
    private CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();

    /**
     * A positional insert or overwrite would break the order, so both end in an
     * UnsupportedOperationException from addAt or setAt.
     */
    @Override public void add(int index, Object item) {
        this.addAt(index, (SyncGroupRow) item);
    }

    /**
     * Always returns true, even when an equal row was overwritten and the size stayed the same.
     */
    @Override public boolean add(Object item) {
        return this.addItem((SyncGroupRow) item);
    }

    @Override public Object set(int index, Object item) {
        return this.setAt(index, (SyncGroupRow) item);
    }

    /**
     * Listeners are kept in a CopyOnWriteArrayList, so each notification loop iterates over a
     * snapshot and a listener added during a callback is not called for that event.
     */
    public void addListener(ListChangeListener listener) {
        listeners.add(listener);
    }

    private void notifyInserted(SyncGroupRow row, int index) {
        for (ListChangeListener listener : (CopyOnWriteArrayList<ListChangeListener>) listeners) {
            listener.onItemInserted(row, index);
        }
    }

    private void notifyRemoved(SyncGroupRow row, int index) {
        for (ListChangeListener listener : (CopyOnWriteArrayList<ListChangeListener>) listeners) {
            listener.onItemRemoved(row, index);
        }
    }

    private void notifyChanged(SyncGroupRow oldRow, SyncGroupRow row, int index) {
        for (ListChangeListener listener : (CopyOnWriteArrayList<ListChangeListener>) listeners) {
            listener.onItemChanged(oldRow, row, index);
        }
    }

    private void notifyCleared() {
        for (ListChangeListener listener : (CopyOnWriteArrayList<ListChangeListener>) listeners) {
            listener.onReset();
        }
    }

    public int indexOf(SyncGroupRow newRow) {
        return indexOfKey(newRow.label, newRow.packageName);
    }

    /**
     * Returns the first index whose label and package name both match, or -1 if none does.
     */
    public int indexOfKey(String label, String packageName) {
        for (int i = 0; i < size(); i++) {
            SyncGroupRow row = (SyncGroupRow) this.get(i);
            if (!row.label.equals(label)) continue;
            if (!row.packageName.equals(packageName)) continue;
            return i;
        }

        return -1;
    }

    /**
     * newRow takes the matched row's slot without re-sorting and that index is returned. When the
     * key is absent, it returns -1 with no change and no notification.
     */
    public int replace(SyncGroupRow newRow) {
        int index = indexOfKey(newRow.label, newRow.packageName);
        if (index != -1) {
            SyncGroupRow oldRow = (SyncGroupRow) super.get(index);
            super.set(index, newRow);
            notifyChanged(oldRow, newRow, index);
        }
        return index;
    }

    /**
     * Requires the list to be sorted by SyncGroupStore.COMPARATOR already. binarySearch returns
     * -(insertion point) - 1 when absent; for example, -3 becomes 2. A row that compares equal to
     * an existing one overwrites it in place, leaving the size unchanged.
     */
    public int insertSorted(SyncGroupRow newRow) {
        int index = Collections.binarySearch(this, newRow, SyncGroupStore.COMPARATOR);
        if (index >= 0) {
            SyncGroupRow oldRow = (SyncGroupRow) super.set(index, newRow);
            notifyChanged(oldRow, newRow, index);
        } else {
            index++;
            index = -index;
            super.add(index, newRow);
            notifyInserted(newRow, index);
        }
        return index;
    }

    /**
     * Matches by key, not identity, and notifies with the stored row that was removed, which may
     * be a different object from the one passed in. -1 means nothing matched.
     */
    public int removeItem(SyncGroupRow oldRow) {
        int index = indexOf(oldRow);
        if (index != -1) {
            SyncGroupRow removed = (SyncGroupRow) super.get(index);
            super.remove(index);
            notifyRemoved(removed, index);
        }
        return index;
    }

    public boolean addItem(SyncGroupRow newRow) {
        insertSorted(newRow);
        return true;
    }

    /**
     * A non-row object gives false without any lookup.
     */
    @Override public boolean remove(Object object) {
        return object instanceof SyncGroupRow && removeItem((SyncGroupRow) object) != -1;
    }

    /**
     * Listeners get onReset only after the list is already empty.
     */
    @Override public void clear() {
        super.clear();
        notifyCleared();
    }

    public void addAt(int index, SyncGroupRow row) {
        throw new UnsupportedOperationException(
                "This is a sorted set, therefore you cannot enforce an ordering");
    }

    public SyncGroupRow setAt(int index, SyncGroupRow row) {
        throw new UnsupportedOperationException(
                "This is a sorted set, therefore you cannot enforce an ordering");
    }

}
