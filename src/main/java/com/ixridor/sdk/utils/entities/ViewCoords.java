/*
 * Holds a rectangle as four ints and can be built from raw values, from a Point and Dimen, or from
 * a laid-out view. Being Serializable lets it travel in a Bundle, and toPoint and toDimen turn it
 * back into the resource types.
 */
package com.ixridor.sdk.utils.entities;

import android.view.View;

import com.ixridor.sdk.resources.Dimen;
import com.ixridor.sdk.resources.Point;

import java.io.Serializable;

/**
 * Snapshot of a view's rectangle in screen px, sent from the banner to the full-screen activity.
 */
public class ViewCoords implements Serializable {
    /**
     * Top-left corner; width and height follow.
     */
    private int x;
    private int y;
    private int width;
    private int height;

    private ViewCoords(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public static ViewCoords createViewCoord(int x, int y, int width, int height) {
        return new ViewCoords(x, y, width, height);
    }

    public static ViewCoords createViewCoord(Point point, Dimen dimen) {
        // The point and dimen must be non-null; their values are copied into ints.
        return new ViewCoords(point.x, point.y, dimen.width, dimen.height);
    }

    /**
     * Uses the location on screen, the frame BaseCoreContainer.getScreenGap() shares across windows.
     */
    public static ViewCoords createViewCoord(View view) {
        int[] location = new int[2];
        // Fills location with the view's x then y on the whole screen.
        view.getLocationOnScreen(location);
        // Width and height are 0 if the view has not been laid out yet.
        return new ViewCoords(location[0], location[1], view.getWidth(), view.getHeight());
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * A new Point on each call, so a caller changing it leaves this snapshot unchanged.
     */
    public Point toPoint() {
        return new Point(x, y);
    }

    public Dimen toDimen() {
        return new Dimen(width, height);
    }
}
