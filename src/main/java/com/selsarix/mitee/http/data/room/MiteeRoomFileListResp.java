/*
 * Paged file-list response: MiteeBaseResp's generic payload plus a total count.
 */
package com.selsarix.mitee.http.data.room;

import com.selsarix.mitee.http.data.base.MiteeBaseResp;

public class MiteeRoomFileListResp<T> extends MiteeBaseResp<T> {
    public int total;
}
