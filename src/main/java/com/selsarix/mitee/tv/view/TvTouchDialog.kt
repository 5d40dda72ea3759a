/*
 * Shows a bottom-anchored, horizontally scrolling menu dialog and closes it after a period with no
 * key or touch input. The window is set up in onCreateView, and the list is created in
 * onViewCreated and filled by refreshDataList. That method builds the items inside UI.launchIo,
 * hands them to the adapter inside UI.launchMain, then moves focus to the first item through two
 * posted steps. Each item's Runnable opens a screen, posts an event or launches a package from the
 * guard's more_func config, and then dismisses the fragment. A single shared runnable is posted
 * and removed through ThreadUtils2 to run the auto-dismiss timer.
 */
package com.selsarix.mitee.tv.view

import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.app.AppInfo
import com.selsarix.mitee.component.BaseDialogFragment
import com.selsarix.mitee.tv.MiiteeTVAboutActivity
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.WelcomeTvActviity
import com.selsarix.mitee.tv.event.ScreenStartWhiteBoardEvent
import com.selsarix.mitee.tv.guard.MiteeTVGuardBinder
import com.selsarix.mitee.tv.net.MiiteeTVSettingsActivity
import com.selsarix.mitee.tv.utils.AppLauncher
import com.selsarix.mitee.tv.utils.DeviceTypeChecker
import com.selsarix.mitee.tv.utils.TvUtils
import com.selsarix.mitee.tv.utils.UI as TvUI
import com.selsarix.mitee.user.AppContextProvider
import org.greenrobot.eventbus.EventBus
import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * Subclasses can change the layout style through isCompactLayout and the items through the open
 * add methods and refreshDataList.
 */
open class TvTouchDialog() : BaseDialogFragment() {
    private var rootView: View? = null
    protected var recyclerView: RecyclerView? = null
        private set
    protected var adapter: TvTouchDialogAdapter? = null
        private set
    /**
     * Read once in onCreate: true selects R.style.TvTouchDialog, and false selects
     * R.style.TvTouchDialog_NoDimen.
     */
    open fun isCompactLayout(): Boolean = false

    var itemClickListener: ((Int) -> Unit)? = null
    /**
     * Called only by the connect item, through dismissAction, before the fragment dismisses;
     * cleared in onDestroy.
     */
    var dismissListener: (() -> Unit)? = null

    companion object {
    }

