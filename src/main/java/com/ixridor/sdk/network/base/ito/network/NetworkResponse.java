package com.ixridor.sdk.network.base.ito.network;

/**
 * A successful (2xx) answer with its parsed entity, which may be null.
 */
public class NetworkResponse<T> {
    private final T mEntity;

    public NetworkResponse(T entity) {
        mEntity = entity;
    }

    public T getEntity() {
        return mEntity;
    }
}
