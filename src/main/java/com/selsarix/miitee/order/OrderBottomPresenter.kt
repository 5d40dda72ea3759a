/*
 * Adds an add-to-meeting button to the bottom bar of a cloud file list, decorating a host
 * ICloudPresenter. The host must be set through setHostPresenter before clicks do anything. The
 * host reports selection counts through updateSelectNum, which relabels the button and sets its
 * alpha. A click hands the host's selected files to the callback and then calls selectAll(false)
 * on the host.
 */
package com.selsarix.miitee.order

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button

import com.selsarix.miitee.R
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.homepage.newcloud.IBaseCloudPresenter
import com.selsarix.miitee.homepage.newcloud.ICloudPresenter
import com.selsarix.miitee.homepage.newcloud.IDecoratorPresenter

class OrderBottomPresenter(context: Context, callback: (data: List<FileData>) -> Unit) : IDecoratorPresenter {

    var context: Context = context
    private var rootView: View? = null
    private var presenter: ICloudPresenter? = null

    private var addFileBtn: Button? = null


    init {
        rootView = LayoutInflater.from(this.context).inflate(R.layout.layout_order_add_file, null)
        addFileBtn = rootView?.findViewById(R.id.addFileBtn)
        // The alpha only dims the button when nothing is selected; the click listener still runs,
        // and a null selection from the host skips the callback.
        addFileBtn?.alpha = 0.3f
        addFileBtn?.setOnClickListener {
            presenter?.getSelectedData()?.let { callback(it);presenter?.selectAll(false) }
        }
    }

    override fun openEditMode() {

    }

    override fun exitEditMode() {

    }

    override fun updateSelectNum(checkedNum: Int, total: Int) {
        if (checkedNum > 0) {
            addFileBtn?.alpha = 1F
            addFileBtn?.text = context.getString(R.string.add_to_meeting) + " (" + checkedNum + ")"
        } else {
            addFileBtn?.alpha = 0.3f
            addFileBtn?.text = context.getString(R.string.add_to_meeting)
        }
    }

    override fun setHostPresenter(p: ICloudPresenter): IBaseCloudPresenter {
        presenter = p
        return super.setHostPresenter(p)
    }

    override fun getView(): View? = rootView
}
