/*
 * Drives a camera QR-scan screen and routes whatever link it reads. The constructor inflates the
 * layout; the host forwards its lifecycle calls, and onResume reaches startScan, which asks for
 * camera permission, resumes an existing RemoteView or builds one in initScan. When a code is
 * read, onResultCallback takes the first code's text and hands it to handleScanResult. That method
 * parses the query into a map and checks the network. handleNewScanResult then acts on the "m"
 * parameter by joining a room, opening an applet, linking a screen, opening a web page or resuming
 * scanning, and the host is closed afterwards.
 */
package com.selsarix.miitee.newscan

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.selsarix.miitee.R
import com.selsarix.miitee.base.BaseActivity
import com.selsarix.miitee.dialog.fragment.MiteeScanDialogFragment
import com.selsarix.miitee.event.RefreshLargeScreenEvent
import com.selsarix.miitee.share.IntentActivity
import com.selsarix.miitee.util.DimensUtils
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.miitee.util.UI
import com.selsarix.miitee.util.network.NetworkUtil
import com.selsarix.miitee.util.permission.PermissionListener
import com.selsarix.miitee.util.permission.PermissionsUtil
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.data.base.MiteeBaseResp
import com.selsarix.mitee.http.method.wrapper.LargeScreenHttpMethodWrapper
import com.selsarix.mitee.http.utils.MiteeIOThread
import com.selsarix.mitee.http.utils.MiteeUIThread
import com.selsarix.mitee.user.UserInfoHelper
import com.alibaba.fastjson.JSON
import com.huawei.hms.hmsscankit.OnResultCallback
import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.ml.scan.HmsScan

import org.greenrobot.eventbus.EventBus

import java.util.HashMap
import java.util.Locale

/**
 * The fragment is used for detached/hidden checks and for closing the screen. roomCode and roomId
 * are only forwarded to inviteDevice, and mode picks addScreen or startMitee in handleIM. context
 * is read once here, so if the fragment has no activity yet, init builds no views and getView
 * returns null.
 */
class ScanPresenter(val fragment: Fragment, val roomCode: String?, val roomId: String?, val mode: ScanMode = ScanMode.MEETING) {
    val TAG = "MiteeScan"
    val context: Activity? = fragment.activity

    fun getView() = rootLayout
    fun getScanTipTv() = scanTipTv

    private var rootLayout: View? = null
    private var animLayout: View? = null
    private var scanLayout: FrameLayout? = null
    private var scanTipTv: TextView? = null
    private var imgScan: ImageView? = null
    private var scanAnimatorSet: AnimatorSet? = null

    private var remoteView: RemoteView? = null

    /**
     * Set when initScan starts building a RemoteView and reset only in startScan's no-permission
     * branch, so a second initScan call cannot build another view.
     */
    private var isCreateingScan = false

    /**
     * Consulted only on the MEETING path: when set, startMitee hands it the link code and closes
     * the screen instead of inviting a device.
     */
    private var customScanResultListener: MiteeScanDialogFragment.CustomScanResultListener? = null

    fun setListener(customScanResultListener: MiteeScanDialogFragment.CustomScanResultListener?) {
        this.customScanResultListener = customScanResultListener
    }

    /**
     * The throwaway FrameLayout parent, with attachToRoot false, lets the inflater resolve layout
     * params without attaching the view. The sweep image stays hidden until startScanAnimation
     * shows it.
     */
    init {
        context?.let {
            val layout = FrameLayout(context)
            rootLayout = LayoutInflater.from(context).inflate(R.layout.fragment_scan, layout, false)
            imgScan = rootLayout?.findViewById(R.id.mitee_scan_img)
            imgScan?.visibility = View.GONE
            animLayout = rootLayout?.findViewById(R.id.anchor_view)
            scanLayout = rootLayout?.findViewById(R.id.scan_layout)
            scanTipTv = rootLayout?.findViewById(R.id.scan_tip)
        }
    }


    /**
     * Posted 1500 ms after an unusable scan. Going through startScan re-checks camera permission
     * before scanning resumes.
     */
    private val resumeCameraRunnable = object : Runnable {
        override fun run() {
            startScan(string = "resumeCameraRunnable")
        }
    }

