/*
 * Shows a welcome page in a WebView, driven by a WelcomeStatus that arrives either as the "status"
 * argument at creation or later through refreshView. Both paths go through showStatus, which, only
 * while the fragment is added, starts the spinning loading image and calls loadWeb. loadWeb
 * remembers the URL in currentUrl so the retry button can reload it. The WebView is set up once in
 * onViewCreated, and its client object reports page events back: a page start hides retry, a
 * finish hides the spinner, and any error hides the spinner and shows retry.
 */
package com.selsarix.mitee.tv.main.scene

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.webkit.ConsoleMessage
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import com.selsarix.miitee.pad.scene.TVBaseFragment
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.component.ButtonStyler
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.WelcomeTvActviity
import com.selsarix.mitee.tv.data.WelcomeStatus

class WelcomeWebFragment : TVBaseFragment(){

    /**
     * Built once in onCreate and reused for every load; showLoading starts it on loadingImage and
     * hideLoading cancels it.
     */
    private var loadingAnimation : RotateAnimation? = null
    private var status: WelcomeStatus? = null
    /**
     * Last URL given to loadWeb, kept so the retry button reloads the same page; it stays null
     * until the first load.
     */
    private var currentUrl: String? = null
    /**
     * These view references are set in onViewCreated and are null before it, which is why every
     * use goes through ?.
     */
    private var webView: WebView? = null
    private var loadingImage: ImageView? = null
    private var retryButton: View? = null

    /**
     * Replaces the WebView's default User-Agent in setupWebView; the default is logged first so
     * the two can be compared.
     */
    private val userAgent = "“Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.117 Safari/537.36”)"

    override fun getLayoutId(): Int {
        return R.layout.fragment_layout_welcome_web
    }

    /**
     * Records the URL and hides retry before loading, so a retry click removes the button at once
     * instead of waiting for onPageStarted.
     */
    private fun loadWeb(url: String) {
        Log.d(logTag, "start loadWeb: $url")
        currentUrl = url
        retryButton?.visibility = View.GONE
        webView?.loadUrl(url)
    }


    private fun initLoadingAnimation() {
        // Pivots at 0.5 of the view's own width and height, so the image spins in place, one full
        // turn every 2000 ms, restarting from 0 degrees until hideLoading cancels it.
        loadingAnimation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        loadingAnimation?.let { anim->
            anim.duration = 2000
            anim.repeatCount = Animation.INFINITE
            anim.repeatMode = Animation.RESTART
        }
    }


