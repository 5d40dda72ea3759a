/*
 * Shows one document page image in a zoomable PhotoView and keeps its zoom and pan in sync with
 * other devices over EventBus. When the local user zooms their own file, moveEnd turns the display
 * matrix into a scale plus x/y offsets normalized to [-1,1] and posts a NotifyImageEvent. Incoming
 * ImageScaleEvents for the same page go the other way through moveToPosition, which rebuilds a
 * matrix from them. Both conversions read oriRect, offsetX and offsetY, which ScaleRequestListener
 * fills once the Glide load started in onBind succeeds. Every computed or applied state is saved
 * in ScaleConfig under the preview URL, and the listener reads it back after a load.
 */
package com.selsarix.miitee.doc.preview.v.impl.np

import android.content.Context
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestListener
import com.selsarix.miitee.R
import com.selsarix.miitee.doc.preview.data.PreviewImgConfig
import com.selsarix.miitee.doc.preview.data.ScaleConfig
import com.selsarix.miitee.doc.preview.v.impl.np.newscale.OnMoveEndListener
import com.selsarix.miitee.doc.preview.v.impl.np.newscale.OnScaleListener
import com.selsarix.miitee.doc.preview.v.impl.np.newscale.PhotoView
import com.selsarix.miitee.event.ImageScaleEvent
import com.selsarix.miitee.event.NotifyImageEvent
import com.selsarix.miitee.homepage.history.MiteeRoomListAdapter
import com.selsarix.miitee.homepage.newcloud.CloudScene
import com.selsarix.mitee.doc.preview.v.DocItemClickListener