    /**
     * Only the first decoded code counts, and a null array, empty array or empty text is ignored.
     * Once a code has been handled, the UI-thread block pauses scanning and closes the host: it
     * dismisses a dialog, otherwise it finishes the activity.
     */
    private val onResultCallback = object : OnResultCallback {
        override fun onResult(scans: Array<out HmsScan>?) {
            val array = scans
            if (array != null && array.size > 0 && array[0] != null && !TextUtils.isEmpty(array[0].originalValue)) {
                val result = array[0].originalValue
                Log.d(TAG, "onResult: $result")
                if (fragment.isDetached) {
                    return
                }
                if (fragment.isDetached) {
                    return
                }

                handleScanResult(result)
                MiteeUIThread.execute {
                    stopScan()
                    if (fragment is DialogFragment) {
                        fragment.dismiss()
                    } else {
                        context?.finish()
                    }
                }

            }
        }
    }

    /**
     * When the device is offline, it shows a toast, dismisses a dialog host and returns before any
     * routing. Text whose host is not recognised is not routed at all, but the callback still
     * closes the screen.
     */
    private fun handleScanResult(string: String) {
        Log.d(TAG, "handleScanResult: $string")
        val map = getURLRequest(string)
        Log.d(TAG, "map: $map")
        if (!NetworkUtil.isAvailable(context)) {
            ToastUtils.getInstance().showGlobalShort(context?.getString(R.string.network_unvaliable))

            if (fragment is DialogFragment) {
                fragment.dismiss()
            }
            return
        }

        // Kept for a later "sm" or "fx" scan. This is the only assignment, so a later scan without
        // an applet parameter reuses the previous value.
        if (!TextUtils.isEmpty(map["applet"])) {
            scanApplet = map["applet"] as String
            Log.d(TAG, "scanApplet=$scanApplet")
        }

        if (isKnownScanHost(string)) {
            handleNewScanResult(string, map)
            return
        }
    }

    private fun isKnownScanHost(url: String): Boolean {
        val uri = try {
            Uri.parse(url)
        } catch (e: Exception) {
            return false
        }
        val host = uri.host?.lowercase(Locale.ROOT) ?: return false
        fun matches(domain: String) = host == domain || host.endsWith(".$domain")
        return (matches("ccss.tv") && "https".equals(uri.scheme, ignoreCase = true))
                || matches("mitee.tv")
                || matches("miitee.com")
    }

