/*
 * Robolectric tests of how request properties are rendered as JSON and as a URL query. They also
 * cover RequestPropertyBuilder's rules for null values and for use without a list, AdSize's dp and
 * px forms, and the checks in the expand and resize parameter builders. The static device density
 * is set by the tests that need it, because px values depend on it. Failures are checked with a
 * local assertThrows that demands the exact exception class.
 */
package com.ixridor.sdk;

import static org.junit.Assert.*;

import com.ixridor.sdk.exceptions.AdParameterException;
import com.ixridor.sdk.mraid.properties.MraidBaseProperty;
import com.ixridor.sdk.mraid.properties.MraidCarrierProperty;
import com.ixridor.sdk.mraid.properties.MraidCustomProperty;
import com.ixridor.sdk.mraid.properties.MraidMasterTagProperty;
import com.ixridor.sdk.mraid.properties.MraidPlacementProperty;
import com.ixridor.sdk.mraid.properties.SimpleMraidProperty;
import com.ixridor.sdk.resources.Dimen;
import com.ixridor.sdk.resources.Point;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.AdformEnum;
import com.ixridor.sdk.utils.builders.ExpandParameterBuilder;
import com.ixridor.sdk.utils.builders.RequestPropertyBuilder;
import com.ixridor.sdk.utils.builders.ResizeParameterBuilder;
import com.ixridor.sdk.view.base.BaseCoreContainer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** Request property rendering, the request builder's rules, and the expand/resize builders. */
@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest {

    /**
     * Like Runnable but allowed to throw, so lambdas can call builder methods that declare checked
     * exceptions.
     */
    private interface Step {
        void run() throws Exception;
    }

    /**
     * fail() throws an AssertionError, which is not an Exception and so escapes the catch; a
     * subclass of the expected type also fails, because the class must match exactly.
     */
    private static void assertThrows(Class<? extends Exception> type, Step step) {
        try {
            step.run();
            fail("no " + type.getSimpleName());
        } catch (Exception e) {
            assertEquals(type, e.getClass());
        }
    }

    @Test
    public void renderersJoinJsonAndUrlFormsSkippingNulls() throws Exception {
        HashMap<String, String> custom = new HashMap<>();
        custom.put("genre", "dra ma");
        // The list mixes a value containing a quote, a null entry, a carrier with no fields, a
        // master tag, a size, a null-valued property and custom params, so that every rendering
        // rule is exercised at once.
        ArrayList<MraidBaseProperty> list = new ArrayList<>(Arrays.asList(SimpleMraidProperty.createWithKeyAndValue("q", "a\"b"), null,
                MraidCarrierProperty.createWithProperties(null, null, null), MraidMasterTagProperty.createWithMasterTag(5),
                MraidPlacementProperty.createWithSize(320, 50), SimpleMraidProperty.createWithKeyAndValue("n", null),
                MraidCustomProperty.createWithCustomParams(custom)));
        String json = MraidBaseProperty.getRequestPropertiesToString(list);
        // In JSON the null entry and the empty carrier vanish, the null value stays as null, the
        // quote is escaped, size becomes a nested object and custom params nest under custom_data.
        assertEquals("{\"q\":\"a\\\"b\",\"master_tag_id\":5,\"size\":{\"width\":320,\"height\":50},\"n\":null,\"custom_data\":{\"genre\":\"dra ma\"}}", json);
        // Parsing the JSON back restores the original quote, so the escaping round-trips.
        assertEquals("a\"b", new JSONObject(json).getString("q"));
        // In the query the quote becomes %22 and the space %20, the null value becomes an empty
        // "n=", size becomes 320x50, and custom params appear as keys of their own.
        assertEquals("?q=a%22b&master_tag_id=5&size=320x50&n=&genre=dra%20ma", MraidBaseProperty.getUrlPropertiesToString(list));
        // An empty list still renders as "{}", but a list holding only null gives an empty query
        // with no "?".
        assertEquals("{}", MraidBaseProperty.getRequestPropertiesToString(new ArrayList<MraidBaseProperty>()));
        assertEquals("", MraidBaseProperty.getUrlPropertiesToString(new ArrayList<MraidBaseProperty>(Arrays.asList((MraidBaseProperty) null))));
    }

    @Test
    public void requestBuilderNullAndUninitialisedRules() throws Exception {
        // A null value is written as JSON null unless ignoreNull is set before it.
        assertEquals("{\"a\":null}", RequestPropertyBuilder.startJsonBuilder().addProperty("a", null).build());
        assertEquals("{}", RequestPropertyBuilder.startJsonBuilder().setIgnoreNull(true).addProperty("a", null).build());
        ArrayList<MraidBaseProperty> list = new ArrayList<>();
        // ignoreNull applies only from the moment it is set: the first null is added and the
        // second skipped, which leaves one entry.
        RequestPropertyBuilder.startPropertyBuilder(list).addProperty((MraidBaseProperty) null).setIgnoreNull(true).addProperty((MraidBaseProperty) null);
        assertEquals(1, list.size());
        // throwOnNull wins over ignoreNull and raises IllegalArgumentException rather than
        // AdParameterException.
        assertThrows(IllegalArgumentException.class, () -> RequestPropertyBuilder.startJsonBuilder().setIgnoreNull(true).setThrowOnNull(true).addProperty((MraidBaseProperty) null));
        // A master tag of 0 is refused.
        assertThrows(AdParameterException.class, () -> RequestPropertyBuilder.startJsonBuilder().addMasterTag(0));
        // For an interstitial the size renders as 1x1 whatever AdSize is given, and an inline
        // placement with no size adds nothing. With nothing set, custom params and publisher id
        // add nothing either.
        assertEquals("?size=1x1", RequestPropertyBuilder.startGetBuilder().addSize(AdformEnum.PlacementType.INTERSTITIAL, new AdSize(320, 50))
                .addSize(AdformEnum.PlacementType.INLINE, null).addCustomParamsAndPublisherId().build());

        // A builder started on a null list is uninitialised: every call in the loop,
        // getPropertyList and build included, throws AdParameterException.
        final RequestPropertyBuilder uninitialised = RequestPropertyBuilder.startPropertyBuilder(null);
        for (Step step : new Step[] {() -> uninitialised.addProperty("a", "b"), () -> uninitialised.addProperty((MraidBaseProperty) null),
                () -> uninitialised.addMasterTag(1), () -> uninitialised.addSize(AdformEnum.PlacementType.INLINE, null),
                () -> uninitialised.addCustomParamsAndPublisherId(), () -> uninitialised.getPropertyList(), () -> uninitialised.build()}) {
            assertThrows(AdParameterException.class, step);
        }
    }

    @Test
    public void adSizeIsDpForRequestAndPxForLayout() {
        // The density is static and shared by all tests, so each test sets it; at 1.5 the 320x50
        // size stays 320x50 in dp and becomes 480x75 px.
        BaseCoreContainer.sDeviceDensity = 1.5f;
        AdSize size = new AdSize(320, 50);
        assertEquals(320, size.toDimen().width);
        assertEquals(50, size.toDimen().height);
        assertEquals(480, size.getWidthInPx());
        assertEquals(75, size.getHeightInPx());
    }

    @Test
    public void expansionBuilderChecksThrow() throws Exception {
        // At density 1 dp and px agree, so the numbers below compare directly.
        BaseCoreContainer.sDeviceDensity = 1f;
        // Each of these four builders lacks dimensions its step needs and throws
        // AdParameterException: an expand builder with only a max size, a resize builder with only
        // a screen size, and two resize builders given nothing.
        assertThrows(AdParameterException.class, () -> ExpandParameterBuilder.start().addDimen("INNER_EXTRA_MAX_SIZE", new Dimen(1, 1)).calculateSize());
        assertThrows(AdParameterException.class, () -> ResizeParameterBuilder.start().addDimen("INNER_EXTRA_SCREEN_SIZE", new Dimen(400, 800)).calculateMaxSizeOffset());
        assertThrows(AdParameterException.class, () -> ResizeParameterBuilder.start().calculateContainerOverextend());
        assertThrows(AdParameterException.class, () -> ResizeParameterBuilder.start().validateCloseButtonOverExtend());
        // A 500 px wide ad cannot fit a 400 px screen, so refusing offscreen throws; at 300 px the
        // check passes even though 150 + 300 = 450 runs past the edge.
        assertThrows(AdParameterException.class, () -> resize(500, false).validateOffscreenFlag());
        // With offscreen allowed the 300 px ad ends at 450, past the 400 px edge, so a top-right
        // close button would be off screen and is refused, while a top-left one at x 150 is
        // accepted.
        assertThrows(AdParameterException.class, () -> resize(300, true).calculateCloseOverextend(AdformEnum.ResizeCloseType.TOP_RIGHT).validateCloseButtonOverExtend());
        resize(300, true).calculateCloseOverextend(AdformEnum.ResizeCloseType.TOP_LEFT).validateCloseButtonOverExtend();
        resize(300, false).validateOffscreenFlag();
    }

    /** A banner at x 150 in a 400x800 screen resized to width x 100 with no offset. */
    private static ResizeParameterBuilder resize(int width, boolean allowOffscreen) throws AdParameterException {
        // The chain ends with calculateMaxSizeOffset, so callers continue from the builder after
        // that step.
        return ResizeParameterBuilder.start()
                .addDimen("INNER_EXTRA_SCREEN_SIZE", new Dimen(400, 800))
                .addDimen("INNER_EXTRA_MAX_SIZE", new Dimen(400, 800))
                .addDimen("INNER_RESIZED_DIMEN", new Dimen(width, 100))
                .addPoint("INNER_RESIZED_OFFSET", new Point(0, 0))
                .addCurrentLocation(new Point(150, 0))
                .addBoolean("INNER_EXTRA_ALLOW_OFFSCREEN", allowOffscreen)
                .calculateMaxSizeOffset();
    }
}
