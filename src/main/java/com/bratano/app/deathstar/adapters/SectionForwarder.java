/*
 * Relays a SortedAppList's insert, remove and change events to the owning section's model, which
 * turns each list index into a flat position. Resets are not relayed, so a cleared list queues
 * nothing.
 */
package com.bratano.app.deathstar.adapters;

import com.bratano.app.data.SyncGroupRow;

class SectionForwarder implements ListChangeListener {
    final AppListSection section;

    SectionForwarder(AppListSection section) {
        this.section = section;
    }

    @Override public void onItemRemoved(SyncGroupRow row, int insertionPoint) {
        this.section.model.removeFromSection(this.section, row, insertionPoint);
    }

    @Override public void onItemInserted(SyncGroupRow row, int insertionPoint) {
        this.section.model.addToSection(this.section, row, insertionPoint);
    }

    @Override public void onItemChanged(SyncGroupRow oldRow, SyncGroupRow row, int insertionPoint) {
        this.section.model.replaceInSection(this.section, oldRow, row, insertionPoint);
    }

    @Override public void onReset() {
    }
}
