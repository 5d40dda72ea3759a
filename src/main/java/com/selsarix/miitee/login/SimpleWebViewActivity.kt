/*
 * Shows one web page inside the app, with the title text and URL taken from the "url" and "title"
 * extras that start() puts in. Back walks the page history before it closes the screen.
 */
package com.selsarix.miitee.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.selsarix.miitee.R
import com.selsarix.miitee.base.BaseActivity
import com.selsarix.miitee.util.StatusBarHelper
import com.selsarix.runtime.UnLoginable

/**
 * 网页：用户协议、隐私政策、运营活动等，extras "url"与"title"
 */
class SimpleWebViewActivity : BaseActivity(), UnLoginable {

    companion object {
        /**
         * Either extra may be null. No title leaves the title view empty, and no URL loads
         * nothing.
         */
        fun start(context: Context, url: String?, title: String? = null) {
            val intent = Intent(context, SimpleWebViewActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_webview)
        StatusBarHelper.translucent(this)
        StatusBarHelper.setStatusBarLightMode(this)
        findViewById<TextView>(R.id.title)?.text = intent.getStringExtra("title")
        findViewById<android.view.View>(R.id.back)?.setOnClickListener { finish() }
        webView = findViewById(R.id.web_view)
        webView?.settings?.javaScriptEnabled = true
        // A plain WebViewClient makes link taps load inside this WebView instead of leaving for a
        // browser app.
        webView?.webViewClient = WebViewClient()
        intent.getStringExtra("url")?.let { webView?.loadUrl(it) }
    }

    override fun onBackPressed() {
        // Back closes the screen only when the history has nothing to go back to.
        if (webView?.canGoBack() == true) {
            webView?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Releases the WebView's resources; nothing uses webView after this.
        webView?.destroy()
        super.onDestroy()
    }
}
