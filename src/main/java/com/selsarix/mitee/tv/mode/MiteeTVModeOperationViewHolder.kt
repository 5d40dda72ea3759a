/*
 * A TV-mode version of the operation item view holder that sizes each item from the screen width,
 * supplies one bundled poster as fallback data, and fetches operation entries with the signed-in
 * user's access token. The base class drives these three overrides.
 */
package com.selsarix.mitee.tv.mode

import android.content.res.Configuration
import android.graphics.Color
import android.view.View
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.http.data.base.MiteeBaseResp
import com.selsarix.mitee.http.data.screen.MiteeTVOperationBean
import com.selsarix.mitee.kit.display.DisplayUtils
import com.selsarix.mitee.tv.main.MiteeTVOperationViewHolder
import com.selsarix.mitee.user.UserManager
import kotlin.math.min

class MiteeTVModeOperationViewHolder(itemView: View) :
    MiteeTVOperationViewHolder(itemView, false) {

    /**
     * The size scales a fixed design box to the screen width. For example, a 1920-wide landscape
     * screen gives a scale of 1.5, so the item is 1276 x 718. A 1080-wide portrait screen gives a
     * scale of 1.6875, so the item is 921 x 573.
     */
    override fun resizeItem() {
        getVideoBgView()?.setBackgroundColor(Color.BLACK)
        if (itemView.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Widths above 3840 are capped, so larger screens stop growing the item.
            val screenWidth = min(DisplayUtils.getScreenWidth(itemView.context), 3840)
            val scale = screenWidth / 1280f
            // Without layout params, for example before the view is attached, no resize happens.
            itemView.layoutParams?.run {
                width = (851 * scale).toInt()
                height = (479 * scale).toInt()
                // Assigning the params back makes the view request a new layout, which changing
                // the fields alone would not do.
                itemView.layoutParams = this
            }
        } else {
            val screenWidth = min(DisplayUtils.getScreenWidth(itemView.context), 2160)
            val scale = screenWidth / 640f
            itemView.layoutParams?.run {
                width = (546 * scale).toInt()
                height = (340 * scale).toInt()
                itemView.layoutParams = this
            }
        }
    }

    /**
     * Returns one item with a bundled asset poster and an empty title.
     */
    override fun createDefaultData(): List<MiteeTVOperationBean> {
        val bean = MiteeTVOperationBean()
        bean.poster = "file:///android_asset/images/tv_mode_block_1.webp"
        bean.title = ""
        return listOf(bean)
    }

    /**
     * Gives null if the factory returns no API; the token is null when no user info exists.
     */
    override fun requestOperationResp(): MiteeBaseResp<List<MiteeTVOperationBean>>? {
        return ApiFactory.createTvOperationApi(HttpConfig2.config)
            ?.fetchOperation(UserManager.getUserInfo()?.access_token)
    }
}
