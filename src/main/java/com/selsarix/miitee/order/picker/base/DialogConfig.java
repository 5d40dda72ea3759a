/*
 * One process-wide value that ModalDialog reads only in its constructor, so a change affects
 * sheets built afterwards.
 */
package com.selsarix.miitee.order.picker.base;

/**
 * The look of the pickers shown next: style 2 rounds their top corners, any other is square.
 */
public class DialogConfig {
    private static int dialogStyle = 0;

    public static void setDialogStyle(int style) {
        dialogStyle = style;
    }

    public static int getDialogStyle() {
        return dialogStyle;
    }
}
