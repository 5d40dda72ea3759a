/*
 * Runs a row of action tiles inside a supplied root view. On construction it sets up a horizontal
 * RecyclerView with an adapter, then fills it with a connect tile, any tiles from the guard's
 * "more_func" JSON, and a settings tile. Showing makes the root visible. In auto-dismiss mode a
 * timer then hides it; otherwise focusing the first tile starts a timer that fires the lose-focus
 * callback. Both timers use timeoutMillis and are removed before being posted again, so only the
 * latest post of each runnable stays pending. Tile clicks open a screen or an app and hide the
 * view when auto-dismiss is on.
 */
package com.selsarix.mitee.tv.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.selsarix.mitee.AppConfig
import com.selsarix.mitee.component.CCFocusDrawable
import com.selsarix.mitee.http.utils.ThreadUtils2
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.guard.MiteeTVGuardBinder
import com.selsarix.mitee.tv.net.MiiteeTVSettingsActivity
import com.selsarix.mitee.tv.utils.AppLauncher
import com.selsarix.mitee.tv.utils.UI
import com.selsarix.mitee.user.AppContextProvider
import java.io.Serializable
import java.util.Locale
import kotlinx.coroutines.CoroutineScope

class TVTouchDialogView(
    val context: Context,
    val rootView: View,
    val lifecycleScope: CoroutineScope,
    val autoDismiss: Boolean,
) {
    private val TAG = "MiteeTV"
    /**
     * Ten seconds on a TV device and five seconds otherwise; the auto-hide timer and the
     * lose-focus timer both use it.
     */
    private val timeoutMillis = if (AppConfig.AppInfo.isTvDevice()) 10_000L else 5_000L
    protected var recyclerView: RecyclerView? = null
    protected var adapter: TvTouchDialogAdapter? = null
    private var onLoseFocusCallback: (() -> Unit)? = null
    private var onDismissCallback: (() -> Unit)? = null
    private var hideAnimation: Animation? = null

    init {
        Log.d(TAG, "TVTouchDialogView rootView=" + rootView)
        // Called during construction, so the RecyclerView lookup and the first data refresh happen
        // at once. If rootView has no R.id.recyclerView, recyclerView stays null and later calls
        // that go through it do nothing.
        onViewCreated(rootView,null)
    }

    /**
     * One entry of the "more_func" JSON array. The English label and icon fields are only chosen
     * for GB or US locales (see getIcon2 and getLabel2), and toString serializes the entry back to
     * JSON for logging.
     */
    class MoreFuncAppConfigBean : Serializable {
        var priority = 1000
        var pkg: String? = null
        var cls: String? = null
        var params: String? = null
        var label: String? = null
        var icon: String? = null
        var label_en: String? = null
        var icon_en: String? = null
        override fun toString(): String {
            return JSON.toJSONString(this)
        }
    }

    /**
     * Returns null when the config string is empty, when parseArray gives null, or when parsing
     * throws. Otherwise it returns a new list that keeps only entries with a non-empty pkg, in
     * JSON order; for example, an entry with pkg "a" and one with only a label yield a single
     * entry.
     */
    private fun getMoreFuncConfigs(): MutableList<MoreFuncAppConfigBean>? {

        var mappings: MutableList<MoreFuncAppConfigBean>? = null
        val more_func = MiteeTVGuardBinder.getConfig("more_func")
        Log.d(TAG, "get guard more_func = " + more_func)
        if (!TextUtils.isEmpty(more_func)) {
            try {
                val list = JSON.parseArray(more_func, MoreFuncAppConfigBean::class.java) ?: return null
                mappings = ArrayList<MoreFuncAppConfigBean>()
                for (`in` in list) {
                    // A null array element makes the !! throw, and the catch then turns the whole
                    // result into null.
                    if (!TextUtils.isEmpty(`in`!!.pkg)) {
                        mappings.add(`in`)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }
        return mappings
    }


    private fun getAppContext(): Context? {
        return context
    }


    fun isAutoDismiss(): Boolean {
        return autoDismiss
    }


    /**
     * True when the root or any descendant holds focus.
     */
    fun isRootFocused(): Boolean {
        return rootView.hasFocus()
    }

    /**
     * Waits 200 ms so the items can be laid out, then posts to the first child so
     * requestFirstItemFocus runs after that child's pending work. If the list has no child yet, no
     * focus is requested.
     */
    open fun postFocusRequest() {
        recyclerView?.postDelayed({
            // 确保 recyclerView 非空
            val child = recyclerView?.getChildAt(0)
            child?.post {
                requestFirstItemFocus()
            }
        }, 200)
    }

    /**
     * Both timers check visibility before acting. A view being hidden with animation still counts
     * as showing until the animation ends and sets it GONE.
     */
    fun isShowing(): Boolean {
        return rootView.visibility == View.VISIBLE
    }

    fun isRootVisible(): Boolean {
        return rootView.visibility == View.VISIBLE
    }

    /**
     * Posted by show and scheduleAutoHide in auto-dismiss mode; it hides without animation and
     * does nothing once the view is already gone.
     */
    private val autoDismissRunnable = Runnable {
        Log.d(TAG, "autoDismiss run, isAdded=" + isShowing())
        if (isShowing()) {
            hide()
        }
    }

    /**
     * Posted only when auto-dismiss is off; it runs the lose-focus callback while the view is
     * still visible but hides nothing itself.
     */
    private val autoLoseFocusRunnable = Runnable {
        Log.d(TAG, "autoLoseFocus run, isAdded=" + isShowing())
        if (isShowing()) {
            onLoseFocusCallback?.invoke()
        }
    }



    open fun refreshDataList() {
        // Builds the list inside launchIo in a fixed order (connect, more-func tiles, settings)
        // because it reads the guard config. It then passes the finished list to the adapter
        // inside launchUi.
        com.selsarix.miitee.util.UI.launchIo(lifecycleScope) {
            val itemList = mutableListOf<TvTouchDialogAdapter.TvTouchDialogItem>()

            addConnectItem(itemList)

            // 添加更多功能项
            getMoreFuncConfigs()?.let { moreFuncItems ->
                if (moreFuncItems.isNotEmpty()) {
                    addMoreFuncItems(itemList, moreFuncItems)
                }
            }

            addSettingsItem(itemList)
            com.selsarix.miitee.util.UI.launchUi(lifecycleScope) {
                adapter?.setItems(itemList)
                // 设置 RecyclerView 的 padding
                recyclerView?.setPadding(UI.dpToPx(8), 0, UI.dpToPx(8), 0)
            }
        }
    }

    /**
     * 请求第一个项的焦点
     */
    fun requestFirstItemFocus(): Boolean {
        // Position 0 has a view holder only after layout, so calling this too early returns false.
        // On success with auto-dismiss off, it restarts the lose-focus timer.
        val viewHolder = recyclerView?.findViewHolderForLayoutPosition(0)
        val hasFocus = viewHolder?.itemView?.requestFocus() ?: false
        if (hasFocus && !autoDismiss) {
            ThreadUtils2.remove(autoLoseFocusRunnable)
            ThreadUtils2.postDelayed(timeoutMillis, autoLoseFocusRunnable)
        }
        return hasFocus
    }

    /**
     * 安排自动隐藏/丢失焦点
     */
     fun scheduleAutoHide() {

        // Restarts only the timer that matches autoDismiss and leaves the other one alone.
        if (autoDismiss) {


            ThreadUtils2.remove(autoDismissRunnable)
            ThreadUtils2.postDelayed(timeoutMillis, autoDismissRunnable)
        } else {

            ThreadUtils2.remove(autoLoseFocusRunnable)
            ThreadUtils2.postDelayed(timeoutMillis, autoLoseFocusRunnable)
        }
    }
    /**
     * 设置关闭回调
     */
    fun setOnDismissCallback(callback: (() -> Unit)?) {
        // The connect tile is the only caller in this code; hide does not run the callback.
        onDismissCallback = callback
    }

    /**
     * 设置失去焦点回调
     */
    fun setOnLoseFocusCallback(callback: (() -> Unit)?) {
        // Called only from autoLoseFocusRunnable, and only while the view is still visible.
        this.onLoseFocusCallback = callback
    }

    fun setOnProgressChanged(function: ((Int) -> Unit)?) {

    }

    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        recyclerView = view.findViewById<RecyclerView?>(R.id.recyclerView)
        recyclerView?.setBackground(null)

        // 设置RecyclerView布局管理器
        recyclerView?.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))
        // 设置适配器
        val margin = if (CCFocusDrawable.isFocusMode()) UI.dpToPx(10) else UI.dpToPx(5)
        // The adapter gets a 10 dp item margin when CCFocusDrawable reports focus mode, and 5 dp
        // otherwise.
        adapter = TvTouchDialogAdapter(margin)
        recyclerView?.setAdapter(adapter)


        val layoutParams = recyclerView?.getLayoutParams()
        // The wrap-content width and 115 dp height are applied only when the RecyclerView sits in
        // a ConstraintLayout; any other parent keeps its layout size.
        if (layoutParams is ConstraintLayout.LayoutParams) {
            val constraintLayoutParams = layoutParams
            constraintLayoutParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT
            constraintLayoutParams.height = UI.dpToPx(115)
            recyclerView?.setLayoutParams(constraintLayoutParams)
        }

        // 刷新数据列表
        refreshDataList()
    }

    /**
     * Opens MiiteeTVSettingsActivity with FLAG_ACTIVITY_NEW_TASK, which Android needs when
     * starting an activity from a context that is not an Activity. A failed start is logged and
     * ignored, and the view still hides when auto-dismiss is on.
     */
    private fun addSettingsItem(itemList: MutableList<TvTouchDialogAdapter.TvTouchDialogItem>) {
        val settingsItem = TvTouchDialogAdapter.TvTouchDialogItem()
        settingsItem.iconResId = R.drawable.icon_tv_setting
        settingsItem.title = context.getResources()?.getString(R.string.settings_str)
        settingsItem.onClick = (Runnable {
            try {
                val launcher = Intent(getAppContext(), MiiteeTVSettingsActivity::class.java)
                launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                val context = context
                if (null != context) {
                    context.startActivity(launcher)
                }
            } catch (e: Exception) {
                Log.e(TAG, "start setting fail!")
            }

            if (autoDismiss) {
                hide(false)
            }
        })
        itemList.add(settingsItem)
    }



    /**
     * Makes the root visible and, in auto-dismiss mode, restarts the hide timer. The lose-focus
     * timer starts only from requestFirstItemFocus or scheduleAutoHide. With animation set, it
     * plays tv_touch_show with a linear interpolator.
     */
    public fun show(
        manager: FragmentManager,
        tag: String?,
        animation: Boolean = false
    ) {

        rootView.visibility = View.VISIBLE
        if (autoDismiss) {
            ThreadUtils2.remove(autoDismissRunnable)
            ThreadUtils2.postDelayed(timeoutMillis, autoDismissRunnable)
        }

        if (animation) {
            val animation =
                AnimationUtils.loadAnimation(context, R.anim.tv_touch_show)
            animation.setInterpolator(LinearInterpolator())
            rootView.startAnimation(animation)
        }

    }

    fun scheduleFocusRequest() {
        postFocusRequest()
    }


    /**
     * With animation, the view becomes GONE only when the animation ends, and the animation and
     * its listener are created once and reused. Without animation it becomes GONE at once. Only
     * the auto-dismiss timer is cancelled; a pending lose-focus timer still runs but does nothing
     * once the view is gone.
     */
    fun hide(animation: Boolean = false) {
        ThreadUtils2.remove(autoDismissRunnable)
        if (animation) {
            if (hideAnimation == null) {
                hideAnimation = AnimationUtils.loadAnimation(
                    context,
                    R.anim.tv_touch_hide
                )
                hideAnimation!!.interpolator = LinearInterpolator()
                hideAnimation!!.setAnimationListener(object: Animation.AnimationListener{
                    override fun onAnimationStart(p0: Animation?) {

                    }

                    override fun onAnimationEnd(p0: Animation?) {
                        rootView.visibility = View.GONE
                    }

                    override fun onAnimationRepeat(p0: Animation?) {

                    }

                })
            }
            rootView.startAnimation(hideAnimation)
        } else {
            rootView.visibility = View.GONE
            ThreadUtils2.remove(autoDismissRunnable)
        }
    }


    /**
     * The connect tile opens nothing itself: it runs the callback set by setOnDismissCallback,
     * then hides when auto-dismiss is on.
     */
    open fun addConnectItem(itemList: MutableList<TvTouchDialogAdapter.TvTouchDialogItem>) {


        // 连接项
        val connectItem = TvTouchDialogAdapter.TvTouchDialogItem()
        connectItem.iconResId = R.drawable.icon_tv_connect_1
        connectItem.title = context.getResources()?.getString(R.string.tv_connect)
        connectItem.onClick = (Runnable {
            onDismissCallback?.invoke()
            if (autoDismiss) {
                hide()
            }
        })
        itemList.add(connectItem)
    }


    private fun addMoreFuncItems(
        itemList: MutableList<TvTouchDialogAdapter.TvTouchDialogItem>,
        configs: MutableList<MoreFuncAppConfigBean>
    ) {
        // The locale country decides once, for all tiles, whether the English label and icon can
        // be used; for example, "DE" makes isNotUkOrUs true, so label and icon are used.
        val country = Locale.getDefault().country
        // 判断是否既不在英国也不在美国
        val isNotUkOrUs = (country != "GB" && country != "US")

        // 遍历配置列表
        for (config in configs) {
            val item = TvTouchDialogAdapter.TvTouchDialogItem()

            // 设置图标
            item.imageUrl = getIcon2(config, isNotUkOrUs)

            // 设置标题
            item.title = getLabel2(config, isNotUkOrUs, "")

            // 设置点击事件
            item.onClick = (Runnable {
                // pkg!! holds because getMoreFuncConfigs keeps only entries with a non-empty pkg.
                // The launch uses the application context, not the view's context.
                AppLauncher.launch(
                    AppContextProvider.appContext,
                    config.pkg!!,
                    config.cls,
                    config.params
                )

                // 如果需要自动关闭，则隐藏
                if (autoDismiss) {
                    hide()
                }
            })

            // 添加到列表中
            itemList.add(item)
        }
    }

    /**
     * icon_en is used only when the country is "GB" or "US" and icon_en is non-empty. Otherwise
     * icon is used, else null. For example, with country "US", icon_en "a" and icon "b", this
     * returns "a"; with icon_en empty it returns "b".
     */
    private fun getIcon2(
        bean: MoreFuncAppConfigBean?,
        notUkOrUs: Boolean
    ): String? {
        if (bean == null) {
            return null
        }
        if (!notUkOrUs && !TextUtils.isEmpty(bean.icon_en)) {
            return bean.icon_en
        }
        if (!TextUtils.isEmpty(bean.icon)) {
            return bean.icon
        }
        return null
    }

    /**
     * Uses the same locale rule as getIcon2 but falls back to defaultValue instead of null. For
     * example, with country "FR", label_en "Games" and label "Spiele", it returns "Spiele", since
     * the English label is skipped outside GB and US.
     */
    private fun getLabel2(
        bean: MoreFuncAppConfigBean?,
        notUkOrUs: Boolean,
        defaultValue: String
    ): String? {
        if (bean == null) {
            return defaultValue
        }
        if (!notUkOrUs && !TextUtils.isEmpty(bean.label_en)) {
            return bean.label_en
        }
        if (!TextUtils.isEmpty(bean.label)) {
            return bean.label
        }
        return defaultValue
    }

}
