package com.ixridor.sdk.network.base.ito.observable;

import java.util.Observable;

/**
 * A service object whose results go to its observers. STOPPED -start-> RUNNING -pause-> PAUSED
 * -resume-> RUNNING; stop from any state. A result that arrives while paused is held and given on
 * resume; one that arrives while stopped is dropped.
 */
public abstract class ObservableService extends Observable {
    public enum Status {
        STOPPED, RUNNING, PAUSED
    }

    private Status mStatus = Status.STOPPED;
    private Object mPendingData;

    public Status getStatus() {
        return mStatus;
    }

    public void startService() {
        if (mStatus == Status.STOPPED) {
            mStatus = Status.RUNNING;
            onServiceStart();
        }
    }

    public void pauseService() {
        if (mStatus == Status.RUNNING) mStatus = Status.PAUSED;
    }

    public void resumeService() {
        if (mStatus == Status.PAUSED) {
            mStatus = Status.RUNNING;
            Object data = mPendingData;
            mPendingData = null;
            if (data != null) publish(data);
        }
    }

    public void stopService() {
        mStatus = Status.STOPPED;
        mPendingData = null;
    }

    protected abstract void onServiceStart();

    protected void publish(Object data) {
        if (mStatus == Status.PAUSED) {
            mPendingData = data;
        } else if (mStatus == Status.RUNNING) {
            setChanged();
            notifyObservers(data);
        }
    }
}
