/*
 * Checked exception declared by every ServerEndpoint call, so callers must handle server failures;
 * both constructors pass straight to Exception.
 */
package com.bratano.rpc;

/**
 * A failed call to the sync server: the connection failed, the server answered with a non-2xx
 * status, or the reply could not be parsed.
 */
public class RpcException extends Exception {
    public RpcException(String message) {
        super(message);
    }

    public RpcException(String message, Throwable cause) {
        super(message, cause);
    }
}
