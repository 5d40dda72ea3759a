/*
 * Builds and drives the header bar of the cloud file screen: it inflates the top layout, finds its
 * views once in init, and forwards clicks and search-box input to the host ICloudPresenter passed
 * to setHostPresenter. The host calls back through changMode, openEditMode, exitEditMode,
 * updateSelectNum and updateTransferCount, which switch which view groups are visible and update
 * the labels. Search mode has no flag of its own: it is read from whether the cancel label is
 * visible, which the text watcher shows on non-empty input and reset hides. curScene, set by
 * changMode, limits edit-mode switching to the NETDISK scene. isAllItemChecked is shared by
 * updateSelectNum and the select-all click, so the label and the toggle stay in step.
 */
package com.selsarix.miitee.homepage.newcloud

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.selsarix.miitee.MyApplication
import com.selsarix.miitee.R
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.http.utils.MiteeUIThread

class CloudTopPresenter(context: Context) : ICloudTopPresenter, View.OnClickListener {

    var context: Context = context

    private var dataList: List<FileData>? = null

    private var topView: View? = null
    private var backView: View? = null
    private var addFileTvRight: View? = null
    private var addFileTv: TextView? = null
    private var transferListIv: View? = null
    private var transferCountTv: TextView? = null
    private var selectAllTv: TextView? = null
    private var fileNumTv: TextView? = null
    private var submitTv: TextView? = null

    private var dialogGroup: Group? = null
    private var cloudSelectGroup: Group? = null
    private var cloudNormalGroup: Group? = null
    private var guideTv: TextView? = null

    private var fileSearchEt: EditText? = null
    private var fileSearchClear: View? = null
    private var fileSearchCancle: TextView? = null
    private var fileSearchRetTv: TextView? = null

    /**
     * The host presenter is null until setHostPresenter runs, and every call on it uses a safe
     * call, so input before then is silently dropped.
     */
    private var prensenter: ICloudPresenter? = null
    /**
     * Starts as NETDISK and is overwritten by every changMode call; openEditMode and exitEditMode
     * do nothing unless it is NETDISK.
     */
    private var curScene: CloudScene = CloudScene.NETDISK


    /**
     * True only when every item is checked and there is at least one item; the select-all click
     * flips it locally.
     */
    private var isAllItemChecked = false

