/*
 * Receives a failed NetworkTask and its error type on the main thread.
 */
package com.ixridor.sdk.network.base.ito.network;

public interface ErrorListener {
    void onError(NetworkTask request, NetworkError error);
}
