/*
 * Binds each MiteeLargeScreenData to a row of a RecyclerView list. Every row shows the device
 * name, its online state, a device icon and an invite icon. The chainable setters pick
 * swipe-to-delete, a background resource and a light or dark colour scheme, and they must be
 * called before the rows are bound to take effect. convert chooses colours by scheme and dims
 * offline rows. Taps on the delete button and on the invite icon both go to a single
 * OnDeviceItemClickListener. Before calling it, each tap first checks that the network is
 * connected.
 */
package com.selsarix.miitee.newscan

import android.content.res.ColorStateList
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selsarix.miitee.R
import com.selsarix.miitee.util.NetworkUtils
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.mitee.http.data.room.MiteeLargeScreenData
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

class UsuallyDeviceAdapter: BaseQuickAdapter<MiteeLargeScreenData, BaseViewHolder>(R.layout.item_usually_device) {

    companion object {
        const val TAG = "MiteeScreen"
    }

    /**
     * Zero means no custom background resource is set.
     */
    private var bgRes = 0

    /**
     * Read in convert and applied to rows whose root view is a SwipeMenuLayout, turning left swipe
     * and swiping on or off together.
     */
    private var enableLeftSwip = false

    fun enableLeftSwip(enableSwip: Boolean): UsuallyDeviceAdapter {
        this.enableLeftSwip = enableSwip
        return this
    }

    fun setBgRes(bgRes: Int): UsuallyDeviceAdapter {
        this.bgRes = bgRes
        return this
    }

    private var listener: OnDeviceItemClickListener? = null

    /**
     * Defaults to the dark scheme, meaning white text on translucent white backgrounds.
     */
    private var isDarkMode = true

    fun setDarkMode(isDarkMode: Boolean): UsuallyDeviceAdapter {
        this.isDarkMode = isDarkMode
        return this
    }

    fun setOnDeviceItemClickListener(listener: OnDeviceItemClickListener) {
        this.listener = listener
    }

    override fun convert(holder: BaseViewHolder, item: MiteeLargeScreenData) {
        Log.e(TAG, "item data = ${JSON.toJSONString(item)}")
        if (holder.itemView is SwipeMenuLayout) {
            (holder.itemView as SwipeMenuLayout).setLeftSwipe(enableLeftSwip)
            (holder.itemView as SwipeMenuLayout).setSwipeEnable(enableLeftSwip)
        }
        val onlineState = holder.getView<TextView>(R.id.mitee_device_online_state)
        val deviceNameTv = holder.getView<TextView>(R.id.mitee_device_item_devicename)
        val deviceStateIv = holder.getView<ImageView>(R.id.invite_screen)
        val deviceIcon = holder.getView<ImageView>(R.id.mitee_device_item_icon)
        val rootView = holder.getView<View>(R.id.item_root)
        // Only a status of exactly 1 counts as online; 0 or any other value is shown as offline.
        val offline = item.online_status != 1
        // Both scheme branches below set the background again, so this resource stays only in the
        // light scheme when the rounded drawable cannot be loaded.
        if (bgRes != 0) {
            rootView.setBackgroundResource(bgRes)
        }
        if (!isDarkMode) {
            deviceIcon.setImageResource(R.drawable.icon_my_usually_device)

           holder.itemView.apply {
                val textColor = resources.getColor(R.color.black_90)
                // The tint covers only the enabled state.
                deviceStateIv.imageTintList = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_enabled)), intArrayOf(textColor))
                deviceNameTv.setTextColor(textColor)
                onlineState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_my_device_online_state, 0, 0, 0)
                val drawableId = R.drawable.bg_white_round_12
                val originDrawable = ContextCompat.getDrawable(context, drawableId)
                // mutate() gives this row its own copy of the drawable, so setTint does not change
                // other views that load the same resource.
                val drawable= originDrawable?.mutate()
                val textColorId = Color.BLACK
                if (offline) {
                    onlineState.setTextColor(textColorId)
                }
                // Offline rows get a white background at alpha 0x80, about 50%, while online rows
                // get solid white.
                val tintColor= if(offline) {
                    Color.parseColor("#80ffffff")
                }else {
                    Color.WHITE
                }
                if(drawable != null) {
                    drawable.setTint(tintColor)
                    rootView.background = drawable
                }
            }
        } else {
            holder.itemView.let {
                deviceNameTv.setTextColor(it.resources.getColor(R.color.color_white_90))
                onlineState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_meeting_device_online_state, 0, 0, 0)
                if (offline) {
                    onlineState.setTextColor(Color.WHITE)
                }
                // In the dark scheme, offline rows get the 5% white background and online rows the
                // 10% one.
                rootView.setBackgroundResource(if (offline) R.drawable.bg_white5_round_12 else R.drawable.bg_white10_round_12)
            }
        }
        // The delete tap reports isDel = true with the tapped button. The invite tap below reports
        // false with the icon. Without a network connection, either tap shows a toast and the
        // listener is not called.
        holder.getView<View>(R.id.delete_screen_btn).setOnClickListener {
            if (!NetworkUtils.isConnected(holder.itemView.context)) {
                ToastUtils.getInstance().showGlobalShort(R.string.miitee_check_network)
                return@setOnClickListener
            }
            listener?.onItemClick(holder.adapterPosition, item, it, holder.itemView, true)
        }
        deviceNameTv.text =  UsuallyUseScreenFragment.getScreenName(holder.itemView.context, item)
        onlineState.setText(if (offline) R.string.device_offline else R.string.device_online)
        // Disabling the state text for offline rows lets its enabled and disabled drawable states
        // tell online from offline.
        onlineState.isEnabled = !offline
        deviceStateIv.setOnClickListener {
            if (!NetworkUtils.isConnected(holder.itemView.context)) {
                ToastUtils.getInstance().showGlobalShort(R.string.miitee_check_network)
                return@setOnClickListener
            }
            listener?.onItemClick(holder.adapterPosition, item, deviceStateIv, holder.itemView, false)
        }

        // Offline rows are drawn at 30% opacity, while online rows are fully opaque.
        deviceNameTv.alpha = if (offline) 0.3f else 1f
        onlineState.alpha = if (offline) 0.3f else 1f
        deviceStateIv.alpha = if (offline) 0.3f else 1f
        deviceIcon.alpha = if (offline) 0.3f else 1f
    }

    interface OnDeviceItemClickListener {
        /**
         * position is the holder's adapter position at tap time, data is the bound item, view is
         * the tapped control, and parent is the whole row.
         */
        fun onItemClick(position: Int, data: MiteeLargeScreenData, view: View?, parent: View?, isDel: Boolean)
    }
}
