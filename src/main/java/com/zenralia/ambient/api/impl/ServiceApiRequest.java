/*
 * Request against a ServiceApi: performCall returns the bound service interface, so handleResult
 * receives it, or null while the service is unbound.
 */
package com.zenralia.ambient.api.impl;

import com.zenralia.ambient.common.api.ApiClient;

public abstract class ServiceApiRequest extends ApiRequest {
    final ServiceApi service;
    @Override
    protected final Object performCall() {
        return this.service.service;
    }

    public ServiceApiRequest(final ServiceApi service, final ApiClient client) {
        super(service, client);
        this.service = service;
    }
}
