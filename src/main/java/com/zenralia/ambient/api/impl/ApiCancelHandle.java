/*
 * Cancelable that an ApiRequest registers with its ApiClient; it holds the request so that one
 * listener entry can be removed again.
 */
package com.zenralia.ambient.api.impl;

import com.zenralia.ambient.common.api.Cancelable;

final class ApiCancelHandle implements Cancelable {
    final ApiRequest request;

    ApiCancelHandle(final ApiRequest request) {
        this.request = request;
    }
}
