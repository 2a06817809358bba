/*
 * Pairs a banner with broadcasts about its one-part expand. A sender builds the intent with create
 * and commandStart or commandEnd; on the banner side the base onReceive keeps only this action and
 * the listener's unique id, then onCommand maps START to onExpandStart and END to onExpandEnd.
 */
package com.ixridor.sdk.receivers;

import android.content.Intent;
import android.os.Bundle;

/**
 * Tells the banner with the same unique id that its one-part expand started or ended.
 */
public class ExpandOneBCReceiver extends BaseBCReceiver {
    /**
     * ExpandTwoBCReceiver overrides getAction with its own action, so a one-part receiver never
     * sees two-part broadcasts.
     */
    public static final String ACTION = "com.ixridor.app.EXPAND_ONE_RECEIVER";

    private ExpandBCListener listener;

    public interface ExpandBCListener {
        void onShouldNotReattach();

        void onExpandEnd();

        void onExpandStart();

        String getUniqueId();
    }

    public ExpandOneBCReceiver(ExpandBCListener listener) {
        this.listener = listener;
    }

    /**
     * Fixes the action, so callers pass only the target banner's id and one of the command bundles
     * below.
     */
    public static Intent create(String uniqueId, Bundle command) {
        return create(ACTION, uniqueId, command);
    }

    public static Bundle commandStart() {
        return command(START);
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
        // Read on every broadcast, so a change of id on the listener applies without
        // re-registering; a null id accepts every sender.
        return listener.getUniqueId();
    }

    @Override
    boolean hasListener() {
        return listener != null;
    }

    @Override
    void onCommand(int command, Intent intent) {
        switch (command) {
            case START:
                listener.onExpandStart();
                break;
            case END:
                listener.onExpandEnd();
                break;
        }
    }
}
