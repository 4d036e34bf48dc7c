/*
 * Keeps the ordered list of headers and app sections that the adapter shows, and turns row updates
 * into RecyclerView-style notifications. Each incoming SyncGroupRow goes to every
 * CloudStateTracker, each paired with a filter and a SortedAppList. List events reach the queue
 * methods through SectionForwarder for the app sections and are stored as at most two primary and
 * two secondary change records per update. After the trackers run, update() merges those records
 * into insert, remove, change or move calls, and updateFlags then shows or hides headers.
 * Positions are flat indexes over the visible items, in constructor order.
 */
package com.bratano.app.deathstar.adapters;

import android.content.Context;

import com.bratano.app.data.SyncGroupRow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppListModel {

  private final AppListUpdater updater;

  private boolean loaded;

  // ADAPTER CHANGE COMPRESSION

  private int primaryChangeCount = 0;
  /**
   * Primary slots record row changes inside an AppListSection, and secondary slots record changes
   * to a whole item. Each array holds two records, so a third change of one kind queued before
   * clearChanges throws ArrayIndexOutOfBoundsException.
   */
  private final ChangeRecord[] primaryChanges = new ChangeRecord[] {new ChangeRecord(), new ChangeRecord()};
  private int secondaryChangeCount = 0;
  private final ChangeRecord[] secondaryChanges = new ChangeRecord[] {new ChangeRecord(), new ChangeRecord()};

  // CONTENTS
  private final SectionList items = new SectionList();

  private SectionHeader topHeader;
  private AppListSection topSection;
  private SectionHeader appsHeader;
  private AppListSection appsSection;
  private SectionHeader deactivatedHeader;
  private AppListSection deactivatedSection;

  private List sectionLists;
  /**
   * One CloudStateTracker per list, in the same order; update() and dispose() walk them in this
   * order.
   */
  private List sections;

  // LISTENERS
  private final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();

  /**
   * The order in which items are added here is the display order: top header and section, apps
   * header and section, deactivated header and section, then the cloud storage AppSection, which
   * has no header.
   */
  public AppListModel(Context context) {
    this.updater = new AppListUpdater(context, this);

    this.sectionLists = new ArrayList();
    this.sections = new ArrayList();

    final SortedAppList topList = new SortedAppList();
    addSection(topList, CloudStateTracker.readyToCloudifyFilter);
    this.topHeader = new SectionHeader(3);
    this.topSection = new AppListSection(this, topList);

    final SortedAppList appsList = new SortedAppList();
    addSection(appsList, CloudStateTracker.cloudifiedFilter);
    this.appsHeader = new SectionHeader(1);
    this.appsSection = new AppListSection(this, appsList);

    final SortedAppList deactivatedList = new SortedAppList();
    addSection(deactivatedList, CloudStateTracker.uncloudifiedFilter);
    this.deactivatedHeader = new SectionHeader(2);
    this.deactivatedSection = new AppListSection(this, deactivatedList);

    final SortedAppList cloudStorageList = new SortedAppList();
    addSection(cloudStorageList, CloudStateTracker.deactivatedFilter);
    final AppSection cloudStorageSection = new AppSection(this, cloudStorageList);

    // Example of flat positions: with every header visible, two ready rows and three apps rows,
    // the apps header sits at 3 and the apps rows at 4 to 6.
    this.items.add(this.topHeader);
    this.items.add(this.topSection);
    this.items.add(this.appsHeader);
    this.items.add(this.appsSection);
    this.items.add(this.deactivatedHeader);
    this.items.add(this.deactivatedSection);
    this.items.add(cloudStorageSection);
  }

  private void addSection(SortedAppList list, AppFilter filter) {
    this.sectionLists.add(list);
    this.sections.add(new CloudStateTracker(filter, list));
  }

  public void addListener(AdapterUpdateListener listener) {
    this.listeners.add(listener);
  }

  public void removeListener(AdapterUpdateListener listener) {
    this.listeners.remove(listener);
  }

  /**
   * Sent only when loaded turns true, as an onChanged call rather than per-item events.
   */
  private void notifyLoadStarted() {
    for (AdapterUpdateListener listener : (CopyOnWriteArrayList<AdapterUpdateListener>) listeners) {
      listener.onChanged();
    }
  }

  /**
   * Called only from dispose(), which sends each listener onInvalidated.
   */
  private void notifyLoadFinished() {
    for (AdapterUpdateListener listener : (CopyOnWriteArrayList<AdapterUpdateListener>) listeners) {
      listener.onInvalidated();
    }
  }

  private void notifyReset() {
    // Listeners are not told about a reset
    for (Object listener : listeners) {
    }
  }

  private void notifyItemRemoved(int position) {
    for (AdapterUpdateListener listener : (CopyOnWriteArrayList<AdapterUpdateListener>) listeners) {
      listener.onItemRemoved(position);
    }
  }

  private void notifyItemInserted(int position) {
    for (AdapterUpdateListener listener : (CopyOnWriteArrayList<AdapterUpdateListener>) listeners) {
      listener.onItemInserted(position);
    }
  }

  private void notifyItemChanged(int position) {
    for (AdapterUpdateListener listener : (CopyOnWriteArrayList<AdapterUpdateListener>) listeners) {
      listener.onItemChanged(position);
    }
  }

  private void notifyItemMoved(int fromPosition, int toPosition) {
    for (AdapterUpdateListener listener : (CopyOnWriteArrayList<AdapterUpdateListener>) listeners) {
      listener.onItemMoved(fromPosition, toPosition);
    }
  }

  /** Loads the initial rows without animation and marks the model as loaded. */
  void initialize(List rows) {
    // Because animate is false, the rows fill the lists with no per-item notifications, and the
    // single onChanged from setLoaded covers them all.
    for (SyncGroupRow row : (List<SyncGroupRow>) rows) {
      update(row, "initialization", false);
    }
    setLoaded(true);
  }

  /**
   * Only a real change of value does anything, and only the switch to true notifies; setting false
   * sends nothing.
   */
  public void setLoaded(boolean loaded) {
    if (this.loaded != loaded) {
      this.loaded = loaded;
      if (this.loaded) notifyLoadStarted();
    }
  }

  public void refresh() {
    notifyReset();
  }

  public boolean isLoaded() {
    return this.loaded;
  }

  /**
   * Starts update listeners to sync group store.
   */
  public void startUpdates() {
    this.updater.register();
  }

  /**
   * Stops updates listeners to sync group store.
   */
  public void stopUpdates() {
    this.updater.unregister();
  }

  public int getItemCount() {
    int itemCount = 0;

    // A hidden item adds nothing, so the positions after it move up while it is hidden.
    for (ListItem item : (Iterable<ListItem>) this.items) {
      if (!item.isVisible()) continue;
      itemCount += item.getCount();
    }

    return itemCount;
  }

  /**
   * view holds the first flat position of the current visible item. Example: a header at 0 and a
   * two-row top section put position 3 in the apps header, because 0+1>3 and 1+2>3 fail and 3+1>3
   * holds. The offset is 0, and a header returns itself. A position at or past getItemCount
   * returns null.
   */
  public Object getItem(int position) {
    int view = 0;

    for (ListItem item : (Iterable<ListItem>) this.items) {
      if (!item.isVisible()) continue;
      final int count = item.getCount();
      if (view + count > position) {
        final int adjustedPosition = position - view;

        return item.getItem(adjustedPosition);
      } else {
        view += count;
      }
    }
    return null;
  }

  /** Passes a sync group row update to every section, then dispatches the queued changes. */
  protected void update(SyncGroupRow row, String reason, boolean animate) {
    // Without clearing, the previous update's records would be sent again and the counters would
    // start past the end of the arrays.
    clearChanges();

    for (CloudStateTracker listener : (List<CloudStateTracker>) this.sections) {
      listener.onSyncGroupStateChanged(row, reason);
    }

    // Primary records are merged into one notification, while secondary slots go out one at a time
    // so each item-level change is reported separately. Without animate no per-item event is sent,
    // but updateFlags still fixes header visibility.
    if (animate) {
      dispatch(this.primaryChanges);
      for (int i = 0; i < this.secondaryChanges.length; i++) {
        dispatchRange(this.secondaryChanges, i, 1);
      }
    }

    updateFlags(animate);
  }

  private void clearChanges() {
    this.primaryChangeCount = 0;
    for (ChangeRecord record : this.primaryChanges) {
      record.reset();
    }

    this.secondaryChangeCount = 0;
    for (ChangeRecord record : this.secondaryChanges) {
      record.reset();
    }
  }

  private void dispatch(final ChangeRecord[] changes) {
    dispatchRange(changes, 0, changes.length);
  }

  /**
   * Merges at most one removal and one addition from the range into a single event and stops once
   * both are known. Example: ADD at 2 then REMOVE at 5 gives a remove position of 4, because the
   * removal was counted after the insert pushed later rows down by one; the pair is sent as
   * move(4, 2) plus change(2). REPLACE sets both positions and becomes a change. If neither
   * position is set, nothing is sent.
   */
  private void dispatchRange(final ChangeRecord[] changes, int start, int count) {
    int removePosition = -1;
    int addPosition = -1;
    for (int k = start; k < start + count; k++) {
      final ChangeRecord record = changes[k];
      if (record.type == ChangeType.REMOVE) {
        removePosition = record.position;
        if (addPosition != -1 && addPosition < removePosition) {
          removePosition--;
        }
      } else if (record.type == ChangeType.ADD) {
        addPosition = record.position;
      } else if (record.type == ChangeType.REPLACE) {
        removePosition = record.position;
        addPosition = record.position;
      } else if (record.type == ChangeType.MOVE) {
        // MOVE records are not handled; one in the range throws.
        throw new RuntimeException("Not supported yet");
      }
      if (removePosition != -1 && addPosition != -1) {
        break;
      }
    }
    if (removePosition != -1 || addPosition != -1) {
      if (removePosition == -1) {
        notifyItemInserted(addPosition);
      } else if (addPosition == -1) {
        notifyItemRemoved(removePosition);
      } else if (removePosition == addPosition) {
        notifyItemChanged(removePosition);
      } else {
        notifyItemMoved(removePosition, addPosition);
        notifyItemChanged(addPosition);
      }
    }
  }

  /**
   * Runs after the trackers have changed the lists, so these emptiness checks see the new
   * contents.
   */
  private void updateFlags(boolean animate) {
    // Should we show the top heading?
    final boolean topSectionVisible = !this.topSection.getList().isEmpty();
    setHeaderVisible(this.topHeader, topSectionVisible, animate);

    // The apps heading is shown when the apps section has items, or when both the apps and
    // deactivated sections are empty.
    final boolean appsSectionVisible =
        !this.appsSection.getList().isEmpty() || this.appsSection.getList().isEmpty() && this.deactivatedSection.getList()
            .isEmpty();
    // Equivalent to hiding the apps heading only when the apps section is empty and the
    // deactivated section is not.
    setHeaderVisible(appsHeader, appsSectionVisible, animate);

    // Should we show the deactivated heading?
    final boolean deactivatedSectionVisible = !this.deactivatedSection.getList().isEmpty();
    setHeaderVisible(deactivatedHeader, deactivatedSectionVisible, animate);
  }

  /**
   * The position is read under the old and new visibility, so an insert is reported at the
   * header's new slot and a removal at its old one. When both reads are -1, nothing is sent.
   */
  private void setHeaderVisible(SectionHeader header, boolean visible, boolean animate) {
    final boolean wasVisible = header.isVisible();
    if (wasVisible != visible) {
      final int oldPos = items.positionOf(header);
      header.setVisible(visible);
      final int newPos = items.positionOf(header);

      if (animate && !(oldPos == -1 && newPos == -1)) {
        if (oldPos == -1) {
          notifyItemInserted(newPos);
        } else if (newPos == -1) {
          notifyItemRemoved(oldPos);
        }
      }
    }
  }

  /**
   * Every tracker gets onStoreChanged, headers are recomputed without animation, and listeners
   * then get one onInvalidated instead of per-item events.
   */
  void dispose() {
    for (CloudStateTracker listener : (List<CloudStateTracker>) this.sections) {
      listener.onStoreChanged();
    }

    updateFlags(false);

    notifyLoadFinished();
  }

  public void removeFromSection(AppListSection appListSection, SyncGroupRow row, int insertionPoint) {
    queueChange(appListSection, ChangeType.REMOVE, insertionPoint);
  }

  public void addToSection(AppListSection appListSection, SyncGroupRow row, int insertionPoint) {
    queueChange(appListSection, ChangeType.ADD, insertionPoint);
  }

  public void replaceInSection(AppListSection appListSection, SyncGroupRow oldRow, SyncGroupRow row, int insertionPoint) {
    queueChange(appListSection, ChangeType.REPLACE, insertionPoint);
  }

  /**
   * Converts a section-relative index into a flat one using the section's position at queue time:
   * a section at flat position 1 with insertionPoint 2 gives 3. The row arguments of the public
   * callers are not stored.
   */
  private void queueChange(AppListSection appListSection, ChangeType type, int insertionPoint) {
    int sectionPosition = this.items.positionOf(appListSection);
    int position = sectionPosition + insertionPoint;
    this.primaryChanges[this.primaryChangeCount++].set(type, position, -1);
  }

  public void removeItem(ListItem item, int insertionPoint) {
    queueItemChange(item, ChangeType.REMOVE, insertionPoint);
  }

  public void addItem(ListItem item, int insertionPoint) {
    queueItemChange(item, ChangeType.ADD, insertionPoint);
  }

  public void replaceItem(ListItem item, int insertionPoint) {
    queueItemChange(item, ChangeType.REPLACE, insertionPoint);
  }

  /**
   * Same flat-position conversion, applied to whole-item changes and recorded in the secondary
   * slots.
   */
  private void queueItemChange(ListItem item, ChangeType type, int insertionPoint) {
    int sectionPosition = this.items.positionOf(item);
    int position = sectionPosition + insertionPoint;
    this.secondaryChanges[this.secondaryChangeCount++].set(type, position, -1);
  }

}
