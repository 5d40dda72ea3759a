/*
 * Lists screen devices in a RecyclerView, one row each, with the device name and a status icon
 * chosen from its online and use flags. setDevices appends and notifies, and a null argument
 * clears the list. Each bind styles the row and forwards clicks to the registered listener. It
 * also ties focus changes to the row's animated border drawable and points D-pad up from the first
 * row at upFocusView. Each holder builds its own CCFocusDrawable and uses it as the row
 * background.
 */
package com.selsarix.miitee.dialog.adpter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.component.ButtonStyler
import com.selsarix.mitee.component.CCFocusDrawable
import com.selsarix.mitee.http.data.device.ScreenDeviceHttpData
import com.tencent.trtc.screenshare.R

/**
 * showFocusBorder gates the border animation. When upFocusView is null, rows keep whatever
 * up-focus target they already have.
 */
class ScreenDeviceAdapter(
    private val showFocusBorder: Boolean,
    private val upFocusView: View?
) : RecyclerView.Adapter<ScreenDeviceAdapter.DeviceViewHolder>() {
    private val devices: MutableList<ScreenDeviceHttpData> = ArrayList()
    private var listener: OnDeviceClickListener? = null


    fun setOnDeviceClickListener(listener: OnDeviceClickListener?) {
        this.listener = listener
    }


    override fun getItemCount(): Int {
        return devices.size
    }

    /**
     * A non-null list is added after the existing entries, and an empty list still triggers a full
     * refresh. Null behaves like clearDevices.
     */
    fun setDevices(newDevices: List<ScreenDeviceHttpData>?) {
        if (newDevices != null) {
            devices.addAll(newDevices)
            notifyDataSetChanged()
        } else {
            clearDevices()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        Log.d("wes", "---onCreateViewHolder")
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.screen_device_item, parent, false)
        return DeviceViewHolder(view)
    }

    fun clearDevices() {
        devices.clear()
        notifyDataSetChanged()
    }


    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        Log.d("wes", "onBindViewHolder position=" + position)
        holder.bindDevice(devices.get(position))
        ButtonStyler.style(holder.itemView)
        // The device is looked up by the position captured at bind time, and the click does
        // nothing until a listener is set.
        holder.itemView.setOnClickListener(View.OnClickListener { v: View? ->
            if (listener != null) {
                listener!!.onDeviceSelected(devices.get(position))
            }
        })
        holder.itemView.setOnFocusChangeListener(View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            holder.updateFocus(
                holder.focusDrawable,
                hasFocus,
                showFocusBorder
            )
        })

        // Non-first rows are reset to NO_ID because holders are recycled, and a holder that was
        // once row 0 could otherwise carry the jump to upFocusView.
        if (upFocusView != null) {
            if (position == 0) {
                holder.itemView.setNextFocusUpId(upFocusView.getId())
            } else {
                holder.itemView.setNextFocusUpId(View.NO_ID)
            }
        }

    }

    /**
     * Each id is just the adapter position.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * 点击回调接口
     */
    interface OnDeviceClickListener {
        fun onDeviceSelected(device: ScreenDeviceHttpData)
    }

    /**
     * ViewHolder
     */
    class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val deviceNameView: TextView = itemView.findViewById(R.id.device_name)
        private val statusIconView: ImageView = itemView.findViewById(R.id.user_status)

        /**
         * The border has a 12dp corner radius, a 2dp black stroke, no inset and a transparent
         * fill; it starts unfocused and is installed as the row background in init.
         */
        val focusDrawable: CCFocusDrawable =
            createFocusDrawable(
                UI.dp(12f),
                UI.dp(2f),
                0f,
                itemView.getContext().getColor(android.R.color.transparent),
                itemView.getContext().getColor(R.color.black)
            )

        init {
            itemView.setBackground(focusDrawable)
        }


        /**
         * The focused state is always updated. The animation runs only while the row is focused
         * and borders are enabled, and stops otherwise so unfocused or recycled rows don't keep
         * animating.
         */
        fun updateFocus(
            drawable: CCFocusDrawable,
            hasFocus: Boolean,
            showFocusBorder: Boolean
        ) {
            drawable.setFocused(hasFocus)
            if (hasFocus && showFocusBorder) {
                drawable.start()
            } else {
                drawable.stop()
            }
        }

        private fun createFocusDrawable(
            cornerRadius: Float,
            strokeWidth: Float,
            strokeInset: Float,
            fillColor: Int,
            strokeColor: Int
        ): CCFocusDrawable {
            val drawable: CCFocusDrawable = CCFocusDrawable(itemView.getContext())
            drawable.setCornerRadius(cornerRadius)
            drawable.setBorderEnabled(true)
            drawable.setFillColor(fillColor)
            drawable.setBorderWidth(strokeWidth)
            drawable.setFocused(false)
            drawable.setBorderInset(strokeInset)
            drawable.setBorderColor(strokeColor)
            return drawable
        }

        /**
         * If online_status is not 1, icon_go is shown. If the device is online and use_status is
         * 1, ic_online_exc is shown. Otherwise the row ends up showing ic_online.
         */
        fun bindDevice(device: ScreenDeviceHttpData) {
            deviceNameView.setText(device.screen_name)

            if (device.online_status != 1) {
                statusIconView.setImageResource(R.drawable.icon_go)
                statusIconView.setVisibility(View.VISIBLE)
            } else {
                // 是否正在使用
                if (device.use_status == 1) {
                    statusIconView.setImageResource(R.drawable.ic_online_exc)
                    statusIconView.setVisibility(View.VISIBLE)
                } else {
                    statusIconView.setVisibility(View.GONE)


                    statusIconView.setImageResource(R.drawable.ic_online)
                    statusIconView.setVisibility(View.VISIBLE)
                }
            }
        }
    }
}
