/*
 * Shows a two-option sort picker and reports the chosen sort index through callback when the
 * dialog closes. The first option stands for index 0 and the second for index 2. On view creation
 * the option matching the "sort_index" argument is highlighted; if that argument is absent, the
 * value stored under "key_sort_type" is used instead. Tapping the option that is not highlighted
 * records its index and dismisses the dialog, which then fires callback from onDismiss. The dialog
 * never calls saveSortType, so the caller must store the result itself.
 */
package com.selsarix.miitee.homepage.newcloud

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import com.selsarix.miitee.dialog.CommonDialogFragment
import com.selsarix.miitee.widget.DebouncedClickListener
import com.selsarix.mitee.user.AppContextProvider
import com.selsarix.mitee.user.utils.PrefsUtils
import com.tencent.trtc.screenshare.R

class FileFilterDialog : CommonDialogFragment() {
    private var firstOptionView: TextView? = null
    private var secondOptionView: TextView? = null
    /**
     * Read from preferences via AppContextProvider.context when the fragment is constructed. If no
     * option is tapped, onDismiss reports this stored value unchanged.
     */
    private var sortIndex: Int = getSortType()
    var callback: (Int) -> Unit = {}

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // onDismiss runs on every dismissal, including back press or an outside tap, so callback
        // always receives either the stored or argument-independent default value or the tapped
        // index.
        callback.invoke(sortIndex)
    }

    companion object {
        fun newInstance(args: Bundle): FileFilterDialog {
            val dialog = FileFilterDialog()
            dialog.arguments = args
            return dialog
        }
        fun saveSortType(sortType:String){
            // Only "0" and "2" are persisted; any other string, such as "1", leaves the previous
            // value, and toInt never sees non-numeric input.
            if (sortType == "0" ||sortType=="2"){
                PrefsUtils.putInt(AppContextProvider.context,"key_sort_type",sortType.toInt())
            }
        }
        fun getSortType():Int{
            return PrefsUtils.getInt(AppContextProvider.context,"key_sort_type",0)
        }
    }
    
    override fun getLayoutId(): Int {
        return R.layout.dialog_file_sort
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        firstOptionView = view.findViewById(R.id.tv_first_option)
        secondOptionView = view.findViewById(R.id.tv_second_option)

        // This local shadows the field. It is null only when arguments is null, and the click
        // handlers below compare against this captured value, not the field.
        val sortIndex: Int? = arguments?.getInt("sort_index", this.sortIndex)
        Log.d("MiteeCloud", "FileFilterDialog onCreate sort_index=$sortIndex")

        // Any value other than 0, including null, highlights the second option.
        if(sortIndex ==null|| sortIndex!=0){
            secondOptionView?.isSelected =true
            firstOptionView?.isSelected = false
        }else{
            firstOptionView?.isSelected =true
            secondOptionView?.isSelected = false
        }
        firstOptionView?.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View?) {
                // Tapping the already-highlighted option does nothing and keeps the dialog open.
                if (sortIndex==null ||sortIndex!=0){
                    this@FileFilterDialog.sortIndex = 0
                    firstOptionView?.isSelected =true
                    secondOptionView?.isSelected = false
                    dismissAllowingStateLoss()
                }
            }
        })

        secondOptionView?.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View?) {
                if (sortIndex==null || sortIndex!=2){
                    this@FileFilterDialog.sortIndex = 2
                    firstOptionView?.isSelected = false
                    secondOptionView?.isSelected =true
                    dismissAllowingStateLoss()
                }
            }
        })
    }
}
