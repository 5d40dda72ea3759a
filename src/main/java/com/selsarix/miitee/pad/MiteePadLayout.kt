/*
 * Hosts one of three pad scene fragments inside this frame, chosen by an integer status.
 * switchToStatus builds the fragment for a status once and caches it. switchToFragment then
 * replaces the frame's content through the host activity's fragment manager and passes the bound
 * screen name to refreshData. Clicks inside the current fragment reach callback as a status and
 * type pair.
 */
package com.selsarix.miitee.pad

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.selsarix.miitee.pad.scene.PadBaseFragment
import com.selsarix.miitee.pad.scene.PadBindOfflineFragment
import com.selsarix.miitee.pad.scene.PadBindOnlineFragment
import com.selsarix.miitee.pad.scene.PadUnbindFragment

@SuppressLint("ResourceType")
class MiteePadLayout : FrameLayout {
    private val tag = "MiteePad"
    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int): super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Keyed by the raw status, so an unknown status such as 5 gets its own PadUnbindFragment,
     * separate from the one cached under 1.
     */
    private val fragmentCache: MutableMap<Int, PadBaseFragment> = HashMap()
    var currentFragment: PadBaseFragment? = null
        private set
    private var bindScreenName: String? = null
    /**
     * Set by the host; while it is null, clicks from the fragment are dropped.
     */
    var callback: ((Int, Int)->Unit)? = null

    private fun createFragment(status:Int) : PadBaseFragment {
        return when(status){
            1 -> PadUnbindFragment()
            2 -> PadBindOnlineFragment()
            3 -> PadBindOfflineFragment()
            else -> PadUnbindFragment()
        }
    }

    //切换状态
    fun switchToStatus(status:Int) {
        Log.d(tag, "switchToStatus: ${PadBindManager.PadStatusFormatter.format(status)}")
        if(!fragmentCache.containsKey(status)){
            fragmentCache[status] = createFragment(status)
        }
        switchToFragment(fragmentCache[status])
    }

    fun setBindScreenName(screenName: String?) {
        Log.d(tag, "setBindScreenName : $screenName")
        bindScreenName = screenName
    }

    /**
     * 切换Fragment
     */
    private fun switchToFragment(target: PadBaseFragment?){
        Log.d(tag, "switchToFragment target=$target, current=$currentFragment")
        // Switching to the same fragment again only refreshes it with the latest screen name; no
        // transaction runs and the click callback is not reassigned.
        if(currentFragment == target){
            currentFragment?.refreshData(bindScreenName)
            return
        }

        target?.also {
            currentFragment=it
            (context as AppCompatActivity).supportFragmentManager.let {
                it.beginTransaction().also {fragmentTransaction->
                    fragmentTransaction.replace(id, target, target::class.java.simpleName+"@${target.hashCode()}")
                    fragmentTransaction.commitAllowingStateLoss()
                }
            }
            it.refreshData(bindScreenName)
        }
        currentFragment?.clickCallback = { status, type->
            callback?.invoke(status, type)
        }
    }

    fun getView(): View {
        return this
    }
}
