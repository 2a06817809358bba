/*
 * Keeps the native side of an MRAID creative in step with the page. Callers record state,
 * placement, sizes and positions in px, and each change sets a flag in changed. forceSettingUpdate
 * joins every flagged setting into one mraid._set script, with values converted to dp. Until
 * onPageFinished marks the page loaded, flags only build up. onPageFinished then fills unset
 * values from the CoreBridgeListener and flushes the defaults plus size. onPageStarted clears the
 * loaded mark for the next page.
 */
package com.ixridor.sdk.utils;

import com.ixridor.sdk.exceptions.AdParameterException;
import com.ixridor.sdk.resources.Dimen;
import com.ixridor.sdk.resources.Point;
import com.ixridor.sdk.utils.entities.ExpandProperties;
import com.ixridor.sdk.utils.entities.ResizeProperties;
import com.ixridor.sdk.view.inner.AdWebView;

import java.util.Locale;

/**
 * Native model of one creative's mraid properties. The change methods record values in px and
 * mark them changed; forceSettingUpdate pushes settings (in dp) to the creative's mraid object.
 * The settings are numbered: 0 screenSize, 1 maxSize, 2 defaultPosition, 3 currentPosition,
 * 4 state, 5 placementType, 6 viewable, 7 size. Nothing is pushed before the page has loaded;
 * then the default settings and the size go out and the creative confirms each one.
 * The creative's commands reach the MraidListener through MraidCommandFactory.
 */
public class MraidBridge {
    /**
     * Indexes 0 to 5 go out after every page load; viewable (6) and size (7) are not in this list.
     */
    private static final int[] DEFAULT_SETTINGS = {0, 1, 2, 3, 4, 5};
    /**
     * Length of changed; any index passed to forceSettingUpdate must stay below this or the array
     * access throws.
     */
    private static final int SETTINGS_COUNT = 8;

    private final AdWebView webView;
    private MraidListener mraidListener;
    private CoreBridgeListener coreBridgeListener;

    private AdformEnum.State state;
    private AdformEnum.PlacementType placementType;
    private Dimen screenSize = new Dimen();
    private Dimen maxSize = new Dimen();
    private Point defaultPosition = new Point(0, 0);
    private Dimen defaultDimen = new Dimen();
    private Point currentPosition = new Point(0, 0);
    private Dimen currentDimen = new Dimen();
    private boolean viewable;
    private boolean useCustomClose;
    private boolean isPageLoaded;
    /**
     * Dirty flags by setting index; a flag is cleared only when its setting is written into a
     * pushed script.
     */
    private final boolean[] changed = new boolean[SETTINGS_COUNT];

    public interface MraidListener {
        void onMraidExpand(String url, ExpandProperties properties);

        void onMraidResize(ResizeProperties properties) throws AdParameterException;

        void onMraidClose();

        void onMraidUseCustomClose(boolean useCustomClose);

        void onMraidSetOrientation(boolean isLocked, AdformEnum.ForcedOrientation forcedOrientation);
    }

    /** The host container: gives the values a freshly loaded creative starts from. */
    public interface CoreBridgeListener {
        AdformEnum.State getDefaultState();

        AdformEnum.PlacementType getDefaultPlacementType();

        Dimen getMaxSize();

        Dimen getFullScreenSize();
    }

    public MraidBridge(AdWebView webView) {
        this.webView = webView;
    }

    /**
     * For example, getDefaultSettingsWithAppend(7) returns {0,1,2,3,4,5,7}.
     */
    public static int[] getDefaultSettingsWithAppend(int... extra) {
        int[] settings = new int[DEFAULT_SETTINGS.length + extra.length];
        System.arraycopy(DEFAULT_SETTINGS, 0, settings, 0, DEFAULT_SETTINGS.length);
        System.arraycopy(extra, 0, settings, DEFAULT_SETTINGS.length, extra.length);
        return settings;
    }

    public void setMraidListener(MraidListener mraidListener) {
        this.mraidListener = mraidListener;
    }

    public MraidListener getMraidListener() {
        return mraidListener;
    }

    public void setCoreBridgeListener(CoreBridgeListener coreBridgeListener) {
        this.coreBridgeListener = coreBridgeListener;
    }

    /** Returns whether the state changed. */
    public boolean changeState(AdformEnum.State state) {
        // Compares by identity, which is exact for enums; setting the same state again returns
        // false.
        boolean isChanged = this.state != state;
        this.state = state;
        // The OR keeps an earlier unsent change flagged, even when this call changes nothing.
        changed[4] |= isChanged;
        return isChanged;
    }

    /** Pushes the changed settings now when something changed. */
    public void runPropertyUpdate(boolean isChanged) {
        if (isChanged) forceSettingUpdate();
    }

    public void setPlacementType(AdformEnum.PlacementType placementType) {
        changed[5] |= this.placementType != placementType;
        this.placementType = placementType;
    }

    public void resetAllPositions() {
        defaultPosition = new Point(0, 0);
        defaultDimen = new Dimen();
        currentPosition = new Point(0, 0);
        currentDimen = new Dimen();
        // All three are flagged so the zeroed values reach the creative on the next push.
        changed[2] = changed[3] = changed[7] = true;
    }

