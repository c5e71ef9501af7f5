/*
 * Keeps four corners in the order given. withOrderedCoordinates sorts them by position, and
 * getOuterRect turns them into a CropRect.
 */
package io.anyline2.model;

import java.util.Arrays;
import java.util.Comparator;

import io.anyline.plugin.result.CropRect;

/**
 * Four corners of a quadrilateral, such as a barcode found in a frame.
 */
public class ALSquare {

    private final ALPoint[] points;

    public ALSquare(ALPoint upLeft, ALPoint upRight, ALPoint downRight, ALPoint downLeft) {
        points = new ALPoint[]{upLeft, upRight, downRight, downLeft};
    }

    public ALPoint[] getPoints() {
        // Copies the array but not the points, so changing a returned point changes this square.
        return points.clone();
    }

    /**
     * The same corners ordered by where they lie: top-left, top-right, bottom-right, bottom-left.
     */
    public ALSquare withOrderedCoordinates() {
        // Sorts by y, then by x on ties, and splits the result into the two top and two bottom
        // corners. For example, (10,50),(100,40),(95,120),(5,110) gives top (100,40),(10,50) and
        // bottom (5,110),(95,120).
        ALPoint[] byY = points.clone();
        Arrays.sort(byY, Comparator.<ALPoint>comparingInt(p -> p.y).thenComparingInt(p -> p.x));
        Comparator<ALPoint> byX = Comparator.comparingInt(p -> p.x);
        ALPoint[] top = {byY[0], byY[1]};
        ALPoint[] bottom = {byY[2], byY[3]};
        Arrays.sort(top, byX);
        Arrays.sort(bottom, byX);
        // Each pair is sorted by x, so the example yields (10,50), (100,40), (95,120), (5,110),
        // clockwise from top-left.
        return new ALSquare(top[0], top[1], bottom[1], bottom[0]);
    }

    /** The bounding box of the corners. */
    public CropRect getOuterRect() {
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        // For the same corners the box is x 5, y 40, width 95, height 80. Width is max minus min,
        // so corners sharing one x give width 0.
        for (ALPoint point : points) {
            minX = Math.min(minX, point.x);
            minY = Math.min(minY, point.y);
            maxX = Math.max(maxX, point.x);
            maxY = Math.max(maxY, point.y);
        }
        CropRect rect = new CropRect();
        rect.setX(minX);
        rect.setY(minY);
        rect.setWidth(maxX - minX);
        rect.setHeight(maxY - minY);
        return rect;
    }
}
