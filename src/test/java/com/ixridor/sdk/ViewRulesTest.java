/*
 * Robolectric tests of layout rules that need no loaded ad. They cover the close button
 * controller's states and layout params, the positions CoreResizeView and CoreExpandViewOne
 * compute for resize and expand near the screen edges and under a status bar, and the order in
 * which AdVisibilityUpdater reports visibility. The density is 2 for every test, so each dp value
 * given is doubled when checked in px.
 */
package com.ixridor.sdk;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixridor.sdk.resources.Dimen;
import com.ixridor.sdk.resources.Point;
import com.ixridor.sdk.utils.AdformEnum;
import com.ixridor.sdk.utils.Utils;
import com.ixridor.sdk.utils.entities.ExpandProperties;
import com.ixridor.sdk.utils.entities.ResizeProperties;
import com.ixridor.sdk.utils.managers.AdVisibilityUpdater;
import com.ixridor.sdk.utils.managers.CloseController;
import com.ixridor.sdk.view.CoreExpandViewOne;
import com.ixridor.sdk.view.CoreResizeView;
import com.ixridor.sdk.view.base.BaseCoreContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

    @Before
    public void setUp() {
        // Static density used when dp values turn into px; at 2 a 200x100 dp banner is 400x200 px,
        // the size passed to the helpers below.
        BaseCoreContainer.sDeviceDensity = 2f;
    }

    /**
     * A view that is also a CloseController.Listener and counts close clicks.
     */
    private static class ClosableView extends FrameLayout implements CloseController.Listener {
        int clicks;

        ClosableView() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onCloseClick() {
            clicks++;
        }
    }

    @Test
    public void closeControllerRegionRules() {
        // The controller requires a view that is also its Listener; a plain View is refused with
        // IllegalArgumentException.
        try {
            new CloseController(new View(RuntimeEnvironment.getApplication()));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        ClosableView view = new ClosableView();
        CloseController controller = new CloseController(view);
        assertEquals(View.GONE, controller.getCloseView().getVisibility());
        // Enabling alone shows no drawable; the drawable appears once useCustomClose(false) is
        // set.
        controller.setEnabled(true);
        assertNull(controller.getCloseView().getDrawable());
        controller.setUseCustomClose(false);
        assertNotNull(controller.getCloseView().getDrawable());
        // With a custom close the button is visible without a drawable, and a click still reaches
        // onCloseClick.
        controller.setUseCustomClose(true);
        assertEquals(View.VISIBLE, controller.getCloseView().getVisibility());
        assertNull(controller.getCloseView().getDrawable());
        controller.getCloseView().performClick();
        assertEquals(1, view.clicks);

        // Standard params pin the button to the top right; custom params set only the rules given,
        // so ALIGN_PARENT_RIGHT stays 0.
        RelativeLayout.LayoutParams standard = controller.getStandardLayoutParams();
        assertEquals(100, standard.width);
        assertEquals(RelativeLayout.TRUE, standard.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(RelativeLayout.TRUE, standard.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
        RelativeLayout.LayoutParams bottomLeft = controller.getCustomLayoutParams(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_LEFT);
        assertEquals(100, bottomLeft.height);
        assertEquals(0, bottomLeft.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(RelativeLayout.TRUE, bottomLeft.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
    }

    /** A 200x100 dp banner at (100, 300) px on a 720x1280 px screen, resized from there. */
    private static Bundle resize(int width, int height, int offsetX, int offsetY, AdformEnum.ResizeCloseType close, boolean allowOffscreen) throws Exception {
        // Fixed inputs: the banner at (100, 300) px and 400x200 px, screen and max size both
        // 720x1280 px, and the final flag true.
        return CoreResizeView.buildResizeProperties(ResizeProperties.createResizeProperties(width, height, offsetX, offsetY, close, allowOffscreen),
                new Point(100, 300), new Dimen(400, 200), new Dimen(720, 1280), new Dimen(720, 1280), true);
    }

    private static List<Integer> point(Bundle bundle) {
        // The computed top-left corner of the resized ad, in px.
        Point point = bundle.getParcelable("INNER_RESIZED_POINT");
        return Arrays.asList(point.x, point.y);
    }

    @Test
    public void resizeAndExpandOnScreenEdges() throws Exception {
        // Traces at density 2: an offset of (10, -10) dp is (20, -20) px, giving (120, 280). A
        // 300x200 dp ad is 600x400 px, and an offset of (200, 600) dp takes it to (500, 1500);
        // pushed back it sits at (720 - 600, 1280 - 400) = (120, 880). A 200x200 px ad offset to
        // (-100, -100) is clamped to (0, 0). With offscreen allowed, 600x200 px at x 500 reaches
        // 1100 but stays at (500, 300).
        assertEquals(Arrays.asList(120, 280), point(resize(200, 100, 10, -10, AdformEnum.ResizeCloseType.TOP_RIGHT, true)));
        // Past the right and bottom edges with offscreen refused, the ad is pushed back inside.
        assertEquals(Arrays.asList(120, 880), point(resize(300, 200, 200, 600, AdformEnum.ResizeCloseType.TOP_RIGHT, false)));
        // Past the left and top edges the same.
        assertEquals(Arrays.asList(0, 0), point(resize(100, 100, -100, -200, AdformEnum.ResizeCloseType.TOP_RIGHT, false)));
        // Offscreen allowed keeps the ad where it asked, as long as its close button stays on screen.
        assertEquals(Arrays.asList(500, 300), point(resize(300, 100, 200, 0, AdformEnum.ResizeCloseType.TOP_LEFT, true)));
        // The same ad with a top-right close would put the button past the 720 px edge, so it
        // throws.
        try {
            resize(300, 100, 200, 0, AdformEnum.ResizeCloseType.TOP_RIGHT, true);
            fail();
        } catch (com.ixridor.sdk.exceptions.AdParameterException expected) {
        }
        // At 400 dp the ad is 800 px, wider than the 720 px screen, so with offscreen refused it
        // cannot be placed.
        try {
            resize(400, 100, 0, 0, AdformEnum.ResizeCloseType.TOP_RIGHT, false);
            fail();
        } catch (com.ixridor.sdk.exceptions.AdParameterException expected) {
        }

        // The height of 400 dp becomes 800 px and the width of -1 comes out as the full 720 px.
        // The ad is placed at y = (1280 - 800) / 2 = 240, and the type reads back as ONE_PART.
        Bundle expand = CoreExpandViewOne.buildExpandProperties(ExpandProperties.createExpandProperties(-1, 400, false), null,
                new Point(100, 300), new Dimen(400, 200), new Dimen(720, 1280), new Dimen(400, 200));
        Dimen size = expand.getParcelable(CoreExpandViewOne.INNER_EXPANDED_SIZE);
        Point position = expand.getParcelable(CoreExpandViewOne.INNER_EXPANDED_CURRENT_POS);
        assertEquals(Arrays.asList(720, 800, 0, 240), Arrays.asList(size.width, size.height, position.x, position.y));
        assertEquals(AdformEnum.ExpandType.ONE_PART, AdformEnum.ExpandType.parseType(expand.getInt("INNER_EXPAND_TYPE")));
    }

    /** A 200x100 dp resize of a 400x200 px banner under a 50 px status bar (max size 720x1230 px). */
    private static Bundle resizeUnderStatusBar(int bannerY, int offsetY, AdformEnum.ResizeCloseType close, boolean check) throws Exception {
        // Only the banner's y, the offset, the close position and the last flag vary; the max size
        // is the screen height less the 50 px bar.
        return CoreResizeView.buildResizeProperties(ResizeProperties.createResizeProperties(200, 100, 0, offsetY, close, true),
                new Point(100, bannerY), new Dimen(400, 200), new Dimen(720, 1280), new Dimen(720, 1230), check);
    }

    /**
     * Banner y 1060 comes back as 1010, 50 px less, because points are measured from below the
     * bar; the 200 px tall ad ends at 1210, within 1230, so a bottom-right close fits. Banner y 60
     * is 10 px below the bar, and an offset of -20 dp (-40 px) would put the ad at -30, so it is
     * moved down to 0.
     */
    @Test
    public void resizeUnderStatusBarKeepsCloseButtonInMaxSizeArea() throws Exception {
        // Points are below the status bar. A close button that fits at the bottom moves nothing.
        assertEquals(Arrays.asList(100, 1010), point(resizeUnderStatusBar(1060, 0, AdformEnum.ResizeCloseType.BOTTOM_RIGHT, true)));
        // Repositioned 30 px above the area, the ad moves down until its close button is inside.
        assertEquals(Arrays.asList(100, 0), point(resizeUnderStatusBar(60, -20, AdformEnum.ResizeCloseType.TOP_LEFT, false)));
        assertTrue(Utils.isResizeCloseVisible(AdformEnum.ResizeCloseType.TOP_RIGHT));
        assertFalse(Utils.isResizeCloseVisible(AdformEnum.ResizeCloseType.UNDEFINED));
    }

    @Test
    public void visibilityUpdaterIsVisibleOnlyWhenLoadedOnScreenAndAppVisible() {
        final List<Boolean> pushed = new ArrayList<>();
        // The listener records each value the updater pushes, so the final list gives the order of
        // changes over all the calls below; isAnimating returns false throughout.
        AdVisibilityUpdater updater = new AdVisibilityUpdater(new AdVisibilityUpdater.Listener() {
            public void changeVisibility(boolean isVisible) {
                pushed.add(isVisible);
            }

            public boolean isAnimating() {
                return false;
            }
        });
        updater.setViewState(AdVisibilityUpdater.GeneralState.LOAD_SUCCESSFUL);
        updater.onPositionUpdate(true);
        updater.setViewState(AdVisibilityUpdater.AppVisibilityState.APP_VISIBLE);
        updater.onPositionUpdate(false);
        updater.setViewStateVisible();
        // Saving, restoring an empty bundle and then the saved one, destroying, and setting the
        // app visible again all come after the visible state, so the expected list also fixes what
        // each of these pushes.
        Bundle saved = updater.saveState();
        updater.restoreState(new Bundle());
        updater.restoreState(saved);
        updater.destroy();
        updater.setViewState(AdVisibilityUpdater.AppVisibilityState.APP_VISIBLE);
        assertEquals(Arrays.asList(false, false, true, false, true, false, true), pushed);
    }
}
