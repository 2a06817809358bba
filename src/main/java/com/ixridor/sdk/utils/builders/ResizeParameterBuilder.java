/*
 * Computes where a resized ad container and its close button fall inside a maximum-size area,
 * storing each intermediate value as a named entry in the inherited parameter store so later steps
 * can read it back. Callers supply sizes, offsets and points through the chained add methods, then
 * run the calculate steps in dependency order: container over-extension, resized point,
 * close-button over-extension on that point, then the point correction. A step throws
 * AdParameterException when an entry it needs is absent, which is how a wrong call order shows up.
 * The validate steps reject resizes or close-button placements that cannot fit.
 */
package com.ixridor.sdk.utils.builders;

import android.graphics.Rect;
import android.view.View;

import com.ixridor.sdk.exceptions.AdParameterException;
import com.ixridor.sdk.resources.Dimen;
import com.ixridor.sdk.resources.Point;
import com.ixridor.sdk.utils.AdformEnum;
import com.ixridor.sdk.utils.Utils;
import com.ixridor.sdk.utils.entities.ViewCoords;

public class ResizeParameterBuilder extends BaseExpansionParameterBuilder {
    public static ResizeParameterBuilder start() {
        return new ResizeParameterBuilder();
    }

    /**
     * These overrides only narrow the return type, so a chain keeps access to the resize-only
     * calculate and validate methods without casts.
     */
    @Override
    public ResizeParameterBuilder addPoint(String fieldName, Point point) throws AdParameterException {
        return (ResizeParameterBuilder) super.addPoint(fieldName, point);
    }

    @Override
    public ResizeParameterBuilder addDimen(String fieldName, Dimen dimen) throws AdParameterException {
        return (ResizeParameterBuilder) super.addDimen(fieldName, dimen);
    }

    @Override
    public ResizeParameterBuilder addRect(String fieldName, Rect rect) throws AdParameterException {
        return (ResizeParameterBuilder) super.addRect(fieldName, rect);
    }

    @Override
    public ResizeParameterBuilder addBoolean(String fieldName, boolean value) throws AdParameterException {
        return (ResizeParameterBuilder) super.addBoolean(fieldName, value);
    }

    @Override
    public ResizeParameterBuilder addInt(String fieldName, int value) throws AdParameterException {
        return (ResizeParameterBuilder) super.addInt(fieldName, value);
    }

    @Override
    public ResizeParameterBuilder addViewCoords(String fieldName, ViewCoords viewCoords) throws AdParameterException {
        return (ResizeParameterBuilder) super.addViewCoords(fieldName, viewCoords);
    }

    @Override
    public ResizeParameterBuilder addCurrentLocation(View view) throws AdParameterException {
        return (ResizeParameterBuilder) super.addCurrentLocation(view);
    }

    @Override
    public ResizeParameterBuilder addCurrentLocation(Point point) throws AdParameterException {
        return (ResizeParameterBuilder) super.addCurrentLocation(point);
    }

    @Override
    public ResizeParameterBuilder calculateMaxSizeOffset() throws AdParameterException {
        return (ResizeParameterBuilder) super.calculateMaxSizeOffset();
    }

