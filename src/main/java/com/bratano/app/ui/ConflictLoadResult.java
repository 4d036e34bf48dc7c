/*
 * Holder handed from the background load to onPostExecute, carrying the sorted entries, the
 * entries with no registered device, and a status code.
 */
package com.bratano.app.ui;

import java.util.List;

class ConflictLoadResult {
    public List entries;
    public List unmatchedEntries;
    public Integer status;

    final ConflictLoadTask task;

    ConflictLoadResult(ConflictLoadTask conflictLoadTask) {
        this.task = conflictLoadTask;
    }
}
