/*
 * Gives the x and y of a drawn item's point, as floats.
 */
package com.selsarix.mitee.tv.ble.laser.view;

/**
 * Something drawn at a point of the screen that can say where it is.
 */
public interface PointPositionable {
    float getX();

    float getY();
}
