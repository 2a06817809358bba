package com.ixridor.sdk.utils.managers;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.ixridor.sdk.resources.Dimen;
import com.ixridor.sdk.resources.Point;
import com.ixridor.sdk.utils.MraidBridge;
import com.ixridor.sdk.utils.Utils;

/**
 * Watches a banner's window position, size and visibility while it is inline. A change of position
 * or size goes to the bridge (currentPosition and size); a change of visibility goes to the
 * listener. Checks run on scroll and layout once autoCheckPosition() is on, or on demand.
 */
public class AdPositionUpdater {
    private View view;
    private MraidBridge bridge;
    private VisibilityListener listener;
    /** A top view does not move with the page, so only its visibility is reported. */
    private boolean isTopView;

    private boolean isAutoChecking;
    private Point lastPosition;
    private Dimen lastDimen;
    private Boolean lastVisible;

    public interface VisibilityListener {
        void onPositionUpdate(boolean isVisible);
    }

    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (isAutoChecking) manualCheckPosition();
        }
    };

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (isAutoChecking) manualCheckPosition();
        }
    };

    public AdPositionUpdater(Context context, View view, MraidBridge bridge, VisibilityListener listener, boolean isTopView) {
        this.view = view;
        this.bridge = bridge;
        this.listener = listener;
        this.isTopView = isTopView;
    }

    /** Forgets the last values, so the next check reports. */
    public void reset() {
        lastPosition = null;
        lastDimen = null;
        lastVisible = null;
    }

    public void init() {
        if (view == null) return;
        disconnectListeners();
        view.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void autoCheckPosition() {
        isAutoChecking = true;
        manualCheckPosition();
    }

    public void manualCheckPosition() {
        if (view == null) return;
        if (!isTopView && bridge != null) {
            Point position = Utils.currentLocation(view);
            Dimen dimen = new Dimen(view.getWidth(), view.getHeight());
            if (position != null && (lastPosition == null || lastPosition.x != position.x || lastPosition.y != position.y
                    || lastDimen.width != dimen.width || lastDimen.height != dimen.height)) {
                lastPosition = position;
                lastDimen = dimen;
                bridge.changeCurrentPosition(position);
                bridge.changeSize(dimen);
                bridge.forceSettingUpdate();
            }
        }
        boolean isVisible = view.isShown() && view.getGlobalVisibleRect(new Rect());
        if (lastVisible == null || lastVisible != isVisible) {
            lastVisible = isVisible;
            if (listener != null) listener.onPositionUpdate(isVisible);
        }
    }

    public void disconnectListeners() {
        isAutoChecking = false;
        if (view != null) {
            view.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    public void destroy() {
        disconnectListeners();
        listener = null;
        bridge = null;
        view = null;
    }
}
