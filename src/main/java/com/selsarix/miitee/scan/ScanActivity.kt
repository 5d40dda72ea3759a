/*
 * Shows a full-screen camera preview for scanning codes with the HMS scan kit, plus an album
 * button that picks a gallery image and decodes it instead. The camera can only be opened once the
 * SurfaceView's surface exists. isShow, set and cleared by SurfaceCallBack, decides whether
 * onResume opens the camera at once or waits for surfaceCreated. onPause quits the result handler,
 * closes the camera and stops the scan-line animation. Live results arrive through CommonHandler
 * and gallery results through decodeBitmap, and both end in onScanResult, which opens
 * ScanResultActivity and finishes this screen.
 */
package com.selsarix.miitee.scan

import android.app.Activity
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import com.selsarix.miitee.R
import com.selsarix.miitee.base.BaseActivity
import com.selsarix.miitee.util.StatusBarHelper
import com.selsarix.mitee.http.utils.MiteeUIThread
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import java.io.IOException

class ScanActivity : BaseActivity() {

    private var animLayout : View?=null;//动画父控件
    private var imgScan: ImageView? = null
    private var cameraOperation: CameraOperation? = null
    private var surfaceCallBack: SurfaceCallBack?= null
    private var surfaceHolder: SurfaceHolder? = null
    /**
     * Created on the first successful initCamera and set back to null in onPause, so each resume
     * builds a fresh one.
     */
    private var handler: CommonHandler? = null
    /**
     * Kept so that a later start or stop can cancel the running set before replacing or dropping
     * it.
     */
    private var scanAnimator: AnimatorSet? = null
    /**
     * True from surfaceCreated until surfaceDestroyed, and read by onResume and onPause to pick
     * their path.
     */
    var isShow = false

