/*
 * Tracks three independent conditions of an ad view (whether its content loaded, whether it is on
 * screen, and whether the app is showing) and reduces them to one visible-or-not flag. Every
 * setter funnels into the three-argument setViewState, which stores all three and pushes the
 * combined flag to the listener on each call, even when nothing changed. Position updates arrive
 * through onPositionUpdate. The three states can be written to a Bundle as ints and read back,
 * after which the restored combination is re-sent.
 */
package com.ixridor.sdk.utils.managers;

import android.os.Bundle;

public class AdVisibilityUpdater implements AdPositionUpdater.VisibilityListener {
    /**
     * Bundle keys used by saveState and restoreState; each maps to one enum's int value.
     */
    public static final String GENERAL_STATE = "GENERAL_STATE";
    public static final String ON_SCREEN_STATE = "ON_SCREEN_STATE";
    public static final String APP_STATE = "APP_STATE";

    public static final String IGNORE_CHANGE_STATE = "IGNORE_CHANGE_STATE";
    /**
     * Starts as failed, off screen and hidden, so the flag stays false until all three are moved
     * to their positive values.
     */
    private GeneralState generalState = GeneralState.LOAD_FAIL;
    private OnScreenState onScreenState = OnScreenState.OFF_SCREEN;
    private AppVisibilityState appState = AppVisibilityState.APP_HIDDEN;
    private Listener listener;

    public AdVisibilityUpdater(Listener listener) {
        this.listener = listener;
    }

    /** ON SCREEN-OFF SCREEN listener **/

    public interface Listener {
        void changeVisibility(boolean isVisible);

        boolean isAnimating();
    }

    @Override
    public void onPositionUpdate(boolean isVisible) {
        // Changes only the on-screen part; the load and app states are kept as they are.
        setViewState(isVisible ? OnScreenState.ON_SCREEN : OnScreenState.OFF_SCREEN);
    }

    public void restoreOldState() {
        // Re-sends the stored combination without changing it, so the listener receives the
        // current flag again.
        setViewState(generalState, onScreenState, appState);
    }

    public void setViewStateVisible() {
        // The two fields are set directly and the app state goes through its setter, so the
        // listener is called only once, with true.
        onScreenState = OnScreenState.ON_SCREEN;
        generalState = GeneralState.LOAD_SUCCESSFUL;
        setViewState(AppVisibilityState.APP_VISIBLE);
    }

    public void setViewState(GeneralState stateType) {
        setViewState(stateType, onScreenState, appState);
    }

    public void setViewState(OnScreenState onScreenState) {
        setViewState(generalState, onScreenState, appState);
    }

    public void setViewState(AppVisibilityState appVisibilityState) {
        setViewState(generalState, onScreenState, appVisibilityState);
    }

    public void setViewState(final GeneralState stateType, final OnScreenState onScreenState, final AppVisibilityState appVisibilityState) {
        this.generalState = stateType;
        this.onScreenState = onScreenState;
        this.appState = appVisibilityState;

        // Visible only when all three hold; for example, LOAD_SUCCESSFUL, ON_SCREEN and APP_HIDDEN
        // gives false.
        boolean isVisible = this.generalState == GeneralState.LOAD_SUCCESSFUL &&
                this.onScreenState == OnScreenState.ON_SCREEN &&
                appState == AppVisibilityState.APP_VISIBLE;

        // After destroy the states still update, but no one is notified.
        if (listener != null)
            listener.changeVisibility(isVisible);
    }

    public void destroy() {
        listener = null;
    }

    /** BUNDLE SAVING / RESTORING **/

    public Bundle saveState() {
        Bundle saveBundle = new Bundle();
        saveBundle.putInt(GENERAL_STATE, generalState.getValue());
        saveBundle.putInt(ON_SCREEN_STATE, onScreenState.getValue());
        saveBundle.putInt(APP_STATE, appState.getValue());
        return saveBundle;
    }

    public void restoreState(Bundle saveState) {
        if (saveState != null) {
            // Bundle.getInt returns 0 for a missing key, which parses to LOAD_SUCCESSFUL,
            // ON_SCREEN and APP_HIDDEN.
            generalState = GeneralState.parseType(saveState.getInt(GENERAL_STATE));
            onScreenState = OnScreenState.parseType(saveState.getInt(ON_SCREEN_STATE));
            appState = AppVisibilityState.parseType(saveState.getInt(APP_STATE));
            restoreOldState();
        }
    }

    @Override
    public String toString() {
        return "AdVisibilityUpdater{" +
                "generalState=" + generalState +
                ", onScreenState=" + onScreenState +
                ", appState=" + appState +
                '}';
    }

    /** ENUMERATIONS **/

    public enum GeneralState {
        /**
         * The int values are what saveState stores, so changing them would make restoreState
         * misread saved bundles.
         */
        LOAD_SUCCESSFUL(0), LOAD_FAIL(1);

        private int value;

        private GeneralState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static GeneralState parseType(int status) {
            switch (status) {
                case 0:
                    return LOAD_SUCCESSFUL;
                case 1:
                    return LOAD_FAIL;
                default:
                    // Any value other than 0 or 1 is read as LOAD_SUCCESSFUL.
                    return LOAD_SUCCESSFUL;
            }
        }
    }

    public enum OnScreenState {
        ON_SCREEN(0), OFF_SCREEN(1);

        private int value;

        private OnScreenState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static OnScreenState parseType(int status) {
            switch (status) {
                case 0:
                    return ON_SCREEN;
                case 1:
                    return OFF_SCREEN;
                default:
                    // Unknown values fall back to OFF_SCREEN.
                    return OFF_SCREEN;
            }
        }
    }

    public enum AppVisibilityState {
        /**
         * Here 0 is the negative state, unlike the other two enums, where 0 is the positive one.
         */
        APP_HIDDEN(0), APP_VISIBLE(1);

        private int value;

        private AppVisibilityState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static AppVisibilityState parseType(int status) {
            switch (status) {
                case 0:
                    return APP_HIDDEN;
                case 1:
                    return APP_VISIBLE;
                default:
                    return APP_HIDDEN;
            }
        }
    }
}
