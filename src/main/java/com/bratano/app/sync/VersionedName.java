/*
 * An immutable name paired with a version number; only the name has a getter here.
 */
package com.bratano.app.sync;

public final class VersionedName {

    private final int version;
    private final String name;

    public VersionedName(int versionNamed, String name) {
        version = versionNamed;
        this.name = name;
    }
    
    public String getName() {
        return name;
    }
}
