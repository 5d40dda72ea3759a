/*
 * Server error codes paired with the Chinese message for a closed or a missing room.
 */
package com.selsarix.mitee.http.data;

public enum MiteeErrorCode {
    ROOM_CLOSED(470016, "房间已关闭"),
    ROOM_NOT_EXIST(470002, "房间不存在"),;

    public int code;
    public String msg;

    MiteeErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }


}
