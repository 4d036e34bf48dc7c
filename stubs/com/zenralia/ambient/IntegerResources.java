// Stand-in for part of the ambient SDK (com.zenralia.ambient), which no registry serves; its
// implementation classes (com.zenralia.ambient.api.impl) came with the app. Called members only.
package com.zenralia.ambient;

/** Integer resource ids of the SDK (its R.integer); the resources are merged into the app's. */
public final class IntegerResources {
    public static final int ambientsdk_version = com.bratano.app.R.integer.ambientsdk_version;

    private IntegerResources() {
    }
}
