/*
 * Base device screen that supplies the device layout and otherwise defers to TVBaseFragment; both
 * overrides only call super, so subclasses get the base behaviour for view creation and status
 * refreshes.
 */
package com.selsarix.mitee.tv.main.scene

import android.os.Bundle
import android.view.View
import com.selsarix.miitee.pad.scene.TVBaseFragment
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.data.ConnectStatus

open class TvDeviceFragment: TVBaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_layout_device
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun refreshData(status: ConnectStatus?) {
        super.refreshData(status)
    }
}
