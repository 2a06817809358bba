package com.ixridor.sdk.network.app;

import android.content.Context;

import com.ixridor.sdk.network.app.entities.entities.AdServingEntity;
import com.ixridor.sdk.network.base.ito.network.NetworkRequest;
import com.ixridor.sdk.network.base.ito.network.NetworkTask;
import com.ixridor.sdk.resources.Dimen;

/**
 * The ad contract request. Its JSON body already holds the master tag and size; customDataSet
 * tells the success handler that the body carried the publisher's custom data.
 */
public class ContractNetworkTask extends NetworkTask<AdServingEntity> {
    private boolean customDataSet = false;

    public ContractNetworkTask(NetworkRequest.Method method, String url, Context context, int masterTagId, Dimen dimen,
                               Class<AdServingEntity> entityClass, ResponseParser<AdServingEntity> parser) {
        super(method, url, parser);
    }

    public void setCustomDataSet(boolean customDataSet) {
        this.customDataSet = customDataSet;
    }

    public boolean isCustomDataSet() {
        return customDataSet;
    }
}
