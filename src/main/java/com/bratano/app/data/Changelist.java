/*
 * Holds one changelist as an immutable record of ids, name, type, status, commit token and flag,
 * timestamp, hash, sha and size. Every field is public final and set only by the constructor,
 * which stores its arguments unchanged without checks or defaults.
 */
package com.bratano.app.data;

public class Changelist {

    public final long id;
    public final long parentId;
    public final String name;
    public final ChangelistType type;
    public final ChangelistStatus status;
    public final String commitToken;
    public final boolean committed;
    public final long timestamp;
    public final String hash;
    public final String sha;
    public final long size;

    public Changelist(long id, long parentId, String name, ChangelistType type, ChangelistStatus status, String commitToken, boolean committed, long timestamp, String hash, String sha, long size) {
        this.id = id;
        this.parentId = parentId;
        this.name = name;
        this.type = type;
        this.status = status;
        this.commitToken = commitToken;
        this.committed = committed;
        this.timestamp = timestamp;
        this.hash = hash;
        this.sha = sha;
        this.size = size;
    }

}
