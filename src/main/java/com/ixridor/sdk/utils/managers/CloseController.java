package com.ixridor.sdk.utils.managers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.resources.CloseImageButton;
import com.ixridor.sdk.utils.Utils;

/**
 * Class controlling close button and it's position
 */
public class CloseController {
    private CloseImageButton closeView;
    private boolean enabled = false;
    private boolean useCustomClose = true;
    private Listener listener;

    /**
     * The view must be non-null and implement Listener, or IllegalArgumentException is thrown.
     * That view receives every close click.
     */
    public CloseController(View view) {
        if (view == null)
            throw new IllegalArgumentException("Error initializing close controller. View cannot be null!");

        if (!(view instanceof Listener))
            throw new IllegalArgumentException("Error initializing close controller. View must implement CloseController.Listener!");

        listener = (Listener) view;

        // Init close view
        if (closeView == null) {
            closeView = new CloseImageButton(view.getContext());
            closeView.setOnClickListener(new View.OnClickListener() {
                             @Override
                             public void onClick(View v) {
                                 if (listener != null)
                                     listener.onCloseClick();
                             }
                         }
            );
            // Preload
            closeView.getBitmapByDensity(view.getContext());

            // Set params
            setEnabled(enabled);
        }
    }

    /**
     * Method returning view representative for close button.
     *
     * @return CloseImageButton
     */
    public CloseImageButton getCloseView() {
        return closeView;
    }

    /**
     * Method for enabling / disabling close button.
     *
     * @param enabled boolean flag. If set to true button will be visible, opposite will hide it.
     */
    public void setEnabled(boolean enabled) {
        // enabled switches the view between VISIBLE and GONE. The image itself shows only when
        // enabled and not using custom close.
        this.enabled = enabled;
        closeView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        changeVisibility();
    }

    /**
     * Method for notifying close.
     *
     * @param useCustomClose boolean flag. If set to true button will be hidden and inner container will only notify about clicks.
     */
    public void setUseCustomClose(boolean useCustomClose) {
        // With custom close the button stays VISIBLE and clickable but draws no image, so clicks
        // still reach the listener.
        this.useCustomClose = useCustomClose;
        changeVisibility();
    }

    /**
     * Method for hiding / showing close image.
     */
    private void changeVisibility() {
        // check if it should be hidden
        closeView.setShowImage(enabled && !useCustomClose);
    }

    /**
     * Method for closeView's layout params changing
     *
     * @param params new layout parameters
     */
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        closeView.setLayoutParams(params);
    }

    /**
     * The square side is the 32dp button plus 18dp of spacing, 50dp in all. It is pinned to the
     * parent's top-right corner.
     */
    public RelativeLayout.LayoutParams getStandardLayoutParams() {
        int closeDimens = Utils.dpToPx(32);
        int spaceDimens = Utils.dpToPx(18);
        RelativeLayout.LayoutParams closeImageViewParams = new RelativeLayout.LayoutParams(closeDimens + spaceDimens, closeDimens + spaceDimens);
        closeImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        closeImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        return closeImageViewParams;
    }

    /**
     * Each given RelativeLayout verb is added with TRUE. With no arguments, only the 50dp size is
     * set.
     */
    public RelativeLayout.LayoutParams getCustomLayoutParams(int... alignParents) {
        int closeDimens = Utils.dpToPx(32);
        int spaceDimens = Utils.dpToPx(18);
        RelativeLayout.LayoutParams closeImageViewParams = new RelativeLayout.LayoutParams(closeDimens + spaceDimens, closeDimens + spaceDimens);
        for (int param : alignParents)
            closeImageViewParams.addRule(param, RelativeLayout.TRUE);
        return closeImageViewParams;
    }

    /**
     * Detaches the button from its parent. Any later setEnabled, setUseCustomClose or
     * setLayoutParams call would hit a null closeView.
     */
    public void destroy() {
        listener = null;
        if (closeView != null) {
            if (closeView.getParent() != null) {
                ((ViewGroup) closeView.getParent()).removeView(closeView);
            }
        }
        closeView = null;
    }

    public interface Listener {
        void onCloseClick();
    }
}
