package com.ixridor.sdk.mraid;

import android.content.Context;

import com.ixridor.sdk.exceptions.AdParameterException;
import com.ixridor.sdk.mraid.properties.MraidDeviceIdProperty;
import com.ixridor.sdk.network.app.ContractNetworkTask;
import com.ixridor.sdk.network.app.entities.entities.AdServingEntity;
import com.ixridor.sdk.network.base.ito.network.ErrorListener;
import com.ixridor.sdk.network.base.ito.network.NetworkError;
import com.ixridor.sdk.network.base.ito.network.NetworkTask;
import com.ixridor.sdk.network.base.ito.observable.ObservableService;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.AdformEnum;
import com.ixridor.sdk.utils.Utils;
import com.ixridor.sdk.utils.builders.RequestPropertyBuilder;
import com.ixridor.sdk.utils.managers.ContentLoadManager;

/**
 * Loads the banner's ad contract when started: the request is built from the binder's master
 * tag, size and device id plus the publisher id and custom data of AdformSDK, and sent through
 * ContentLoadManager. Observers get the AdServingEntity, or the NetworkError with its type. A
 * request without a valid master tag is only logged, and the service stops.
 */
public class AdService extends ObservableService implements ContentLoadManager.ContentLoaderListener, ErrorListener {

    public interface AdServiceBinder {
        MraidDeviceIdProperty getDeviceId();

        String getUserAgent();

        Context getContext();

        int getMasterTagId();

        AdSize getAdSize();

        AdformEnum.PlacementType getDefaultPlacementType();
    }

    private final ContentLoadManager mContentLoadManager = new ContentLoadManager();
    private AdServiceBinder mBinder;

    public AdService() {
        mContentLoadManager.setListener(this);
    }

    public void setListener(AdServiceBinder binder) {
        mBinder = binder;
    }

    public String getContractImpressionUrl() {
        return AdServingEntity.getImpressionUrl(mContentLoadManager.getLastAdServingResponse());
    }

    @Override
    protected void onServiceStart() {
        if (mBinder == null) return;
        try {
            AdSize adSize = mBinder.getAdSize();
            RequestPropertyBuilder builder = RequestPropertyBuilder.startJsonBuilder()
                    .addMasterTag(mBinder.getMasterTagId())
                    .addSize(mBinder.getDefaultPlacementType(), adSize)
                    .addCustomParamsAndPublisherId()
                    .addProperty(mBinder.getDeviceId());
            ContractNetworkTask task = mContentLoadManager.getContractTask(null, builder, mBinder.getContext(),
                    mBinder.getMasterTagId(), adSize != null ? adSize.toDimen() : null);
            task.setUserAgent(mBinder.getUserAgent());
            task.setErrorListener(this);
            mContentLoadManager.loadContent(task);
        } catch (AdParameterException | ContentLoadManager.ContentLoadException e) {
            Utils.e(e.getMessage());
            stopService();
        }
    }

    @Override
    public void onContentLoadSuccessful(String response) {
        publish(mContentLoadManager.getLastAdServingResponse());
    }

    @Override
    public void onContentLoadFailed() {
        // Errors reach onError with their type; ContentLoadManager's own error path is not used.
    }

    @Override
    public void onError(NetworkTask request, NetworkError error) {
        mContentLoadManager.resetLoadedContent();
        publish(error);
    }
}
