/*
 * Robolectric tests drive ContentLoadManager and AdService against a stub.AdServer started for
 * each test, whose URL is published in the ixridor.ad.url system property. await alternates idling
 * the main looper with short sleeps, so callbacks posted to the main thread and work running
 * elsewhere both get time to finish. Each AdService gets a binder that reads the mutable masterTag
 * field on every call, so a test changes the tag between starts to choose the stub's reply. The
 * service's notifications, either entities or NetworkError objects, collect in results in the
 * order they arrive.
 */
package com.ixridor.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ixridor.sdk.mraid.AdService;
import com.ixridor.sdk.mraid.properties.MraidDeviceIdProperty;
import com.ixridor.sdk.network.app.entities.entities.AdServingEntity;
import com.ixridor.sdk.network.base.ito.network.NetworkError;
import com.ixridor.sdk.network.base.ito.observable.ObservableService.Status;
import com.ixridor.sdk.resources.Dimen;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.AdformEnum;
import com.ixridor.sdk.utils.builders.RequestPropertyBuilder;
import com.ixridor.sdk.utils.managers.ContentLoadManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import stub.AdServer;

/** The contract request against stub.AdServer, through ContentLoadManager and AdService. */
@RunWith(RobolectricTestRunner.class)
public class AdContractTest {
    private AdServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> results = new ArrayList<>();
    /**
     * The stub's replies as used here: 4001 and 4002 succeed with a creative, 9999 fails with a
     * server error, and 0 leaves the service stopped.
     */
    private int masterTag = 4001;

