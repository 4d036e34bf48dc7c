// Stand-in for part of the ambient SDK (com.zenralia.ambient), which no registry serves; its
// implementation classes (com.zenralia.ambient.api.impl) came with the app. Called members only.
package com.zenralia.ambient.common.api;

/** Names an API for ApiClient.Builder.addApi; connect() connects a client to the API. */
public class ApiDescriptor {
    private final ApiConnection api;
    private final ApiCallback callback;

    public ApiDescriptor(ApiConnection api, ApiCallback callback) {
        this.api = api;
        this.callback = callback;
    }

    public ApiConnection getApi() {
        return api;
    }

    public void connect(ApiClient client) {
        api.connectClient(client, callback);
    }
}