    public void changeDefaultPosition(Point position, Dimen size) {
        // Both arguments are copied, so callers may reuse their own objects.
        defaultPosition = new Point(position);
        defaultDimen = new Dimen(size);
        changed[2] = true;
    }

    /** With push, the default position goes to the creative at once. */
    public void changeDefaultPosition(Point position, Dimen size, boolean push) {
        changeDefaultPosition(position, size);
        if (push) forceSettingUpdate(2);
    }

    public void changeCurrentPosition(Point position) {
        // A null position is ignored and leaves the flag as it was.
        if (position != null) {
            currentPosition = new Point(position);
            changed[3] = true;
        }
    }

    public void changeSize(Dimen size) {
        currentDimen = new Dimen(size);
        // currentDimen supplies the width and height of currentPosition as well as the size
        // setting, so both are flagged.
        changed[3] = changed[7] = true;
    }

    public void changeMaxSize(Dimen size) {
        maxSize = new Dimen(size);
        changed[1] = true;
    }

    public void changeScreenSize(Dimen size) {
        screenSize = new Dimen(size);
        changed[0] = true;
    }

    public void changeViewable(boolean viewable) {
        changed[6] |= this.viewable != viewable;
        this.viewable = viewable;
        // Pushes even when viewable did not change, which flushes anything else pending.
        forceSettingUpdate();
    }

    /**
     * Not one of the numbered settings, so it is never pushed to the creative.
     */
    public void setUseCustomClose(boolean useCustomClose) {
        this.useCustomClose = useCustomClose;
    }

    public boolean useCustomClose() {
        return useCustomClose;
    }

    public Point getCurrentPosition() {
        return currentPosition;
    }

    public Dimen getCurrentDimen() {
        return currentDimen;
    }

    public Point getDefaultPosition() {
        return defaultPosition;
    }

    public Dimen getDefaultDimen() {
        return defaultDimen;
    }

    public void onPageStarted() {
        isPageLoaded = false;
    }

    /** A new page starts from the host's defaults for what nobody has set yet. */
    public void onPageFinished() {
        isPageLoaded = true;
        if (coreBridgeListener != null) {
            // Fills only what is still unset: a null state or placement, or a 0x0 max or screen
            // size. Values set before the page loaded are kept.
            if (state == null) changeState(coreBridgeListener.getDefaultState());
            if (placementType == null) setPlacementType(coreBridgeListener.getDefaultPlacementType());
            if (maxSize.isZero()) changeMaxSize(coreBridgeListener.getMaxSize());
            if (screenSize.isZero()) changeScreenSize(coreBridgeListener.getFullScreenSize());
        }
        // Sends 0 to 5 and 7, plus anything else already flagged, such as viewable if it changed
        // earlier.
        forceSettingUpdate(getDefaultSettingsWithAppend(7));
    }

    public void fireReady() {
        // Skipped before the page loads; the JS guard avoids an error when the page has no mraid
        // object.
        if (isPageLoaded) webView.evaluateJavascript("window.mraid&&mraid._ready()", null);
    }

    /** Pushes the given settings and every changed one; order and repeats do not matter. */
    public void forceSettingUpdate(int... settingIndexes) {
        // Flags are set even before load, so the requested settings wait for the first push after
        // onPageFinished.
        for (int index : settingIndexes) changed[index] = true;
        if (!isPageLoaded) return;
        StringBuilder js = new StringBuilder("if(window.mraid){");
        boolean any = false;
        for (int i = 0; i < SETTINGS_COUNT; i++) {
            if (changed[i]) {
                // Settings go out in index order, whatever order they were flagged in.
                js.append("mraid._set(").append(setting(i)).append(");");
                changed[i] = false;
                any = true;
            }
        }
        // No script is evaluated when nothing was flagged.
        if (any) webView.evaluateJavascript(js.append('}').toString(), null);
    }

    private String setting(int index) {
        switch (index) {
            case 0:
                return "'screenSize'," + size(screenSize);
            case 1:
                return "'maxSize'," + size(maxSize);
            case 2:
                return "'defaultPosition'," + position(defaultPosition, defaultDimen);
            case 3:
                return "'currentPosition'," + position(currentPosition, currentDimen);
            case 4:
                // A null state is sent as 'loading'; otherwise the enum name is lower-cased, so
                // EXPANDED becomes 'expanded'. Locale.US keeps the casing the same on every device
                // locale.
                return "'state','" + (state == null ? "loading" : state.name().toLowerCase(Locale.US)) + "'";
            case 5:
                return "'placementType','" + (placementType == null ? "inline" : placementType.name().toLowerCase(Locale.US)) + "'";
            case 6:
                return "'viewable'," + viewable;
            // Index 7 lands here, as would any other index outside 0 to 6.
            default:
                return "'size'," + size(currentDimen);
        }
    }

    private static String size(Dimen dimen) {
        // Each px value passes through Utils.pxToDp, so the creative sees dp.
        return "{width:" + Utils.pxToDp(dimen.width) + ",height:" + Utils.pxToDp(dimen.height) + "}";
    }

    private static String position(Point point, Dimen dimen) {
        return "{x:" + Utils.pxToDp(point.x) + ",y:" + Utils.pxToDp(point.y) + ",width:" + Utils.pxToDp(dimen.width) + ",height:" + Utils.pxToDp(dimen.height) + "}";
    }
}
