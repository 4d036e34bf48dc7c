// Stand-in for part of the ambient SDK (com.zenralia.ambient), which no registry serves; its
// implementation classes (com.zenralia.ambient.api.impl) came with the app. Called members only.
package com.zenralia.ambient.common;

/** An error from the ambient API, with its status code. */
public class ApiException extends Exception {
    public ApiException(int statusCode, String message) {
        super(message != null ? message : "Ambient API error " + statusCode);
    }
}