    init {
        var inflater = LayoutInflater.from(context)
        // Inflated without a parent; the host attaches it by way of getView.
        topView = inflater.inflate(R.layout.layout_cloud_top, null)

        backView = topView?.findViewById(R.id.back)
        addFileTvRight = topView?.findViewById(R.id.add_file_tv2)
        addFileTv = topView?.findViewById(R.id.add_file_tv)
        transferListIv = topView?.findViewById(R.id.transfer_list_iv)
        transferCountTv = topView?.findViewById(R.id.transfer_list_count_tv)
        selectAllTv = topView?.findViewById(R.id.select_all)
        fileNumTv = topView?.findViewById(R.id.select_num)
        submitTv = topView?.findViewById(R.id.cancel)

        dialogGroup = topView?.findViewById(R.id.cloud_dialog_group)
        cloudSelectGroup = topView?.findViewById(R.id.cloud_select_group)
        cloudNormalGroup = topView?.findViewById(R.id.cloud_normal_group)
        guideTv = topView?.findViewById(R.id.cloud_file)

        fileSearchEt = topView?.findViewById(R.id.file_search_et)
        fileSearchClear = topView?.findViewById(R.id.file_search_clear)
        fileSearchCancle = topView?.findViewById(R.id.file_search_cancel_tv)
        fileSearchRetTv = topView?.findViewById(R.id.file_search_result_tv)

        // Clear and cancel start hidden, so isSearchMode is false until the user types.
        fileSearchClear?.visibility = View.GONE
        fileSearchCancle?.visibility = View.GONE
        fileSearchEt?.clearFocus()

        fileSearchEt?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Fires for every change, including setText("") from reset and from the clear button;
            // which of those two caused it decides whether data is reloaded below.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val isMode = isSearchMode()
                Log.e(
                    "MiteeCloud",
                    "onTextChanged text = ${s},isSearchMode = ${isMode}"
                )

                // Any text change leaves edit mode and unchecks everything first, so a selection
                // made on the previous list is dropped before the results change.
                if (prensenter?.isEditMode() == true) {
                    prensenter?.exitEditMode()
                    prensenter?.selectAll(false)
                }

                if (s.isEmpty()) {
                    Log.e("MiteeSearch", "empty search isSearchMode : ${isMode}")
                    prensenter?.showSearchResultView(-1)
                    fileSearchClear?.visibility = View.GONE
                    // Reloads only if the cancel label was still visible, as after the clear
                    // button; reset hides cancel first, so its own setText("") skips this branch.
                    // Exceptions from the reload are printed and not thrown out of the watcher.
                    if (isMode) {
                        try {
                            prensenter?.forceRefreshData(false, 0)
                            fileSearchEt?.requestFocus()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    // Showing cancel here is what switches isSearchMode to true; each keystroke
                    // starts a new search with the whole current text.
                    fileSearchCancle?.visibility = View.VISIBLE
                    fileSearchClear?.visibility = View.VISIBLE
                    prensenter?.startSearch(s.toString())
                }

                Log.e("MiteeSearch", "onTextChanged start search keyword = ${s}")
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        fileSearchEt?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the IME search action is consumed (returns true); other actions return
                // false and keep their default handling. Empty input shows a toast instead of
                // searching.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val keywords = fileSearchEt?.text.toString()
                    Log.e("MiteeSearch", "start search keyword = ${keywords}")
                    if (!TextUtils.isEmpty(keywords)) {
                        prensenter?.startSearch(keywords)
                        hideKeyboard()
                    } else {
                        ToastUtils.getInstance().showGlobalLong(R.string.miitee_input_search_content);
                    }
                    return true
                }
                return false
            }

        })

        addFileTvRight?.setOnClickListener(this)
        addFileTv?.setOnClickListener(this)
        selectAllTv?.setOnClickListener(this)
        submitTv?.setOnClickListener(this)
        backView?.setOnClickListener(this)
        transferListIv?.setOnClickListener(this)

        fileSearchCancle?.setOnClickListener(this)
        fileSearchClear?.setOnClickListener(this)
    }

    override fun updateSearchText(size: Int) {
        fileSearchRetTv?.setVisibility(View.VISIBLE)
        fileSearchRetTv?.setText(context.getString(R.string.miitee_search_size_result, size))
    }

    override fun setHostPresenter(p: ICloudPresenter): IBaseCloudPresenter {
        prensenter = p
        // The field is set first, then the interface's default implementation supplies the return
        // value.
        return super.setHostPresenter(p)
    }

    override fun getView(): View? {
        return topView
    }

    /**
     * NETDISK and NORMAL_MEETING both show the normal group; NORMAL_MEETING also shows the back
     * view and gives guideTv a larger left padding (36 against 8). ORDER_MEETING shows the dialog
     * group and hides the transfer badge. Any other scene still updates curScene but leaves the
     * views as they were.
     */
    override fun changMode(mode: CloudScene) {
        curScene = mode
        when (mode) {
            CloudScene.NETDISK, CloudScene.NORMAL_MEETING -> {
                dialogGroup?.visibility = View.GONE
                cloudSelectGroup?.visibility = View.GONE
                cloudNormalGroup?.visibility = View.VISIBLE

                if (curScene === CloudScene.NORMAL_MEETING) {
                    backView?.visibility = View.VISIBLE
                    guideTv?.setPadding(UI.getDp(36), 0, 0, 0)
                } else {
                    guideTv?.setPadding(UI.getDp(8), 0, 0, 0)
                    backView?.visibility = View.GONE
                }
            }
            CloudScene.ORDER_MEETING -> {
                dialogGroup?.visibility = View.VISIBLE
                cloudSelectGroup?.visibility = View.GONE
                cloudNormalGroup?.visibility = View.GONE
                transferCountTv?.visibility = View.GONE
            }
            else -> {}
        }
    }

    override fun setEmpty(mode: CloudScene, isEmpty: Boolean) {
        when (mode) {
            CloudScene.NETDISK -> {
            }
            else -> {}
        }
    }

    /**
     * Resets the count label to the zero-items text and hides the transfer icon; exitEditMode
     * shows the icon again.
     */
    override fun openEditMode() {
        if (curScene === CloudScene.NETDISK) {

            fileNumTv?.setText(MyApplication.getContext().getString(R.string.miitee_select_0_item))
            dialogGroup?.visibility = View.GONE
            cloudSelectGroup?.visibility = View.VISIBLE
            cloudNormalGroup?.visibility = View.GONE

            transferListIv?.setVisibility(View.GONE)
        }
    }

    override fun exitEditMode() {
        if (curScene === CloudScene.NETDISK) {
            dialogGroup?.visibility = View.GONE
            cloudSelectGroup?.visibility = View.GONE
            cloudNormalGroup?.visibility = View.VISIBLE
            transferListIv?.setVisibility(View.VISIBLE)
        }
    }

    /**
     * A negative checkedNum skips the count text but still recomputes the select-all state.
     * Example: 3 of 3 gives isAllItemChecked true and the cancel-all label; 0 of 0 gives false
     * because total must be above zero.
     */
    override fun updateSelectNum(checkedNum: Int, total: Int) {
        if (fileNumTv == null) {
            return
        }

        if (checkedNum >= 0 && fileNumTv != null) {
            var select = MyApplication.getContext().getString(R.string.select_items)
            select = String.format(select, checkedNum)
            fileNumTv?.setText(select)
        }

        isAllItemChecked = (checkedNum == total && total > 0)

        selectAllTv?.setText(
            if (isAllItemChecked)
                MyApplication.getContext().getString(R.string.miitee_cancle_all_select)
            else
                MyApplication.getContext().getString(R.string.miitee_all_select)
        )
    }

    override fun updateTransferCount(count: Int) {
        // The update is posted through MiteeUIThread.execute rather than applied directly.
        // Example: 12 shows the ellipsis string, 5 shows "5", and 0 hides the badge and leaves its
        // old text.
        MiteeUIThread.execute(object : Runnable {
            override fun run() {
                transferCountTv?.setVisibility(if (count > 0) View.VISIBLE else View.GONE)
                if (count > 9) {
                    transferCountTv?.setText(this@CloudTopPresenter.context.resources.getString(R.string.ellipsis))
                } else if (count > 0) {
                    transferCountTv?.setText(count.toString())
                }
            }
        })
    }


    override fun setData(dataList: List<FileData>) {
        this.dataList = dataList
    }

    override fun hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        Log.e("AVA","1 hide keyboard :"+imm.isActive)
        // Hides only when the input method reports itself active, using the search field's window
        // token.
        if (imm.isActive) {
            imm.hideSoftInputFromWindow(fileSearchEt?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }

    }

    /**
     * Dispatches by comparing the clicked view against the stored fields; the first match wins and
     * unmatched views are ignored.
     */
    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        if (v == addFileTvRight) {
            prensenter?.addFile()
        } else if (v == submitTv) {
            // The view found by R.id.cancel ends edit mode and unchecks every item.
            prensenter?.exitEditMode()
            prensenter?.selectAll(false)
        } else if (v === selectAllTv) {
            // The flag and label change at once, before the host is told; a later updateSelectNum
            // recomputes both from the real counts.
            isAllItemChecked = !isAllItemChecked
            if (isAllItemChecked) {
                selectAllTv?.setText(MyApplication.getContext().getString(R.string.miitee_cancle_all_select))
            } else {
                selectAllTv?.setText(MyApplication.getContext().getString(R.string.miitee_all_select))
            }
            prensenter?.selectAll(isAllItemChecked)
        } else if (v === addFileTv) {
            prensenter?.addFile()
        } else if (v === backView) {
            fileSearchEt?.clearFocus()
            hideKeyboard()
            prensenter?.onBackPressed()
        } else if (v === transferListIv) {
            prensenter?.openTransferList()
        } else if (v === fileSearchClear) {
            // setText("") goes through the text watcher while cancel is still visible, so the
            // watcher treats it as search mode and force-refreshes.
            fileSearchEt?.setText("")
            hideKeyboard()
        } else if (v === fileSearchCancle) {
            // reset hides cancel before clearing the text, so the watcher does not reload; the
            // refresh comes from refreshData here instead.
            reset()
            prensenter?.refreshData(false, 0)
        }
    }

    override fun isSearchMode(): Boolean {
        return fileSearchCancle?.visibility == View.VISIBLE
    }

    override fun setDarkModeFont(dark: Boolean) {
        // Only switches to white; passing false leaves the current colours unchanged.
        if (dark) {
            selectAllTv?.setTextColor(Color.WHITE)
            fileNumTv?.setTextColor(Color.WHITE)
            submitTv?.setTextColor(Color.WHITE)
            selectAllTv?.setTextColor(Color.WHITE)
            addFileTv?.setTextColor(Color.WHITE)
            guideTv?.setTextColor(Color.WHITE)
        }
    }

    override fun reset() {
        // Order matters: cancel must be hidden before setText("") so the watcher sees search mode
        // as off.
        fileSearchEt?.clearFocus()
        fileSearchRetTv?.visibility = View.GONE
        fileSearchCancle?.visibility = View.GONE
        fileSearchClear?.visibility = View.GONE
        fileSearchEt?.setText("")
        hideKeyboard()
    }

    override fun getSearchText(): String? {
        // Null when the search field was not found in the layout.
        return fileSearchEt?.text?.toString()
    }
}
