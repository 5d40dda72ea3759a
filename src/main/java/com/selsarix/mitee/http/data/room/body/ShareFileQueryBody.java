/*
 * page_num and status are primitives, so a call that never sets them still holds and sends 0, not
 * an absent value.
 */
package com.selsarix.mitee.http.data.room.body;

import java.util.List;

/**
 * Body of the room-file calls; each call sets the fields it sends. Field names double as JSON keys.
 */
public class ShareFileQueryBody {
    public String file_key;
    public String room_id;
    public int page_num;
    public int status;
    public ShowState show_state;
    public List<String> file_keys;
}
