// Stand-in for part of the ambient SDK (com.zenralia.ambient), which no registry serves; its
// implementation classes (com.zenralia.ambient.api.impl) came with the app. Called members only.
package com.zenralia.ambient.common.api;

/** Something a client tracks so it can be cancelled with it. */
public interface Cancelable {
}
