/*
 * Shows one page image in a zoomable PhotoView and keeps its zoom and pan in step with other
 * participants over EventBus. onBind registers for events and starts a Glide load. The listener
 * sizes the drawable, centres it on a screen-sized background, stores the leftover offsets and
 * re-applies any zoom recorded for the URL. Incoming ImageScaleEvents are filtered by group and
 * page, then turned into a display matrix by applyScaleEvent. When a local gesture ends,
 * calcOffset turns the display rect back into [-1,1] ratios, which are recorded and, for the
 * user's own file, posted. Both conversions read originalRect and offsetX/offsetY, which only a
 * successful load sets.
 */
package com.selsarix.mitee.container.item

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.Target
import com.selsarix.miitee.data.MeetingDetailInfo
import com.selsarix.miitee.event.ImageScaleEvent
import com.selsarix.miitee.event.NotifyImageEvent
import com.selsarix.miitee.util.ActivityUtils
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.AppConfig2
import com.selsarix.mitee.CloudScene
import com.selsarix.mitee.R
import com.selsarix.mitee.component.ImageKey
import com.selsarix.mitee.component.MiiteeCommonLoadingView
import com.selsarix.mitee.container.newscale.GestureListener
import com.selsarix.mitee.container.newscale.PhotoView
import com.selsarix.mitee.container.newscale.ScaleCallback
import com.selsarix.mitee.preview.PreviewConfig
import com.selsarix.mitee.scale.ImageEventParser

import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext

import kotlinx.coroutines.GlobalScope

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The item view for one page in the container. currPost is the page index that both incoming
 * events and outgoing events are matched against.
 */
