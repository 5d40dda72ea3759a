/*
 * Shows the user's large screens in a vertical RecyclerView and opens a start dialog when an
 * online one is tapped. The fragment registers with the LargeScreenHelper singleton in onCreate,
 * asks it to reload the list on every onResume, and receives the result through onDataLoaded,
 * which fills the adapter. A tap first fetches fresh detail for that screen on an IO coroutine. It
 * then updates the adapter row on the main thread, and for online screens shows
 * LargeScreenTipDialogFragment, whose confirm callback starts a session with the roomCode, roomId
 * and inMeeting values from the fragment's arguments.
 */
package com.selsarix.miitee.newscan

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.selsarix.miitee.R
import com.selsarix.miitee.base.BaseFragment
import com.selsarix.miitee.cloud.ListUtil
import com.selsarix.miitee.component.VerticalItemDecoration
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.http.data.room.MiteeLargeScreenData
import com.selsarix.mitee.user.ImUserInfo

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UsuallyUseScreenFragment : BaseFragment(), LargeScreenHelper.onLargeScreenListListener {
    private lateinit var usuallyRv: RecyclerView

    private var adapter: UsuallyDeviceAdapter? = null

    private var emptyLayout: View? = null

    companion object {
        /**
         * The bundle should carry the keys "roomCode", "roomId" and "inMeeting", because the click
         * handler reads them when a session is started.
         */
        fun newInstance(args: Bundle): UsuallyUseScreenFragment {
            val fragment = UsuallyUseScreenFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Picks the name in this order: a non-empty screen_name, then deviceName parsed from
         * meta_info as ImUserInfo, then screen_name again if parsing throws. A null item yields
         * "". Any empty result becomes the unknown-user string, but only when context is non-null.
         * For example, an empty screen_name with meta_info holding a deviceName returns that
         * deviceName.
         */
        fun getScreenName(context: Context?, item: MiteeLargeScreenData?): String? {
            var name = if (item != null) {
                if (!TextUtils.isEmpty(item.screen_name)) {
                    item.screen_name
                } else {
                    try {
                        val imUser = JSON.parseObject(item.meta_info, ImUserInfo::class.java)
                        imUser.deviceName
                    } catch (e: Exception) {
                        e.printStackTrace()
                        item.screen_name
                    }
                }
            } else {
                ""
            }
            if (TextUtils.isEmpty(name) && context != null) {
                name = context.getString(R.string.miitee_unknow_user)
            }
            return name
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration happens before the view exists, so a callback can arrive while adapter and
        // emptyLayout are still null. The ?. calls in onDataLoaded then make it do nothing.
        LargeScreenHelper.instance.register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_usually_screen, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setPadding(0, 0, 0, UI.getDp(92))
        view.setBackgroundColor(Color.parseColor("#393A40"))

        usuallyRv = view.findViewById(R.id.usually_rv)
        usuallyRv.setHasFixedSize(true)
        usuallyRv.addItemDecoration(VerticalItemDecoration(usuallyRv.context, UI.getDp(16)))
        usuallyRv.layoutManager = LinearLayoutManager(usuallyRv.context, RecyclerView.VERTICAL, false)

        adapter = UsuallyDeviceAdapter()
        usuallyRv.adapter = adapter

        // Inflated with usuallyRv only for layout params and not attached, so the adapter can own
        // it as its empty view.
        emptyLayout = LayoutInflater.from(context)
            .inflate(R.layout.layout_usually_empty, usuallyRv, false)
        emptyLayout?.run {
            val tipTv = findViewById<TextView>(R.id.usually_tip_tv)
            val icon = findViewById<ImageView>(R.id.empty_iv)

            val layoutParams = icon?.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topMargin = UI.getDp(140)
            icon.layoutParams = layoutParams

            // The empty state hides the add-screen button and instead shows the coloured tip text
            // from createSpan.
            findViewById<TextView>(R.id.scan_add_screen)?.visibility = View.GONE
            findViewById<TextView>(R.id.empty_tv1)?.setTextColor(
                this@UsuallyUseScreenFragment.resources.getColor(
                    R.color.color_white_90
                )
            )
            tipTv?.visibility = View.VISIBLE
            tipTv?.text = createSpan()
            adapter!!.setEmptyView(this)
        }

        adapter?.setOnDeviceItemClickListener(object : UsuallyDeviceAdapter.OnDeviceItemClickListener {
            override fun onItemClick(position: Int, data: MiteeLargeScreenData, view: View?, parent: View?, isDel: Boolean) {
                try {
                    // Failures inside the coroutine go to the CoroutineExceptionHandler. The
                    // surrounding try/catch only sees exceptions thrown while launching.
                    GlobalScope.launch (Dispatchers.IO + CoroutineExceptionHandler { _, e -> e.printStackTrace() }){
                        var newData = LargeScreenHelper.instance.getScreenDetailInfo(data.screen_uid)
                        Log.e("MiteeScreen", "click get detailInfo =" + JSON.toJSONString(newData))
                        withContext(Dispatchers.Main){
                            // The detail request can finish after the fragment is detached.
                            // Returning here avoids touching adapter, arguments or
                            // childFragmentManager on a fragment that is no longer added.
                            if (!isAdded) return@withContext

                            // A null detail falls back to the tapped item. Only a change in status
                            // replaces the row and redraws that single position, so other changed
                            // fields leave the list as it is.
                            if (newData == null) {
                                newData = data
                            } else if (newData?.status != data.status) {
                                adapter?.data?.set(position, newData!!)
                                adapter?.notifyItemRangeChanged(position, 1)
                            }

                            // Only online_status == 1 opens the dialog; for any other value the
                            // tap just refreshes the row.
                            if (newData?.online_status == 1) {
                                val args = Bundle()
                                args.putString("device_name", getScreenName(activity, newData))
                                args.putString("imUid", newData!!.extra.im_uid)
                                args.putInt("state", newData!!.status)
                                args.putInt("online_state", newData!!.online_status)
                                val dialog = LargeScreenTipDialogFragment.newInstance(args)
                                dialog.callback = object : LargeScreenTipDialogFragment.OnStartMiiteeListener {
                                    override fun startMiitee(imUid: String?) {
                                        dialog.dismiss()
                                        // Arguments are read when the user confirms, not when the
                                        // fragment is created. A missing "inMeeting" key gives
                                        // false, and null arguments pass null for all three
                                        // values.
                                        LargeScreenHelper.instance.startMiitee(
                                            imUid,
                                            roomCode = arguments?.getString("roomCode"),
                                            roomId = arguments?.getString("roomId"),
                                            inMeeting = arguments?.getBoolean("inMeeting", false)
                                        )
                                    }
                                }
                                dialog.show(childFragmentManager, "large tip")
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Colours three character ranges of the tip string: 2–8, 10–14 and 20–26, with each end
     * exclusive. The string must be at least 26 characters long, or setSpan throws
     * IndexOutOfBoundsException.
     */
    private fun createSpan(): SpannableStringBuilder {
        val span = SpannableStringBuilder(getString(R.string.miitee_usually_screen_tip))
        span.setSpan(ForegroundColorSpan(resources.getColor(R.color.mitee_common_color)),
            2, 8, Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        span.setSpan(ForegroundColorSpan(resources.getColor(R.color.mitee_common_color)),
            10, 14, Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        span.setSpan(ForegroundColorSpan(resources.getColor(R.color.mitee_common_color)),
            20, 26, Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        return span
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so returning from another screen shows the current list.
        LargeScreenHelper.instance.loadScreenList(true)
    }

    override fun onLoadStart(showLoading: Boolean) {
    }

    /**
     * For an empty list, the empty view is set again before setList so the adapter shows it. A
     * non-empty list simply replaces the current data.
     */
    override fun onDataLoaded(list: List<MiteeLargeScreenData>) {
        if (ListUtil.isEmpty(list)) {
            emptyLayout?.run {
                adapter?.setEmptyView(this)
            }
        }
        adapter?.setList(list)
    }

    override fun onLoadFinish(showLoading: Boolean) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate so the helper stops calling back into a
        // destroyed fragment.
        LargeScreenHelper.instance.unregister(this)
    }
}
