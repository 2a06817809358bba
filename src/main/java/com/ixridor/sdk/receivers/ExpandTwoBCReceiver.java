package com.ixridor.sdk.receivers;

import android.content.Intent;
import android.os.Bundle;

/**
 * Tells the banner with the same unique id that its two-part expand started or ended.
 */
public class ExpandTwoBCReceiver extends ExpandOneBCReceiver {
    public static final String ACTION = "com.ixridor.app.EXPAND_TWO_RECEIVER";

    public ExpandTwoBCReceiver(ExpandBCListener listener) {
        super(listener);
    }

    public static Intent create(String uniqueId, Bundle command) {
        return create(ACTION, uniqueId, command);
    }

    @Override
    String getAction() {
        return ACTION;
    }
}
