/*
 * Supplies a WebView from the Tencent SDK that is set up for viewing web-rendered documents. The
 * init block applies settings and installs a client before anything loads. The scroll overrides
 * and the scroll listener only log positions and sizes, then pass the call through unchanged. The
 * client keeps http and https links inside the view and declines every other scheme, so the view
 * does not load those links.
 */
package com.selsarix.mitee.doc.preview.v.impl.html

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.Log

import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.tencent.smtt.export.external.interfaces.WebResourceRequest

class DocTbsWebView(context: Context?, attrs: AttributeSet?) : WebView(context, attrs) {

    private val TAG = "SSDoc"

    init {
        initWebSetting()
        initWebClient()

        // setOnScrollChangeListener exists on View only from API 23, so older devices skip this
        // logging listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                Log.d(
                    TAG,
                    "html preview, onScrollChangeX, scrollY=$scrollY, contentHeight=${getContentHeight()}, measureHeight=${measuredHeight}"
                )
            }
        }
    }


    /**
     * Logs the scroll offset together with content and measured heights, which helps compare
     * positions with what HtmlPreviewImpl computes from measuredHeight.
     */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        Log.d(
            TAG,
            "html preview, onScrollChange, scrollY=$t, oldScrollY=$oldt, contentHeight=${getContentHeight()}, measureHeight=${measuredHeight}, height=${height}"
        )
        super.onScrollChanged(l, t, oldl, oldt)
    }

    override fun scrollTo(x: Int, y: Int) {
        Log.d(
            TAG,
            "html preview, scrollTo, y=$y, contentHeight=${getContentHeight()}, measureHeight=${measuredHeight}, height=${height}"
        )
        super.scrollTo(x, y)
    }


    /**
     * Settings are applied in order, so a later call overrides an earlier one for the same option.
     */
    private fun initWebSetting() {
        val setting = getSettings()
        setting.setBuiltInZoomControls(true)
        setting.setDisplayZoomControls(true)
        setting.setBlockNetworkImage(false)
        setting.setLoadsImagesAutomatically(true) //支持自动加载图片
        setting.setDefaultTextEncodingName("utf-8") //设置编码格式
        setting.setDomStorageEnabled(true)
        setting.setAllowFileAccess(true)
        setting.setAppCacheEnabled(true) //启用缓存
        setting.setCacheMode(WebSettings.LOAD_DEFAULT) //设置缓存模式WebView

        // JavaScript and DOM storage are enabled so that pages relying on scripts and local
        // storage render.
        setting.setJavaScriptEnabled(true)
        setting.setUseWideViewPort(true) //设置此属性，可任意比例缩放。大视图模式
        setting.setLoadWithOverviewMode(true)

        //缩放操作
        setting.setSupportZoom(true) //支持缩放，默认为true。
        setting.setBuiltInZoomControls(true) //设置内置的缩放控件。
        // This replaces the earlier setDisplayZoomControls(true), so pinch zoom works without the
        // on-screen zoom buttons.
        setting.setDisplayZoomControls(false)

    }

    private fun initWebClient() {
        setWebViewClient(object : WebViewClient() {

            override fun onPageFinished(webView: WebView, s: String) {
                super.onPageFinished(webView, s)
            }

            override fun shouldOverrideUrlLoading(
                webView: WebView,
                webResourceRequest: WebResourceRequest
            ): Boolean {
                val url = webResourceRequest.getUrl().toString()
                return !url.lowercase().startsWith("http")
            }

            // This older string-based callback applies the same http-prefix rule as the
            // request-based callback above.
            override fun shouldOverrideUrlLoading(webView: WebView, s: String): Boolean {
                return !s.lowercase().startsWith("http")
            }

        })
    }


}
