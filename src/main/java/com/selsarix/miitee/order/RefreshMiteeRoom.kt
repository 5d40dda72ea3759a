/*
 * Fetches the room detail synchronously with the current user's access token, so it must not run
 * on the main thread, then applies the result on the UI thread.
 */
package com.selsarix.miitee.order

import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.method.wrapper.RoomHttpMethodWrapper
import com.selsarix.mitee.http.utils.MiteeUIThread
import com.selsarix.mitee.user.UserInfoHelper

/**
 * Reloads the booked room (blocking, off the main thread) and shows its title, place and time
 * again.
 */
internal fun refreshMiteeRoomCoroutine(activity: OrderDetailActivity) {
    // Returns quietly when no room HTTP module is available.
    val wrapper: RoomHttpMethodWrapper = HttpApi.get(HttpModule.ROOM) ?: return
    val resp = wrapper.getMiteeDetailRoomSyn(UserInfoHelper.getMiteeUserInfo()?.access_token, activity.roomId)
    val room = resp?.data
    // A null response, a failed one or one without data leaves the screen as it was, with nothing
    // shown to the user.
    if (resp == null || !resp.isSuccess || room == null) {
        return
    }
    MiteeUIThread.execute {
        activity.orderRoom = room
        activity.updateText()
    }
}
