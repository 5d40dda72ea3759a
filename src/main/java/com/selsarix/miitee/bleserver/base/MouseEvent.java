/*
 * Serializable record of an action code, x and y, and a screen width.
 */
package com.selsarix.miitee.bleserver.base;

import java.io.Serializable;

public class MouseEvent implements Serializable {
    public int action;
    public int x;
    public int y;
    public int screenWidth;
}