    /**
     * Does nothing if the layout has no web_view. clearCache(true) and clearHistory give each
     * fragment an empty cache and back stack, and the two clients are attached last, after all
     * settings.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        webView?.let{webview ->
            val webSettings = webview.settings

            Log.d(logTag, "default webView UA="+webSettings.userAgentString)
            // Update User-Agent
            webSettings.userAgentString = userAgent
            Log.d(logTag, "change UA to : $userAgent")

            webSettings.javaScriptEnabled = true

            webview.clearCache(true)
            webview.clearHistory()


            //开启 database storage API 功能
            webSettings.databaseEnabled = true

            //开启 DOM storage API 功能
            webSettings.domStorageEnabled = true
            webSettings.cacheMode = WebSettings.LOAD_DEFAULT

            webSettings.useWideViewPort = true //将图片调整到适合webview的大小
            webSettings.loadWithOverviewMode = true // 缩放至屏幕的大小

            webSettings.setSupportZoom(true) //支持缩放，默认为true。是下面那个的前提。
            webSettings.builtInZoomControls = true //设置内置的缩放控件。若为false，则该WebView不可缩放
            webSettings.displayZoomControls = false //隐藏原生的缩放控件

            //other settings
            webSettings.setAppCacheEnabled(false)
            // 1024 * 50 * 1024 = 52,428,800 bytes; getDir creates the app-private directory if it
            // does not exist yet.
            webSettings.setAppCacheMaxSize((1024 * 50 * 1024).toLong())
            webSettings.setAppCachePath(requireContext().getDir("m_web_cache", Context.MODE_PRIVATE).absolutePath)
            // Takes focus so key events go to the page.
            webview.requestFocus()

            webSettings.allowFileAccess = true
            webSettings.allowContentAccess = true
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW

            webSettings.blockNetworkImage = false
            webSettings.loadsImagesAutomatically = true

            WebView.setWebContentsDebuggingEnabled(true)


            // JELLY_BEAN is API 16, where these two file-URL settings first appear; on older
            // devices they are skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webSettings.allowFileAccessFromFileURLs = false
                webSettings.allowUniversalAccessFromFileURLs = false
            }

            // Lets page media start without a user tap.
            webSettings.mediaPlaybackRequiresUserGesture = false

            webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
            webview.webChromeClient = chromeClient
            webview.webViewClient = webViewClient
        }
    }


    /**
     * Only logs progress, console messages and titles; it changes no UI state, and
     * onConsoleMessage returns the default result.
     */
    private val chromeClient : WebChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)

            Log.d(logTag, "onProgressChanged, p=" + newProgress)
        }



        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            consoleMessage?.let{msg ->
                Log.d(logTag, "console ["
                        + msg.messageLevel() + "] sourceID: "
                        + msg.sourceId() + ", lineNumber: "
                        + msg.lineNumber() + ", message: "
                        + msg.message()
                )
            }

            return super.onConsoleMessage(consoleMessage)
        }


        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)

            Log.d(logTag, "onReceivedTitle, p=" + title)
        }
    }


    /**
     * Any failure (network, HTTP status or SSL) ends the same way, with the spinner hidden and
     * retry shown, while a later onPageStarted clears hasError and hides retry again.
     */
    private val webViewClient: WebViewClient = object : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            Log.d(logTag, "onPageStarted, url=" + url)
            super.onPageStarted(view, url, favicon)

            hasError = false
            // View changes from these callbacks are passed to UI.runOnMain with the fragment's
            // lifecycleScope rather than made directly.
            UI.runOnMain(lifecycleScope) {
                retryButton?.visibility = View.GONE
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            Log.d(logTag, "onPageFinished, url=" + url)
            super.onPageFinished(view, url)

            // Runs on every finish, also after an error has already hidden the spinner;
            // hideLoading only cancels, clears and hides, so repeated calls do no harm.
            UI.runOnMain(lifecycleScope) {
                hideLoading()
            }
        }

        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            Log.d(logTag, "onReceivedError, errorCode=" + errorCode + ", description=" + description + ", failingUrl=" + failingUrl)
            super.onReceivedError(view, errorCode, description, failingUrl)

            hasError = true

            UI.runOnMain(lifecycleScope) {
                hideLoading()
                retryButton?.visibility = View.VISIBLE
            }
        }

        /**
         * 当接收到http错误的时候 ，回调此方法
         */
        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            Log.d(logTag, "onReceivedHttpError, p1=" + request + ", p2=" + errorResponse)
            super.onReceivedHttpError(view, request, errorResponse)

            hasError = true

            UI.runOnMain(lifecycleScope) {
                hideLoading()
                retryButton?.visibility = View.VISIBLE
            }
        }

        /**
         * 当接收SSL错误的时候回调该方法
         */
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            Log.d(logTag, "onReceivedSslError, p1=" + handler + ", p2=" + error)
            // The default WebViewClient implementation cancels the request, so the page does not
            // load and retry is shown.
            super.onReceivedSslError(view, handler, error)

            hasError = true

            UI.runOnMain(lifecycleScope) {
                hideLoading()
                retryButton?.visibility = View.VISIBLE
            }
        }

        /**
         * 打印错误日志的.
         */
        override fun onReceivedError(p0: WebView?, p1: WebResourceRequest?, p2: WebResourceError?) {
            Log.d(logTag, "onReceivedError, p1=" + p1 + ", p2=" + p2)
            super.onReceivedError(p0, p1, p2)

            hasError = true

            UI.runOnMain(lifecycleScope) {
                hideLoading()

                Log.d(logTag, "show retryBtn: " + retryButton)
                retryButton?.visibility = View.VISIBLE
            }
        }
    }

    private var hasError: Boolean = false


    /**
     * Called from showStatus just before loadWeb.
     */
    private fun showLoading() {
        loadingImage?.visibility = View.VISIBLE
        loadingImage?.startAnimation(loadingAnimation)
    }

    private fun hideLoading() {
        loadingAnimation?.cancel()
        loadingImage?.clearAnimation()
        loadingImage?.visibility = View.GONE

    }


    /**
     * Sets the log tag before super.onCreate runs and reads the optional WelcomeStatus from the
     * "status" argument; showing it waits for onViewCreated, when the WebView exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setLogTag(WelcomeTvActviity.logTag())
        super.onCreate(savedInstanceState)

        arguments?.let{bundle ->
            status = bundle.getSerializable("status") as WelcomeStatus?
        }

        initLoadingAnimation()
    }


    /**
     * Destroys the WebView when the fragment itself is destroyed, not when its view is.
     */
    override fun onDestroy() {
        Log.d(logTag, "onDestroy..")
        webView?.destroy()

        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setupWebView has to come after this lookup because it works only through webView.
        webView = view.findViewById(R.id.web_view) as WebView?
        setupWebView()

        loadingImage = view.findViewById(R.id.loading_img) as ImageView?
        loadingImage?.visibility = View.GONE

        // Loads the status from the arguments now that the WebView is set up; retryButton is not
        // found yet, so loadWeb's hiding of it has no effect on this first load.
        status?.let{d -> showStatus(d)}

        retryButton = view.findViewById(R.id.retry_btn)

        retryButton?.let{btn ->
            ButtonStyler.applyStyle(btn)
        }

        // Reloads currentUrl; if no page was ever requested, the click does nothing.
        retryButton?.setOnClickListener { view ->
            currentUrl?.let{
                loadWeb(it)
            }
        }
    }

    /**
     * Keeps the new status so a later onViewCreated would show it, then loads its URL at once.
     */
    override fun refreshView(status: WelcomeStatus?) {
        Log.d(logTag, "refreshData:" + status)

        this.status = status
        this.showStatus(status)

    }

    /**
     * A null status does nothing, and nothing loads unless isAdded is true. welcomeWebUrl must be
     * non-null, because !! throws otherwise.
     */
    private fun showStatus(status:WelcomeStatus?) {
        Log.d(logTag, "data =" + status + " isAdd = " + isAdded)

        status?.let {
            if (isAdded) {
                showLoading()

                loadWeb(status?.welcomeWebUrl!!)
            }
        }

    }

}
