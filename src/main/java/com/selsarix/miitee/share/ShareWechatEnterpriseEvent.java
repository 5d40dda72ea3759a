/*
 * Same shape as ShareRoomEvent but a separate type, so a receiver can tell the WeCom request apart
 * by its class alone.
 */
package com.selsarix.miitee.share;

import com.selsarix.mitee.http.data.room.ShareRoom;

import java.io.Serializable;

/**
 * Asks the screen that shows a room to share it to WeCom.
 */
public class ShareWechatEnterpriseEvent implements Serializable {
    public ShareRoom shareRoom;

    public ShareWechatEnterpriseEvent(ShareRoom shareRoom) {
        this.shareRoom = shareRoom;
    }
}