    /**
     * Needs the resized size, resized offset, unresized point, max-size offset and, inside
     * evaluateMaxSizeExtension, the max size. The result is stored as INNER_EXTRA_OVER_EXTEND,
     * which calculateResizedPoint requires, so this step must run before it.
     */
    public ResizeParameterBuilder calculateContainerOverextend()  throws AdParameterException {
        if (mExtraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        // Each missing entry throws with a message naming what is absent, so a caller can tell
        // which earlier add or calculate call was skipped.
        Dimen innerResizedDimens = mExtraParams.getParcelable("INNER_RESIZED_DIMEN");
        if (innerResizedDimens == null) {
            throw new AdParameterException("Cant calculate overextending. Resized dimension is missing");
        }
        Point innerOffsetPoint = mExtraParams.getParcelable("INNER_RESIZED_OFFSET");
        if (innerOffsetPoint == null) {
            throw new AdParameterException("Cant calculate overextending. Resized offset is missing");
        }
        Point innerUnresizedPoint = mExtraParams.getParcelable("INNER_UNRESIZED_POINT");
        if (innerUnresizedPoint == null) {
            throw new AdParameterException("Cant calculate overextending. Unresized point is missing");
        }
        Point maxSizeOffset = mExtraParams.getParcelable("INNER_MAX_SIZE_OFFSET");
        if (maxSizeOffset == null) {
            throw new AdParameterException("Cant calculate overextending. Max size offset is missing");
        }

        // left and top hold the position, while right and bottom hold the size rather than the
        // corners. evaluateMaxSizeExtension adds them to get the far edges. For example, unresized
        // x 100, offset 20 and max-size offset 0 give left 120. With width 300 against a max width
        // of 400, the right edge is 420, so the over-extension is 20.
        Rect overExtension = new Rect(
            innerUnresizedPoint.x + innerOffsetPoint.x - maxSizeOffset.x,
            innerUnresizedPoint.y + innerOffsetPoint.y - maxSizeOffset.y,
            //adding default offset position, cause we set top left corner after adding it. We need to get
            // right and bottom corners, so we don't get left and top values
            innerResizedDimens.width,
            innerResizedDimens.height
        );

        return addDimen("INNER_EXTRA_OVER_EXTEND", evaluateMaxSizeExtension(overExtension));
    }

    /**
     * Measures how far the close button would stick out of the max-size area when placed on the
     * container at its requested position, before any offscreen correction.
     * validateCloseButtonOverExtend reads the stored result.
     */
    public ResizeParameterBuilder calculateCloseOverextend(AdformEnum.ResizeCloseType closeOffsetType) throws AdParameterException {
        if (mExtraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        Dimen innerResizedDimens = mExtraParams.getParcelable("INNER_RESIZED_DIMEN");
        if (innerResizedDimens == null) {
            throw new AdParameterException("Cant calculate overextending. Resized dimension is missing");
        }
        Point innerOffsetPoint = mExtraParams.getParcelable("INNER_RESIZED_OFFSET");
        if (innerOffsetPoint == null) {
            throw new AdParameterException("Cant calculate overextending. Resized offset is missing");
        }
        Point unresizedPoint = mExtraParams.getParcelable("INNER_UNRESIZED_POINT");
        if (unresizedPoint == null) {
            throw new AdParameterException("Cant calculate overextending. Current position is missing");
        }
        Point maxSizeOffset = mExtraParams.getParcelable("INNER_MAX_SIZE_OFFSET");
        if (maxSizeOffset == null) {
            throw new AdParameterException("Cant calculate overextending. Max size offset is missing");
        }
        Rect buttonRect = getButtonRect(closeOffsetType, innerResizedDimens);

        // getButtonRect gives the button's offset inside the container. Adding the container's
        // position in max-size-area coordinates moves the button into the same frame, while right
        // and bottom stay the button size. For example, a container at x 120 with a TOP_RIGHT
        // button at left 200 gives left 320.
        buttonRect.left += unresizedPoint.x + innerOffsetPoint.x - maxSizeOffset.x;
        buttonRect.top += unresizedPoint.y + innerOffsetPoint.y - maxSizeOffset.y;
        Dimen buttonOverextend = evaluateMaxSizeExtension(buttonRect);

        return addDimen("INNER_EXTRA_CLOSE_OVEREXTEND", buttonOverextend);
    }

    /**
     * Does the same measurement as calculateCloseOverextend, but against INNER_RESIZED_POINT, so
     * it reflects any shift calculateResizedPoint already applied.
     * modifyResizedPointWithCloseOffsest consumes the stored result.
     */
    public ResizeParameterBuilder calculateCloseResizedOverextend(AdformEnum.ResizeCloseType closeOffsetType) throws AdParameterException {
        if (mExtraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        Dimen innerResizedDimens = mExtraParams.getParcelable("INNER_RESIZED_DIMEN");
        if (innerResizedDimens == null) {
            throw new AdParameterException("Cant calculate overextending. Resized dimension is missing");
        }
        Point maxSizeOffset = mExtraParams.getParcelable("INNER_MAX_SIZE_OFFSET");
        if (maxSizeOffset == null) {
            throw new AdParameterException("Cant calculate overextending. Max size offset is missing");
        }
        Point innerResizedPoint = mExtraParams.getParcelable("INNER_RESIZED_POINT");
        if (innerResizedPoint == null) {
            throw new AdParameterException("Cant calculate overextending. Resized point is missing");
        }

        Rect buttonRect = getButtonRect(closeOffsetType, innerResizedDimens);
        // Needs INNER_RESIZED_POINT, so calculateResizedPoint must run before this. That point is
        // already in max-size-area coordinates.
        buttonRect.left += innerResizedPoint.x;
        buttonRect.top += innerResizedPoint.y;
        Dimen buttonOverextend = evaluateMaxSizeExtension(buttonRect);

        return addDimen("INNER_EXTRA_CLOSE_RESIZED_OVEREXTEND", buttonOverextend);
    }

    /**
     * Places a 50dp square button inside a container of the given size. Left and top hold its
     * position and right and bottom hold its size, not its corners, as evaluateMaxSizeExtension
     * expects. If 50dp converts to 100px, a width of 300 gives left 200 for TOP_RIGHT and 100 for
     * TOP_CENTER. TOP_LEFT and any other type keep 0,0, and a null type throws
     * NullPointerException at the switch.
     */
    private Rect getButtonRect(AdformEnum.ResizeCloseType closeOffsetType, Dimen innerResizedDimens) {
        Rect buttonRect = new Rect(0, 0, Utils.dpToPx(50), Utils.dpToPx(50));
        switch (closeOffsetType) {
            case TOP_CENTER:
                buttonRect.left = (innerResizedDimens.width - Utils.dpToPx(50)) / 2;
                break;
            case TOP_RIGHT:
                buttonRect.left = innerResizedDimens.width - Utils.dpToPx(50);
                break;
            case CENTER:
                buttonRect.left = (innerResizedDimens.width - Utils.dpToPx(50)) / 2;
                buttonRect.top = (innerResizedDimens.height - Utils.dpToPx(50)) / 2;
                break;
            case BOTTOM_LEFT:
                buttonRect.top = innerResizedDimens.height - Utils.dpToPx(50);
                break;
            case BOTTOM_CENTER:
                buttonRect.left = (innerResizedDimens.width - Utils.dpToPx(50)) / 2;
                buttonRect.top = innerResizedDimens.height - Utils.dpToPx(50);
                break;
            case BOTTOM_RIGHT:
                buttonRect.left = innerResizedDimens.width - Utils.dpToPx(50);
                buttonRect.top = innerResizedDimens.height - Utils.dpToPx(50);
                break;
            case TOP_LEFT:
            default:
                break;
        }
        return buttonRect;
    }

    /**
     * Returns how far the rect reaches past the max-size area on each axis: negative when it
     * starts before the area's origin, positive when position plus size passes the far edge, and 0
     * when it fits. The far-edge test runs second, so when both sides overflow the positive excess
     * wins. Example: left -30 with width 100 in a 400-wide area gives -30, and left 350 with width
     * 100 gives 50.
     */
    private Dimen evaluateMaxSizeExtension(final Rect overExtension) throws AdParameterException {
        Dimen overExtendDimen = new Dimen();
        Dimen maxSize = mExtraParams.getParcelable("INNER_EXTRA_MAX_SIZE");
        if (maxSize == null) {
            throw new AdParameterException("Cant calculate overextending. Screen size is missing");
        }

        if (overExtension.left < 0) {
            overExtendDimen.width = overExtension.left;
        }
        if (overExtension.top < 0) {
            overExtendDimen.height = overExtension.top;
        }
        if (maxSize.width < overExtension.right + overExtension.left) {
            overExtendDimen.width = -(maxSize.width - (overExtension.right + overExtension.left));
        }
        if (maxSize.height < overExtension.bottom + overExtension.top) {
            overExtendDimen.height = -(maxSize.height - (overExtension.bottom + overExtension.top));
        }
        return overExtendDimen;
    }

    /**
     * Computes the container's top-left in max-size-area coordinates. The over-extension entry is
     * required even when offscreen is allowed and it goes unused, so calculateContainerOverextend
     * must still run first.
     */
    public ResizeParameterBuilder calculateResizedPoint() throws AdParameterException {
        if (mExtraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        Point innerUnresizedPoint = mExtraParams.getParcelable("INNER_UNRESIZED_POINT");
        if (innerUnresizedPoint == null) {
            throw new AdParameterException("Cant calculate resized point. Unresized point is missing");
        }
        // An absent flag counts as true, leaving the point unshifted. Only an explicit false pulls
        // it back inside.
        boolean isAllowOffscreen = mExtraParams.getBoolean("INNER_EXTRA_ALLOW_OFFSCREEN", true);
        Point innerOffsetPoint = mExtraParams.getParcelable("INNER_RESIZED_OFFSET");
        if (innerOffsetPoint == null) {
            throw new AdParameterException("Cant calculate resized point. Resized offset is missing");
        }
        Point maxSizeOffset = mExtraParams.getParcelable("INNER_MAX_SIZE_OFFSET");
        if (maxSizeOffset == null) {
            throw new AdParameterException("Cant calculate resized point. Max size offset is missing");
        }
        Dimen overExtendOffset = mExtraParams.getParcelable("INNER_EXTRA_OVER_EXTEND");
        if (overExtendOffset == null) {
            throw new AdParameterException("Cant calculate resized point. Over extend offset is missing");
        }

        // Uses the same position formula as calculateContainerOverextend: unresized point plus
        // requested offset, minus the area's own offset. For example, 100 + 20 - 0 gives 120.
        Point resizedPoint = new Point(
            innerUnresizedPoint.x + innerOffsetPoint.x - maxSizeOffset.x,
            innerUnresizedPoint.y + innerOffsetPoint.y - maxSizeOffset.y
        );
        // Subtracting the over-extension undoes it on each axis. An over-extension of -30 moves x
        // right by 30 onto the area's edge. An excess of 50 moves x left by 50, so the far edge
        // lines up with the max width.
        if (!isAllowOffscreen) {
            resizedPoint.x -= overExtendOffset.width;
            resizedPoint.y -= overExtendOffset.height;
        }

        return addPoint("INNER_RESIZED_POINT", resizedPoint);
    }

    /**
     * Shifts the stored resized point so the close button, as measured by
     * calculateCloseResizedOverextend, lands inside the max-size area. The point object read from
     * the store is changed in place and stored again under the same key.
     */
    public ResizeParameterBuilder modifyResizedPointWithCloseOffsest() throws AdParameterException {
        if (mExtraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        Point innerResizedPoint = mExtraParams.getParcelable("INNER_RESIZED_POINT");
        if (innerResizedPoint == null) {
            throw new AdParameterException("Can't modify resized point with close offset. Resized point is missing");
        }
        Dimen closeResizedOverextension = mExtraParams.getParcelable("INNER_EXTRA_CLOSE_RESIZED_OVEREXTEND");
        if (closeResizedOverextension == null) {
            throw new AdParameterException("Can't modify resized point with close offset. Close resize overextension is missing");
        }
        Point maxSizeOffset = mExtraParams.getParcelable("INNER_MAX_SIZE_OFFSET");
        if (maxSizeOffset == null) {
            throw new AdParameterException("Can't modify resized point with close offset. Max size offset is missing");
        }

        // The over-extension is measured in max-size-area coordinates, like the point itself, so
        // the point moves by exactly that much and a point that already fits stays.
        if (closeResizedOverextension.width != 0 || closeResizedOverextension.height != 0) {
            //we dont't need current offset position to calculate resize position
            innerResizedPoint.x -= closeResizedOverextension.width;
            innerResizedPoint.y -= closeResizedOverextension.height;
        }

        return addPoint("INNER_RESIZED_POINT", innerResizedPoint);
    }

    @Deprecated
    private Dimen evaluateExtension(final Rect overExtension) throws AdParameterException {
        Dimen overExtendDimen = new Dimen();
        Dimen screenSize = mExtraParams.getParcelable("INNER_EXTRA_SCREEN_SIZE");
        if (screenSize == null) {
            throw new AdParameterException("Can't calculate overextending. Screen size is missing");
        }

        if (overExtension.left < 0) {
            overExtendDimen.width = overExtension.left;
        }
        if (overExtension.top < 0) {
            overExtendDimen.height = overExtension.top;
        }
        if (screenSize.width < overExtension.right) {
            overExtendDimen.width = -(screenSize.width - overExtension.right);
        }
        if (screenSize.height < overExtension.bottom) {
            overExtendDimen.height = -(screenSize.height - overExtension.bottom);
        }
        return overExtendDimen;
    }

    /**
     * Only checks anything when offscreen positions are explicitly disallowed. A container larger
     * than the max size on either axis cannot be shifted inside, so it is rejected with both sizes
     * in the message. With the flag absent or true, it returns without reading any other entry.
     */
    public ResizeParameterBuilder validateOffscreenFlag() throws AdParameterException {
        if (mExtraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        boolean isAllowOffscreen = mExtraParams.getBoolean("INNER_EXTRA_ALLOW_OFFSCREEN", true);
        if (!isAllowOffscreen) {
            Dimen innerResizedDimens = mExtraParams.getParcelable("INNER_RESIZED_DIMEN");
            if (innerResizedDimens == null) {
                throw new AdParameterException("Can't validate offscreen flag. Resized dimension is missing");
            }
            Dimen maxSize = mExtraParams.getParcelable("INNER_EXTRA_MAX_SIZE");
            if (maxSize == null) {
                throw new AdParameterException("Can't validate offscreen flag. Max size is missing");
            }

            if (maxSize.width < innerResizedDimens.width || maxSize.height < innerResizedDimens.height) {
                throw new AdParameterException("Can't validate offscreen flag. " +
                    String.format("Resize can't be bigger than max size. maxWidth(%d) < resizeWidth(%d), maxHeight(%d) < resizeHeight(%d)",
                        maxSize.width, innerResizedDimens.width,
                        maxSize.height, innerResizedDimens.height
                    ));
            }
        }
        return this;
    }

    /**
     * Needs INNER_EXTRA_CLOSE_OVEREXTEND from calculateCloseOverextend. When offscreen is allowed,
     * which is also the default, calculateResizedPoint leaves the container where it is, so any
     * nonzero close-button over-extension on either axis is rejected. With offscreen disallowed,
     * this check always passes.
     */
    public ResizeParameterBuilder validateCloseButtonOverExtend() throws AdParameterException {
        if (mExtraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        Dimen buttonOverextend = mExtraParams.getParcelable("INNER_EXTRA_CLOSE_OVEREXTEND");
        if (buttonOverextend == null) {
            throw new AdParameterException("Can't calculate overextending. Close button over-extend is missing. Use function calculateCloseOverextend()");
        }
        boolean isAllowOffscreen = mExtraParams.getBoolean("INNER_EXTRA_ALLOW_OFFSCREEN", true);
        if (isAllowOffscreen && (buttonOverextend.width != 0 || buttonOverextend.height != 0)) {
            throw new AdParameterException("Can't calculate overextending.  button is out of visible screen " + buttonOverextend);
        }
        return this;
    }
}
