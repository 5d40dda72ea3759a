/*
 * Shows the screen after an unregister request succeeds. Its only action is the back button, which
 * calls onGoToLogin on the callback the host passed to setCallback.
 */
package com.selsarix.miitee.login.secure.unregister_account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.tencent.trtc.screenshare.R

/**
 * 注销账号申请成功页面
 */
class UnregisterAccountRequestSuccessFragment : Fragment() {

    private var callback: UnregisterCallback? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.mitee_fragment_unregister_account_request_success, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If no callback was set, or onDestroy has cleared it, the tap does nothing.
        view.findViewById<View>(R.id.success_back).setOnClickListener {
            // 返回
            callback?.onGoToLogin()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the reference means a click arriving after destruction cannot reach the host.
        callback = null
    }

    fun setCallback(callback: UnregisterCallback?) {
        this.callback = callback
    }

    private var viewCache = mutableMapOf<Int, View>()

    override fun onDestroyView() {
        // viewCache is emptied whenever the view is torn down.
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache.clear()
    }
}