    private var scanApplet = ""
    /**
     * Dispatches on the "m" query parameter. For "...?m=jroom&roomCode=42&token=t", it sends an
     * implicit join_room intent limited to this app's package, carrying both extras. A failure to
     * start the activity is only printed.
     */
    private fun handleNewScanResult(s: String, map: Map<String, String>) {
        Log.d(TAG, "handleNewScanResult: $map")
        var func = map["m"]
        if (!TextUtils.isEmpty(func)) {
            when (func) {
                "jroom" -> {
                    val intent = Intent()
                    intent?.`package` = context?.packageName
                    intent?.action = "com.selsarix.mitee.join_room"
                    intent?.putExtra("roomCode", map["roomCode"])
                    intent?.putExtra("token", map["token"])

                    Log.d(TAG, "handle jroom, roomCode=" + map["roomCode"] + "token=" + map["token"])
                    try {
                        context?.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                "sm", "fx" -> {
                    //小程序
                    if (startScanApplet()) {
                        // The applet link is tried first, and the dialog closes only if it
                        // launched. Otherwise the "bc" parameter is handled as a screen link.
                        if (fragment is DialogFragment) {
                            fragment.dismiss()
                        }
                    } else {
                        handleIM(map)
                    }
                }
                else -> {
                    // An unknown "m" value counts as a failed scan, so the user gets a toast and
                    // the camera resumes after 1500 ms.
                    ToastUtils.getInstance().showGlobalShort(context?.getString(R.string.scan_fail))
                    MiteeIOThread.execute(1500, resumeCameraRunnable)
                }
            }
        } else {
            if (!s.lowercase(Locale.ROOT).startsWith("http://") && !s.lowercase(Locale.ROOT).startsWith("https://")) {
                ToastUtils.getInstance().showGlobalShort(context?.getString(R.string.scan_fail))
                MiteeIOThread.execute(1500, resumeCameraRunnable)
            } else {
                // web动态打开，
                val intent = Intent()
                intent.action = "android.intent.action.VIEW"
                intent.data = Uri.parse(s)
                context?.startActivity(intent)
            }
        }
    }

    /**
     * The result is true whenever handleShareIntent does not throw, whatever ret it returns.
     */
    private fun startScanApplet(): Boolean {
        if (TextUtils.isEmpty(scanApplet)) {
            return false
        }
        try {
            val ret = IntentActivity.handleShareIntent(context, Uri.parse(scanApplet))
            Log.d(TAG, "startScanApplet, ret=$ret")
            return true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Runs on the IO thread and skips work for a detached or hidden fragment. ADD_SCREEN calls
     * addScreen even when "bc" is absent, MEETING needs a non-null code, and other modes do
     * nothing.
     */
    private fun handleIM(map: Map<String, String>) {
        Log.e(TAG, "handleIM mode = " + mode)
        MiteeIOThread.execute {
            if (fragment.isDetached || fragment.isHidden) {
                return@execute
            }
            val linkCode = map["bc"]
            if (mode == ScanMode.ADD_SCREEN) {
                addScreen(linkCode)
            } else if (mode == ScanMode.MEETING && linkCode != null) {
                startMitee(linkCode)
            }
        }

    }

    /**
     * Closing the host here means the callback's own dismiss or finish also runs on a screen that
     * is already closing.
     */
    private fun startMitee(linkCode: String) {
        Log.e(TAG, "startMitee customScanResultListener = " + customScanResultListener)
        if (customScanResultListener != null) {
            customScanResultListener?.onScanLinkCode(linkCode)
            if (fragment is DialogFragment) {
                fragment.dismiss()
            } else {
                context?.finish()
            }
        } else {
            MiteeScanDialogFragment.inviteDevice(roomCode, roomId, linkCode, "", null)
        }
    }

    /**
     * The loading indicator is shown on the UI thread, the request runs on the IO thread, and the
     * result is posted back to the UI thread. A null linkCode skips the request, leaves resp null
     * and ends in the failure toast. Success posts RefreshLargeScreenEvent(true) for listeners to
     * reload.
     */
    private fun addScreen(linkCode: String?) {
        MiteeIOThread.execute(Runnable {
            MiteeUIThread.execute(Runnable {
                if (context is BaseActivity) {
                    context.showLoading()
                }
            })
            var resp: MiteeBaseResp<*>? = null
            if (linkCode != null) {
                resp = HttpApi.get<LargeScreenHttpMethodWrapper>(HttpModule.LARGE_SCREEN).addUsuallyScreen(UserInfoHelper.getMiteeUserInfo()?.access_token, linkCode)
            }
            Log.d(TAG, "add screen ret -> ${JSON.toJSONString(resp)}")
            MiteeUIThread.execute(Runnable {
                if (context is BaseActivity) {
                    context.dismissLoading()
                }
                if (resp != null && resp.isSuccess) {
                    EventBus.getDefault().post(RefreshLargeScreenEvent(true))
                } else {
                    ToastUtils.getInstance().showGlobalShort(R.string.add_screen_fail)
                }
            })
        })
    }

    /**
     * Posted to the UI thread so it can be called from the result callback or the IO thread. It
     * pauses continuous scanning rather than destroying the view, so startScan can resume the same
     * RemoteView.
     */
    internal fun stopScan() {
        Log.d(TAG, "stopScan: ")
        MiteeUIThread.execute(object : Runnable {
            override fun run() {
                if (remoteView != null) {
                    remoteView?.pauseContinuouslyScan()
                    stopScanAnimation()
                }

            }
        })
    }

    /**
     * Destroys the scan view and drops the reference, whereas onStop and onPause only forward to
     * the view.
     */
    fun onDestroy() {
        Log.d(TAG, "---onDestroy")
        stopScan()
        remoteView?.let {
            it.onDestroy()
            remoteView = null
        }
    }

    fun onStop() {
        Log.d(TAG, "---onStop")
        remoteView?.let {
            it.onStop()
        }
    }

    /**
     * The animator is always cancelled, but the image is reset only while the fragment is visible
     * and attached.
     */
    private fun stopScanAnimation() {
        scanAnimatorSet?.cancel()
        scanAnimatorSet = null
        if (!fragment.isHidden
                && !fragment.isDetached) {
            imgScan?.clearAnimation()
            imgScan?.visibility = View.INVISIBLE
        }

    }

    /**
     * A grant re-enters startScan, which now finds the permission. A denial leaves scanning off
     * until the next onResume.
     */
    private fun requirePermission() {
        PermissionsUtil.getInstance().requestPermission(context, object : PermissionListener {
            override fun permissionGranted(permission: Array<out String>?) {
                Log.d(TAG, "READ_EXTERNAL_STORAGE permission granted")
                startScan("permissionGranted")
            }

            override fun permissionDenied(permission: Array<out String>?) {
                Log.d(TAG, "READ_EXTERNAL_STORAGE request permission denied!")

            }
        }, android.Manifest.permission.CAMERA)
    }

    fun onPause() {
        Log.d(TAG, "---onPause")
        remoteView?.let {
            it.onPause()
        }
    }

    fun onStart() {
        remoteView?.let {
            it.onStart()
        }
    }

    /**
     * Forwards to an existing view, then startScan either resumes it or creates it on the first
     * run.
     */
    fun onResume() {
        if (remoteView != null) {
            remoteView?.let {
                it.onResume()
            }
        }
        startScan("onResume")
    }

    /**
     * Without permission it tears the scan state down and requests permission. With permission it
     * resumes the existing view plus the animation, or builds the view through initScan.
     */
    private fun startScan(string: String) {
        val isCameraPermissionGranted = PermissionsUtil.getInstance().hasPermission(context, android.Manifest.permission.CAMERA)
        Log.d(TAG, "$string  startScan hasPermission : $isCameraPermissionGranted")

        if (!isCameraPermissionGranted) {
            stopScan()
            isCreateingScan = false
            remoteView = null
            requirePermission()

        } else {
            if (remoteView != null) {
                remoteView?.resumeContinuouslyScan()
                startScanAnimation()
            } else {
                initScan()
            }
        }
    }

    /**
     * The work is posted to imgScan so that it runs after layout, when animLayout has a measured
     * height. The alpha keyframes 0,1,1,1,0 over 3000 ms fade the line in during the first quarter
     * and out during the last.
     */
    private fun startScanAnimation() {
        Log.d(TAG, "startScanAnimation: =====")

        imgScan?.post(object : Runnable {
            override fun run() {

                imgScan?.visibility = View.VISIBLE
                val animatorSet = AnimatorSet()
                val alphaAnimator = ObjectAnimator.ofFloat(imgScan, "alpha", 0f, 1f, 1f, 1f, 0f)
                alphaAnimator.duration = 3000
                alphaAnimator.repeatCount = ValueAnimator.INFINITE //无限循环


                // For example, if the measured height minus UI.getDp(60) is 400, each quarter is
                // 100. The line then steps through 0, 100, 200, 300 and 400 in step with the fade.
                val minAge = animLayout?.getMeasuredHeight()?.minus(UI.getDp(60))
                // Distance covered by each quarter of the sweep
                val width = minAge!! / 4.0f

                val translateAnim = ObjectAnimator.ofFloat(imgScan, "translationY", 0f, width, 2 * width, 3 * width, 4 * width)
                translateAnim.duration = 3000
                translateAnim.repeatCount = ValueAnimator.INFINITE // 无限循环
                animatorSet.playTogether(alphaAnimator, translateAnim)
                // Cancelling the previous set keeps repeated onResume calls from stacking infinite
                // animators.
                scanAnimatorSet?.cancel()
                scanAnimatorSet = animatorSet
                animatorSet.start()
            }
        })
    }

    /**
     * The bounding box covers the full device width and height. The view is created with the
     * fragment's arguments, given the result callback and placed in scanLayout, and then onStart
     * and onResume begin capture.
     */
    private fun initScan() {
        Log.e(TAG, "start init scan")
        //判断是否是多Fragment重复初始化
        if (isCreateingScan) {
            return
        }

        Log.e(TAG, "start create remoteView")
        isCreateingScan = true
        val rect = Rect()
        rect.left = 0
        rect.right = DimensUtils.getDeviceWidth(context)
        rect.top = 0
        rect.bottom = DimensUtils.getDeviceHeight(context)

        remoteView = RemoteView.Builder()// Obtain the RemoteView object.
                .setContext(context)// Set the context of the Activity.
                .setBoundingBox(rect)//设置扫描范围，设置之后，只识别改范围内\码
                .setFormat(0) // Set the scanning format
                .build()

        remoteView?.let {
            it.onCreate(fragment.arguments)
            it.setOnResultCallback(onResultCallback)

            val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT)

            // Any earlier RemoteView child is removed, so scanLayout holds at most one camera
            // view.
            scanLayout?.removeAllViews()
            scanLayout?.addView(remoteView, params)
            it.onStart()
            it.onResume()
            startScanAnimation()
        }

    }

    /**
     * Collects the query parameters of a scanned link.
     */
    private fun getURLRequest(url: String): Map<String, String> {
        val result: MutableMap<String, String> = HashMap()
        try {
            val uri = Uri.parse(url)
            val queryNames = uri.queryParameterNames
            for (queryName in queryNames) {
                val value = uri.getQueryParameter(queryName)
                if (value != null) {
                    result[queryName] = value
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

}
