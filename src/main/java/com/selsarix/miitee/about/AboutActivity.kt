/*
 * Shows an about screen with the build's display version and two links, each opening
 * SimpleWebViewActivity with a url and a title extra. The companion holds the two link values and
 * a start helper that launches this screen. onCreate sets a translucent, light status bar before
 * inflating the layout, then initView wires the back button, the title, the version text and both
 * link clicks.
 */
package com.selsarix.miitee.about

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.selsarix.miitee.R
import com.selsarix.miitee.base.BaseActivity
import com.selsarix.miitee.login.SimpleWebViewActivity
import com.selsarix.miitee.util.StatusBarHelper
import com.selsarix.miitee.util.logger.SmartConstans
import com.selsarix.mitee.http.utils.Constant

class AboutActivity: BaseActivity() {

    companion object {
        /**
         * Both links come from passing fixed addresses through Constant.url; the private setters
         * let only this class reassign them.
         */
        var agreement = Constant.url("https://static.example/legal/useragreement.html")
            private set
        var privacy = Constant.url("https://static.example/legal/privacypolicy.html")
            private set

        /**
         * Launches AboutActivity with an explicit intent from the given context.
         */
        fun start(context: Context) {
            val intent = Intent()
            intent.setClass(context, AboutActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.translucent(this)
        StatusBarHelper.setStatusBarLightMode(this)
        setContentView(R.layout.activity_about)

        initView()
    }

    private fun initView() {
        findViewById<View>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.title).text = resources.getString(R.string.miitee_about)
        val versionView: TextView = findViewById(R.id.version_view)
        val miteeApkInfo = SmartConstans.getBuildInfo()
        // A displayVerName of "2.3.1" is shown as "Version 2.3.1".
        val version = "Version " + miteeApkInfo.displayVerName
        versionView.setText(version)

        findViewById<View>(R.id.user_agreement).setOnClickListener() {
            // Both link handlers use the same "url" and "title" extra keys and differ only in the
            // values they pass.
            val intent = Intent(this, SimpleWebViewActivity::class.java);
            intent.putExtra("url", agreement);
            intent.putExtra("title", getString(R.string.user_agreement));
            startActivity(intent);
        }

        findViewById<View>(R.id.user_privacy).setOnClickListener() {
            val intent = Intent(this, SimpleWebViewActivity::class.java);
            intent.putExtra("url", privacy);
            intent.putExtra("title", getString(R.string.user_privacy));
            startActivity(intent);
        }
    }

}
