/*
 * Callback that receives a list of entries through onEntries.
 */
package com.bratano.app.deathstar;

import java.util.List;

public interface EntriesCallback {
  void onEntries(List list);
}
