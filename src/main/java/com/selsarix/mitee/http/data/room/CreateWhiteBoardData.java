/*
 * Serializable response data holding the integer wb_room_id.
 */
package com.selsarix.mitee.http.data.room;

import java.io.Serializable;

public class CreateWhiteBoardData implements Serializable {

    public int wb_room_id;

}
