// Stand-in for part of the ambient SDK (com.zenralia.ambient), which no registry serves; its
// implementation classes (com.zenralia.ambient.api.impl) came with the app. Called members only.
package com.zenralia.ambient.common.api;

/** Callback handed to an ApiConnection when a client connects to it. */
public interface ApiCallback {
}
