/*
 * Abstract base for TV scene fragments: it inflates the subclass's layout, logs lifecycle steps
 * under a settable tag, and empties viewCache when the view is destroyed. Subclasses override
 * refreshData for ConnectStatus updates, refreshView for WelcomeStatus updates and onFocusCleared.
 * They use createFocusDrawable together with applyFocus to draw and animate a focus frame.
 */
package com.selsarix.miitee.pad.scene

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.component.CCFocusDrawable
import com.selsarix.mitee.tv.data.ConnectStatus
import com.selsarix.mitee.tv.data.WelcomeStatus

abstract class TVBaseFragment : Fragment() {

    val viewCache = mutableMapOf<Int, View>()

    /**
     * Explicit JVM names keep the property's accessors from clashing with getLogTag and setLogTag
     * below, which would otherwise map to the same JVM signatures.
     */
    @get:JvmName("logTagValue")
    @set:JvmName("logTagValue")
    protected var logTag = "hui"

    protected fun getLogTag(): String = logTag

    protected fun setLogTag(tag: String) {
        logTag = tag
    }

    abstract fun getLayoutId(): Int

    /**
     * By default this only logs; subclasses that show connection state override it.
     */
    open fun refreshData(tag: ConnectStatus?) {
        Log.d(logTag, "${this::class.java.simpleName}@${hashCode()} refreshData...")
    }

    open fun refreshView(tag: WelcomeStatus?) {
        Log.d(logTag, "${this::class.java.simpleName}@${hashCode()} refreshView...")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    /**
     * It sets the focused flag first, then starts the drawable on focus and stops it otherwise, so
     * the flag and the animation change together.
     */
    fun applyFocus(ccFocusDrawable: CCFocusDrawable, focus: Boolean) {
        ccFocusDrawable.setFocused(focus)
        if (focus) ccFocusDrawable.start()
        else ccFocusDrawable.stop()
    }

    fun createFocusDrawable(): CCFocusDrawable {
        // Reads context at call time, and context is null while the fragment is not attached. The
        // colours are parsed from hex strings on every call.
        return CCFocusDrawable(context)
            .setRadius(UI.helper.dp(11f))
            .setFillEnabled(true)
            .setFillColor(Color.parseColor("#1affffff"))
            .setStrokeWidth(UI.helper.dp(2f))
            .setFocused(false)
            .setPadding(UI.helper.dp(1f))
            .setStrokeColor(Color.parseColor("#ff00d9ca"))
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

    open fun onFocusCleared() {

    }

    open fun clearViews() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
