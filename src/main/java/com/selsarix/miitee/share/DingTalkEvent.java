/*
 * Serializable wrapper that carries a ShareRoom in its single public field.
 */
package com.selsarix.miitee.share;

import com.selsarix.mitee.http.data.room.ShareRoom;

import java.io.Serializable;

public class DingTalkEvent implements Serializable {
    public ShareRoom shareRoom;
    public DingTalkEvent(ShareRoom shareRoom) {
        this.shareRoom = shareRoom;
    }
}
