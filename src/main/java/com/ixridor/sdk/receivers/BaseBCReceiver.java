package com.ixridor.sdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Common part of the SDK receivers: an intent carries the action, the sender's unique id and a
 * command bundle; a receiver reacts only to its action and, when it has an id, only to its id.
 */
abstract class BaseBCReceiver extends BroadcastReceiver {
    static final String UNIQUE_ID = "UNIQUE_ID";
    static final String COMMAND = "COMMAND";
    static final String PAYLOAD = "PAYLOAD";

    static final int START = 1;
    static final int END = 2;
    static final int REMOVE_MOCK = 3;
    static final int ADD_MOCK = 4;
    static final int BACKGROUND_ATTACH = 5;
    static final int BACKGROUND_POSITION = 6;

    static Intent create(String action, String uniqueId, Bundle command) {
        Intent intent = new Intent(action);
        intent.putExtra(UNIQUE_ID, uniqueId);
        intent.putExtras(command);
        return intent;
    }

    static Bundle command(int command) {
        Bundle bundle = new Bundle();
        bundle.putInt(COMMAND, command);
        return bundle;
    }

    abstract String getAction();

    /** The listener's id, or null to take every sender. */
    abstract String getListenerId();

    abstract boolean hasListener();

    abstract void onCommand(int command, Intent intent);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!hasListener() || !getAction().equals(intent.getAction())) return;
        String id = getListenerId();
        if (id != null && !id.equals(intent.getStringExtra(UNIQUE_ID))) return;
        onCommand(intent.getIntExtra(COMMAND, 0), intent);
    }
}
