/*
 * A mutable point with public int coordinates; ALSquare shares these objects rather than copying
 * them.
 */
package io.anyline2.model;

public class ALPoint {

    public int x;
    public int y;

    public ALPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