    companion object {
        /**
         * 切换到ScanActivity
         * @param context Context
         */
        fun start(context : Context) {
            val intent = Intent(context,ScanActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * ScanActivity扫码的结果数据
         */
        const val SCAN_RESULT: String = "scanResult"
        /**
         * Checked in onActivityResult to recognise the image pick started by the album button.
         */
        const val REQUEST_CODE_PHOTO: Int = 0X1113
        const val TAG: String = "MiteeScanActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 保持屏幕常亮。
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // 设置无标题。
        window.requestFeature(Window.FEATURE_NO_TITLE)
        // requestFeature above has to run before setContentView, because Android throws once
        // content has been added.
        setContentView(R.layout.activity_scan)
        StatusBarHelper.translucent(window)
        StatusBarHelper.setStatusBarDarkMode(this)
        animLayout = findViewById(R.id.mitee_anim_layout)
        imgScan = findViewById(R.id.mitee_scan_img)

        // 初始化CameraOperation对象。
        cameraOperation = CameraOperation()

        // 设置surface。
        surfaceCallBack = SurfaceCallBack()
        val surfaceView = findViewById<SurfaceView>(R.id.surfaceView);
        // The preview is resized before the holder is taken, so it keeps a 1080 by 1920
        // proportion.
        adjustSurface(surfaceView)
        surfaceHolder = surfaceView.holder

        isShow = false
        setBackOperation()
        setPictureScanOperation()
    }

    override fun onResume() {
        Log.d(TAG, "onResume.")
        super.onResume()

        // 打开摄像头并开始预览。
        if (isShow) {
            // Surface已创建，直接初始化摄像头。
            initCamera();
        } else {
            // 调用addCallback方法后，系统会立刻判断Surface是否存在：
            // 1、如果Surface存在，会立即调用下面surfaceCallBack的surfaceCreated方法。
            // 2、如果Surface不存在，SurfaceView创建的瞬间会回调surfaceCallBack的surfaceCreated方法。
            surfaceHolder!!.addCallback(surfaceCallBack);
        }
    }

    override fun onPause() {
        Log.d(TAG, "onPause.")
        if (handler != null) {
            handler?.quit()
            handler = null
        }

        // The handler is quit before the camera is closed, and leaving handler null makes the next
        // initCamera create a new one.
        cameraOperation!!.close()

        // The callback is removed only while the surface has not been created.
        if (!isShow) {
            surfaceHolder!!.removeCallback(surfaceCallBack);
        }
        stopScanAnimation()
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun stopScanAnimation() {
        MiteeUIThread.execute(object : Runnable {
            override fun run() {
                scanAnimator?.cancel()
                scanAnimator = null
                // The views are left alone when the activity is finishing or destroyed, since this
                // runnable may run after the activity has gone.
                if (!isFinishing() && !isDestroyed()) {
                    imgScan!!.clearAnimation()
                    imgScan!!.visibility = View.INVISIBLE
                }
            }
        })
    }

    /**
     * 开始扫码动画
     */
    private fun startScanAnimation() {
        Log.d(TAG, "startScanAnimation: =====");
        // The body is posted through the view's queue, so it runs on the UI thread, and
        // animLayout's measured height is read when the post runs rather than at call time.
        imgScan!!.post(Runnable {

            imgScan!!.visibility = View.VISIBLE

            // Any set still running is cancelled first, so a restart does not leave two scan
            // animations running together.
            scanAnimator?.cancel()
            var animatorSet = AnimatorSet()
            scanAnimator = animatorSet
            val allenanim: ObjectAnimator =
                ObjectAnimator.ofFloat(imgScan, "alpha", 0f, 1f, 1f, 1f, 0f)
            allenanim.setDuration(3000)
            allenanim.setRepeatCount(ValueAnimator.INFINITE)

            val measuredHeight: Int = animLayout!!.measuredHeight
            Log.d(TAG, "scan anim, measuredHeight=" + measuredHeight)

            // The line moves from the top to the bottom of animLayout in four equal steps, so a
            // measured height of 800 gives stops at 0, 200, 400, 600 and 800.
            val h0: Float = 0F
            val h1 = measuredHeight / 4.0F
            val h2 = measuredHeight / 2.0F
            val h3 = measuredHeight * 0.75F
            val h4 = measuredHeight.toFloat()

            val scanLineAnimator: ObjectAnimator =
                ObjectAnimator.ofFloat(imgScan, "translationY", h0, h1, h2, h3, h4)
            scanLineAnimator.setDuration(3000)
            scanLineAnimator.setRepeatCount(ValueAnimator.INFINITE)
            // Both animators share the same duration and infinite repeat, so the fade and the
            // movement stay in step until the set is cancelled.
            animatorSet.playTogether(allenanim, scanLineAnimator)
            animatorSet.start()
        })
    }

    private fun initCamera() {
        try {
            // 打开Camera。
            cameraOperation!!.open(surfaceHolder)
            // The null check keeps one handler per resume, since onPause clears the field.
            if (handler == null) {
                handler = CommonHandler(this, cameraOperation!!, object : CommonHandler.CommonHandlerCallback {
                    override fun onResult(scans: Array<out HmsScan>?) {
                        onScanResult(scans)
                    }
                })
            }
            startScanAnimation()
        } catch (e: IOException) {

            // If opening fails, no handler is created and no animation starts; the error is only
            // logged.
            Log.w(TAG, e)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and results without data are ignored.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return
        }
        if (requestCode == REQUEST_CODE_PHOTO) {
            // Any failure while loading or decoding the image is logged, and the screen stays
            // open.
            try {
                val bitmap: Bitmap = MediaStore.Images.Media.getBitmap(
                    this.contentResolver,
                    data.data
                )
                decodeBitmap(bitmap, 0)
            } catch (e: Exception) {

                Log.e(TAG, e.message ?: e.toString())
            }
        }
    }

    /**
     *  扫码结果回调界面
     * @param result Array<(out) HmsScan>?
     */
    private fun onScanResult(result: Array<out HmsScan>?) {
        // A null result is ignored and scanning goes on; otherwise the result screen is opened and
        // this one is finished.
        if (result != null) {
            ScanResultActivity.start(this, result)
            finish()
        }
    }

    private fun decodeBitmap(bitmap: Bitmap, scanType: Int) {
        val scans = ScanUtil.decodeWithBitmap(
            this,
            bitmap,
            HmsScanAnalyzerOptions.Creator().setHmsScanTypes(scanType).setPhotoMode(true).create()
        )
        // Results are forwarded only when the first scan has a non-empty original value, so an
        // image with no readable code leaves the screen unchanged.
        if (scans != null && scans.isNotEmpty()) {
            if (scans[0] != null && !TextUtils.isEmpty(scans[0].getOriginalValue())) {
                onScanResult(scans)
            }
        }
    }

    /**
     *  调整surface大小
     * @param cameraPreview SurfaceView
     */
    private fun adjustSurface(cameraPreview: SurfaceView) {
        val surfaceParams = cameraPreview.layoutParams as FrameLayout.LayoutParams
        // With no window service, the layout params are left as they were.
        if (getSystemService(WINDOW_SERVICE) != null) {
            val display =
                (getSystemService(WINDOW_SERVICE) as WindowManager).defaultDisplay
            val realSize = Point()

            display.getRealSize(realSize)

            val screenWidth: Float = realSize.x.toFloat();
            val screenHeight: Float = realSize.y.toFloat();

            // Scale factors are taken against a 1080 by 1920 reference, and the larger one is
            // used, so the preview covers the whole screen and the overflow is cut off by a
            // negative margin.
            val scaleX = screenWidth / 1080f;
            val scaleY = screenHeight / 1920f;

            // For a 1440 by 2400 screen, scaleX 1.333 beats scaleY 1.25, so the height becomes
            // 2560 and topMargin becomes -80, hiding 80 px above and below.
            if (scaleX > scaleY) {
                var height = (1920f * scaleX).toInt();
                surfaceParams.width = FrameLayout.LayoutParams.MATCH_PARENT
                surfaceParams.height = height
                val space = (-(height - screenHeight) / 2).toInt() // 将SurfaceView超出屏幕的部分进行隐藏
                // A space of zero means there is no overflow, so the margin keeps its earlier
                // value.
                if (space < 0) {
                    surfaceParams.topMargin = space
                }
            } else {
                // For a 1080 by 2400 screen, scaleY 1.25 wins, so the width becomes 1350 and
                // leftMargin becomes -135, hiding 135 px on each side.
                var width = (1080f * scaleY).toInt();
                surfaceParams.width = width
                surfaceParams.height = FrameLayout.LayoutParams.MATCH_PARENT
                var space = (-(width - screenWidth) / 2).toInt() // 将SurfaceView超出屏幕的部分进行隐藏
                if (space < 0) {
                    surfaceParams.leftMargin = space
                }
            }
        }
    }

    private fun setBackOperation() {
        val backImg: View? = findViewById(R.id.back)
        // If the layout has no such view, no click handler is attached.
        if (backImg != null) {
            backImg.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    finish()
                }
            })
        }
    }

    private fun setPictureScanOperation() {
        val albumImageViewBtn: View? = findViewById(R.id.img_btn)
        if (albumImageViewBtn != null) {
            albumImageViewBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val intentPhoto: Intent =
                        Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        );
                    intentPhoto.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*"
                    );
                    // The chosen image comes back to onActivityResult under REQUEST_CODE_PHOTO.
                    startActivityForResult(intentPhoto, REQUEST_CODE_PHOTO)
                }
            })
        }
    }

    inner class SurfaceCallBack : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            // The guard limits initCamera to one call per surface lifetime, even if surfaceCreated
            // fires again.
            if (!isShow) {
                isShow = true
                initCamera()
            }
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            // Clearing the flag makes the next onResume register the callback and wait for a new
            // surface instead of opening the camera at once.
            isShow = false
        }
    }


}
