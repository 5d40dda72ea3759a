/*
 * Wraps one ShareRoom in a Serializable event object; the screen that receives it does the
 * sharing.
 */
package com.selsarix.miitee.share;

import com.selsarix.mitee.http.data.room.ShareRoom;

import java.io.Serializable;

/**
 * Asks the screen that shows a room to share it to WeChat.
 */
public class ShareRoomEvent implements Serializable {
    public ShareRoom shareRoom;

    public ShareRoomEvent(ShareRoom shareRoom) {
        this.shareRoom = shareRoom;
    }
}
