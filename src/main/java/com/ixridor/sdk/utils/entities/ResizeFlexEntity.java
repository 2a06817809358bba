package com.ixridor.sdk.utils.entities;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.ixridor.sdk.resources.Dimen;
import com.ixridor.sdk.resources.Point;

/**
 * One resize transition, start and end position and size in px of the resize container.
 */
public class ResizeFlexEntity {
    private Point startPoint;
    private Dimen startDimen;
    private Point endPoint;
    private Dimen endDimen;
    private boolean isReverse;

    private ResizeFlexEntity(Point startPoint, Dimen startDimen, Point endPoint, Dimen endDimen) {
        this.startPoint = new Point(startPoint);
        this.startDimen = new Dimen(startDimen);
        this.endPoint = new Point(endPoint);
        this.endDimen = new Dimen(endDimen);
    }

    public static ResizeFlexEntity createWithStartEndParams(Point startPoint, Dimen startDimen, Point endPoint, Dimen endDimen) {
        return new ResizeFlexEntity(startPoint, startDimen, endPoint, endDimen);
    }

    public static ResizeFlexEntity createWithReverseFlexEntity(ResizeFlexEntity entity) {
        ResizeFlexEntity reverse = new ResizeFlexEntity(entity.endPoint, entity.endDimen, entity.startPoint, entity.startDimen);
        reverse.isReverse = true;
        return reverse;
    }

    /**
     * The mock is laid out at the expand entity's start point: a plain entity moves from there by
     * end - start, a reversed one moves from its start (the expand end) back to its end.
     */
    public static Animation createTranslateAnimFromEntity(ResizeFlexEntity entity) {
        if (entity.isReverse) {
            return new TranslateAnimation(entity.startPoint.x - entity.endPoint.x, 0, entity.startPoint.y - entity.endPoint.y, 0);
        }
        return new TranslateAnimation(0, entity.endPoint.x - entity.startPoint.x, 0, entity.endPoint.y - entity.startPoint.y);
    }

    /**
     * Clips the (unscaled) mock by interpolating its layout size from the start to the end size.
     */
    public static Animation createResizeAnimFromEntity(final View view, ResizeFlexEntity entity) {
        final Dimen from = new Dimen(entity.startDimen);
        final Dimen to = new Dimen(entity.endDimen);
        return new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params != null) {
                    params.width = (int) (from.width + (to.width - from.width) * interpolatedTime);
                    params.height = (int) (from.height + (to.height - from.height) * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
    }

    public Point getStartPoint() {
        return startPoint;
    }

    public Dimen getStartDimen() {
        return startDimen;
    }

    public Point getEndPoint() {
        return endPoint;
    }

    public Dimen getEndDimen() {
        return endDimen;
    }

    public void setEndPoint(Point endPoint) {
        this.endPoint = endPoint;
    }

    public void setEndDimen(Dimen endDimen) {
        this.endDimen = endDimen;
    }
}
