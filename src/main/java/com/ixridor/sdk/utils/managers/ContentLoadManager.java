/*
 * Builds and runs the network task that POSTs the built request parameters as JSON, keeps the last
 * parsed AdServingEntity, and reports its source, or a failure, to one ContentLoaderListener.
 * getContractTask wires this object in as the task's error and loading-state listener and adds a
 * success listener, so the stored result and the isLoading flag are updated by the task's
 * callbacks. loadContent then executes the task. The last response can be stored in and restored
 * from a Bundle.
 */
package com.ixridor.sdk.utils.managers;

import android.content.Context;
import android.os.Bundle;

import com.ixridor.sdk.AdformSDK;
import com.ixridor.sdk.exceptions.AdParameterException;
import com.ixridor.sdk.network.app.ContractNetworkTask;
import com.ixridor.sdk.network.app.entities.entities.AdServingEntity;
import com.ixridor.sdk.network.base.ito.network.ErrorListener;
import com.ixridor.sdk.network.base.ito.network.LoadingStateListener;
import com.ixridor.sdk.network.base.ito.network.NetworkError;
import com.ixridor.sdk.network.base.ito.network.NetworkRequest;
import com.ixridor.sdk.network.base.ito.network.NetworkResponse;
import com.ixridor.sdk.network.base.ito.network.NetworkTask;
import com.ixridor.sdk.network.base.ito.network.SuccessListener;
import com.ixridor.sdk.resources.Dimen;
import com.ixridor.sdk.utils.Utils;
import com.ixridor.sdk.utils.builders.RequestPropertyBuilder;

public class ContentLoadManager implements ErrorListener, LoadingStateListener {
    public static final String INSTANCE_LAST_ADSERVING_ENTITY = "INSTANCE_LAST_ADSERVING_ENTITY";

    /**
     * Single receiver of results; it may be null, in which case results are only stored.
     */
    private ContentLoaderListener mListener;

    /**
     * Set on success or by loadDebugContent, and cleared on error or by resetLoadedContent.
     */
    private AdServingEntity mLastAdServingResponse;
    private boolean isLoading = false;

    public class ContentLoadException extends Exception {
        public ContentLoadException(String msg) {
            super(msg);
        }
    }

    public interface ContentLoaderListener {
        void onContentLoadSuccessful(String response);

        void onContentLoadFailed();
    }

    public void loadContent(NetworkTask<?> task) throws ContentLoadException {
        // A null task is only logged; nothing is executed and no listener is called.
        if (task != null)
            task.execute();
        else
            Utils.e("Error loading content.");
    }

    public void loadDebugContent(int masterTagId) {
        // Skips the network entirely and reports the debug entity's tag source as a successful
        // load.
        mLastAdServingResponse = Utils.formDebugAdServing(masterTagId);
        if (mListener != null)
            mListener.onContentLoadSuccessful(mLastAdServingResponse.getAdEntity().getTagDataEntity().getSrc());
    }

    public ContractNetworkTask getContractTask(String params, RequestPropertyBuilder builder, Context context,
                                               int masterTagId, Dimen dimen) throws ContentLoadException {
        String paramsToContact;
        try {
            // A null builder is turned into the same ContentLoadException as a builder missing
            // mandatory parameters, so getContractTask never returns a task without a request
            // body.
            if (builder == null) throw new AdParameterException("");
            paramsToContact = builder.build();
        } catch (AdParameterException e) {
            throw new ContentLoadException("Error loading contract. Mandatory parameters are missing. " + e.getMessage());
        }

        Utils.d("Generated params: " + paramsToContact);

        // A null params string yields the bare path adx/mobile/api/.
        String url = "adx/mobile/api/" + (params != null ? params : "");

        ContractNetworkTask contractTask = new ContractNetworkTask(NetworkRequest.Method.POST,
                url, context, masterTagId, dimen,
                AdServingEntity.class, AdServingEntity.responseParser);

        contractTask.setJsonEntity(paramsToContact);
        contractTask.setCustomDataSet(builder.hasCustomData());
        contractTask.setSuccessListener(new SuccessListener<AdServingEntity>() {
            @Override
            public void onSuccess(NetworkTask request, NetworkResponse<AdServingEntity> response) {
                // A null response or entity is dropped silently: the stored response stays as it
                // was and the listener is not called.
                if (response != null && response.getEntity() != null) {
                    // The SDK-wide custom data is marked as sent only when this request carried
                    // it.
                    if (((ContractNetworkTask) request).isCustomDataSet()) {
                        AdformSDK.setCustomDataAsSent();
                    }

                    mLastAdServingResponse = response.getEntity();
                    if (mListener != null)
                        mListener.onContentLoadSuccessful(AdServingEntity.getSource(mLastAdServingResponse));
                }
            }
        });
        contractTask.setLoadingStateListener(this);
        contractTask.setErrorListener(this);
        return contractTask;
    }

    @Override
    public void onError(NetworkTask request, NetworkError error) {
        // Clears the previous result so getLastAdServingResponse does not return stale data after
        // a failed request.
        mLastAdServingResponse = null;
        if (mListener != null)
            mListener.onContentLoadFailed();
    }

    @Override
    public void onStart(NetworkTask request) {
        // isLoading is true between the task's start and finish callbacks.
        isLoading = true;
    }

    @Override
    public void onFinnish(NetworkTask request) {
        isLoading = false;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public AdServingEntity getLastAdServingResponse() {
        return mLastAdServingResponse != null ? mLastAdServingResponse : null;
    }

    public void setListener(ContentLoaderListener mListener) {
        this.mListener = mListener;
    }

    public void resetLoadedContent() {
        mLastAdServingResponse = null;
    }

    public Bundle getSaveInstanceBundle() {
        Bundle bundle = new Bundle();
        // The entity is stored as a Serializable; a null response is stored as null.
        bundle.putSerializable(INSTANCE_LAST_ADSERVING_ENTITY, mLastAdServingResponse);
        return bundle;
    }

    public void restoreInstanceWithBundle(Bundle instanceBundle) {
        if (instanceBundle != null) {
            // A null bundle leaves the current response unchanged; restoring does not notify the
            // listener.
            mLastAdServingResponse = (AdServingEntity) instanceBundle.getSerializable(INSTANCE_LAST_ADSERVING_ENTITY);
        }
    }


}
