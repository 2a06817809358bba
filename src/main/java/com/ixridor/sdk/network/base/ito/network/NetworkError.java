package com.ixridor.sdk.network.base.ito.network;

/**
 * NETWORK: the server could not be reached or read. SERVER: a non-2xx status or an answer that
 * could not be parsed. AdView handles only these two types, so there are no others.
 */
public class NetworkError {
    public enum Type {
        NETWORK, SERVER
    }

    private final Type mType;

    public NetworkError(Type type) {
        mType = type;
    }

    public Type getType() {
        return mType;
    }
}
