/*
 * Runs a TV diagnosis screen: the user types a connect code, the activity looks up the TV's IM uid
 * over HTTP on an IO coroutine, then shows a select page whose entries open a log page. The
 * entered id and the resolved uid are kept in fields and handed to every fragment shown, so
 * switchToFragment must only run after a successful connect. Pages are swapped in one container
 * with replace. Back, or a fragment's exit callback, returns to the single cached select fragment,
 * and back on the select page closes the activity.
 */
package com.selsarix.miitee.advance.terminal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.lifecycle.lifecycleScope
import com.selsarix.miitee.R

import com.selsarix.miitee.advance.receive.FileReceiver
import com.selsarix.miitee.base.BaseActivity
import com.selsarix.miitee.util.ToastHelper
import com.selsarix.miitee.util.UiHelper
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.user.UserManager

class TVTerminalActivity : BaseActivity() {
    /**
     * Created once in startSelectFragment and then reused, so a later connect shows the same
     * instance again.
     */
    private var selectFragment: TVTerminalSelectFragment? = null
    /**
     * Lets onBackClick choose between finishing and returning to the select page; it is set before
     * the transaction is committed.
     */
    private var currentFragment: BaseTVTerminalFragment? = null

    private var miteeId: String? = null
    /**
     * Null until the uid lookup succeeds, and switchToFragment dereferences it with !!.
     */
    private var tvImUid: String? = null

    private val TAG = "MiteeTerminal"

    companion object Launcher {
        fun start(ctx: Context) {
            val intent = Intent()
            intent.setClass(ctx, TVTerminalActivity::class.java)
            // NEW_TASK lets start be called with a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_terminal)
        FileReceiver.instance.start()

        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.title)?.text = "大屏诊断"

        findViewById<View>(com.tencent.trtc.screenshare.R.id.back)?.setOnClickListener(this::onBackClick)
        getConnectButton()?.setOnClickListener(this::onConnectClick)
    }

    private fun switchToFragment(fragment: BaseTVTerminalFragment?, selectViewId: Int = 0) {
        Log.d(TAG, "switchToFragment: $fragment")

        if (fragment != null) {
            setCurrentFragment(fragment)
            fragment.apply {
                // Both !! throw if a page is shown before a connect; startSelectFragment is only
                // reached after both fields are set.
                setTargetImUid(this@TVTerminalActivity.tvImUid!!)
                setMiteeId(this@TVTerminalActivity.miteeId!!)
                setSelectViewId(selectViewId)
                // A page's exit reports back here, and exitFragment brings back the select page
                // unless the select page itself exited.
                setCallback { fragmentExited ->
                    exitFragment(fragmentExited)
                }
            }

            supportFragmentManager.beginTransaction().let {
                // The class name plus hash code gives two instances of the same class different
                // tags.
                val targetTag = "${fragment.javaClass.simpleName}@${fragment.hashCode()}"
                it.replace(getFragmentContainer()!!.id, fragment, targetTag)

                // This permits a commit after state is saved, for example when the lookup result
                // arrives while the activity is stopped; such a transaction can be lost on
                // restore.
                it.commitAllowingStateLoss()
            }
        }
    }

    private fun switchToFragmentClass(clazz: Class<out BaseTVTerminalFragment>?, selectViewId: Int = 0) {
        Log.d(TAG, "switchToFragment, clazz=$clazz")
        if (clazz != null) {
            try {
                // newInstance needs a public no-argument constructor; on failure the trace is only
                // printed and the current page stays.
                val fragment = clazz.newInstance()
                switchToFragment(fragment, selectViewId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun exitFragment(fragment: BaseTVTerminalFragment?) {
        Log.d(TAG, "exitFragment : $fragment")
        if (fragment !is TVTerminalSelectFragment) {
            // If selectFragment is still null, switchToFragment does nothing.
            switchToFragment(selectFragment)
        }
    }

    private fun onSelect(selectedViewId: Int) {
        // Every entry of the select page maps to the log page; any other id yields null and no
        // switch.
        switchToFragmentClass(when (selectedViewId) {
            R.id.small_tv, R.id.big_tv, R.id.pj, R.id.wearable, R.id.other, R.id.miitee_log -> {
                TVTerminalLogFragment::class.java
            }

            else -> {
                null
            }
        }, selectViewId = selectedViewId)
    }

    private fun onBackClick(view: View?) {
        Log.d(TAG, "back click, currentFragment=$currentFragment")
        // A null page means nothing has been shown yet, before any connect, so back closes the
        // screen.
        if (currentFragment == null || currentFragment is TVTerminalSelectFragment) {
            finish()
        } else {
            switchToFragment(selectFragment)
        }
    }

    private fun onConnectClick(view: View?) {
        val imId = getInputEditText()?.text.toString() ?: ""
        hideKeyboard(getInputEditText())
        Log.d(TAG, "start connect tv by mitee id: $imId")

        if (TextUtils.isEmpty(imId)) {
            ToastHelper.getInstance().showToast("请输入大屏端连屏码")
            return
        }

        // Stored before the lookup, so a failed lookup leaves the new id beside the previous
        // tvImUid.
        miteeId = imId

        // Resolve the TV's IM uid from the entered mitee id, then show the select page
        UiHelper.launchIo(scope = lifecycleScope, onRun = {
            val resp = ApiFactory.create(HttpConfig2.DEFAULT)?.getImUidByMiteeId(UserManager.getUserInfo()?.access_token, imId)
            Log.d(TAG, "get imuid by mitee id, resp=$resp")

            resp?.data?.im_uid?.let { imUid ->
                UiHelper.runOnUi(this) {
                    // Only a response with a non-null im_uid gets here; a null response or a
                    // missing uid changes nothing and shows no message.
                    tvImUid = imUid
                    Log.d(TAG, "startSelectFragment，" +
                            " tvImUid=${tvImUid}, tvMiteeId=${miteeId}")
                    startSelectFragment()
                }
            }
        })
    }

    fun getConnectButton(): Button? {
        return findViewById<Button?>(R.id.connect)
    }

    fun getTipGroup(): Group? {
        return findViewById<Group?>(R.id.tip_group)
    }

    fun getFragmentContainer(): FrameLayout? {
        return findViewById<FrameLayout?>(R.id.fragment_container)
    }

    fun getInputEditText(): EditText? {
        return findViewById<EditText?>(R.id.input)
    }

    fun hideKeyboard(v: View?) {
        // Posting waits for the view to be attached, so its window token can be used.
        v?.post {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            if (v != null && imm != null) {
                imm.hideSoftInputFromWindow(v.windowToken, 0)
            }
        }
    }

    fun setCurrentFragment(fragment: BaseTVTerminalFragment?) {
        this.currentFragment = fragment
    }

    private fun startSelectFragment() {
        Log.d(TAG, "startSelectFragment, tvImUid=$tvImUid")

        // The tip group is hidden once a TV has been resolved.
        getTipGroup()?.visibility = View.GONE

        if (selectFragment == null) {
            selectFragment = TVTerminalSelectFragment()
        }

        // The listener is set again on each connect, so select clicks route to onSelect.
        selectFragment?.setClickListener {
            onSelect(it)
        }

        switchToFragment(selectFragment)
    }
}
