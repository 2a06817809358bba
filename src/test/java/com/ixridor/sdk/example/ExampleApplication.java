package com.ixridor.sdk.example;

import android.app.Application;

import com.ixridor.sdk.utils.AdApplicationService;

/**
 * Example host: the embedding app's Application holds the SDK's ad service.
 */
public class ExampleApplication extends Application implements AdApplicationService.ServiceListener {
    private final AdApplicationService adService = new AdApplicationService();

    @Override
    public AdApplicationService getAdService() {
        return adService;
    }
}