    @Before
    public void setUp() throws Exception {
        server = AdServer.start(0);
        // This is set only after the server has started, because the URL is known only then;
        // tearDown clears it again.
        System.setProperty("ixridor.ad.url", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("ixridor.ad.url");
    }

    private void await(Callable<Boolean> done) throws Exception {
        // The loop runs at most 1000 rounds of 10 ms sleep plus looper idling, roughly ten
        // seconds, before giving up.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so a condition met on the last round
        // still passes.
        assertTrue("timed out", done.call());
    }

    private AdService service() {
        AdService service = new AdService();
        service.setListener(new AdService.AdServiceBinder() {
            public MraidDeviceIdProperty getDeviceId() { return MraidDeviceIdProperty.createWithDeviceId(context); }
            public String getUserAgent() { return "test"; }
            public Context getContext() { return context; }
            public int getMasterTagId() { return masterTag; }
            public AdSize getAdSize() { return new AdSize(320, 50); }
            public AdformEnum.PlacementType getDefaultPlacementType() { return AdformEnum.PlacementType.INLINE; }
        });
        // The observer only appends, so results.size() counts notifications and results.get(i) is
        // the (i+1)-th one.
        service.addObserver((o, data) -> results.add(data));
        return service;
    }

    @Test
    public void contentLoadManagerLoadsContractOrFails() throws Exception {
        final List<String> sources = new ArrayList<>();
        final int[] failed = {0};
        final ContentLoadManager manager = new ContentLoadManager();
        manager.setListener(new ContentLoadManager.ContentLoaderListener() {
            public void onContentLoadSuccessful(String response) { sources.add(response); }
            public void onContentLoadFailed() { failed[0]++; }
        });
        // This asks for a 300x250 inline size on tag 4002; the assertion below expects the
        // returned source to carry that size as CSS width and height.
        manager.loadContent(manager.getContractTask(null, RequestPropertyBuilder.startJsonBuilder().addMasterTag(4002)
                .addSize(AdformEnum.PlacementType.INLINE, new AdSize(300, 250)), context, 4002, new Dimen(300, 250)));
        // isLoading is true right after loadContent, before the callback fires, and false once the
        // content has arrived.
        assertTrue(manager.isLoading());
        await(() -> !sources.isEmpty());
        assertTrue(sources.get(0), sources.get(0).contains("width:300px;height:250px") && sources.get(0).contains("first month free"));
        assertFalse(manager.isLoading());

        // Tag 9999 makes the stub refuse the contract, so the failure callback fires once and no
        // ad-serving response is kept.
        manager.loadContent(manager.getContractTask(null, RequestPropertyBuilder.startJsonBuilder().addMasterTag(9999), context, 9999, null));
        await(() -> failed[0] == 1);
        assertNull(manager.getLastAdServingResponse());

        // Both a null builder and a property builder started from null make getContractTask throw
        // ContentLoadException.
        for (RequestPropertyBuilder builder : new RequestPropertyBuilder[] {null, RequestPropertyBuilder.startPropertyBuilder(null)}) {
            try {
                manager.getContractTask(null, builder, context, 0, null);
                fail();
            } catch (ContentLoadManager.ContentLoadException expected) {
            }
        }
    }

    @Test
    public void adServiceNotifiesEntityAndHoldsItWhilePaused() throws Exception {
        final AdService service = service();
        assertNull(service.getContractImpressionUrl());
        service.startService();
        assertEquals(Status.RUNNING, service.getStatus());
        // The service is paused right after starting. The request still completes and sets the
        // impression URL, but the notification is held back until resume.
        service.pauseService();
        await(() -> service.getContractImpressionUrl() != null);
        assertTrue(results.isEmpty());
        service.resumeService();
        assertEquals(Status.RUNNING, service.getStatus());
        assertTrue(AdServingEntity.getSource((AdServingEntity) results.get(0)).contains("width:320px;height:50px"));
        // The URL joins the server URL, the master tag, an empty publisher and the binder's 320x50
        // size.
        assertEquals(server.url() + "impression/4001?publisher=&size=320x50", service.getContractImpressionUrl());
        // A second resume and a start while already running send neither another notification nor
        // a second contract request.
        service.resumeService();
        service.startService();
        assertEquals(1, results.size());
        assertEquals(1, server.contracts().size());

        service.stopService();
        // Resume after stop does not restart the service; the status stays STOPPED.
        service.resumeService();
        assertEquals(Status.STOPPED, service.getStatus());
        masterTag = 4002;
        // Here the service is started and stopped at once on tag 4002. The request still completes
        // and updates the impression URL, yet results stays at one notification.
        service.startService();
        service.stopService();
        await(() -> service.getContractImpressionUrl().contains("4002"));
        assertEquals(1, results.size());
    }

    @Test
    public void adServiceErrors() throws Exception {
        masterTag = 9999;
        AdService service = service();
        service.startService();
        await(() -> results.size() == 1);
        assertEquals(NetworkError.Type.SERVER, ((NetworkError) results.get(0)).getType());

        service.stopService();
        // With the server stopped, a valid tag yields a NETWORK error instead of a SERVER error.
        server.stop();
        masterTag = 4001;
        service.startService();
        await(() -> results.size() == 2);
        assertEquals(NetworkError.Type.NETWORK, ((NetworkError) results.get(1)).getType());

        service.stopService();
        // With tag 0, startService leaves the status at STOPPED.
        masterTag = 0;
        service.startService();
        assertEquals(Status.STOPPED, service.getStatus());
    }

    @Test
    public void customDataIsSentOnce() throws Exception {
        HashMap<String, String> custom = new HashMap<>();
        custom.put("genre", "drama");
        // The publisher id and custom data are static SDK state, so the finally block resets them
        // with -1 and null for the other tests.
        AdformSDK.setPublisherIdAndCustomData(7, custom);
        try {
            AdService service = service();
            service.startService();
            await(() -> results.size() == 1);
            assertTrue(AdformSDK.isCustomDataSent());
            service.stopService();
            service.startService();
            await(() -> results.size() == 2);
            JSONObject first = new JSONObject(server.contracts().get(0));
            JSONObject second = new JSONObject(server.contracts().get(1));
            assertEquals("drama", first.getJSONObject("custom_data").getString("genre"));
            // Only the first contract body carries custom_data; the second leaves it out but still
            // carries publisher_id 7 and master_tag_id 4001.
            assertFalse(second.has("custom_data"));
            assertEquals(7, second.getInt("publisher_id"));
            assertEquals(4001, second.getInt("master_tag_id"));
            // Publisher 7 now appears in the impression URL, where the earlier test saw an empty
            // value.
            assertTrue(AdServingEntity.getImpressionUrl((AdServingEntity) results.get(1)).endsWith("4001?publisher=7&size=320x50"));
        } finally {
            AdformSDK.setPublisherIdAndCustomData(-1, null);
        }
    }
}
