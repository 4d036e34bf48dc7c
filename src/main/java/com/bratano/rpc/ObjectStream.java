/*
 * Pairs the parsed ObjectResponse of ServerEndpoint.getObject with the unread byte stream, holding
 * both unchanged so the caller can check the response before consuming the bytes.
 */
package com.bratano.rpc;

import com.bratano.ObjectResponse;

import java.io.InputStream;

/**
 * The reply of a GetObject call: the response message and the object's bytes, still unread. The
 * caller closes the stream.
 */
public class ObjectStream {
    private final ObjectResponse response;
    private final InputStream stream;

    public ObjectStream(ObjectResponse response, InputStream stream) {
        this.response = response;
        this.stream = stream;
    }

    public ObjectResponse getResponse() {
        return response;
    }

    public InputStream getStream() {
        return stream;
    }
}
