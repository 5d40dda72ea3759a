/*
 * Abstract base for the pad scene fragments: it inflates the subclass's layout, logs each
 * lifecycle step with class name and hash code, and empties viewCache when the view is destroyed.
 * Subclasses report button presses through clickCallback, passing one of the PageType codes and an
 * action number, and take incoming data through refreshData, which does nothing by default.
 */
package com.selsarix.miitee.pad.scene

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class PadBaseFragment : Fragment() {

    /**
     * Views keyed by an int; clearViews empties it on every onDestroyView, so entries never
     * outlive the view hierarchy they came from.
     */
    val viewCache = mutableMapOf<Int, View>()

    protected val logTag = "MiteePad"

    abstract fun getLayoutId(): Int

    /**
     * Page codes passed as the scene argument of clickCallback; the JvmName annotations fix the
     * getter names that Java callers use.
     */
    companion object PageType {

        @get:JvmName("getBindScreenType")
        val bindScreenType = 1

        @get:JvmName("getConnectMiiteeType")
        val connectMiiteeType = 2

        @get:JvmName("getConnectScreenType")
        val connectScreenType = 3

        @get:JvmName("getWhiteBoardType")
        val whiteBoardType = 4
    }

    var clickCallback: ((scene: Int, action: Int) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(logTag, "${this::class.java.simpleName}@${hashCode()} onCreate...")
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d(logTag, "${this::class.java.simpleName}@${hashCode()} onViewCreated")
    }

    override fun onDestroy() {
        Log.d(logTag, "${this::class.java.simpleName}@${hashCode()} onDestroy...")
        super.onDestroy()
    }

    override fun onStop() {
        Log.d(logTag, "${this::class.java.simpleName}@${hashCode()} onStop...")
        super.onStop()
    }

    override fun onResume() {
        Log.d(logTag, "${this::class.java.simpleName}@${hashCode()} onResume...")
        super.onResume()
    }

     open fun refreshData(tag: String?) {}

    open fun clearViews(){
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
