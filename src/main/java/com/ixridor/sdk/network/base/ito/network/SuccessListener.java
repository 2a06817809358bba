/*
 * Receives a NetworkTask's parsed 2xx answer on the main thread.
 */
package com.ixridor.sdk.network.base.ito.network;

public interface SuccessListener<T> {
    void onSuccess(NetworkTask request, NetworkResponse<T> response);
}
