/*
 * Asks a paired TV to upload its logs, waits for it to respond, downloads the log file and then
 * lets the user view or share it. onViewCreated sends the request over HTTP on an IO coroutine,
 * registers with EventBus and starts a timeout. onReceiveMsg cancels that timeout when the TV
 * acknowledges. onReceiveFileMsgEvent downloads the file, shows progress and stores its path in
 * logFilePath, which both buttons read. The buttons stay disabled until that path is set.
 */
package com.selsarix.miitee.advance.terminal

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.alibaba.fastjson.JSONObject
import com.selsarix.miitee.R
import com.selsarix.miitee.advance.dump.ShowLogActivity
import com.selsarix.miitee.advance.receive.DownloadCallback
import com.selsarix.miitee.advance.receive.FileReceiver
import com.selsarix.miitee.advance.receive.ReceiveFileMsgEvent
import com.selsarix.miitee.homepage.newcloud.RoundProgressBar
import com.selsarix.miitee.share.FileShare
import com.selsarix.miitee.util.ToastHelper
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.http.utils.ThreadUtils2
import com.selsarix.mitee.imlib.IIMService
import com.selsarix.mitee.imlib.IMiteeMsg
import com.selsarix.mitee.user.UserManager
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TVTerminalLogFragment : BaseTVTerminalFragment() {

    private var statusText: TextView? = null
    private var progressBar: RoundProgressBar? = null
    private var viewLogButton: Button? = null
    private var shareButton: Button? = null
    private var logFilePath: String? = null
    /**
     * Set in onCreate from the selected item and sent in the request as "onlyMiteeLog"; stays true
     * when the selected id is anything other than R.id.miitee_log.
     */
    private var onlyMiteeLog = true
    /**
     * 20 seconds. The timeout is posted in onViewCreated and cancelled only by the TV's
     * acknowledgement in onReceiveMsg.
     */
    private val timeoutMillis: Long = 20000

    @SuppressLint("SetTextI18n")
    private val timeoutRunnable = Runnable {
        Log.d(logTag(), "wait for tv response timeout.")
        statusText?.setText("等待大屏端超时，可能是大屏端版本较低，或者还未初始化IM或者网络异常")
    }

    private val sendMsgCallback = object : IIMService.SendCallback<String> {
        override fun onFailure(code: Int, reason: String?) {
            Log.d(logTag(), "send ${MessageType.instance.sendSubKey()} onFailure, code=$code, reason=$reason")
            ToastHelper.getInstance().show("请求失败，请重试")
            if (isAdded) closeCallback()?.invoke(this@TVTerminalLogFragment)
        }

        override fun onSuccess(reason: String?, exData: String?) {
            Log.d(logTag(), "send ${MessageType.instance.sendSubKey()} onSuccess")
        }

        override fun onProgress(reason: String?, exData: String?, percent: Int) {
            Log.d(logTag(), "send ${MessageType.instance.sendSubKey()} onSuccess")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        onlyMiteeLog = selectedItemId() == R.id.miitee_log
        Log.d(logTag(), "onlyMiteeLog=$onlyMiteeLog")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tv_terminal_advance, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Registration happens in onViewCreated, so the check covers a fragment destroyed before
        // its view was created.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveFileMsgEvent(msg: ReceiveFileMsgEvent) {
        Log.d(logTag(), "onReceiveFileMsgEvent: $msg")
        // The event's fileElem is force-unwrapped, so an event without one throws here instead of
        // starting a download.
        FileReceiver.instance.download(msg.fileElem!!, object : DownloadCallback {
            override fun onFail(code: Int, message: String?, file: String) {
                Log.d(FileReceiver.instance.tag(), "download onError, code=$code, msg=$message, file=$file")
                // Download callbacks update views only through launchMain on lifecycleScope, so
                // the text changes run on the main thread.
                UI.helper.launchMain(lifecycleScope) {
                    statusText?.setText("下载失败，请退出该页面重试")
                }
            }

            override fun onSuccess(file: String) {
                Log.d(FileReceiver.instance.tag(), "download onSuccess, file=$file")
                // The path is stored before the buttons are enabled, so their click handlers can
                // rely on logFilePath being non-null.
                logFilePath = file
                UI.helper.launchMain(lifecycleScope) {
                    statusText?.setText("下载完成")
                    viewLogButton?.setEnabled(true)
                    shareButton?.setEnabled(true)
                }
            }

            override fun onProgress(current: Long, total: Long, file: String) {
                // Works in float and truncates. For current=512 and total=2048 this gives
                // 512/2048=0.25, times 100, so 25. A total of zero or less shows 0 instead of
                // dividing by it.
                val progress: Int = if (total > 0) {
                    (current * 1.0f / total * 100).toInt()
                } else {
                    0
                }
                Log.d(FileReceiver.instance.tag(), "download onProgress, $current/$total, progress=${progress} file=$file")
                UI.helper.launchMain(lifecycleScope) {
                    progressBar?.progress = progress
                    statusText?.setText("正在下载日志：$current/$total")
                }
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMsg(msg: IMiteeMsg) {
        Log.d(logTag(), "onReceiveMsg: $msg")
        // Both key and subKey must match the TV's "received" subkey; every other message is only
        // logged.
        if (MessageType.instance.msgKey() == msg.key && MessageType.instance.receivedSubKey() == msg.subKey) {
            // 收到来自大屏的通知
            ToastHelper.getInstance().show("大屏正在获取日志，请等待")
            // Cancelling here keeps the timeout text from overwriting the status once the TV has
            // answered.
            ThreadUtils2.removeCallbacks(timeoutRunnable)
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        statusText = view.findViewById<TextView>(R.id.status_text)
        progressBar = view.findViewById<RoundProgressBar>(R.id.progress_bar)
        progressBar?.showArrowBitmap = false
        viewLogButton = view.findViewById<Button>(R.id.button_view_log)
        // Stays disabled until a download succeeds, because the click handler force-unwraps
        // logFilePath.
        viewLogButton?.setEnabled(false)
        viewLogButton?.setOnClickListener(View.OnClickListener { v ->
            ShowLogActivity.start(requireContext(), File(logFilePath!!))
        })
        shareButton = view.findViewById<Button>(R.id.button_share)
        shareButton?.setEnabled(false)
        shareButton?.setOnClickListener(View.OnClickListener { v ->
            configureStrictMode()
            FileShare.shareFile(requireContext(), logFilePath)
        })

        // The request runs on an IO coroutine tied to the fragment's lifecycle, so the network
        // call stays off the main thread.
        UI.helper.launchIo(lifecycleScope) {
            // The message content carries this user's IM uid and the log-scope flag, serialized as
            // a JSON string.
            val text = JSONObject().apply {
                put("imUid", UserManager.getImUserInfo()?.imUid)
                put("onlyMiteeLog", onlyMiteeLog)
            }
            // createMsg supplies the key; this request uses sendSubKey, while the TV's
            // acknowledgement is matched against receivedSubKey in onReceiveMsg.
            val msg = MessageType.instance.createMsg().subKey(MessageType.instance.sendSubKey())
                .content(text.toJSONString())

            // If ApiFactory.create returns null, nothing is sent and resp is null. The access
            // token is null when no user info is present.
            val resp = ApiFactory.create(HttpConfig2.config)?.let {
                it.sendMsgByMiteeId(
                    UserManager.getMiteeUserInfo()?.let { userInfo ->
                        userInfo.access_token
                    },
                    JSONObject().apply {
                        put("key", msg.key)
                        put("sub_key", msg.subKey)
                        put("content", msg.content)
                        // miiteeId() selects which device receives the message.
                        put("miitee_id", miiteeId())
                    }.toJSONString()
                )
            }
            // The response is only logged. If the TV never answers, the posted timeout reports
            // that to the user.
            Log.d(logTag(), "sendMsgByMiteeId resp=$resp")
        }

        // EventBus throws when the same subscriber registers twice, and a recreated view runs this
        // method again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // Removing first leaves at most one pending timeout when the view is created again.
        ThreadUtils2.removeCallbacks(timeoutRunnable)
        ThreadUtils2.postDelayed(timeoutMillis, timeoutRunnable)
    }

    // Installs an empty VM policy so that sharing a file:// Uri does not throw
    private fun configureStrictMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            val builder = StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(builder.build())
            builder.detectFileUriExposure()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
