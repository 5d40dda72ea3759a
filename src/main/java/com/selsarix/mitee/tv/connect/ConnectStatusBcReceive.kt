/*
 * Turns Wi-Fi setup broadcasts into connection states and hands them to the connect page.
 * parseStatus maps each known action to a ConnectStatus name, or to an empty string for anything
 * else. onReceive then either starts a new page with that state or, when a page is registered,
 * calls its handleStatusChanged directly.
 */
package com.selsarix.mitee.tv.connect

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class ConnectStatusBcReceive : BroadcastReceiver() {
    private val TAG = "MiteeConnect"

    override fun onReceive(context: Context, intent: Intent?) {
      Log.d(TAG, "onReceive action = ${intent?.action}")

        // Broadcasts without extras are ignored, which also keeps the later extras!! calls from
        // failing.
        if (intent?.extras == null) {
            return
        }

        val connectStatus = parseStatus(intent)

        Log.d(TAG, "connectStatus=${connectStatus}")
        if (connectStatus.isNotEmpty()) {
          Log.d(TAG, "startActivity ConnectNetActivity with extra : $connectStatus")
          if (ConnectNetActivity.getActivity() == null) {
              Intent(context, ConnectNetActivity::class.java).apply {
                  putExtras(intent.extras!!)
                  putExtra("state", connectStatus)
                  // A receiver context is not an activity, so starting one needs NEW_TASK.
                  flags = Intent.FLAG_ACTIVITY_NEW_TASK
              }.also {
                  context.startActivity(it)
              }
          } else {
              Intent(context, ConnectNetActivity::class.java).apply {
                  // Here the broadcast extras are copied after state, so a "state" key inside them
                  // would replace the parsed value; the branch above puts state last instead.
                  putExtra("state", connectStatus)
                  putExtras(intent.extras!!)
              } .also {
                  ConnectNetActivity.getActivity()!!.handleStatusChanged(it)
              }
          }
        }
    }

    private fun parseStatus(intent: Intent): String {
        return when (intent.action) {
            "channel.iot.action.set.wifi.start_1" -> {
                ConnectStatus.START.toString()
            }
            "channel.iot.action.set.wifi.success_1" -> {
                ConnectStatus.SUCCESS.toString()
            }
            "channel.iot.action.set.wifi.fail_1" -> {
                ConnectStatus.FAILED.toString()
            }
            else -> {
                Log.d(TAG, "onReceive ${intent.action} not handle")

                // WAN status broadcasts are only logged and fall through to the empty result.
                if ("selsarix.intent.action.DONGLE_WAN_STATUS" == intent.action) {
                    Log.d(TAG, "onReceive wan status = ${intent.getBooleanExtra("status", false)}")
                }

                ""
            }
        }
    }
}
