// Stand-in for part of the ambient SDK (com.zenralia.ambient), which no registry serves; its
// implementation classes (com.zenralia.ambient.api.impl) came with the app. Called members only.
package com.zenralia.ambient.common.api;

import android.content.Context;
import android.os.IBinder;

import com.zenralia.ambient.api.impl.AmbientApiClientImpl;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** A client connected to a set of APIs; AmbientApiClientImpl is the implementation. */
public abstract class ApiClient {
    public abstract void connect();

    public abstract void addListener(Cancelable listener);

    public abstract void removeListener(Cancelable listener);

    public abstract IBinder getBinder();

    public abstract Context getContext();

    public abstract void onApiDisconnected(ApiConnection api);

    public abstract void onApiConnected(ApiConnection api);

    /** Collects the APIs of a client and builds it. */
    public static final class Builder {
        private final Context context;
        private final Set<ApiDescriptor> apis = new HashSet<ApiDescriptor>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(ApiDescriptor api) {
            apis.add(api);
            return this;
        }

        public ApiClient build() {
            return new AmbientApiClientImpl(context, apis, Collections.emptySet(), Collections.emptySet());
        }
    }
}
