/*
 * Provides the welcome-settings layout to TVBaseFragment. Each status passed to refreshView is
 * logged under the fragment's log tag and then handed to bindStatus. The "status" argument read in
 * onCreate and the welcome_content view found in onViewCreated are held only in local values.
 */
package com.selsarix.mitee.tv.main.scene

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.selsarix.miitee.pad.scene.TVBaseFragment
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.data.WelcomeStatus

class WelcomeSettingFragment : TVBaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_layout_welcome_setting
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val status = arguments?.getSerializable("status") as WelcomeStatus?
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val welcomeImg = view.findViewById<ImageView>(R.id.welcome_content)
    }

    override fun refreshView(status: WelcomeStatus?) {
        Log.d(getLogTag(), "refreshData:" + status)
        bindStatus(status)
    }

    private fun bindStatus(status: WelcomeStatus?) {

    }

}
