/*
 * Waits until the web view has reported each of six expected configuration parameters, then
 * notifies the listener once. reset must run before the first onConfigurationPreset call, since it
 * creates the map and marks every parameter as unset.
 */
package com.ixridor.sdk.utils.managers;

import com.ixridor.sdk.utils.JsLoadBridge;
import com.ixridor.sdk.view.inner.AdWebView;

import java.util.HashMap;

public class JsParamManager implements JsLoadBridge.ParamHandler {
    private Listener mListener;
    private HashMap<String, Boolean> mConfigurationPreset;
    private boolean areParametersSet = false;

    public JsParamManager(Listener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onConfigurationPreset(AdWebView webView, String configuredParam) {
        // Once all are set, further reports are ignored until reset; a name outside the six is
        // added as true and does not hold readiness back.
        if (!areParametersSet) {
            mConfigurationPreset.put(configuredParam, true);
            if (isConfigurationPresetReady()) {
                areParametersSet = true;
                if (mListener != null)
                    mListener.onParamFinishedSetting(webView);
            }
        }
    }

    private boolean isConfigurationPresetReady() {
        // With five names true and one false this returns false; the sixth report makes it true.
        for (Boolean element : mConfigurationPreset.values()) {
            if (!element) return false;
        }
        return true;
    }

    public void reset() {
        areParametersSet = false;
        if (mConfigurationPreset == null)
            mConfigurationPreset = new HashMap<>();

        mConfigurationPreset.put("screenSize", false);
        mConfigurationPreset.put("maxSize", false);
        mConfigurationPreset.put("defaultPosition", false);
        mConfigurationPreset.put("currentPosition", false);
        mConfigurationPreset.put("state", false);
        mConfigurationPreset.put("placementType", false);
    }

    public void destroy() {
        mListener = null;
    }

    public boolean areParametersSet() {
        return areParametersSet;
    }

    public interface Listener {
        void onParamFinishedSetting(AdWebView webView);
    }
}
