/*
 * Tells the resize activity that its banner is back. create with commandBackgroundAttach builds
 * the intent, and the base onReceive passes it on only when the action and the listener's unique
 * id both match. BACKGROUND_ATTACH is the single command handled.
 */
package com.ixridor.sdk.receivers;

import android.content.Intent;
import android.os.Bundle;

/**
 * Tells the resize activity with the same unique id that its banner is attached again.
 */
public class ResizeActivityReceiver extends BaseBCReceiver {
    public static final String ACTION = "com.ixridor.app.RESIZE_ACTIVITY_RECEIVER";

    private ResizeActivityBCListener listener;

    public interface ResizeActivityBCListener {
        void onBackgroundAttach();

        String getUniqueId();
    }

    public ResizeActivityReceiver(ResizeActivityBCListener listener) {
        this.listener = listener;
    }

    public static Intent create(String uniqueId, Bundle command) {
        return create(ACTION, uniqueId, command);
    }

    public static Bundle commandBackgroundAttach() {
        return command(BACKGROUND_ATTACH);
    }

    @Override
    String getAction() {
        return ACTION;
    }

    @Override
    String getListenerId() {
        // The listener is non-null here, because the base onReceive calls hasListener before this.
        return listener.getUniqueId();
    }

    @Override
    boolean hasListener() {
        return listener != null;
    }

    @Override
    void onCommand(int command, Intent intent) {
        if (command == BACKGROUND_ATTACH) listener.onBackgroundAttach();
    }
}