class ScaleItemView(context: Context, parent: ViewGroup) :
    BaseItemView(context, parent) {
    private val layout = LayoutInflater.from(context).inflate(R.layout.cnt_scale_item, null) as ViewGroup
    val photoView = layout.findViewById<PhotoView>(R.id.doc_photoView)!!
    private val reloadLayout = layout.findViewById<View>(R.id.reload_layout)!!
    private val maskRoot = layout.findViewById<ConstraintLayout>(R.id.mask_root)!!
    private val centerMask = layout.findViewById<View>(R.id.center_mask)!!
    /**
     * Stored by setScene, but no code here reads it.
     */
    private var scene: CloudScene? = CloudScene.NORMAL_MEETING
    /**
     * True only after a local gesture on the user's own file leaves the image away from scale 1
     * and centre. The reset button and onRecycle clear it.
     */
    private var scaleMode = false
    private var selfFile = false

    /**
     * Leftover screen width and height around the fitted image from the last successful load.
     * applyScaleEvent and calcOffset subtract offset*(scale-1) so the blank border does not count
     * as pannable range.
     */
    private var offsetX = 0
    private var offsetY = 0

    /**
     * Largest EGL pbuffer width, found by queryMaxSize and used for both axes. If the query throws
     * they stay 0, and every image then takes the small-picture path.
     */
    private var maxWidth = 0
    private var maxHeight = 0

    private var meetingInfo: MeetingDetailInfo? = null

    private val margin = 0f

    private var loadedUrl: String? = null

    /**
     * A reusable buffer for Matrix.getValues in onMoveEnd, so no array is allocated on each
     * gesture end.
     */
    private val matrixValues = FloatArray(9)

    fun setSelfFile(selfFile: Boolean) {
        this.selfFile = selfFile
    }

    fun setMeetingInfo(info: MeetingDetailInfo?) {
        meetingInfo = info
    }

    fun setScene(scene: CloudScene?) {
        this.scene = scene
    }


    private var loadingView: MiiteeCommonLoadingView? = layout.findViewById(R.id.loadingView)
    /**
     * Shows and starts the spinner inside UI.helper.runOnMain, so callers such as the Glide
     * listener can use it directly.
     */
    override fun showLoading() {
        UI.helper.runOnMain(GlobalScope) {
            loadingView?.setVisibility(View.VISIBLE)
            loadingView?.start()
        }
    }

    override fun hideLoading() {
        UI.helper.runOnMain(GlobalScope) {
            loadingView?.stop()
            loadingView?.setVisibility(View.GONE)
        }
    }

    override fun getRootView(): View {
        return layout
    }

    @SuppressLint("SetTextI18n")
    override fun onBind() {
        Log.d(tag, "onBind.........")
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        photoView.setUseScale(false)
        maskRoot.visibility = View.GONE
        loadPreview(data?.url2)
    }

    /**
     * Unregisters only if registered, so calling this after onRecycle does nothing.
     */
    override fun onUnbind() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Clears the scale state as well as unregistering. Any exception is only printed, so recycling
     * never fails.
     */
    override fun onRecycle() {
        try {
            scaleMode = false
            hideLoading()
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only shows the spinner when the load starts. The listener returns true, so Glide does not
     * pass the loaded drawable to setResource here; glideListener sets the image itself.
     */
    inner class PreviewTarget(view: ImageView?) : ImageViewTarget<Drawable>(view) {
        override fun setResource(resource: Drawable?) {
            showDrawable(resource as Drawable?)
        }

        override fun onLoadStarted(placeholder: Drawable?) {
            showLoading()
            super.onLoadStarted(placeholder)
        }

        protected fun showDrawable(drawable: Drawable?) {
        }

    }

    /**
     * An empty or null URL shows the reload layout and starts no request. Otherwise the request
     * uses high priority, a 30 second timeout and no transformation, and glideListener handles the
     * result.
     */
    private fun loadPreview(url: String?) {
        if (TextUtils.isEmpty(url)) {
            reloadLayout.visibility = View.VISIBLE
            return
        } else {
            Log.d("janedoe", "ScaleItemView start load : pos=${currPost}, load preview url: $url, loadSuccess=${TextUtils.equals(loadedUrl, url)}")
            reloadLayout.visibility = View.GONE
        }
        Log.d(
            logTag,
            "ScaleItemView onBindViewHolder : pos=${currPost}, load preview url: $url, loadSuccess=${TextUtils.equals(loadedUrl, url)}"
        )
        Log.e("MAA", "data w = ${data?.width},data h = ${data?.height}")
        val displaySize = getDisplaySize()
        val requestBuilder = Glide.with(context)
            .load(url)
        // Both values are Int.MIN_VALUE when the picture is larger than the screen, which Glide
        // reads as "original size". In that case RGB_565 is asked for, halving memory per pixel
        // compared with ARGB_8888.
        if (displaySize.first == Int.MIN_VALUE && displaySize.second == Int.MIN_VALUE) {
            requestBuilder.format(DecodeFormat.PREFER_RGB_565)
        }
        requestBuilder.error(R.drawable.doc_load_fail_bg)
            .priority(Priority.HIGH)
            .override(displaySize.first, displaySize.second)
            .timeout(30 * 1000)
            .dontTransform()
            .listener(glideListener)
            .into(PreviewTarget(photoView))

        Log.d(
            tag,
            "onBindViewHolder : pos=${currPost}, PreviewImgConfig.needOverride: ${PreviewConfig.config.needOverride}"
        )
    }

    /**
     * The screen-sized frame that the image is laid out in, set on each successful load. Until
     * then it is empty, so applyScaleEvent and calcOffset work with zero sizes.
     */
    private val originalRect = Rect()

    /**
     * Returning true from both callbacks tells Glide the result has been handled, so the target is
     * not notified. The image, the error state and the loading state are all handled here.
     */
    private val glideListener = object : RequestListener<Drawable> {
        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            reloadLayout.visibility = View.GONE
            photoView.setBackground(null)

            val (screenWidth, screenHeight) = getScreenSize(context)
            // Kept so that later log lines can compare it with the URL being loaded. A failed load
            // clears it.
            loadedUrl = model?.toString() ?: ""
            Log.e(logTag, "${this@ScaleItemView.javaClass.name} img load success, model=$model")
            Log.e(logTag, "screenWidth = $screenWidth, screenHeight = $screenHeight")
            Log.d("janedoe", "loadSuccess : $model")
            hideLoading()
            if (resource != null) {
                var preWidth = resource.getIntrinsicWidth()
                var preHeight = resource.getIntrinsicHeight()
                Log.e(
                    logTag,
                    "resource = $resource, preWidth = $preWidth ," +
                            "preHeight = $preHeight," +
                            "isSelfFile = $selfFile"
                )
                originalRect.set(0, 0, screenWidth, screenHeight)

                var largePicScale = 0.75f
                // An image counts as large only when the EGL limit is known and one side is bigger
                // than the screen. The scale is worked out per oversized axis.
                val isLargePic =
                    maxWidth > 0 && maxHeight > 0 && (preWidth > screenWidth || preHeight > screenHeight)
                if (isLargePic) {

                    var scaleH = 0f
                    if (preHeight > screenHeight) {

                        // Three cases for an axis taller than the screen. With screen 1920 and max
                        // 4096: height 5000 gives 4096/5000 ≈ 0.82, height 3000 gives 3000/4096 ≈
                        // 0.73 (ratio above 0.5), and height 2000 gives 1920/2000 = 0.96.
                        if (maxHeight - margin < preHeight) {
                            scaleH = (maxHeight - margin) / preHeight
                        } else {
                            if (preHeight.toFloat() / maxHeight - 0.5f > 0) {
                                scaleH = preHeight.toFloat() / maxHeight
                            } else {
                                scaleH = screenHeight / preHeight.toFloat()
                            }
                        }

                        Log.e(logTag, "calc vertical ratio = $scaleH")
                    }

                    var scaleW = 0f
                    if (preWidth > screenWidth) {
                        // Uses the same three cases as the vertical axis, applied to width against
                        // maxWidth and screenWidth.
                        if (maxWidth - margin < preWidth) {
                            scaleW = (maxWidth - margin) / preWidth
                        } else {
                            if (preWidth.toFloat() / maxWidth - 0.5f > 0) {
                                scaleW = preWidth.toFloat() / maxWidth
                            } else {
                                scaleW = maxOf(screenWidth / preWidth.toFloat())
                            }
                        }
                        Log.e(logTag, "calc horizontal ratio = $scaleW")
                    }
                    // An axis that is not oversized keeps 0. So when both are set the smaller
                    // scale wins, and otherwise the one non-zero scale is used.
                    largePicScale = if (scaleH > 0 && scaleW > 0) {
                        minOf(scaleH, scaleW)
                    } else {
                        maxOf(scaleH, scaleW)
                    }
                }

                var smallPicScale = 1f
                // A smaller image is fitted to the screen by its bounds. For example, 800x600 on
                // 1080x1920 gives min(3.2, 1.35) = 1.35, so the bounds are 1080x810.
                if (!isLargePic) {
                    smallPicScale =
                        minOf(screenHeight / preHeight.toFloat(), screenWidth / preWidth.toFloat())
                    resource.setBounds(
                        0,
                        0,
                        (preWidth * smallPicScale).toInt(),
                        (preHeight * smallPicScale).toInt()
                    )
                }

                Log.e(
                    logTag,
                    "isLargePic = $isLargePic, largePicScale = ${largePicScale},smallPicScale =${smallPicScale},drawbleBounds=(${resource.intrinsicWidth},${resource.intrinsicHeight})"
                )

                var finalDrawable: Drawable = resource
                if (isLargePic) {
                    // For large images a scaled copy is made through UI.helper.scaleDrawable
                    // instead of changing the bounds, and the offsets below use
                    // preWidth*largePicScale.
                    finalDrawable = UI.helper.scaleDrawable(context, resource, largePicScale)
                }
                Log.e(logTag, "zoom = ${finalDrawable.bounds}")
                Log.e(
                    logTag,
                    "zoom = ${finalDrawable.intrinsicWidth},${finalDrawable.intrinsicHeight}"
                )

                // The bottom layer fills the whole screen, so the LayerDrawable is screen-sized
                // and the insets on layer 1 place the image inside it.
                val background = GradientDrawable()
                val colorBg = if (AppConfig2.holder.useGrayBackground()) Color.parseColor("#222222") else Color.BLACK
                background.setColor(colorBg)
                background.setBounds(0, 0, screenWidth, screenHeight);

                val layers = arrayOf<Drawable>(
                    background, finalDrawable
                )
                val layerDrawable = LayerDrawable(layers)


                // The leftover space is halved into equal insets on the image layer, which centres
                // it over the screen-sized background. Example: 1440 wide on a 1920 screen gives
                // offsetX 480 and insets of 240. For a large picture the scaled size is used
                // and the gap is clamped at 0.
                val offsetX = if (isLargePic) {
                    maxOf(0, screenWidth - (preWidth * largePicScale).toInt())
                } else {
                    screenWidth - finalDrawable.bounds.width()
                }
                val offsetY = if (isLargePic) {
                    maxOf(0, screenHeight - (preHeight * largePicScale).toInt())
                } else {
                    screenHeight - finalDrawable.bounds.height()
                }
                val l = maxOf(0, offsetX / 2)
                val t = maxOf(0, offsetY / 2)
                Log.e(logTag, "offsetX=$offsetX, offsetY=$offsetY, l=$l, t=$t")
                layerDrawable.setLayerInset(1, l, t, l, t)

                photoView.setImageDrawable(layerDrawable)

                // Animated images only play once started, and nothing else here starts them.
                if (resource is GifDrawable) {
                    resource.start()
                }

                // The offsets are saved on the view so that later scale conversions account for
                // the blank border left by this load.
                this@ScaleItemView.offsetX = offsetX
                this@ScaleItemView.offsetY = offsetY
                photoView.setImageOffset(offsetX, offsetY, selfFile)

            }

            // This re-applies the zoom last recorded for this URL once the new drawable is in
            // place. It finds the zoom by the ImageKey key of the loaded model, while reportScale
            // records under the key of data?.url2.
            if (model is String) {
                // Posted so that it runs after PhotoView has taken the new drawable and laid it
                // out. Only String models are looked up.
                photoView.post {
                    ImageEventParser.getEvent(ImageKey(model).key)?.let {
                        applyScaleEvent("glide load ", it)
                    }
                }
            }
            return true
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            Log.d(
                tag,
                "${javaClass.name} img load failed, e=$e ，model = $model" +
                        " ,isFirstResource = $isFirstResource"
            )
            // On failure the old image is cleared and the reload button is shown, so the user can
            // retry through loadPreview.
            hideLoading()
            photoView.setImageDrawable(null)
            reloadLayout.visibility = View.VISIBLE
            loadedUrl = null
            Log.d("janedoe", "loadFail : $model")
            return true
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScaleEvent(ev: ImageScaleEvent?) {
        if (!TextUtils.equals(ev?.groupID, meetingInfo?.groupId) &&
            !TextUtils.equals(ev?.groupID, meetingInfo?.activityGroupId)
        ) {
            Log.d(
                tag,
                "onScaleEvent, but group id error. event.groupID=${ev?.groupID}, cur.groupId=${meetingInfo?.groupId}, cur.activityGroupId=${meetingInfo?.activityGroupId}"
            )
            return
        }
        val event = ev ?: ImageScaleEvent()
        Log.e(
            logTag,
            " scale item recv ev = ${JSON.toJSONString(event)},rect = $originalRect, currpage = $currPost ,ev.page = ${event.page}"
        )
        // Only the item showing the event's page applies it. Every bound item receives every
        // event.
        if (event.page != currPost) {
            return
        }
        applyScaleEvent("onScaleEvent", event)
    }

    /**
     * The click is passed on only while data is set.
     */
    fun setImageClickListener(listener: ItemClickListener?) {
        photoView.setOnClickListener { v ->
            data?.let { listener?.onItemClick(v, it) }
        }
    }

    private val logTag = "MiteeContainer"

    /**
     * Asks EGL for the config count first, then fills an array of that size. It keeps the largest
     * EGL_MAX_PBUFFER_WIDTH as the size limit for both axes. Any Throwable is logged and leaves
     * the limits at 0.
     */
    private fun queryMaxSize() {
        try {
            val start = System.currentTimeMillis()
            val egl = EGLContext.getEGL() as EGL10
            //获取显示设备
            val dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
            //version中存放EGL版本号
            val version = IntArray(2)
            //初始化EGL
            egl.eglInitialize(dpy, version)
            //EGLConfig
            val configsNum = IntArray(1)
            egl.eglGetConfigs(dpy, null, 0, configsNum)
            val configsNumber = configsNum[0]
            val configs: Array<EGLConfig?> = arrayOfNulls<EGLConfig>(configsNumber)
            //获取GLES中EGLConfig列表
            egl.eglGetConfigs(dpy, configs, configsNumber, configsNum)
            val value = IntArray(1)
            var maxSize = 0
            for (i in 0 until configsNum[0]) {
                //获取当前EGLConfig的EGL_MAX_PBUFFER_WIDTH（EGL支持的最大宽度）属性
                egl.eglGetConfigAttrib(dpy, configs[i], EGL10.EGL_MAX_PBUFFER_WIDTH, value)
                if (maxSize < value[0]) {
                    // 获取最大值
                    maxSize = value[0]
                }
            }
            //销毁
            egl.eglTerminate(dpy)
            maxWidth = maxSize
            maxHeight = maxSize
            val end = System.currentTimeMillis()
            Log.e(logTag, "method cost = ${end - start}")
            Log.e(logTag, "canvas drawBitmap maxWidth = $maxWidth,maxH = $maxHeight")
        } catch (e: Throwable) {
            Log.e(logTag, "getMaxSize e = $e")
        }
    }

    /**
     * Rebuilds the display matrix from a scale and centre ratios in [-1,1]. Scale is clamped to at
     * least 1. maxX is (scale-1)(width-offsetX), the distance the image can pan. With width 1080,
     * offsetX 0 and scale 2, offset_x 1 gives translate 0 (left edge), 0 gives -540 (centred) and
     * -1 gives -1080.
     */
    fun applyScaleEvent(from: String, ev: ImageScaleEvent) {
        val displayMatrix = Matrix()
        var scale = 1.0f.coerceAtLeast(ev.scale)

        val bitmapWidth = originalRect.width()
        val bitmapHeight = originalRect.height()

        val scaleBitmapWidth = bitmapWidth * scale
        val scaleBitmapHeight = bitmapHeight * scale
        val maxX = scaleBitmapWidth - bitmapWidth - offsetX * (scale - 1)
        val maxY = scaleBitmapHeight - bitmapHeight - offsetY * (scale - 1)

        val centerX = bitmapWidth / 2 + maxX / 2 * ev.offset_x
        val centerY = bitmapHeight / 2 + maxY / 2 * ev.offset_y
        val offsetX = centerX - (scaleBitmapWidth) / 2
        val offsetY = centerY - scaleBitmapHeight / 2

        Log.e(logTag, "centerX = $centerX ,centerY =$centerY,offsetX = $offsetX,offsetY = $offsetY")
        // Recorded before the follow-mode check, so the zoom is stored even when it is not shown.
        reportScale(from, scale, ev.offset_x, ev.offset_y, currPost)

        displayMatrix.reset();
        displayMatrix.setScale(scale, scale);
        displayMatrix.postTranslate(offsetX, offsetY);
        Log.e(
            logTag,
            "maxX = $maxX,maxY =$maxY, displayMatrix = $displayMatrix"
        )

        // For another user's file, an active follow mode in PhotoView blocks the update. The
        // user's own file always applies it.
        if (!selfFile) {
            if (photoView.isFollowMode()) {
                Log.e(logTag, "enter follow mode do not response")
                return;
            }
        }
        photoView.setDisplayMatrix(displayMatrix)
    }

    /**
     * Stores the zoom under the key of data?.url2 in ImageEventParser. The Glide listener reads it
     * back after a reload of that URL.
     */
    private fun reportScale(
        from: String,
        scale: Float,
        offset_x: Float,
        offset_y: Float,
        page: Int
    ) {
        ImageEventParser.record(
            from, ImageKey(data?.url2).key, scale, offset_x, offset_y,
            page
        )
    }

    // 计算相对偏移比例，取值范围 [-1,1]
    private fun calcOffset(displayRect: RectF, scale: Float): FloatArray {
        Log.e(logTag, "calcOffset displayRect = ${displayRect}")
        val offsets = FloatArray(2)
        val drawedWidth = displayRect.width()
        val drawedHeight = displayRect.height()
        val viewWidth = originalRect.width()
        val viewHeight = originalRect.height()

        val maxX = drawedWidth - offsetX * (scale - 1) - viewWidth
        val maxY = drawedHeight - viewHeight - offsetY * (scale - 1)
        val centerX = displayRect.centerX()
        val centerY = displayRect.centerY()
        Log.e(logTag, "scale = $scale centerX = ${centerX},centerY = ${centerY}")
        Log.e(logTag, "maxX = $maxX  ,maxY = $maxY")
        Log.e(logTag, "offsetX = $offsetX = ,offsetY = $offsetY")
        var xR = 0f
        var yR = 0f
        if (maxX > 0) {
            xR = (centerX - originalRect.centerX()) * 2 / maxX
            xR = if (xR < 0) maxOf(-1f, xR) else minOf(1f, xR)
        }
        if (maxY > 0) {
            yR = (centerY - originalRect.centerY()) * 2 / maxY
            yR = if (yR < 0) maxOf(-1f, yR) else minOf(1f, yR)
        }

        offsets[0] = xR
        offsets[1] = yR
        Log.e(logTag, "xR = $xR ,yR = $yR")
        return offsets
    }

    fun setMoveListener(listener: ScaleCallback?) {
        // Double tap resets only on the user's own file, by running the reset button's click
        // handler.
        photoView.setOnMoveEndListener(object : GestureListener {
            override fun onDoubleTap() {
                if (selfFile) {
                    resetImg.callOnClick()
                }
            }

            override fun onMoveEnd(m: Matrix, scene: Int) {
                // Gestures are ignored until PhotoView has a display rect. matrixValues[0] is
                // taken as the uniform scale.
                val oriRect = photoView.displayRect ?: return
                m.getValues(matrixValues)
                val scale = matrixValues[0]

                val page = currPost

                // 缩放中心,取值范围是 [-1,1]
                var xRatio = 0f
                var yRatio = 0f
                val calcOffset = calcOffset(oriRect, scale)
                xRatio = calcOffset[0]
                yRatio = calcOffset[1]
                // Any scale other than 1, or any centre shift, counts as scaled, but only for the
                // user's own file. Other files never record or broadcast their gestures.
                scaleMode = (scale != 1.0f || xRatio != 0.0f || yRatio != 0.0f) && selfFile
                Log.e(
                    logTag, "isSelfFile = ${selfFile} oriRect = ${originalRect},isScale = $scaleMode"
                )
                var event: NotifyImageEvent? = null
                if (this@ScaleItemView.scaleMode && selfFile) {
                    reportScale("callback", scale, xRatio, yRatio, page)

                    event = NotifyImageEvent().apply {
                        this.scale = scale
                        this.page = page
                        offset_x = xRatio
                        offset_y = yRatio
                        fileCategory = data?.fileCategory
                    }

                    EventBus.getDefault().post(event)
                }
                // The listener is always called. Its flag is true only for a scaled own file in
                // follow mode, and event is null whenever nothing was posted.
                listener?.onScaleChanged(this@ScaleItemView.selfFile && scaleMode && photoView.isFollowMode(), event)

                Log.e(logTag, " isScaleMode = ${this@ScaleItemView.scaleMode}")
            }
        })
    }


    /**
     * Hides itself and the mask, then applies scale 1 at the centre locally and posts the same
     * state for the current page. This records the reset in ImageEventParser as well.
     */
    private val resetImg = layout.findViewById<ImageView>(R.id.reset_img).apply {
        setOnClickListener {
            scaleMode = false
            this.visibility = View.GONE
            maskRoot.visibility = View.GONE
            applyScaleEvent("reset", ImageScaleEvent().apply {
                this.scale = 1f
                offset_x = 0f
                offset_y = 0f
            })

            EventBus.getDefault().post(NotifyImageEvent().apply {
                scale = 1f
                page = this@ScaleItemView.currPost
                offset_x = 0f
                offset_y = 0f
                fileCategory = data?.fileCategory
            })
        }
    }

    /**
     * This block runs after every property declared above it, so layout, resetImg and logTag
     * already exist. The EGL query runs once per view at construction time.
     */
    init {
        layout.findViewById<View>(R.id.reload_img_tv).setOnClickListener {
            loadPreview(data?.url2)
        }
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER)
        queryMaxSize()

        photoView.setMaximumScale(30f)

    }

    /**
     * Compares the page's declared size, not the decoded one, with the screen. If either side is
     * larger it returns Glide's original-size marker, and otherwise the screen size as the
     * override.
     */
    protected fun getDisplaySize(): Pair<Int, Int> {
        val screen = getScreenSize(context)

        val isLargePic =
            (data?.width ?: 0) > screen.first || ((data?.height ?: 0) > screen.second)
        Log.e(logTag, "setIsLarge Pic = $isLargePic")

        return if (isLargePic) {
            Pair(Int.MIN_VALUE, Int.MIN_VALUE)
        } else {
            screen
        }
    }

    companion object {
        /**
         * Returns the screen size oriented to match the current configuration. For example, info
         * of 1920x1080 while in portrait is swapped to 1080x1920. Without screen info, it falls
         * back to the PreviewConfig defaults.
         */
        fun getScreenSize(context: Context): Pair<Int, Int> {
            val si = ActivityUtils.getScreenInfo()
            Log.e(
                "MiteeContainer",
                "getScreenInfo(${si?.width},${si?.height})"
            )

            var screenWidth = PreviewConfig.config.defaultWidth()
            var screenHeight = PreviewConfig.config.defaultHeight()
            if (si != null) {
                if (si.width <= si.height == (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)) {
                    screenWidth = si.width
                    screenHeight = si.height
                } else {
                    screenWidth = si.height
                    screenHeight = si.width
                }
            }
            Log.e("MiteeContainer", "getScreenInfo($screenWidth,$screenHeight)")
            return Pair(screenWidth, screenHeight)
        }
    }


}
