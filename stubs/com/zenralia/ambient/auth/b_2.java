// Stand-in for part of the ambient SDK (com.zenralia.ambient), which no registry serves; its
// implementation classes (com.zenralia.ambient.api.impl) came with the app. Called members only.
package com.zenralia.ambient.auth;

import android.content.Intent;

/** Callback of a token request (the SDK's obfuscated name is kept, as the app names it). */
public interface b_2 {
    void onCyanogenTokenReceived(a_2 token);

    void onAuthError(String error);

    void onRecoveryNeeded(Intent recoveryIntent);
}
