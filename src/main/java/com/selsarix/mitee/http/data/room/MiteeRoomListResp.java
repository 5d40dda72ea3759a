/*
 * BaseResp extended with a data field carrying the list of MiteeRoom entries.
 */
package com.selsarix.mitee.http.data.room;

import com.selsarix.mitee.http.data.base.BaseResp;

import java.util.List;

public class MiteeRoomListResp extends BaseResp {
    public List<MiteeRoom> data;
}
