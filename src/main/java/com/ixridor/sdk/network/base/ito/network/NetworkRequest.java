/*
 * Holds the HTTP methods a NetworkTask may use; POST is the only one.
 */
package com.ixridor.sdk.network.base.ito.network;

public class NetworkRequest {
    public enum Method {
        POST
    }
}
