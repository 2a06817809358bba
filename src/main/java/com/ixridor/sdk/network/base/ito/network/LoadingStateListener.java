/*
 * Brackets a NetworkTask run: onStart when execute begins, onFinnish after the result is
 * delivered.
 */
package com.ixridor.sdk.network.base.ito.network;

public interface LoadingStateListener {
    void onStart(NetworkTask request);

    void onFinnish(NetworkTask request);
}
