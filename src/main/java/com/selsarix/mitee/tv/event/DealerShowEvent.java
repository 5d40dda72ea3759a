/*
 * Serializable event whose jump field is matched against the four JUMP_TO constants, 1 to 4. A
 * default instance has jump 0, which matches none of them.
 */
package com.selsarix.mitee.tv.event;

import java.io.Serializable;

public class DealerShowEvent implements Serializable {
    public int jump;

    public static final int JUMP_TO_DEVICE = 1;
    public static final int JUMP_TO_RE_CONNECT = 2;
    public static final int JUMP_TO_HOMEPAGE = 3;
    public static final int JUMP_TO_CHECK_APP_UPGREDE = 4;

    @Override
    public String toString() {
        return "DealerShowEvent{" +
                "jump=" + jump +
                '}';
    }
}
