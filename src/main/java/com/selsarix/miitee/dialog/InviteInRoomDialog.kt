/*
 * Hosts two invite pages in a ViewPager2 tied to a TabLayout, inside a dimmed, bottom-anchored
 * dialog: a NewMiteeIdInviteFragment and an InviteMemberFragment. Callers set a ShareRoom provider
 * and an Int callback before the view is built, and setupPages hands these to the pages. A result
 * from either page is forwarded to the callback and then dismisses the dialog. Both pages share
 * the dialog's arguments, which may carry an index choosing the first tab shown. Touches outside
 * the content dismiss the dialog unless they first close the keyboard on the ID page.
 */
package com.selsarix.miitee.dialog

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.selsarix.miitee.meeting.v2.view.InviteMemberFragment
import com.selsarix.miitee.meeting.v2.view.InvitePageAdapter
import com.selsarix.miitee.util.ScreenUtils
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.http.data.room.ShareRoom
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.gyf.immersionbar.ImmersionBar
import com.tencent.trtc.screenshare.R

open class InviteInRoomDialog : BaseDialogFragment() {

    /**
     * InviteMemberFragment is given this value when setupPages builds it, so setting a new
     * provider afterwards does not reach that page.
     */
    private var shareRoomProvider: (() -> ShareRoom?)? = null


    private var containerView: View? = null

    private var tabLayout: TabLayout? = null

    private var viewPager: ViewPager2? = null

    private var pageAdapter: InvitePageAdapter? = null

    var viewCache = mutableMapOf<Int, View?>()

    /**
     * Starts as an empty lambda, so getCallback stays non-null until setCallback(null). The pages
     * read it through getCallback at result time, so a later setCallback still takes effect.
     */
    private var callback: ((Int) -> Unit)? = {}

    companion object

    fun setCallback(callback: ((Int) -> Unit)?) {
        this.callback = callback
    }

    fun getCallback(): ((Int) -> Unit)? = this.callback

    protected val dialogWidth: Int
        get() = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            UI.helper.adjustWidth(
                this,
                ScreenUtils.getScreenHeight(requireContext())
            )
        } else {
            UI.helper.adjustWidth(
                this,
                ScreenUtils.getScreenWidth(requireContext())
            )
        }

    /**
     * In landscape the content is centred with no bottom margin; in portrait it is pinned to the
     * bottom with a margin of 50 via toPx. If containerView is null or its params are not
     * FrameLayout params, the cast throws and the catch only prints the trace, leaving the layout
     * unchanged.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        try {
            val params = containerView?.layoutParams as FrameLayout.LayoutParams
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params.bottomMargin = UI.helper.toPx(0)
                params.gravity = Gravity.CENTER
            } else {
                params.gravity = Gravity.BOTTOM
                params.bottomMargin = UI.helper.toPx(50)
            }
            containerView?.layoutParams = params
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.ImmerseDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)

        val params: WindowManager.LayoutParams? = dialog?.window?.attributes
        params?.dimAmount = 0.5f //背景透明度
        params?.gravity = Gravity.BOTTOM //对齐方式
        params?.width = dialogWidth
        params?.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog?.window?.attributes = params

        return inflater.inflate(R.layout.invite_in_room_dialog_layout, container, false)
    }

    /**
     * Releases the ImmersionBar state that onViewCreated set up for this fragment.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        ImmersionBar.destroy(this as Fragment)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ImmersionBar.with(this).statusBarDarkFont(false).keyboardEnable(true).init()

        containerView = view.findViewById(R.id.container_layout)
        // Content is 24 (via toPx) narrower than the window. The bottom offset is added only when
        // the params support margins and the device reports no navigation bar.
        var containerParams = containerView?.layoutParams
        containerParams?.let {
            it.width = dialogWidth - UI.helper.toPx(24)
        }
        if (containerParams is ViewGroup.MarginLayoutParams) {
            if (!UI.helper.hasNavigationBar(requireContext())) {
                containerParams.bottomMargin = UI.helper.getBottomOffset(requireActivity())
            }
        }
        containerView?.layoutParams = containerParams

        dialog?.setCanceledOnTouchOutside(true)

        tabLayout = view.findViewById(R.id.tabLayout)

        viewPager = view.findViewById(R.id.viewPager)

        // Any touch reaching the root view dismisses the dialog, unless the current page is the ID
        // page with its keyboard showing. In that case the keyboard is hidden and the dialog stays
        // open. Returning false leaves the touch unconsumed.
        view.setOnTouchListener { v, event ->
            var handled = false
            viewPager?.let {
                val fragment = fragments[it.currentItem]
                if (fragment is NewMiteeIdInviteFragment) {
                    handled = fragment.isKeyboardVisible()
                    if (handled) {
                        fragment.hideKeyboard()
                    }
                }
            }
            if (!handled) {
                dismissAllowingStateLoss()
            }
            false
        }

        setupPages()
    }

    fun setShareRoomProvider(shareRoomProvider: (() -> ShareRoom?)?) {
        this.shareRoomProvider = shareRoomProvider
    }

    private val fragments: MutableList<Fragment> = mutableListOf()

    private fun setupPages() {
        pageAdapter = InvitePageAdapter(childFragmentManager, requireActivity().lifecycle)
        viewPager?.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        viewPager?.adapter = pageAdapter
        // Pager state is not saved or restored. A limit of 2 keeps both pages alive at once.
        viewPager?.isSaveEnabled = false
        viewPager?.offscreenPageLimit = 2

        val newMiteeIdFragment = NewMiteeIdInviteFragment().apply {
            this.arguments = this@InviteInRoomDialog.arguments
            this.setCallback {
                this@InviteInRoomDialog.getCallback()?.invoke(it)
                this@InviteInRoomDialog.dismissAllowingStateLoss()
            }
        }

        val personManageFragment = InviteMemberFragment().apply {
            this.arguments = this@InviteInRoomDialog.arguments
            this.roomProvider = this@InviteInRoomDialog.shareRoomProvider
            this.callback = {
                this@InviteInRoomDialog.getCallback()?.invoke(it)
                this@InviteInRoomDialog.dismissAllowingStateLoss()
            }
        }

        // Cleared first so the list holds exactly these two pages. The tab titles and the touch
        // listener's currentItem lookup rely on this order.
        this.fragments.clear()
        this.fragments.add(newMiteeIdFragment)
        this.fragments.add(personManageFragment)

        pageAdapter?.setFragments(this.fragments)

        val titles = arrayOf(
            getString(R.string.invite_in_room_new_mitee_id),
            getString(R.string.invite_in_room_personal_members)
        )
        TabLayoutMediator(tabLayout!!, viewPager!!,
            TabLayoutMediator.TabConfigurationStrategy { tab, position ->
                setTabTitle(titles, tab, position)
            }).attach()
        // Bundle.getInt gives 0 when the index key is missing, so the first tab is the default.
        // For example, index 1 selects the personal members tab. An index with no tab makes
        // getTabAt return null, so nothing changes.
        var index = 0
        if (getArguments() != null) {
            index = getArguments()!!.getInt("index")
        }
        runCatching {
            this.tabLayout?.getTabAt(index)?.select()
        }
    }

    private fun setTabTitle(
        titles: Array<String>,
        tab: TabLayout.Tab,
        position: Int
    ) {
        tab.text = titles[position]
    }

    fun clearViews() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
