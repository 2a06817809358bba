/*
 * Sends interstitial lifecycle to every registered banner. getListenerId returns null, so the base
 * filter checks only the action and ignores the unique id in the intent. Only END reaches the
 * listener, through onInterstitialEnd.
 */
package com.ixridor.sdk.receivers;

import android.content.Intent;
import android.os.Bundle;

/**
 * Tells every banner that an interstitial started or ended; it carries no id filter.
 */
public class InterstitialBCReceiver extends BaseBCReceiver {
    public static final String ACTION = "com.ixridor.app.INTERSTITIAL_RECEIVER";

    private InterstitialBCListener listener;

    public interface InterstitialBCListener {
        void onInterstitialStart();

        void onInterstitialEnd();
    }

    public InterstitialBCReceiver(InterstitialBCListener listener) {
        this.listener = listener;
    }

    public static Intent create(String uniqueId, Bundle command) {
        return create(ACTION, uniqueId, command);
    }

    public static Bundle commandEnd() {
        return command(END);
    }

    @Override
    String getAction() {
        return ACTION;
    }

    @Override
    String getListenerId() {
        // Null turns off the base class's id comparison, so a uniqueId passed to create is carried
        // but never checked.
        return null;
    }

    @Override
    boolean hasListener() {
        return listener != null;
    }

    @Override
    void onCommand(int command, Intent intent) {
        if (command == END) listener.onInterstitialEnd();
    }
}
