/*
 * Shows the transfer list dialog. When the view is created it sets up a vertical list, an adapter
 * whose count callback updates a label, and an empty view, and it starts with no data and a blank
 * count. Each time the fragment resumes it reloads the upload file list from the cloud manager,
 * refreshes the label and the adapter, and then starts a sync.
 */
package com.selsarix.miitee.dialog.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selsarix.miitee.R
import com.selsarix.miitee.cloud.CloudManagerFactory
import com.selsarix.miitee.data.cloud.FileCategory
import com.selsarix.miitee.dialog.BaseTitleDialogFragment
import com.selsarix.miitee.doc.DocLinearLayoutManager
import com.selsarix.miitee.doc.adapter.CommonVerticalItemDecoration
import com.selsarix.miitee.homepage.newcloud.adapter.TransferAdapter
import com.selsarix.miitee.util.UI

class TransferListDialog : BaseTitleDialogFragment() {
    private var layoutManager: DocLinearLayoutManager? = null
    private var transferList: RecyclerView? = null
    private var transferCountTv : TextView? = null
    private var transferAdapter : TransferAdapter? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(getString(R.string.miitee_transfer_list))
        transferCountTv = view.findViewById(R.id.transfer_count)
        transferList = view.findViewById(R.id.transfer_list)
        this.layoutManager = DocLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        transferList?.layoutManager = layoutManager
        val interval = CommonVerticalItemDecoration(0, 0, UI.getDp(60))
        transferList?.addItemDecoration(interval)
        // The callback receives a count: a count of 3 shows the formatted text, while 0 or less
        // blanks the label.
        transferAdapter = TransferAdapter(activity!!,R.layout.item_transfer_list,{
            if (it > 0) {
                transferCountTv?.text = getString(R.string.transfer_count,it)
            } else {
                transferCountTv?.text = ""
            }
        })
        transferList?.adapter = transferAdapter
        // Inflated with the list as parent for layout params but not attached; the view is handed
        // to the adapter as its empty view.
        val loadingView: View = LayoutInflater.from(activity).inflate(R.layout.layout_cloud_default_empty, transferList, false)
        loadingView.findViewById<TextView>(R.id.empty_tv).setText(getString(R.string.no_files_in_transmission))
        loadingView.findViewById<ImageView>(R.id.iv_empty).setImageResource(R.drawable.icon_transfer_empty)
        transferAdapter?.setEmptyView(loadingView)
        // Begins with no data and a blank count; the real upload list only arrives in onResume.
        transferAdapter?.setList(null)
        transferCountTv?.text = ""
    }

    override fun getContentLayoutId(): Int {
        return R.layout.layout_transfer_list
    }

    override fun onResume() {
        super.onResume()
        val uploadList = CloudManagerFactory.getCloudManager().getUploadFileList()

        // Follows the same rule as the adapter callback: an empty list clears the label instead of
        // showing a zero count.
        if (uploadList.isNotEmpty()) {
            transferCountTv?.text = getString(R.string.transfer_count,uploadList.size)
        } else {
            transferCountTv?.text = ""
        }
        transferAdapter?.setList(uploadList)
        // The sync starts only after the adapter already holds this same list, using the document
        // category name and null as the last argument.
        CloudManagerFactory.getCloudManager().startSync(uploadList, FileCategory.DOC.category_name,null)
    }

    override fun onDestroy() {
        super.onDestroy()
        transferAdapter?.unregister()
    }
}
