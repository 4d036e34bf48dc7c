/*
 * Computes the sha strings that name change lists: commit and resolution records are hashed with
 * SHA-256 over their serialized protobuf bytes, while a reference's sha is returned as it stands.
 * The class keeps no state, and its overloads are picked at compile time by argument type.
 */
package com.bratano.rpc.hash;

import com.bratano.CommitRecord;
import com.bratano.CommitReference;
import com.bratano.ResolutionRecord;
import com.bratano.util.DigestUtils;

/**
 * The sha that names a change list: lowercase SHA-256 hex of the record's serialized bytes. The
 * server names stored change lists the same way.
 */
public final class CommitHashes {
    private CommitHashes() {
    }

    public static String hash(CommitRecord commitRecord) {
        // Equal serialized bytes always give the same 64-character lowercase hex string.
        return DigestUtils.sha256Hex(commitRecord.toByteArray());
    }

    public static String hash(ResolutionRecord resolutionRecord) {
        return DigestUtils.sha256Hex(resolutionRecord.toByteArray());
    }

    /** A reference already carries the sha of the record it names. */
    public static String hash(CommitReference commitReference) {
        return commitReference.getSha();
    }
}
