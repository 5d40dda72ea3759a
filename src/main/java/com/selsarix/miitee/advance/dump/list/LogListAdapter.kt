/*
 * Backs a RecyclerView that lists log files, one row per File showing its name with share and
 * delete buttons. The adapter keeps its own copy of the files in dataList, which setLogList fills.
 * Each bind wires three click handlers to that row's file: tapping the name opens ShowLogActivity,
 * share passes the absolute path to ShareOut.shareFile, and delete removes the file from disk and
 * from the list. Every change to the list calls notifyDataSetChanged, so all visible rows are
 * bound again.
 */
package com.selsarix.miitee.advance.dump.list

import android.os.Build
import android.os.StrictMode
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.miitee.R
import com.selsarix.miitee.advance.dump.ShowLogActivity
import com.selsarix.miitee.share.ShareOut
import java.io.File

class LogListAdapter : RecyclerView.Adapter<LogListAdapter.LogListViewHolder>() {
    private val dataList = ArrayList<File>()
    private val TAG = "MiteeLogDump"

    class LogListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val fileNameTv: TextView = itemView.findViewById(R.id.logName)
        val shareBtn: Button = itemView.findViewById(R.id.shareBtn)
        val deleteBtn: Button = itemView.findViewById(R.id.deleteBtn)
    }

    /**
     * Replaces the contents rather than adding to them; a null list leaves the adapter empty.
     */
    fun setLogList(list: List<File>?) {
        dataList.clear()
        if (list != null) {
            dataList.addAll(list)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogListViewHolder {
        return LogListViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.log_file_item_layout,
                parent,
                false))
    }

    override fun onBindViewHolder(holder: LogListViewHolder, position: Int) {
        holder.fileNameTv.text = dataList[position].name
        holder.fileNameTv.setOnClickListener {
            ShowLogActivity.start(holder.fileNameTv.context, dataList[position])
        }
        holder.shareBtn.setOnClickListener {
            checkFileUriExposure()
            ShareOut.shareFile(holder.shareBtn.context, dataList[position].absolutePath)
        }
        holder.deleteBtn.setOnClickListener {
            val file: File = dataList[position]
            // Only regular files that still exist are handled, so a directory entry or a file
            // already gone does nothing.
            if (file.isFile && file.exists()) {
                // file.delete() is called while the log message is built, so the deletion happens
                // here and its result is logged. The row is removed from dataList even when delete
                // returned false.
                Log.d(TAG, "delete log file: ${dataList[position]}, ret=${file.delete()}")
                dataList.remove(dataList[position])
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    private fun checkFileUriExposure() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            val builder = StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(builder.build())
            builder.detectFileUriExposure()
        }
    }
}
