/*
 * Shows scanned screen devices in a RecyclerView list, one row per distinct miteeId.
 * addOrUpdateDevice merges each scan result into the backing list by isSame, re-sorts the list
 * with the data's compareTo and redraws every row. Rows show a masked id and the signal strength.
 * List changes take lock, and a row click reports the holder's unmasked miteeId to the registered
 * ItemClickListener.
 */
package com.selsarix.miitee.ble

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.selsarix.miitee.R
import androidx.recyclerview.widget.RecyclerView

import java.util.LinkedList

class BleScreenDeviceAdapter : RecyclerView.Adapter<BleScreenDeviceAdapter.BleDeviceViewHolder>() {

    /**
     * Backing list for the rows. Positions index it directly, so its order after sorting is the
     * on-screen order.
     */
    private val devices: MutableList<BleScreenDeviceData> = LinkedList()
    /**
     * Guards the list changes below. findDevice takes it again inside addOrUpdateDevice, which
     * works because JVM monitors are reentrant.
     */
    private val lock = Any()

    private var itemClickListener: ItemClickListener? = null

    fun setItemClickListener(itemClickListener: ItemClickListener?) {
        this.itemClickListener = itemClickListener
    }

    class BleDeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Unmasked id of the bound row, kept so a click reports the full id rather than the masked
         * text shown.
         */
        var miteeId: String?= null
        private var titleView: TextView?= null
        val idView: TextView
        private val rssiView: TextView?

        init {
            titleView = itemView.findViewById(R.id.title)
            idView = itemView.findViewById(2131362831)
            rssiView = itemView.findViewById(2131363195)
        }

        /**
         * Splits the id at its midpoint and replaces the last character with an asterisk. Ids of
         * five characters or fewer come back unchanged. Example: "ABCDEFGH" gives front "ABCD" and
         * end "EFG", shown as "ABCD EFG*".
         */
        private fun maskMiteeId(miteeId: String?): String? {
            if (TextUtils.isEmpty(miteeId)) {
                return null
            }
            // isEmpty already returned for null; this check lets the compiler smart-cast miteeId
            // to non-null.
            if (miteeId == null) return null
            return if (miteeId.length <= 5) {
                miteeId
            } else {
                val front = miteeId.substring(0, miteeId.length / 2)
                val end = miteeId.substring(miteeId.length / 2, miteeId.length - 1)
                "$front $end*"
            }
        }

        fun bind(bleScreenDeviceData: BleScreenDeviceData) {
            titleView?.text = "Miitee ID"
            val miteeId = bleScreenDeviceData.miteeId
            if (miteeId != null) {
                this.miteeId = miteeId
                idView.text = maskMiteeId(miteeId)
            } else {
                this.miteeId = null
                idView.text = null
            }
            rssiView?.text = itemView.context.getString(2131886182) + " : " + bleScreenDeviceData.rssi
        }
    }

    /**
     * Returns the backing list itself, not a copy; changes made through it are followed by no
     * notify call.
     */
    fun getDevices(): MutableList<BleScreenDeviceData> {
        return devices
    }

    override fun getItemCount(): Int {
        return devices.size
    }

    fun clearDevices() {
        synchronized(
            lock
        ) {
            getDevices().clear()
            notifyDataSetChanged()
        }
    }

    /**
     * Linear scan for the entry isSame treats as the same device, where two null ids also count as
     * equal. It returns the stored instance so the caller can update it in place, or null if there
     * is none.
     */
    fun findDevice(bleScreenDeviceData: BleScreenDeviceData): BleScreenDeviceData? {
        synchronized(
            lock
        ) {
            for (defaultDevice in this.getDevices()) {
                if (defaultDevice.isSame(bleScreenDeviceData)) {
                    return defaultDevice
                }
            }
            return null
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BleDeviceViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(2131558495, parent, false)

        return BleDeviceViewHolder(view)
    }

    private fun notifyItemClick(
        adapter: BleScreenDeviceAdapter,
        holder: BleDeviceViewHolder,
        view: View
    ) {
        // Passes the raw id stored by bind, which is null for a row bound without one. Nothing
        // happens while no listener is set.
        adapter.itemClickListener?.onItemClick(holder.miteeId)
    }

    fun addOrUpdateDevice(bleScreenDeviceData: BleScreenDeviceData) {
        synchronized(lock) {
            // An existing entry keeps its place in the list and takes only the new rssi and a
            // fresh timestamp through refresh. The new scan's nickName and avatar are not copied.
            val oldOne = findDevice(bleScreenDeviceData)
            if (oldOne == null) {
                // 没有找到，添加新的
                getDevices().add(bleScreenDeviceData)
            } else {
                // 重置属性
                oldOne.refresh(bleScreenDeviceData)
            }
            // 按照bleScreenDeviceData对象的compareTo函数排序
            getDevices().sort()
            // Full redraw, since sorting may have moved any row.
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: BleDeviceViewHolder, i: Int) {
        val device = devices[i]
        holder.bind(device)
        // Set again on every bind, and it reads holder.miteeId at click time, so a recycled holder
        // reports the device it currently shows.
        holder.itemView.setOnClickListener { view ->
            notifyItemClick(
                this@BleScreenDeviceAdapter,
                holder,
                view
            )
        }
    }

    interface ItemClickListener {
        fun onItemClick(miteeId: String?)
    }
}
