/*
 * Shows either the user agreement or the privacy policy on TV, chosen by a "key" string extra. The
 * companion launchers put that extra on an explicit intent. onCreate reads the extra, normalises
 * it with ensureValidKey, sets the title and creates TVPrivacyPresenter to run the views. The body
 * text is read off the main thread through AttachedCheck.reader with a URL and a file name, then
 * handed back on the main thread to the presenter.
 */
package com.selsarix.mitee.tv.privacy

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.selsarix.miitee.util.ActivityUtils
import com.selsarix.mitee.AppConfig
import com.selsarix.mitee.component.BaseTVActivity
import com.selsarix.mitee.version.VersionUtils
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.utils.UI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.selsarix.mitee.http.utils.Constant

class TVPrivacyContentActivity : BaseTVActivity() {
    /**
     * Holds the intent's "key" extra; after ensureValidKey it is always one of the two known keys.
     */
    private var pageKey: String?= null

    private var presenter: TVPrivacyPresenter? = null

    private val titleView: TextView? by UI.Companion.bindView(this, R.id.title_view)

    private val agreementUrl = Constant.url("https://content.example/docs/privacypolicy-tv.txt")

    private val privacyUrl = Constant.url("https://content.example/docs/privacypolicy-tv.txt")

    companion object LAUNCHER {

        fun launchPrivacy(context: Context) {
            launch(context, "key_user_privacy")
        }

        fun launchAgreement(context: Context) {
            launch(context, "key_user_agreement")
        }


        // Starting an activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK. Any exception from startActivity is caught and only printed, so
        // a failed launch is silent to the caller.
        fun launch(context: Context, key: String) {
            val intent = Intent()
            intent.setClass(context, TVPrivacyContentActivity::class.java)

            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            intent.putExtra("key", key)
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private val TAG = "MiteeTV"

    /**
     * Any other value, including a missing extra (null), falls back to the agreement page, so the
     * title and text branches below only see the two known keys.
     */
    private fun ensureValidKey() {
        //未知类型
        val type = pageKey
        if (type != "key_user_agreement" && type != "key_user_privacy") {
            pageKey = "key_user_agreement"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityUtils.adaptScreen(this, AppConfig.application)
        super.onCreate(savedInstanceState)
        ActivityUtils.adaptScreen(this, AppConfig.application)
        setContentView(R.layout.activity_tv_privacy_content)
        // The presenter looks up its views in its own constructor, so it must be created after
        // setContentView.
        presenter = TVPrivacyPresenter(this)
        presenter?.setup()

        pageKey = intent.getStringExtra("key")
        Log.d(TAG, "TVPrivacyContentActivity onCreate key: $pageKey")

        ensureValidKey()

        val isAgreement = "key_user_agreement" == pageKey

        // 标题
        titleView?.setText(
            getText(
                if (isAgreement)
                    R.string.tv_user_agreement_title
                else
                    R.string.tv_user_privacy_title
            )
        )

        // 正文内容获取
        lifecycleScope.launch(Dispatchers.IO) {
            // The read runs on the IO dispatcher, and the result is switched back to Main because
            // the presenter touches views; lifecycleScope cancels the work if the activity is
            // destroyed first.
            val text =
                if (isAgreement) {
                    AttachedCheck.reader.read(this@TVPrivacyContentActivity, agreementUrl, "tv_user_agreement.txt")
                } else {
                    AttachedCheck.reader.read(this@TVPrivacyContentActivity, privacyUrl, "tv_user_privacy.txt")
                }
            withContext(Dispatchers.Main) {
                presenter?.setContentText(text)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        VersionUtils.onPause()
    }

    override fun onResume() {
        super.onResume()
        VersionUtils.onResume(this)
    }
}
