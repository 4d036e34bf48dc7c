/*
 * Outcomes a commit reports: success, already the parent, or uploads pending.
 */
package com.bratano.app.data;

public enum CommitResult {
    SUCCESS,
    ALREADY_PARENT,
    PENDING_UPLOADS
}
