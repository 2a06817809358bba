package com.ixridor.sdk.interfaces;

/**
 * Told when the creative's JavaScript fails, after which the full-screen controller resets.
 */
public interface AdErrorListener {
    void onAdJavascriptFail(String failError);
}
