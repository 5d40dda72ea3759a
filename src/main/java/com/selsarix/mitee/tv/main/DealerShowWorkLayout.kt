/*
 * Maps the status code carried by a ConnectStatus to the fragment the parent layout shows. The
 * network, device, jump-to-device and welcome states get dealer-show fragments. The
 * connect-status, download and update states reuse the shared TV fragments.
 */
package com.selsarix.mitee.tv.main

import android.content.Context
import android.util.AttributeSet
import com.selsarix.miitee.pad.scene.TVBaseFragment
import com.selsarix.miitee.pad.scene.TvConnectStatusFragment
import com.selsarix.miitee.pad.scene.TvDownloadProgressAppFragment
import com.selsarix.miitee.pad.scene.TvUpdateAppFragment
import com.selsarix.mitee.tv.data.ConnectStatus
import com.selsarix.mitee.tv.main.scene.DealerShowJumpTvDeviceFragment
import com.selsarix.mitee.tv.main.scene.DealerShowTvDeviceFragment
import com.selsarix.mitee.tv.main.scene.DealerShowTvNetFragment
import com.selsarix.mitee.tv.main.scene.DealerShowWelcomeFragment
import com.selsarix.mitee.tv.main.scene.TvNetFragment

class DealerShowWorkLayout : NetWorkLayout {

    private val dealerShowTag: String = "DealerShow"

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)


    /**
     * Each call returns a new fragment instance. Codes -1, 1 and 2 all get
     * TvConnectStatusFragment, and any code not listed, such as 0 or 8, falls through to
     * TvNetFragment.
     */
    override fun createFragment(connectStatus: ConnectStatus): TVBaseFragment {
        when (connectStatus.status) {
            -2 -> return DealerShowTvNetFragment()
            -1 -> return TvConnectStatusFragment()
            1 -> return TvConnectStatusFragment()
            2 -> return TvConnectStatusFragment()
            3 -> return DealerShowTvDeviceFragment()
            4 -> return TvDownloadProgressAppFragment()
            5 -> return TvUpdateAppFragment()
            6 -> return DealerShowJumpTvDeviceFragment()
            7 -> return DealerShowWelcomeFragment()
        }
        return TvNetFragment()
    }

    /**
     * Overrides the parent's TAG with the fixed "DealerShow" string held in dealerShowTag.
     */
    override val TAG: String
        get() = dealerShowTag

}
