/*
 * Draws one remote user's pen as an arrow icon with a name label and moves it by replaying queued
 * SimpleMotionEvent batches. enqueueEvents posts each batch to the view's handler, which appends
 * it to a concurrent queue and starts a loop that polls one event per ThreadUtils2 post until the
 * queue is empty. handleEvent turns a DOWN into an anchor, each MOVE into a scaled and clamped
 * offset, and UP or CANCEL into hiding the icon. Screen size, bounds and drawable ids live in the
 * companion shared by all instances.
 */
package com.selsarix.mitee.container.pen

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.selsarix.mitee.R
import com.selsarix.mitee.http.utils.ThreadUtils2
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

class PenDisplayPointView : View {
    var text: String? = null
    private var paint: Paint = Paint()
    private var arrowDrawable: Drawable? = null
    private var textBackground: Drawable? = null

    constructor(context: Context) : super(context) {
        initPaint()
    }

    constructor(context: Context, attributes: AttributeSet) : super(context, attributes) {
        initPaint()
    }

    constructor(context: Context, attributes: AttributeSet, defStyleAttr: Int) : super(
        context,
        attributes,
        defStyleAttr
    ) {
        initPaint()
    }

    private var visible = false

    /**
     * requestLayout is needed because onMeasure derives the width from the text.
     */
    fun setDisplayName(name: String) {
        text = name
        requestLayout()
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    fun updatePenInfo(event: MiteePenInfo) {
        penInfo.fullfil(event)

        // The drawable is chosen by style modulo the table size, for example style 7 gives 7 % 6 =
        // 1, which selects arrow_2.
        val arrowId =
            arrowDrawableIds[event.style % arrowDrawableIds.size]
        arrowDrawable = context.resources.getDrawable(arrowId)

        // The drawer thread is shared and started once. The flag stops a second start, which a
        // Thread would reject with an exception.
        startDrawer()

        postInvalidate()
    }

    private fun initPaint() {
        paint.apply {
            flags = Paint.ANTI_ALIAS_FLAG
            textSize = 20f
            typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
            color = textColor
        }

        textBackground = context.resources.getDrawable(R.drawable.pen_display_point_text_bg)
    }

    private var posX = 0f
    private var posY = 0f
    val penInfo = MiteePenInfo()

    fun enqueueEvents(eventList: List<SimpleMotionEvent>) {
        startDrawer()

        // handler here is View.getHandler(), which is null while the view is not attached, and
        // then the batch is dropped.
        handler?.post {
            moveIndex = 1
            // With dropMoveLimitN at 1 every batch is appended whole. With a larger N, for example
            // 3, MOVEs at moveIndex 1 and 2 are kept and the third is skipped as the index wraps
            // to 1. After a non-MOVE event the index restarts at 0, so one extra MOVE passes
            // before the first skip.
            if (dropMoveLimitN <= 1) {
                eventQueue.addAll(eventList)
            } else {
                // 每 dropMoveLimitN 个 MOVE 事件丢弃一个，其它事件全部保留
                for (e in eventList) {
                    if (e.action == MotionEvent.ACTION_MOVE) {
                        if (moveIndex < dropMoveLimitN) {
                            eventQueue.offer(e)
                        }

                        moveIndex++
                        if (moveIndex > dropMoveLimitN) {
                            moveIndex = 1
                        }
                    } else {
                        eventQueue.offer(e)
                        moveIndex = 0
                    }
                }
            }

            startLoop()
        }
    }

    var lastEventTime = 0L

    private var downX = 0f
    private var downY = 0f
    private var startX = 0f
    private var startY = 0f
    /**
     * Events older than the last accepted one are ignored, except that a stale UP or CANCEL still
     * hides the icon and resets the time.
     */
    fun handleEvent(event: SimpleMotionEvent) {
        if (lastEventTime > event.time) {
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                visible = false
                lastEventTime = 0L
                postInvalidate()
            }

            return
        }

        // Because UP and CANCEL reset lastEventTime to 0, the next gesture's DOWN passes the age
        // check even if its timestamps start lower.
        lastEventTime = event.time
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                // Movement is relative. The icon moves by the sender's drag distance since the
                // DOWN, added to where the icon stood at that DOWN.
                startX = posX
                startY = posY
                visible = true
                postInvalidate()
            }
            MotionEvent.ACTION_MOVE -> {
                moveTo(scaleToScreen(event.x - downX), scaleToScreen(event.y - downY))
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                animate().cancel()
                visible = false
                lastEventTime = 0L
                postInvalidate()
            }
        }
    }

    var loopRunning = false

    /**
     * Handles one event per run and reposts itself, so other posted work can run between events.
     * When the queue is empty it clears loopRunning so that the next enqueue restarts the loop.
     */
    private val loopRunnable = object : Runnable {
        override fun run() {
            val event = eventQueue.poll()
            if (event != null) {
                handleEvent(event)
                ThreadUtils2.post(this)
            } else {
                loopRunning = false
            }
        }
    }

    val dropMoveLimitN = 1
    var moveIndex = 1
    private val eventQueue: Queue<SimpleMotionEvent> = ConcurrentLinkedQueue()

    private fun startLoop() {
        if (!loopRunning) {
            loopRunning = true
            ThreadUtils2.post(loopRunnable)
        }
    }

    /**
     * Clamp example: a screen width of 1080 gives maxX = 1080 - 48 = 1032, so posX 1100 becomes
     * 1032 and posX 4 becomes minX 10. Setting x and y moves the whole view rather than redrawing
     * inside it.
     */
    private fun moveTo(dx: Float, dy: Float) {
        posX = startX + dx
        posY = startY + dy
        if (posX < minX) {
            posX = minX.toFloat()
        } else if (posX > maxX) {
            posX = maxX.toFloat()
        }

        if (posY < minY) {
            posY = minY.toFloat()
        } else if (posY > maxY) {
            posY = maxY.toFloat()
        }

        x = posX
        y = posY
    }

    /**
     * With text, the width is the 48 px icon plus the text width plus 10 px, e.g. 48 + 60 + 10 =
     * 118; without text it is 96. The height is always 48.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (!TextUtils.isEmpty(text)) {
            setMeasuredDimension(
                iconSize + paint.measureText(text).toInt() + 10,
                iconSize
            )
        } else {
            setMeasuredDimension(iconSize * 2, iconSize)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (!visible) return

        text?.let {
            // The label background starts at half the icon (24 px) so the arrow overlaps it, inset
            // 9 px top and bottom. The text baseline at 31 sits inside that band.
            textBackground?.setBounds(iconSize / 2, 9, width, height - 9)
            textBackground?.draw(canvas!!)
        }

        arrowDrawable?.setBounds(0, 0, iconSize, iconSize)
        arrowDrawable?.draw(canvas!!)
        text?.let {
            canvas?.drawText(it, iconSize.toFloat(), 31.0f, paint)
        }
    }

    /**
     * Multiplies a sender-side distance by this screen's width over the sender's width, so 100 px
     * from a 540-wide sender becomes 200 on a 1080-wide screen. The width ratio is used for both
     * axes, and a sender width of 0 or less leaves the value unscaled.
     */
    private fun scaleToScreen(`val`: Float): Float {
        if (penInfo.w <= 0) return `val`
        return `val` * (screenWidth.toFloat() / penInfo.w)
    }

    companion object DrawerHelper {
        private var screenWidth = 1920
        /**
         * Also recomputes maxX so the 48 px icon stays on screen. Until then, maxX and maxY come
         * from the 1920x1080 defaults.
         */
        fun setScreenWidth(value: Int) {
            screenWidth = value
            maxX = screenWidth - iconSize
        }

        private var screenHeight = 1080
        fun setScreenHeight(value: Int) {
            screenHeight = value
            maxY = screenHeight - iconSize
        }

        private const val iconSize = 48
        private var minX = 10
        private var minY = 10
        private var maxX = screenWidth - iconSize
        private var maxY = screenHeight - iconSize
        private val textColor = Color.argb(204, 255, 255, 255)
        private var arrowDrawableIds = intArrayOf(
            R.drawable.arrow_1,
            R.drawable.arrow_2,
            R.drawable.arrow_3,
            R.drawable.arrow_4,
            R.drawable.arrow_5,
            R.drawable.arrow_6
        )
        private val colorIds = intArrayOf(
            R.color.arrow_color_1,
            R.color.arrow_color_2,
            R.color.arrow_color_3,
            R.color.arrow_color_4,
            R.color.arrow_color_5,
            R.color.arrow_color_6
        )

        private val drawerThread = HandlerThread("mitee-pen-drawer")

        fun getDrawerThread(): HandlerThread {
            return drawerThread
        }

        private var drawerHandler: Handler? = null

        fun setDrawerHandler(handler: Handler?) {
            this.drawerHandler = handler
        }

        private var drawerStarted = false
        fun isDrawerStarted(): Boolean {
            return drawerStarted
        }

        fun setDrawerStarted(value: Boolean) {
            drawerStarted = value
        }

        fun startDrawer() {
            if (isDrawerStarted()) return
            setDrawerStarted(true)

            getDrawerThread().start()
            setDrawerHandler(Handler(getDrawerThread().looper))
        }
    }
}
