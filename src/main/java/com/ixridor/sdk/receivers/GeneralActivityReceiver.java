/*
 * Sends the banner's rectangle to the full-screen activity. The sender uses create with
 * commandBackgroundPosition, which puts a serializable ViewCoords next to the command int. On the
 * activity side, the base filter checks the action and the unique id, and then the payload goes to
 * onBackgroundPositionUpdate. BACKGROUND_POSITION is the only command acted on.
 */
package com.ixridor.sdk.receivers;

import android.content.Intent;
import android.os.Bundle;

import com.ixridor.sdk.utils.entities.ViewCoords;

/**
 * Carries the banner's on-screen rectangle to the full-screen activity with the same unique id.
 */
public class GeneralActivityReceiver extends BaseBCReceiver {
    public static final String ACTION = "com.ixridor.app.GENERAL_ACTIVITY_RECEIVER";

    private GeneralActivityBCListener listener;

    public interface GeneralActivityBCListener {
        void onBackgroundPositionUpdate(ViewCoords backCoords);

        String getUniqueId();
    }

    public GeneralActivityReceiver(GeneralActivityBCListener listener) {
        this.listener = listener;
    }

    public static Intent create(String uniqueId, Bundle command) {
        return create(ACTION, uniqueId, command);
    }

    /**
     * The ViewCoords goes in as a Serializable extra under PAYLOAD beside COMMAND, so both travel
     * in one intent.
     */
    public static Bundle commandBackgroundPosition(ViewCoords coords) {
        Bundle bundle = command(BACKGROUND_POSITION);
        bundle.putSerializable(PAYLOAD, coords);
        return bundle;
    }

    @Override
    String getAction() {
        return ACTION;
    }

    @Override
    String getListenerId() {
        return listener.getUniqueId();
    }

    @Override
    boolean hasListener() {
        return listener != null;
    }

    @Override
    void onCommand(int command, Intent intent) {
        if (command == BACKGROUND_POSITION) {
            // The cast relies on the sender having used commandBackgroundPosition; an intent
            // without PAYLOAD hands the listener null.
            listener.onBackgroundPositionUpdate((ViewCoords) intent.getSerializableExtra(PAYLOAD));
        }
    }
}
