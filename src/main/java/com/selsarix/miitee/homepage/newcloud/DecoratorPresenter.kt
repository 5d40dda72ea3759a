/*
 * Builds the bottom action bar shown while cloud files are in edit mode, and turns its rename,
 * delete and share-to-room taps into calls on the host ICloudPresenter. The host must first be
 * bound with setHostPresenter; until then every action does nothing, because each one starts from
 * the host's selected list. The host drives the bar through openEditMode, exitEditMode and
 * updateSelectNum, which slide it in, slide it out and set which buttons are enabled for the
 * current selection count. Each confirmed action tells the host to leave edit mode and then hides
 * the bar itself.
 */
package com.selsarix.miitee.homepage.newcloud

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.selsarix.miitee.R
import com.selsarix.miitee.data.cloud.FileCategory
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.dialog.RenameDialog
import com.selsarix.miitee.dialog.SDialog
import com.selsarix.miitee.meeting.start.JoinMeetingActivity
import com.selsarix.miitee.util.DimensUtils
import com.selsarix.miitee.util.ToastUtils

class DecoratorPresenter(context: Context) : IDecoratorPresenter, View.OnClickListener {
    private var decoratorLayout: ViewGroup

    var context: Context
    private var bottomView: View? = null

    private var renameTv: TextView? = null
    private var deleteTv: TextView? = null
    private var shareFileToRoomTv: TextView? = null
    private var prensenter: ICloudPresenter? = null
    /**
     * Fixed at DOC, so showDeleteDialog only takes the DOC/URL branch and updateBottomView always
     * keeps the rename button visible.
     */
    private val fileCategory = FileCategory.DOC

    /**
     * Created on the first rename and reused after that; its listener is replaced on every
     * showRenameDialog call, so it always acts on the latest file.
     */
    private var renameDialog: RenameDialog? = null

    /**
     * The layout is inflated with no parent, so the caller must attach getView() itself; this
     * object is the single click listener for all three buttons.
     */
    init {
        this.context = context
        decoratorLayout = LayoutInflater.from(context)
            .inflate(R.layout.layout_cloud_decorator, null) as ViewGroup

        bottomView = decoratorLayout.findViewById(R.id.cloud_document_opt_layout)

        renameTv = decoratorLayout.findViewById(R.id.rename_tv)
        deleteTv = decoratorLayout.findViewById(R.id.delete_tv)
        shareFileToRoomTv = decoratorLayout.findViewById(R.id.shareToRoom)

        deleteTv?.setOnClickListener(this)
        shareFileToRoomTv?.setOnClickListener(this)
        renameTv?.setOnClickListener(this)
    }

    override fun getView(): ViewGroup {
        return decoratorLayout
    }


