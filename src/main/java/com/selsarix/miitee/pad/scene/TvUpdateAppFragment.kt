/*
 * Shows an app-update waiting screen whose only behaviour is a loading icon that spins without
 * end. onViewCreated rotates it from 0 to 360 degrees around its own centre, one turn every 2000
 * ms and restarting at 0 each time; onDestroy clears that animation, and refreshData only forwards
 * to the base class.
 */
package com.selsarix.miitee.pad.scene

import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.data.ConnectStatus

class TvUpdateAppFragment : TVBaseFragment() {
    private var loadingIcon: ImageView? = null

    override fun getLayoutId(): Int = R.layout.fragment_layout_update_app

    override fun onDestroy() {
        super.onDestroy()
        // Clearing here stops the infinite rotation on the icon the fragment still holds.
        loadingIcon?.clearAnimation()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingIcon = view.findViewById(R.id.setting_update_app_loading)
        var rotate: RotateAnimation = RotateAnimation(
            0f,
            360f,
            RotateAnimation.RELATIVE_TO_SELF,
            0.5f,
            RotateAnimation.RELATIVE_TO_SELF,
            0.5f
        )
        rotate.duration = 2000
        rotate.repeatCount = Animation.INFINITE
        rotate.repeatMode = Animation.RESTART

        loadingIcon?.startAnimation(rotate)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun refreshData(status: ConnectStatus?) {
        super.refreshData(status)
    }
}
