/*
 * Names the file by room_id and file_key together, with show_state as the new state.
 */
package com.selsarix.mitee.http.data.room.body;

/**
 * Body for updating how a shared file is shown in a room.
 */
public class UpdateFileStateBody {
    public String room_id;
    public String file_key;
    public ShowState show_state;
}