import kotlin.math.max
import kotlin.math.min

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScaleDocPreviewItemView(context: Context, parent: ViewGroup) : BasePreviewItemView(context, parent) {
    val loadingDrawable: CircularProgressDrawable = CircularProgressDrawable(context)

    /**
     * Set after load to page width/height minus the image's intrinsic width/height, which is the
     * blank border around the letterboxed image; negative when the image is larger than the page.
     */
    internal var offsetX: Int = 0
    internal var offsetY: Int = 0

    /**
     * Latches true in moveEnd once either axis scale exceeds 1; only the reset button sets it back
     * to false.
     */
    internal var isScaleMode = false
    internal var isSelfFile = false

    /**
     * Reused buffer for Matrix.getValues; index 0 is the X scale and index 4 the Y scale.
     */
    private val values = FloatArray(9)

    internal var scene: CloudScene = CloudScene.NORMAL_MEETING

    /**
     * Page frame (0,0,WIDTH,HEIGHT) set on load. It stays empty before that, so both conversions
     * then work with a width and height of 0.
     */
    internal var oriRect = Rect()
    internal var calcRect = Rect()

    private val mRequestListener: RequestListener<Drawable> = ScaleRequestListener(this)

    lateinit var layout: ViewGroup
    lateinit var scaleImgView: PhotoView
    lateinit var maskRootLayout: ConstraintLayout
    lateinit var centerMapperView: View
    private lateinit var imgResetIv: ImageView

    private val S_TAG = "MiteeScale"

    fun getImgResetIv(): ImageView {
        return imgResetIv
    }

    fun setImgResetIv(imgResetIv: ImageView) {
        this.imgResetIv = imgResetIv
    }

    init {
        layout = LayoutInflater.from(context).inflate(R.layout.scale_doc_preview_item, parent, false) as ViewGroup
        scaleImgView = layout.findViewById(R.id.doc_photoView)
        maskRootLayout = layout.findViewById(R.id.mask_root)
        centerMapperView = layout.findViewById(R.id.center_mask)

        scaleImgView.maximumScale = 30f
        loadingDrawable.strokeWidth = 4f
        loadingDrawable.centerRadius = 40f
        loadingDrawable.setColorSchemeColors(Color.WHITE)

        imgResetIv = layout.findViewById(R.id.reset_img)

        // Also reached from a double tap on the user's own file. It clears scale mode, applies the
        // identity position locally and broadcasts scale 1 with zero offsets for this page.
        imgResetIv.setOnClickListener {
            isScaleMode = false
            imgResetIv.visibility = View.GONE
            maskRootLayout.visibility = View.GONE

            val e = ImageScaleEvent().apply {
                scale = 1f
                offset_x = 0f
                offset_y = 0f
            }
            moveToPosition("reset", e)
            EventBus.getDefault().post(NotifyImageEvent().apply {
                page = this@ScaleDocPreviewItemView.page
                scale = 1f
                offset_x = 0f
                offset_y = 0f
            })
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScaleEvent(ev: ImageScaleEvent?) {
        // A null event is replaced by a default one before the page check.
        var event = ev ?: ImageScaleEvent()
        Log.e(S_TAG, " scale item recv ev = ${JSON.toJSONString(event)},rect = ${oriRect}, currpage = ${page} ,ev.page = ${event.page}")
        //判断切换页是否正确
        if (event.page != page) {
            return
        }

        moveToPosition("onScaleEvent", event)
    }

    /**
     * Inverse of moveEnd. Example: a 1000x500 frame, offsetX 200, offsetY 0, scale 2, offset_x 1,
     * offset_y 0 gives maxX 800 and maxY 500. That puts centerX at 900 and centerY at 250, which
     * yields a translation of (-100, -250).
     */
    fun moveToPosition(from: String, ev: ImageScaleEvent) {
        val matrix = Matrix()

        // Scales below 1 are raised to 1, so a zoom-out is never applied.
        val scaleValue = 1f.coerceAtLeast(ev.scale)

        val width = oriRect.width()
        val height = oriRect.height()

        // Pan range is the scaled size minus the frame size, less the border scaled by (scale-1);
        // at scale 1 it is 0.
        val maxX = width * scaleValue - width - offsetX * (scaleValue - 1).toFloat()
        val maxY = height * scaleValue - height - offsetY * (scaleValue - 1).toFloat()

        // An offset of ±1 moves the center by half the pan range from the frame center.
        val centerY = maxY / 2 * (ev.offset_y) + height / 2
        val centerX = maxX / 2 * (ev.offset_x) + width / 2

        val newOffsetX = centerX - (width * scaleValue) / 2
        val newOffsetY = centerY - (height * scaleValue) / 2

        Log.e(S_TAG, "centerX = $centerX ,centerY =$centerY,offsetX = $newOffsetX,offsetY = $newOffsetY")
        // Saved before the follow-mode check, so the state is recorded even when it is not
        // displayed.
        saveScaleState(from, scaleValue, ev.offset_x, ev.offset_y, page)
        matrix.reset()
        matrix.setScale(scaleValue, scaleValue)
        matrix.postTranslate(newOffsetX, newOffsetY)
        Log.e(S_TAG, "maxX = $maxX,maxY =$maxY, displayMatrix = $matrix")
        // On someone else's file, a user who has zooming enabled keeps their own view, and the
        // incoming position is ignored.
        if (!isSelfFile && scaleImgView.isUseScale) {
            Log.e(S_TAG, "enter follow mode do not response")
            return
        }
        scaleImgView.setDisplayMatrix(matrix)
    }

    fun setIsSelfFile(self: Boolean) {
        this.isSelfFile = self
    }

    fun setScene(s: CloudScene?) {
        // A null scene keeps the previous value.
        this.scene = s ?: return
    }

    fun setListener(onScaleListener: OnScaleListener?) {
        scaleImgView.setOnMoveEndListener(object : OnMoveEndListener {
            override fun onDoubleTap() {
                if (isSelfFile) {
                    imgResetIv.callOnClick()
                }
            }

            override fun moveEnd(matrix: Matrix, orientation: Int) {
                val displayRect = scaleImgView.getDisplayRect()
                Log.e(S_TAG, "isSelfFile = $isSelfFile oriRect = ${oriRect.toString()},displayRect = $displayRect")

                // Scale mode is only switched on here and never off, so zooming back to 1 still
                // counts until reset.
                matrix.getValues(values)
                if (!isScaleMode) {
                    isScaleMode = values[0] > 1 || values[4] > 1
                }
                var event: NotifyImageEvent? = null
                if (isSelfFile && isScaleMode) {
                    if ((scaleImgView.isUseScale) && maskRootLayout.visibility != View.VISIBLE) {
                        maskRootLayout.visibility = View.VISIBLE
                    }

                    event = NotifyImageEvent()
                    event.page = page
                    event.scale = values[0]

                    val width = displayRect.width()
                    val height = displayRect.height()

                    val maxOneW = oriRect.width()
                    val maxOneH = oriRect.height()

                    // Here displayRect is already scaled, so the scaled width is not recomputed.
                    // With width 2000, a 1000 frame, offsetX 200 and scale 2, maxX is 800. A
                    // center of 900 then gives (900-500)*2/800 = 1.
                    val maxX = width - maxOneW - offsetX * (event.scale - 1)
                    val maxY = height - maxOneH - offsetY * (event.scale - 1)

                    val centerX = displayRect.centerX()
                    val centerY = displayRect.centerY()

                    Log.e(S_TAG, "scale = ${event.scale} centerX = $centerX,centerY = $centerY")

                    // With no pan range the offset is 0, which also avoids dividing by zero or a
                    // negative range.
                    val xRelative = if (maxX > 0) (centerX - oriRect.centerX()) * 2 / maxX else 0f

                    //取[-1,1]
                    val trueRelativeX = if (xRelative < 0) max(-1f, xRelative) else min(1f, xRelative)

                    val yRelative = if (maxY > 0) (centerY - oriRect.centerY()) * 2 / maxY else 0f

                    //取[-1,1]
                    val trueRelativeY = if (yRelative < 0) max(-1f, yRelative) else min(1f, yRelative)

                    Log.e(S_TAG, "maxX = $maxX,maxY=$maxY,xR = $trueRelativeX ,yR = $trueRelativeY")

                    //计算偏移率
                    event.offset_x = trueRelativeX
                    event.offset_y = trueRelativeY

                    saveScaleState("callback", event.scale, event.offset_x, event.offset_y, event.page)

                    // Only an exact identity position hides the mask. The event is still
                    // broadcast.
                    if (event.scale == 1f && trueRelativeX == 0f && trueRelativeY == 0f) {
                        maskRootLayout.visibility = View.GONE
                    }

                    EventBus.getDefault().post(event)
                }
                if (!isScaleMode) {
                    maskRootLayout.visibility = View.GONE
                }

                // The event is null unless this user zoomed their own file.
                onScaleListener?.onScaleEvent(isScaleMode && scaleImgView.isUseScale, event)

                Log.e(S_TAG, " isScaleMode = $isScaleMode")
            }
        })
    }

    private fun saveScaleState(from: String, scale: Float, ox: Float, oy: Float, page: Int) {
        // The same CacheUrl key is used by ScaleRequestListener to restore state after a load.
        val url = MiteeRoomListAdapter.CacheUrl(getData()?.previewUrl).myUrl
        ScaleConfig.saveLastState(from, url, scale, ox, oy, page)
    }

    override fun getView(): View {
        return layout
    }

    override fun onResume() {

    }

    override fun onStop() {

    }

    fun setClickListener(l: DocItemClickListener?) {
        scaleImgView.setOnClickListener { view ->
            getData()?.let {
                l?.onClick(view, it)
            }
        }
    }

    override fun onBind() {
        // EventBus throws if the same subscriber registers twice, and binds repeat on reused
        // items.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        scaleImgView?.apply {
            // Each bind starts with user zooming disabled.
            isUseScale = false
        }

        loadingDrawable.start()

        //设置默认图片不显示图片遮罩
        maskRootLayout.visibility = View.GONE

        getData()?.previewUrl?.also {
            Log.d(TAG, "onBindViewHolder : pos=$page, load doc preview url: $it")

            val options = Glide.with(context)
                    .load(getData()?.previewUrl)
                    .placeholder(loadingDrawable)
                    .error(R.drawable.doc_load_fail_bg)
                    .priority(Priority.HIGH)

            Log.d(TAG, "onBindViewHolder : pos=$page," +
                    " PreviewImgConfig.needOverride: ${PreviewImgConfig.needOverride}," +
                    " h = ${PreviewImgConfig.HEIGHT} " + ",w = ${PreviewImgConfig.WIDTH}")

            if (PreviewImgConfig.needOverride) {
                options.override(PreviewImgConfig.WIDTH, PreviewImgConfig.HEIGHT)
            }

            // Both listener callbacks return true, so the listener, not Glide, sets the image or
            // the failure background.
            options.timeout(15_000)
                .optionalFitCenter()
                .listener(mRequestListener)
                .into(this.scaleImgView)
        }
    }

    override fun onRecycle() {
        // Unregistering stops a recycled item from reacting to page events. Any exception is only
        // printed.
        try {
            loadingDrawable.stop()
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {

    }
}
