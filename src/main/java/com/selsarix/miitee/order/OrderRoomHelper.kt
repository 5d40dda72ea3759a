/*
 * Splits a room list response into two groups by status, calls the first, last or only item
 * setters on the rooms of each group, puts a newly created room at the front of each non-empty
 * group and returns both groups joined. Status 1, 0 or 2 goes to the first group and status 3 to
 * the second. Any other status is left out of the result.
 */
package com.selsarix.miitee.order

import android.util.Log
import com.selsarix.mitee.http.data.base.MiteeBaseResp
import com.selsarix.mitee.http.data.room.MiteeRoom

class OrderRoomHelper {

    companion object INSTANCE {

        private  var TAG = "MiteeRoom"

        fun parseRespOrderDataList(resp: MiteeBaseResp<List<MiteeRoom>>?): List<MiteeRoom>? {

            // A null response, null data or an empty list yields null, while a list whose statuses
            // are all outside 0 to 3 yields an empty list.
            if (resp?.data == null || resp.data.isEmpty()) return null;

            val data: List<MiteeRoom> = resp.data;

            var freeList = ArrayList<MiteeRoom>()
            var usingList = ArrayList<MiteeRoom>()

            for (miteeRoom in data) {
                // mType is copied from status on every input room, including rooms that are then
                // dropped.
                miteeRoom.mType = miteeRoom.status
                    if (miteeRoom.status == 1) freeList!!.add(miteeRoom) else if (miteeRoom.status == 0 || miteeRoom.status == 2) freeList!!.add(
                        miteeRoom
                    ) else if (miteeRoom.status == 3) usingList!!.add(miteeRoom)
            }
            if (freeList!!.size == 1) {
                freeList!!.get(0).setOnlyItem()
            } else if (freeList!!.size > 1) {
                freeList!!.get(0).setTopItem()
                freeList!!.get(freeList!!.size - 1).setLastItem()
            }
            if (freeList!!.size >= 1) {

                val item = MiteeRoom()
                item.mType = 4
                // Example: statuses 1, 3, 0 give [new room with mType 4, room 1 after setTopItem,
                // room 0 after setLastItem, new room with mType 6, room 3 after setOnlyItem].
                freeList!!.add(0, item)
            }
            if (usingList!!.size == 1) {
                usingList!!.get(0).setOnlyItem()
            } else if (usingList!!.size > 1) {
                usingList!!.get(0).setTopItem()
                usingList!!.get(usingList!!.size - 1).setLastItem()
            }
            if (usingList!!.size >= 1) {

                val usingItem = MiteeRoom()
                usingItem.mType = 6
                usingList!!.add(0, usingItem)
            }

            val showList = ArrayList<MiteeRoom>()
            showList.addAll(freeList)
            showList.addAll(usingList)

            Log.d(TAG, showList.toString())

            return  showList;
        }

    }

}