    /**
     * Fixed when the fragment is built: 10 000 ms when AppInfo.isExtendedMode() is true, otherwise
     * 5 000 ms.
     */
    private val autoDismissDelay: Long = if (AppInfo.isExtendedMode()) 10_000L else 5_000L
    /**
     * The same instance is passed to every postDelayed and removeCallbacks, so a removal matches
     * the pending post and restarting the timer never leaves two runs queued.
     */
    private val autoDismissRunnable = Runnable { autoDismiss() }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Set before onCreate, so every Log call in this class and in the waitGuardBinded
        // extension uses this tag.
        logTag = "MiteeTV"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isCompactLayout()) {
            setStyle(STYLE_NORMAL, R.style.TvTouchDialog)
        } else {
            setStyle(STYLE_NORMAL, R.style.TvTouchDialog_NoDimen)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Uses the theme chosen by setStyle in onCreate, so onCreate must run first.
        return FragmentDialog(this, requireContext(), theme)
    }

    /**
     * Dialog that restarts the auto-dismiss timer on each key or touch event and removes the
     * owning fragment when it is dismissed directly.
     */
    inner class FragmentDialog(
        fragment: DialogFragment?, context: Context, theme: Int
    ) : Dialog(context, theme) {
        /**
         * Held weakly so the dialog does not keep the fragment alive.
         */
        private val fragmentRef: WeakReference<DialogFragment?>? = WeakReference(fragment)

        override fun dismiss() {
            super.dismiss()
            // Closing the window from the dialog side, such as with back, also removes the
            // fragment, so the fragment does not stay added with no window; the state-loss variant
            // avoids the exception thrown after state is saved.
            fragmentRef?.get()?.dismissAllowingStateLoss()
        }

        override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
            // Restart the auto-dismiss timer on key input
            com.selsarix.mitee.http.utils.ThreadUtils2.removeCallbacks(autoDismissRunnable)
            com.selsarix.mitee.http.utils.ThreadUtils2.postDelayed(autoDismissDelay, autoDismissRunnable)
            return super.onKeyDown(keyCode, event)
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            // Each event resets the full delay, so the dialog stays open while the user keeps
            // interacting.
            val duration = autoDismissDelay
            // Restart the auto-dismiss timer on touch input
            com.selsarix.mitee.http.utils.ThreadUtils2.removeCallbacks(autoDismissRunnable)
            com.selsarix.mitee.http.utils.ThreadUtils2.postDelayed(duration, autoDismissRunnable)
            return super.onTouchEvent(event)
        }

        /**
         * These overrides ignore every message and listener set on this dialog, including those
         * set by the fragment and the null listeners set in onDestroy; dismissal is routed through
         * dismiss() above instead.
         */
        override fun setDismissMessage(msg: Message?) {}
        override fun setCancelMessage(msg: Message?) {}

        override fun setOnShowListener(listener: DialogInterface.OnShowListener?) {
        }

        override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        }

        override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The requested window feature must be set before the content view is added, so it is set
        // here, before the view is inflated and returned.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        dialog?.window?.decorView?.setBackgroundColor(0)
        // The gravity, width and height changes only take effect once the modified attributes are
        // written back at the assignment below.
        val params: WindowManager.LayoutParams? = dialog?.window?.attributes
        params?.run {
            params.gravity = Gravity.BOTTOM
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = TvUI.dpToPx(140)
        }
        dialog?.window?.attributes = params

        rootView = inflater.inflate(R.layout.dialog_tv_touch, container, false)
        // A click on the root layout, outside any list item, closes the dialog.
        rootView?.setOnClickListener { v -> onRootClick(v) }
        return rootView
    }

    private fun onRootClick(v: View) {
        dismissAllowingStateLoss()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Prevents a second show while already added, which would otherwise add the fragment
        // twice.
        if (isAdded) return
        super.show(manager, tag)
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        // Returns -1 to signal that nothing was committed.
        if (isAdded) return -1
        return super.show(transaction, tag)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the callbacks here means no item action can reach a caller after destruction.
        itemClickListener = null
        dismissListener = null
        // remove auto dismiss callback
        com.selsarix.mitee.http.utils.ThreadUtils2.removeCallbacks(autoDismissRunnable)
        Log.d(logTag, "TvTouchDialog onDestroy, dialog=$dialog")
        dialog?.setOnDismissListener(null)
        dialog?.setOnCancelListener(null)
    }

    override fun onPause() {
        super.onPause()
        // cancel auto dismiss while paused
        com.selsarix.mitee.http.utils.ThreadUtils2.removeCallbacks(autoDismissRunnable)
    }

    override fun onResume() {
        // Together with onPause, the timer only runs while the fragment is resumed, so a dialog
        // hidden behind another screen does not count down.
        super.onResume()
        // restart the auto dismiss timer
        com.selsarix.mitee.http.utils.ThreadUtils2.removeCallbacks(autoDismissRunnable)
        com.selsarix.mitee.http.utils.ThreadUtils2.postDelayed(autoDismissDelay, autoDismissRunnable)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // ensure callback cancelled
        com.selsarix.mitee.http.utils.ThreadUtils2.removeCallbacks(autoDismissRunnable)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recyclerView)
        // A horizontal list; the width and height override below applies only when the list sits
        // in a ConstraintLayout.
        val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recyclerView?.layoutManager = layoutManager
        adapter = TvTouchDialogAdapter()
        recyclerView?.adapter = adapter
        val layoutParams = recyclerView?.layoutParams
        if (layoutParams is ConstraintLayout.LayoutParams) {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.height = TvUI.dpToPx(115)
            recyclerView?.layoutParams = layoutParams
        }
        // Fills the list as soon as the view exists; subclasses that override refreshDataList
        // change the initial content too.
        refreshDataList()
    }

    private fun openAboutActivity() {
        // If the fragment is already detached, the launch is skipped but the dismiss still
        // happens.
        val _context = context
        if (_context != null) {
            MiiteeTVAboutActivity.launch(_context.applicationContext)
        }
        dismissAllowingStateLoss()
    }

    private fun openWelcomeActivity() {
        try {
            // The component is set explicitly, so only WelcomeTvActviity is started whatever the
            // custom action is; a failed start is logged and the dialog still closes.
            val intent = Intent("miitee.intent.action.welcome")
            intent.component = ComponentName(requireContext(), WelcomeTvActviity::class.java.name)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context?.startActivity(intent)
        } catch (e: Exception) {
            Log.e(logTag, "start appstore fail!")
        }
        dismissAllowingStateLoss()
    }

    private fun openSettingsActivity() {
        try {
            val intent = Intent(requireContext(), MiiteeTVSettingsActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context?.startActivity(intent)
        } catch (e: Exception) {
            Log.e(logTag, "start setting fail!")
        }
        dismissAllowingStateLoss()
    }

    private fun dismissAction() {
        // The listener runs before the fragment dismisses, while it is still added.
        dismissListener?.invoke()
        dismissAllowingStateLoss()
    }

    open fun addConnectItem(dataList: MutableList<TvTouchDialogAdapter.TvTouchDialogItem>) {
        val tvTouchDialogItem = TvTouchDialogAdapter.TvTouchDialogItem()
        tvTouchDialogItem.icon =
            context?.resources?.getDrawable(R.drawable.icon_tv_connect_1)
        tvTouchDialogItem.title = context?.resources?.getString(R.string.tv_connect)
        tvTouchDialogItem.onClick = Runnable {
            dismissAction()
        }
        dataList.add(tvTouchDialogItem)
    }

    open fun addWhiteboardItem(dataList: MutableList<TvTouchDialogAdapter.TvTouchDialogItem>) {
        val tvTouchDialogItem = TvTouchDialogAdapter.TvTouchDialogItem()
        tvTouchDialogItem.icon =
            context?.resources?.getDrawable(R.drawable.icon_tv_whiteboard_1)
        tvTouchDialogItem.title = context?.resources?.getString(R.string.cloud_white_board)
        tvTouchDialogItem.onClick = Runnable {
            postWhiteboardEvent()
        }
        dataList.add(tvTouchDialogItem)
    }

    private fun addAboutItem(dataList: MutableList<TvTouchDialogAdapter.TvTouchDialogItem>) {
        val tvTouchDialogItem = TvTouchDialogAdapter.TvTouchDialogItem()
        tvTouchDialogItem.icon =
            context?.resources?.getDrawable(R.drawable.icon_tv_about)
        tvTouchDialogItem.title = context?.resources?.getString(R.string.help)
        tvTouchDialogItem.onClick = Runnable {
            openAboutActivity()
        }
        dataList.add(tvTouchDialogItem)
    }

    private fun addWelcomeItem(dataList: MutableList<TvTouchDialogAdapter.TvTouchDialogItem>) {
        val tvTouchDialogItem = TvTouchDialogAdapter.TvTouchDialogItem()
        tvTouchDialogItem.icon =
            context?.resources?.getDrawable(R.drawable.welcome_screen)
        tvTouchDialogItem.title = context?.resources?.getString(R.string.tv_welcome)
        tvTouchDialogItem.onClick = Runnable {
            openWelcomeActivity()
        }
        dataList.add(tvTouchDialogItem)
    }

    private fun addSettingsItem(dataList: MutableList<TvTouchDialogAdapter.TvTouchDialogItem>) {
        val tvTouchDialogItem = TvTouchDialogAdapter.TvTouchDialogItem()
        tvTouchDialogItem.icon =
            context?.resources?.getDrawable(R.drawable.icon_tv_setting)
        tvTouchDialogItem.title = context?.resources?.getString(R.string.settings_str)
        tvTouchDialogItem.onClick = Runnable {
            openSettingsActivity()
        }
        dataList.add(tvTouchDialogItem)
    }

    private fun postWhiteboardEvent() {
        EventBus.getDefault().post(ScreenStartWhiteBoardEvent().apply {
            // Posted with showLoading set; whichever subscriber handles ScreenStartWhiteBoardEvent
            // acts on it, and the dialog closes right away.
            showLoading = true
        })
        dismissAllowingStateLoss()
    }

    private fun autoDismiss() {
        Log.d(logTag, "autoDismiss run, isAdded=$isAdded")
        // The runnable can fire after the fragment was removed by another path, so it only
        // dismisses while still added.
        if (isAdded) {
            dismissAllowingStateLoss()
        }
    }

    open fun scheduleScrollToFirst() {
        // The first post waits for the list to lay out the new items; the second waits for the
        // first child itself, and only then is its holder asked to requestFocusView.
        recyclerView?.post {
            postScrollToFirstItem()
        }
    }

    private fun postScrollToFirstItem() {
        val firstChild = recyclerView?.getChildAt(0)
        firstChild?.post {
            notifyFirstItemShown()
        }
    }

    private fun notifyFirstItemShown() {
        val holder =
            recyclerView!!.getChildViewHolder(recyclerView!!.getChildAt(0)) as TvTouchDialogAdapter.TvTouchDialogViewHolder?
        holder?.requestFocusView()
    }


    open fun addDividerItem(dataList: MutableList<TvTouchDialogAdapter.TvTouchDialogItem>) {
        val tvTouchDialogItem = TvTouchDialogAdapter.TvTouchDialogItem()
        // No icon, title or click action is set; only viewType 2 marks the item.
        tvTouchDialogItem.viewType = 2
        dataList.add(tvTouchDialogItem)
    }

    /**
     * Item order depends on three checks. With the guard disabled: connect, divider, welcome,
     * about. On a special device: connect, welcome, whiteboard only in extended mode, about,
     * divider, settings. Otherwise: connect, whiteboard if enabled, welcome, about, divider,
     * settings, then any more_func apps.
     */
    open fun refreshDataList() {
        UI.launchIo(lifecycleScope) {
            val dataList = mutableListOf<TvTouchDialogAdapter.TvTouchDialogItem>()

            addConnectItem(dataList)
            if (MiteeTVGuardBinder.isGuardEnabled()) {

                if (DeviceTypeChecker.isSpecialDevice()) {
                    addWelcomeItem(dataList)
                    if (AppInfo.isExtendedMode()) {
                        addWhiteboardItem(dataList)
                    }
                    addAboutItem(dataList)
                    addDividerItem(dataList)
                    addSettingsItem(dataList)
                } else {
                    if (TvUtils.isWhiteboardEnabled()) {
                        addWhiteboardItem(dataList)
                    }
                    addWelcomeItem(dataList)
                    addAboutItem(dataList)
                    addDividerItem(dataList)
                    addSettingsItem(dataList)

                    TvUtils.isWhiteboardEnabled()
                    // 追加 guard 中配置的 more_func 应用
                    val moreItems = loadMoreFuncConfig()
                    if (!moreItems.isNullOrEmpty()) {
                        addMoreFuncItems(dataList, moreItems)
                    }
                }
            } else {
                addDividerItem(dataList)
                addWelcomeItem(dataList)
                addAboutItem(dataList)
            }

            // The adapter and padding are updated inside the UI.launchMain block, and
            // scroll-to-first runs after setItems so the first child is already present.
            UI.launchMain(lifecycleScope) {
                adapter?.setItems(dataList)
                recyclerView?.setPadding(TvUI.dpToPx(8), 0, TvUI.dpToPx(8), 0)
                scheduleScrollToFirst()
            }
        }
    }


    // 从 guard 读取 more_func 配置并解析为 MoreFuncAppConfigBean 列表
    private fun loadMoreFuncConfig(): List<MoreFuncAppConfigBean>? {
        // Returns null when the value is empty or parsing throws, so the caller adds nothing;
        // items keep their JSON order, and priority is not used for ordering here.
        val json = MiteeTVGuardBinder.getValue("more_func")

        Log.d(logTag, "get guard more_func = $json")
        if (!TextUtils.isEmpty(json)) {
            try {
                // 过滤掉 pkg 为空或 null 的项
                val parsed = JSON.parseArray(json, MoreFuncAppConfigBean::class.java)
                return parsed?.filter { !TextUtils.isEmpty(it.pkg) }
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }
        return null
    }

    // 将配置项映射为 TvTouchDialogItem 并添加到 dataList（支持语言判断）
    private fun addMoreFuncItems(dataList: MutableList<TvTouchDialogAdapter.TvTouchDialogItem>, configList: List<MoreFuncAppConfigBean>) {
        // Decided by region code only: "GB" or "US" in any case. The language part of the locale
        // is not consulted.
        val isEnglish = Locale.getDefault()?.country.equals("gb", ignoreCase = true) || Locale.getDefault()?.country.equals("us", ignoreCase = true)

        // 明确类型为 List<TvTouchDialogAdapter.TvTouchDialogItem>
        val moreItems: List<TvTouchDialogAdapter.TvTouchDialogItem> = configList.map { cfg ->
            val item = TvTouchDialogAdapter.TvTouchDialogItem()
            // 使用辅助方法填充图标和标题
            item.imageUrl = resolveIcon(cfg, isEnglish)
            // With no usable label, the title is the empty string.
            item.title = resolveLabel(cfg, isEnglish, "")
            // Each Runnable captures its own cfg, so a click launches the package and class
            // configured for that item.
            item.onClick = Runnable {
                launchMoreFuncApp(cfg)
            }
            item
        }
        dataList.addAll(moreItems)
    }

    private fun launchMoreFuncApp(cfg: MoreFuncAppConfigBean) {
        // pkg cannot be empty here, because loadMoreFuncConfig drops entries with an empty pkg
        // before any item is built.
        AppLauncher.launchApp(AppContextProvider.appContext, cfg.pkg!!, cfg.cls, cfg.params)
        dismissAllowingStateLoss()
    }

    // 按语言选择图标和标题
    private fun resolveIcon(cfg: MoreFuncAppConfigBean?, isEnglish: Boolean): String? {
        cfg ?: return null
        // Example: with isEnglish true, icon_en empty and icon "a.png", the result is "a.png";
        // with both empty, it is null.
        return if (isEnglish && !TextUtils.isEmpty(cfg.icon_en)) cfg.icon_en else if (!TextUtils.isEmpty(cfg.icon)) cfg.icon else null
    }

    private fun resolveLabel(cfg: MoreFuncAppConfigBean?, isEnglish: Boolean, defaultLabel: String): String {
        cfg ?: return defaultLabel
        // Same fallback as resolveIcon, but it ends at defaultLabel: with isEnglish false, label
        // null and label_en "Foo", the result is "".
        return if (isEnglish && !TextUtils.isEmpty(cfg.label_en)) cfg.label_en!! else if (!TextUtils.isEmpty(cfg.label)) cfg.label!! else defaultLabel
    }

    // MiiteeTV 的更多功能列表
    class MoreFuncAppConfigBean : Serializable {
        var cls: String? = null
        var pkg: String? = null
        var label: String? = null
        var icon: String? = null
        var params: String? = null
        /**
         * Stays 1000 when the JSON entry has no priority.
         */
        var priority = 1000
        var label_en: String? = null
        var icon_en: String? = null
        /**
         * Serializes the bean back to JSON, so the debug log shows every field.
         */
        override fun toString(): String {
            return JSON.toJSONString(this)
        }
    }

}
