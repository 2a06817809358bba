package com.ixridor.sdk.view;

import android.content.Context;

import com.ixridor.sdk.exceptions.AdParameterException;
import com.ixridor.sdk.mraid.properties.MraidDeviceIdProperty;
import com.ixridor.sdk.utils.AdformEnum;
import com.ixridor.sdk.utils.builders.RequestPropertyBuilder;
import com.ixridor.sdk.view.base.BaseCoreContainer;

/**
 * A container that is never shown: the interstitial's request source (master tag, device id),
 * building the same contract request as a banner with the interstitial placement.
 */
public class DummyView extends BaseCoreContainer {

    public DummyView(Context context) {
        super(context, null, 0);
    }

    public MraidDeviceIdProperty getDeviceId() {
        return mDeviceId;
    }

    /** Called on a worker thread; it touches no view. */
    public void setDeviceId(MraidDeviceIdProperty deviceId) {
        mDeviceId = deviceId;
    }

    /** The request carries everything in its body, so the url has no query part. */
    public String getUrlProperties() throws AdParameterException {
        return null;
    }

    public RequestPropertyBuilder getRequestPropertyBuilder() throws AdParameterException {
        return RequestPropertyBuilder.startJsonBuilder()
                .addMasterTag(getMasterTagId())
                .addSize(getDefaultPlacementType(), null)
                .addCustomParamsAndPublisherId()
                .addProperty(mDeviceId);
    }

    @Override
    protected AdformEnum.CoreType getCoreType() {
        return AdformEnum.CoreType.INTERSTITIAL;
    }

    @Override
    public AdformEnum.State getDefaultState() {
        return AdformEnum.State.DEFAULT;
    }

    @Override
    public AdformEnum.PlacementType getDefaultPlacementType() {
        return AdformEnum.PlacementType.INTERSTITIAL;
    }

    @Override
    public void onContentReady() {
    }

    @Override
    public void onMraidClose() {
    }

    @Override
    public void onMraidUseCustomClose(boolean useCustomClose) {
    }
}
