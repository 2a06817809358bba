/*
 * The resize activity builds intents with create and one of four command helpers. On the banner
 * side, the base onReceive keeps only this action and this listener's unique id. onCommand then
 * maps START, END, REMOVE_MOCK and ADD_MOCK to the matching listener calls. ADD_MOCK is the only
 * command that carries a payload, the snapshot bitmap.
 */
package com.ixridor.sdk.receivers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * Lets the resize activity drive the banner slot with the same unique id: start, end and the
 * placeholder snapshot shown while the ad animates.
 */
public class ResizeBannerBCReceiver extends BaseBCReceiver {
    public static final String ACTION = "com.ixridor.app.RESIZE_RECEIVER";

    private ResizeBannerBCListener listener;

    public interface ResizeBannerBCListener {
        void onResizeEnd();

        void onResizeStart();

        void onRemoveMock();

        void onAddMock(Bitmap mockedUpBitmap);

        String getUniqueId();
    }

    public ResizeBannerBCReceiver(ResizeBannerBCListener listener) {
        this.listener = listener;
    }

    public static Intent create(String uniqueId, Bundle command) {
        return create(ACTION, uniqueId, command);
    }

    public static Bundle commandStart() {
        return command(START);
    }

    public static Bundle commandEnd() {
        return command(END);
    }

    public static Bundle commandRemoveMock() {
        return command(REMOVE_MOCK);
    }

    /**
     * The bitmap goes in as a Parcelable under PAYLOAD, and onCommand reads it back with
     * getParcelableExtra for onAddMock.
     */
    public static Bundle commandAddMock(Bitmap bitmap) {
        Bundle bundle = command(ADD_MOCK);
        bundle.putParcelable(PAYLOAD, bitmap);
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
        // Unknown values fall through with no call, including 0, which getIntExtra returns when
        // COMMAND is absent.
        switch (command) {
            case START:
                listener.onResizeStart();
                break;
            case END:
                listener.onResizeEnd();
                break;
            case REMOVE_MOCK:
                listener.onRemoveMock();
                break;
            case ADD_MOCK:
                // An intent without PAYLOAD hands onAddMock null.
                listener.onAddMock(intent.getParcelableExtra(PAYLOAD));
                break;
        }
    }
}