    /**
     * Rename and share act only when exactly one file is selected, while delete passes the whole
     * selection.
     */
    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        if (v == deleteTv) {
            showDeleteDialog()
        } else if (v == shareFileToRoomTv) {
            pushToRoom()
        } else if (v == renameTv) {
            prensenter?.getSelectedData()?.apply {
                if (size == 1) {
                    val data = prensenter?.getSelectedData()?.get(0)
                    // A file whose key is present but blank is refused with a toast, and the
                    // return leaves onClick from inside the apply block; a null key is let
                    // through.
                    if (data != null && data.file_key != null && data.file_key!!.isBlank()) {
                        ToastUtils.getInstance().showGlobalShort(R.string.upload_file_rename_tip)
                        return
                    }
                    showRenameDialog(data)
                }
            }
        }
    }

    private fun showRenameDialog(data: FileData?) {
        if (renameDialog == null) {
            renameDialog = RenameDialog()
        }
        // Hint is the file name without its extension
        val dotIndex = data?.fileName?.lastIndexOf('.') ?: 0
        // Example: "report.pdf" gives dotIndex 6 and the hint "report", while ".env" gives 0 and
        // "notes" gives -1, so both of those keep the full name.
        var fileName: String =
            if (dotIndex > 0) {
                data?.fileName?.substring(0, dotIndex).toString()
            } else {
                data?.fileName.toString()
            }

        // Only the right button acts: it asks the host to rename with the typed text, ends edit
        // mode and slides the bar out.
        renameDialog?.setRenameDialogListener(object : RenameDialog.RenameDialogListener {
            override fun onBtnClick(isRightBtn: Boolean, edittextStr: String) {
                if (isRightBtn) {
                    prensenter?.renameFile(data, edittextStr)
                    prensenter?.exitEditMode()
                    hideBottomViewAnim()
                }
            }

            override fun onRenameDialogDismiss() {}
        })
        // The context given to the constructor must be a FragmentActivity; any other context
        // throws ClassCastException here.
        renameDialog?.show(
            (context as FragmentActivity).supportFragmentManager,
            "SmartBrowserRenameDialog"
        )
        // The hint is set after show, on the same dialog instance already handed to the fragment
        // manager.
        renameDialog?.setRenameHint(fileName)
    }

    private fun pushToRoom() {
        prensenter?.getSelectedData()?.apply {
            if (size == 1) {
                val data = prensenter?.getSelectedData()?.get(0)
                // Uses the same blank-key rule as rename, so such a file is refused with a toast
                // before any meeting screen opens.
                if (data != null && data.file_key != null && data.file_key!!.isBlank()) {
                    ToastUtils.getInstance().showGlobalShort(R.string.upload_file_rename_tip)
                    return
                }
                // Opens the join-meeting screen with the screen-meeting title and the single
                // selected file.
                JoinMeetingActivity.start(
                    context,
                    context.getString(R.string.miitee_screen_meeting),
                    false, data
                )
            }
        }
    }

    private fun showDeleteDialog() {
        var title: String? = ""
        var content: String? = ""
        if (fileCategory == FileCategory.IMAGE) {
            title = context.getString(R.string.miitee_delete_checked_picture)
            content = context.getString(R.string.miitee_delete_data_bank)
        } else if (fileCategory == FileCategory.VIDEO) {
            title = context.getString(R.string.miitee_delete_checked_video)
            content = context.getString(R.string.miitee_delete_data_bank_video)
        } else if (fileCategory == FileCategory.DOC || fileCategory == FileCategory.URL) {
            title = context.getString(R.string.miitee_delete_content)
        }
        // With fileCategory fixed at DOC, content stays empty, so the title-only dialog below is
        // the one shown; IMAGE and VIDEO would add body text and cancel and confirm labels.
        if (TextUtils.isEmpty(content)) {
            val dialog: SDialog =
                SDialog(context, title, null, null, object :
                    SDialog.SDialog2Listener {
                    override fun onClick(isBtnLeft: Boolean, dialog: View?) {
                        // The right button confirms: it deletes the whole current selection
                        // (skipped if the host returns null), then leaves edit mode and hides the
                        // bar.
                        if (!isBtnLeft) {
                            prensenter?.apply {
                                getSelectedData()?.let { deleteFiles(it) }
                            }
                            prensenter?.exitEditMode()
                            hideBottomViewAnim()
                        }
                    }
                })
            dialog.show()
        } else {
            val dialog = SDialog(
                context,
                title,
                content,
                context.getString(R.string.cancel),
                context.getString(R.string.sure),
                object : SDialog.SDialog2Listener {
                    override fun onClick(isBtnLeft: Boolean, dialog: View?) {
                        if (!isBtnLeft) {
                            prensenter?.apply {
                                getSelectedData()?.let { deleteFiles(it) }
                            }
                            prensenter?.exitEditMode()
                            hideBottomViewAnim()
                        }
                    }
                })
            dialog.show()
        }
    }

    /**
     * Button states by count: 0 disables all three at 0.4 alpha, 1 enables all of them, and 2 or
     * more leaves only delete enabled. A negative count matches no branch and keeps the previous
     * state.
     */
    private fun updateBottomView(mCheckedNum: Int) {
        if (fileCategory === FileCategory.IMAGE || fileCategory === FileCategory.VIDEO) {
            renameTv?.visibility = View.GONE
        } else {
            renameTv?.visibility = View.VISIBLE
        }
        if (mCheckedNum == 0) {
            renameTv?.isEnabled = false
            deleteTv?.isEnabled = false
            shareFileToRoomTv?.isEnabled = false
            shareFileToRoomTv?.alpha = .4f
            renameTv?.alpha = .4f
            deleteTv?.alpha = .4f
        } else if (mCheckedNum == 1) {
            renameTv?.isEnabled = true
            deleteTv?.isEnabled = true
            shareFileToRoomTv?.isEnabled = true
            shareFileToRoomTv?.alpha = 1f
            renameTv?.alpha = 1f
            deleteTv?.alpha = 1f
        } else if (mCheckedNum > 0) {
            renameTv?.isEnabled = false
            deleteTv?.isEnabled = true
            shareFileToRoomTv?.isEnabled = false
            shareFileToRoomTv?.alpha = .4f
            renameTv?.alpha = .4f
            deleteTv?.alpha = 1f
        }
    }

    /**
     * Total is ignored; only the checked count decides the button states.
     */
    override fun updateSelectNum(checkedNum: Int, total: Int) {
        updateBottomView(checkedNum)
    }

    override fun openEditMode() {
        showBottomViweAnim()
    }


    override fun exitEditMode() {
        hideBottomViewAnim()
    }

    /**
     * Must be called before any button tap can take effect; it returns this so binding can be
     * chained.
     */
    override fun setHostPresenter(p: ICloudPresenter): IBaseCloudPresenter {
        prensenter = p
        return this
    }

    private var showAnimSet: AnimatorSet? = null
    /**
     * Slides the bar up from 65dp below its resting position to 0 over 300 ms, making it visible
     * as the animation starts.
     */
    fun showBottomViweAnim() {
        val alpha = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f)
        val scalex = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.6f)
        val scaley = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.6f)
        val anim1 = ObjectAnimator.ofFloat(
            bottomView, "translationY",
            DimensUtils.dp2Px(context, 65f).toFloat(), 0f
        ).setDuration(300)
        // The set and its translationY animator are built on the first call only; later calls
        // restart that same set, so the 65dp offset is measured once.
        if (showAnimSet == null) {
            showAnimSet = AnimatorSet()
            showAnimSet!!.play(anim1)
            showAnimSet!!.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                }

                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    bottomView?.visibility = View.VISIBLE
                }
            })
        }
        showAnimSet!!.start()
    }

    private var hideAnimSet: AnimatorSet? = null
    /**
     * Mirrors the show animation: it slides from 0 down by 65dp over 300 ms and sets GONE when it
     * ends, so the hidden bar takes no layout space.
     */
    fun hideBottomViewAnim() {
        val alpha = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f)
        val scalex = PropertyValuesHolder.ofFloat("scaleX", 0.6f, 1.0f)
        val scaley = PropertyValuesHolder.ofFloat("scaleY", 0.6f, 1.0f)
        val anim1 = ObjectAnimator.ofFloat(
            bottomView, "translationY",
            0f, DimensUtils.dp2Px(context, 65f).toFloat()
        ).setDuration(300)
        if (hideAnimSet == null) {
            hideAnimSet = AnimatorSet()
            hideAnimSet!!.play(anim1)
            hideAnimSet!!.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    bottomView?.visibility = View.GONE
                }

                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                }
            })
        }
        hideAnimSet!!.start()
    }
}
