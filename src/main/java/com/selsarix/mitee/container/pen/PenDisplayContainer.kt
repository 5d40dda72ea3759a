/*
 * Fills its parent with a hardware layer and keeps one PenDisplayPointView per user uid, creating
 * and adding each view on first use. Pen info updates set a view's name and style, while motion
 * batches are queued into the view for playback. init also writes the screen size into the
 * companion shared by every PenDisplayPointView, so all point views clamp and scale against the
 * screen of the last container created.
 */
package com.selsarix.mitee.container.pen

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
import com.selsarix.mitee.common.ScreenMetrics.DisplayUtils
import java.util.HashMap

class PenDisplayContainer : FrameLayout {
    private val logTag = "MiteePen"
    /**
     * Keyed by uid. This class adds entries but never removes them, and pointCount only grows.
     */
    val pointMap: MutableMap<String, PenDisplayPointView> = HashMap()
    private var pointCount = 0

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attributes: AttributeSet) : super(context, attributes) {
        init()
    }

    constructor(context: Context, attributes: AttributeSet, defStyleAttr: Int) : super(
        context,
        attributes,
        defStyleAttr
    ) {
        init()
    }

    private fun init() {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )

        setLayerType(LAYER_TYPE_HARDWARE, null)

        PenDisplayPointView.DrawerHelper.setScreenWidth(
            DisplayUtils.getScreenWidth(
                context
            )
        )
        PenDisplayPointView.DrawerHelper.setScreenHeight(
            DisplayUtils.getScreenHeight(
                context
            )
        )
    }

    fun onPenInfoChanged(uid: String?, name: String?, event: MiteePenInfo?) {
        Log.d(logTag, "onPenInfoChanged, userUid=$uid, userName=$name, info=$event")
        if (uid == null) {
            return
        }

        // With create set to true the lookup never returns null, so the null check below only
        // satisfies the nullable return type.
        val point = getOrCreatePoint(uid, true)
        if (point != null) {
            if (point.parent == null) {
                addPointView(point)
            }

            point.setDisplayName(name ?: "")
            if (event != null) {
                // Style 0 and negative values become 0 on the caller's own object before it is
                // copied, which keeps the index into the six arrow drawables non-negative.
                if (event.style <= 0) {
                    //默认笔刷
                    event.style = 0
                }
                point.updatePenInfo(event)
            }
        }
    }

    fun onMotionEvents(uid: String, list: List<SimpleMotionEvent>?) {
        val point = getOrCreatePoint(uid, true)
        if (point != null && list != null) {
            point.enqueueEvents(list)
        }
    }

    private fun addPointView(point: PenDisplayPointView?) {
        if (point != null && point.parent == null) {
            addView(point)
        }
    }

    /**
     * Returns the existing view for a known uid. For a new uid with create set it builds, stores
     * and adds a view; otherwise it returns null.
     */
    private fun getOrCreatePoint(
        uid: String, create: Boolean
    ): PenDisplayPointView? {
        if (!pointMap.containsKey(uid)) {
            if (create) {
                val point = PenDisplayPointView(context)
                pointMap[uid] = point
                pointCount++
                addPointView(point)
                return point
            }
        } else {
            return pointMap[uid]
        }

        return null
    }
}
