/*
 * Shows how many pads are bound, or a rights hint otherwise.
 */
package com.selsarix.mitee.tv

import com.selsarix.mitee.http.data.base.MiteeBaseResp
import com.selsarix.mitee.http.data.device.BindScreenHttpData

internal fun MiteeTVActivity.loadTvBindData(body: MiteeBaseResp<MutableList<BindScreenHttpData>>?) {
    with(body?.data) {
        // Counts entries minus one: 3 entries show 2, while one entry, null data or a failed reply
        // shows the hint.
        if (body?.isSuccess == true && this != null && (size - 1) > 0) {
            miteeLayout?.setPadBind(size - 1)
        } else {
            miteeLayout?.applyUserRightsHint()
        }
    }
}
