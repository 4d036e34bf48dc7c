// Stand-in for part of the ambient SDK (com.zenralia.ambient), which no registry serves; its
// implementation classes (com.zenralia.ambient.api.impl) came with the app. Called members only.
package com.zenralia.ambient.common.api;

import java.util.Collection;

/** One API that clients connect to. */
public abstract class ApiConnection {
    public abstract void connectClient(ApiClient client, ApiCallback callback);

    /** The names sent to the core client service when a client token is requested. */
    public abstract Collection<String> getApiNames();
}
