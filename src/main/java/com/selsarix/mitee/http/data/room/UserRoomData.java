/*
 * Per-user room totals; count and duration are held as strings, so callers must parse them before
 * doing arithmetic.
 */
package com.selsarix.mitee.http.data.room;

public class UserRoomData {
    public String total_count;
    public String total_duration;
}
