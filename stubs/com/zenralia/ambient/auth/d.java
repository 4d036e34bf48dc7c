// Stand-in for part of the ambient SDK (com.zenralia.ambient), which no registry serves; its
// implementation classes (com.zenralia.ambient.api.impl) came with the app. Called members only.
package com.zenralia.ambient.auth;

import com.zenralia.ambient.common.api.ApiDescriptor;

/** Entry point of the auth API (the SDK's obfuscated name is kept, as the app names it). */
public final class d {
    /** The auth API's calls. */
    public static final AuthApi a = new AuthApi();
    /** The auth API, for ApiClient.Builder.addApi. */
    public static final ApiDescriptor b = new ApiDescriptor(new AuthApi.Connection(), null);

    private d() {
    }
}
