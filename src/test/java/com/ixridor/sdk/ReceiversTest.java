/*
 * Robolectric test of how the broadcast receivers filter what they deliver. One receiver of each
 * kind is registered on the application context with a listener that writes what it hears into
 * heard, a run of broadcasts is sent, and the recorded list shows which ones got through and in
 * what order. Every listener that has a unique id answers "a", so broadcasts created for "b" are
 * expected to be dropped, and each receiver sees only its own action.
 */
package com.ixridor.sdk;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import com.ixridor.sdk.receivers.ExpandOneBCReceiver;
import com.ixridor.sdk.receivers.ExpandTwoBCReceiver;
import com.ixridor.sdk.receivers.GeneralActivityReceiver;
import com.ixridor.sdk.receivers.InterstitialBCReceiver;
import com.ixridor.sdk.receivers.ResizeActivityReceiver;
import com.ixridor.sdk.receivers.ResizeBannerBCReceiver;
import com.ixridor.sdk.utils.entities.ViewCoords;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shared record filled by all listeners; each entry names the receiver and the callback, so
     * the list shows both who heard and in what order.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * Listener used for both the one-part and the two-part expand receivers; the name tells their
     * entries apart, and onShouldNotReattach records nothing.
     */
    private class Expand implements ExpandOneBCReceiver.ExpandBCListener {
        final String name;

        Expand(String name) {
            this.name = name;
        }

        public void onShouldNotReattach() {
        }

        public void onExpandEnd() {
            heard.add(name + " end");
        }

        public void onExpandStart() {
            heard.add(name + " start");
        }

        public String getUniqueId() {
            return "a";
        }
    }

    /**
     * sendBroadcast only queues delivery on the main looper; idling the looper right away delivers
     * each broadcast before the next is sent, so heard keeps the send order.
     */
    private void send(android.content.Intent intent) {
        context.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void intentsReachOnlyTheirActionAndId() {
        context.registerReceiver(new ExpandOneBCReceiver(new Expand("one")), new IntentFilter(ExpandOneBCReceiver.ACTION));
        context.registerReceiver(new ExpandTwoBCReceiver(new Expand("two")), new IntentFilter(ExpandTwoBCReceiver.ACTION));
        context.registerReceiver(new InterstitialBCReceiver(new InterstitialBCReceiver.InterstitialBCListener() {
            public void onInterstitialStart() {
            }

            public void onInterstitialEnd() {
                heard.add("interstitial end");
            }
        }), new IntentFilter(InterstitialBCReceiver.ACTION));
        context.registerReceiver(new GeneralActivityReceiver(new GeneralActivityReceiver.GeneralActivityBCListener() {
            public void onBackgroundPositionUpdate(ViewCoords coords) {
                heard.add("position " + coords.getX() + "," + coords.getY() + "," + coords.getWidth() + "," + coords.getHeight());
            }

            public String getUniqueId() {
                return "a";
            }
        }), new IntentFilter(GeneralActivityReceiver.ACTION));
        context.registerReceiver(new ResizeActivityReceiver(new ResizeActivityReceiver.ResizeActivityBCListener() {
            public void onBackgroundAttach() {
                heard.add("attach");
            }

            public String getUniqueId() {
                return "a";
            }
        }), new IntentFilter(ResizeActivityReceiver.ACTION));
        context.registerReceiver(new ResizeBannerBCReceiver(new ResizeBannerBCReceiver.ResizeBannerBCListener() {
            public void onResizeEnd() {
                heard.add("resize end");
            }

            public void onResizeStart() {
                heard.add("resize start");
            }

            public void onRemoveMock() {
                heard.add("remove mock");
            }

            public void onAddMock(Bitmap bitmap) {
                heard.add("add mock " + bitmap.getWidth());
            }

            public String getUniqueId() {
                return "a";
            }
        }), new IntentFilter(ResizeBannerBCReceiver.ACTION));

        send(ExpandOneBCReceiver.create("a", ExpandOneBCReceiver.commandStart()));
        // Sent for id "b", so the one-part receiver drops it and no "one end" is recorded.
        send(ExpandOneBCReceiver.create("b", ExpandOneBCReceiver.commandEnd()));
        // The end command reaches only the two-part receiver: it is recorded as "two end", while
        // the one-part receiver, which listens on its own action, hears nothing.
        send(ExpandTwoBCReceiver.create("a", ExpandTwoBCReceiver.commandEnd()));
        // The interstitial listener has no unique id, and this broadcast created with "-1" is
        // still recorded.
        send(InterstitialBCReceiver.create("-1", InterstitialBCReceiver.commandEnd()));
        send(GeneralActivityReceiver.create("a", GeneralActivityReceiver.commandBackgroundPosition(ViewCoords.createViewCoord(1, 2, 3, 4))));
        send(ResizeActivityReceiver.create("a", ResizeActivityReceiver.commandBackgroundAttach()));
        // Id "b" again, so it is dropped and "attach" appears only once.
        send(ResizeActivityReceiver.create("b", ResizeActivityReceiver.commandBackgroundAttach()));
        send(ResizeBannerBCReceiver.create("a", ResizeBannerBCReceiver.commandStart()));
        send(ResizeBannerBCReceiver.create("a", ResizeBannerBCReceiver.commandRemoveMock()));
        // The 7x5 bitmap reaches onAddMock, which records its width, 7.
        send(ResizeBannerBCReceiver.create("a", ResizeBannerBCReceiver.commandAddMock(Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888))));
        send(ResizeBannerBCReceiver.create("a", ResizeBannerBCReceiver.commandEnd()));
        // Eleven broadcasts give nine entries; the two sent for "b" are the only ones missing.
        assertEquals(Arrays.asList("one start", "two end", "interstitial end", "position 1,2,3,4", "attach",
                "resize start", "remove mock", "add mock 7", "resize end"), heard);
    }
}
