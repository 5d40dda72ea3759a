/*
 * Builds the in-room menu of a TV touch dialog from a microphone status and routes item taps to
 * the base class's listeners. onCreate reads micStatus from the arguments, and refreshDataList
 * passes it to loadAndRefresh. loadAndRefresh assembles the connect, whiteboard, divider, mic and
 * exit items and hands them to the adapter. Each item's Runnable reports an integer code through
 * itemClickListener, or calls dismissListener, and closes the dialog with
 * dismissAllowingStateLoss.
 */
package com.selsarix.miitee.dialog

import android.os.Bundle
import android.util.Log
import com.selsarix.miitee.util.ToastHelper
import com.selsarix.mitee.tv.guard.MiteeTVGuardBinder
import com.selsarix.mitee.tv.utils.DeviceTypeChecker
import com.selsarix.mitee.tv.utils.TvUtils
import com.selsarix.mitee.tv.utils.UI
import com.selsarix.mitee.tv.view.TvTouchDialog
import com.selsarix.mitee.tv.view.TvTouchDialogAdapter.TvTouchDialogItem
import com.tencent.trtc.screenshare.R

class MiteeInRoomTouchDialog : TvTouchDialog() {
    /**
     * The values 0, 1 and 2 select the no-mic, open-mic and close-mic entries; null means there
     * were no arguments.
     */
    private var micStatus: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.TvTouchDialog_InRoom)
        Log.d(tag, "+++onCreate")
        val args = arguments
        // A missing key yields 0, while a null bundle leaves micStatus null, which refreshDataList
        // treats as 0.
        micStatus = args?.getInt("micStatus", 0)
    }

    override fun refreshDataList() {
        loadAndRefresh(micStatus ?: 0)
    }

    /**
     * Resources are read through context?, so a detached fragment produces an item with a null
     * icon and title.
     */
    override fun addWhiteboardItem(dataList: MutableList<TvTouchDialogItem>) {
        val whiteboardItem = TvTouchDialogItem()
        val drawable = context?.resources?.getDrawable(R.drawable.icon_tv_whiteboard)
        whiteboardItem.icon = drawable
        val title = context?.resources?.getString(R.string.cloud_white_board)
        whiteboardItem.title = title
        whiteboardItem.onClick = Runnable { onWhiteboardClick() }
        dataList.add(whiteboardItem)
    }

    override fun addConnectItem(dataList: MutableList<TvTouchDialogItem>) {
        val connectItem = TvTouchDialogItem()
        val drawable = context?.resources?.getDrawable(R.drawable.icon_tv_connect)
        connectItem.icon = drawable
        val title = context?.resources?.getString(R.string.tv_connect_screen)

        connectItem.title = title
        connectItem.onClick = Runnable { onCallbackClick() }
        dataList.add(connectItem)
    }

    /**
     * Any other status leaves the icon and title unset, but the item is still added with its click
     * handler.
     */
    private fun addSettingsItem(list: MutableList<TvTouchDialogItem>) {
        val txItem = TvTouchDialogItem()
        if (micStatus == 0) {
            txItem.icon = context?.resources?.getDrawable(R.drawable.icon_tv_none_mic)
            txItem.title = context?.resources?.getString(R.string.tv_none_mic)
        } else if (micStatus == 1) {
            txItem.icon = context?.resources?.getDrawable(R.drawable.icon_tv_open_mic)
            txItem.title = context?.resources?.getString(R.string.tv_open_mic)
        } else if (micStatus == 2) {
            txItem.icon = context?.resources?.getDrawable(R.drawable.icon_tv_close_mic)
            txItem.title = context?.resources?.getString(R.string.tv_close_mic)
        }
        txItem.onClick = Runnable { onMicItemClick() }
        list.add(txItem)
    }

    /**
     * Builds the exit-room entry with the exit icon and the exit_room title, wired to onExitClick.
     */
    private fun addAboutItem(list: MutableList<TvTouchDialogItem>) {
        val aboutItem = TvTouchDialogItem()
        val drawable = context?.resources?.getDrawable(R.drawable.icon_tv_exit)
        aboutItem.icon = drawable
        val title = context?.resources?.getString(R.string.exit_room)
        aboutItem.title = title
        aboutItem.onClick = Runnable { onExitClick() }
        list.add(aboutItem)
    }


    /**
     * The status is stored first, so later mic clicks act on the value shown. When isGuardInstalled
     * is true the full menu is built; otherwise only the connect item appears.
     */
    fun loadAndRefresh(micStatus: Int) {
        Log.d(tag, "+++loadAndRefresh " + micStatus)
        this.micStatus = micStatus

        // For example, with the guard installed on a device that is not pure WVR and supports the
        // whiteboard, the list holds five entries: connect, whiteboard, divider, mic and exit. A
        // pure WVR device gets four, with no whiteboard.
        val dataList = mutableListOf<TvTouchDialogItem>()
        if (MiteeTVGuardBinder.isGuardInstalled) {
            if (DeviceTypeChecker.isPureWvr()) {
                addConnectItem(dataList)
                addDividerItem(dataList)
                addSettingsItem(dataList)
                addAboutItem(dataList)
            } else {
                addConnectItem(dataList)
                if (TvUtils.isSupportWhiteBoard()) {
                    addWhiteboardItem(dataList)
                }
                addDividerItem(dataList)
                addSettingsItem(dataList)
                addAboutItem(dataList)
            }
        } else {
            addConnectItem(dataList)
        }
        Log.d(tag, "dataList.size=" + dataList.size)
        // The 8 dp side padding is reapplied on every refresh; if recyclerView or adapter is null,
        // the built list is simply dropped.
        recyclerView?.setPadding(UI.dp2px(8), 0, UI.dp2px(8), 0)
        adapter?.setItems(dataList)
        // Returns the list to its first item after the new items are set.
        scheduleScrollToFirst()
    }


    /**
     * Status 0 shows a toast and sends no code, 1 sends 7 and 2 sends 6; every status then
     * dismisses the dialog.
     */
    private fun onMicItemClick() {
        if (micStatus == 0) {
            ToastHelper.getInstance().show(context?.resources?.getString(R.string.tv_no_mic_tip))
        } else if (micStatus == 1) {
            itemClickListener?.invoke(7)
        } else if (micStatus == 2) {
            itemClickListener?.invoke(6)
        }
        dismissAllowingStateLoss()
    }

    private fun onExitClick() {
        // Dismisses before reporting code 4, the reverse of the order in the other item handlers.
        dismissAllowingStateLoss()
        itemClickListener?.invoke(4)
    }

    private fun onWhiteboardClick() {
        itemClickListener?.invoke(5)
        dismissAllowingStateLoss()
    }

    private fun onCallbackClick() {
        // Notifies dismissListener instead of itemClickListener, then closes the dialog.
        dismissListener?.invoke()
        dismissAllowingStateLoss()
    }

    companion object
}
