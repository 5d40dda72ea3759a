/*
 * Drives the bottom action bar of a cloud-file list, where Rename, Delete and Share-to-room act on
 * the current selection. Each action asks the host, through ICloudOpt, for the selected FileData.
 * A confirmed rename or delete reports back to the host, asks it to leave edit state, and slides
 * the bar away. showOpt and hideOpt only run an animation when the bar's visibility needs to
 * change, and updateBottomView enables buttons by how many items are checked.
 */
package com.selsarix.miitee.homepage.cloud

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.selsarix.miitee.MyApplication
import com.selsarix.miitee.R
import com.selsarix.miitee.data.cloud.FileCategory
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.dialog.RenameDialog
import com.selsarix.miitee.dialog.SDialog
import com.selsarix.miitee.meeting.start.JoinMeetingActivity
import com.selsarix.miitee.util.DimensUtils
import com.selsarix.miitee.util.ToastUtils

/**
 *  数据库底部操作view的封装
 * @param bottomView 底部操作view
 * @param opt 管理一些请求，比如是否处在编辑状态
 */
class CloudOptPresenter(
    val bottomView: View,
    val floatActionBtn: View?,
    val opt: ICloudOpt
) {

    lateinit var renameTv: TextView
    lateinit var deleteTv: TextView
    lateinit var shareFileToRoomTv: TextView
    /**
     * Each animator set is built on the first show or hide call and reused by later calls.
     */
    var showAnimSet: AnimatorSet? = null
    var hideAnimSet: AnimatorSet? = null
    /**
     * Fixed to DOC, so the rename button stays visible and delete uses the single-line
     * confirmation.
     */
    private val fileCategory: FileCategory = FileCategory.DOC
    /**
     * Created once and kept, so later renames reuse the same dialog fragment instead of building a
     * new one.
     */
    var renameDialog: RenameDialog? = null

    /**
     * Looks up the three buttons and wires their clicks, so bottomView must contain rename_tv,
     * delete_tv and shareToRoom.
     */
    init {
        renameTv = bottomView.findViewById(R.id.rename_tv)
        deleteTv = bottomView.findViewById(R.id.delete_tv)
        shareFileToRoomTv = bottomView.findViewById(R.id.shareToRoom)
        renameTv.setOnClickListener {
            val selectOptData = opt?.getSelectOptData()
            // An empty file_key blocks renaming with a tip, but a null selection gets past this
            // check.
            if (selectOptData != null && TextUtils.isEmpty(selectOptData.file_key)) {//为空不能重命名
                ToastUtils.getInstance().showGlobalShort(R.string.upload_file_rename_tip)
                return@setOnClickListener
            }
            // Strips the extension for the edit hint, so "report.pdf" gives index 6 and the hint
            // "report".
            val indexOf = selectOptData?.fileName?.lastIndexOf('.')
            // A name with no dot gives -1, and a leading-dot name gives 0; both skip the strip and
            // keep the full name. A null selection becomes 0 through the elvis and passes a null
            // hint.
            if (indexOf ?: 0 > 0) {
                showRenameDialog(selectOptData?.fileName?.substring(0, indexOf!!))
            } else {
                showRenameDialog(selectOptData?.fileName)
            }
        }
        deleteTv.setOnClickListener {
            showDeleteDialog()
        }

        shareFileToRoomTv.setOnClickListener {
            pushToRoom()
        }
    }

    fun hideOpt() {
        if (bottomView.visibility != View.GONE) {
            hideBottomViewAnim()
        }
    }

    fun showOpt() {
        if (bottomView.visibility == View.GONE) {
            showBottomViweAnim()
        }
    }

    fun gone() {
        bottomView?.visibility = View.GONE
    }

    /**
     * Opens the meeting-join screen with the selected file, unless the file is still syncing.
     */
    private fun pushToRoom() {
        var selectOptData = opt?.getSelectOptData()
        // Only a present but blank file_key stops here, so a null selection goes on and is passed
        // to start as null.
        if (selectOptData?.file_key?.isBlank() == true) {
            ToastUtils.getInstance()
                .showGlobalShort(MyApplication.getContext().getString(R.string.miitee_file_syning_please_await))
            return
        }

        bottomView.context?.let {
            JoinMeetingActivity.start(
                it,
                MyApplication.getContext().getString(R.string.miitee_screen_meeting),
                false,
                selectOptData
            )
        }
    }

    /**
     * Sets which actions are usable for the checked count, and dims disabled buttons to 0.4 alpha.
     */
    fun updateBottomView(mCheckedNum: Int) {
        if (fileCategory == FileCategory.IMAGE || fileCategory == FileCategory.VIDEO) {
            renameTv.visibility = View.GONE
        } else {
            renameTv.visibility = View.VISIBLE
        }

        // With nothing checked, every action is disabled.
        if (mCheckedNum == 0) {
            renameTv.isEnabled = false
            deleteTv.isEnabled = false
            shareFileToRoomTv.isEnabled = false
            shareFileToRoomTv.alpha = 0.4f
            renameTv.alpha = 0.4f
            deleteTv.alpha = 0.4f
        } else if (mCheckedNum == 1) {
            renameTv.isEnabled = true
            deleteTv.isEnabled = true
            shareFileToRoomTv.isEnabled = true
            shareFileToRoomTv.alpha = 1f
            renameTv.alpha = 1f
            deleteTv.alpha = 1f
        } else if (mCheckedNum > 0) {
            renameTv.isEnabled = false
            deleteTv.isEnabled = true
            shareFileToRoomTv.isEnabled = false
            shareFileToRoomTv.alpha = 0.4f
            renameTv.alpha = 0.4f
            deleteTv.alpha = 1f
        }
    }


    /**
     * Slides the bar up from 65dp below its resting place to 0 over 300 ms.
     */
    fun showBottomViweAnim() {
        val alpha =
            PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
        val scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.6F)
        val scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.6F)
        val animator = ObjectAnimator.ofFloat(
            bottomView, "translationY",
            DimensUtils.dp2Px(bottomView.context, 65F).toFloat(),
            0F
        ).setDuration(300)

        if (showAnimSet == null) {
            showAnimSet = AnimatorSet()
            showAnimSet?.play(animator)
            showAnimSet?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)

                }

                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    // The bar is made visible when the slide starts, so showOpt's GONE check fails
                    // while the bar is showing.
                    bottomView.visibility = View.VISIBLE
                }
            })
        }
        showAnimSet?.start()
    }

    /**
     * Slides the bar from 0 down 65dp over 300 ms, the reverse of the show animation.
     */
    fun hideBottomViewAnim() {
        val alpha =
            PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        val scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.6F, 1f)
        val scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.6F, 1f)
        val animator = ObjectAnimator.ofFloat(
            bottomView, "translationY",
            0F,
            DimensUtils.dp2Px(bottomView.context, 65F).toFloat()
        ).setDuration(300)

        if (hideAnimSet == null) {
            hideAnimSet = AnimatorSet()
            hideAnimSet?.play(animator)
            hideAnimSet?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // GONE is only set when the slide ends, so hideOpt can run again while the bar
                    // is sliding out.
                    bottomView.visibility = View.GONE
                }

                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)

                }
            })
        }
        hideAnimSet?.start()
    }

    /**
     * Callbacks the host gives so this class can read the selection and report confirmed actions.
     */
    interface ICloudOpt {
        fun onDeleteClick()
        fun onRenameDialogClick(editString: String?)
        fun onRequestUpdateToolbarState(isToolbarInEditState: Boolean)
        fun getToolbarInEditState(): Boolean
        fun getSelectOptData(): FileData?
    }

    /**
     * Picks the confirmation text by category. Image and video get a second content line with
     * Cancel and OK labels, and doc and URL get only the description.
     */
    private fun showDeleteDialog() {
        var desc = ""
        var content = ""
        fileCategory?.apply {
            if (fileCategory == FileCategory.IMAGE) {
                desc = MyApplication.getContext().getString(R.string.miitee_delete_checked_picture)
                content =
                    MyApplication.getContext().getString(R.string.miitee_delete_data_bank)
            } else if (fileCategory == FileCategory.VIDEO) {
                desc = MyApplication.getContext().getString(R.string.miitee_delete_checked_video)
                content =
                    MyApplication.getContext().getString(R.string.miitee_delete_data_bank_video)
            } else if (fileCategory == FileCategory.DOC || fileCategory == FileCategory.URL) {
                desc = MyApplication.getContext().getString(R.string.miitee_delete_content)
            }

            // An empty content means the dialog is built with null content and null button labels.
            if (TextUtils.isEmpty(content)) {
                SDialog(bottomView.context, desc, null, null, object : SDialog.SDialog2Listener {
                    override fun onClick(isLeft: Boolean, view: View?) {
                        // The right-hand button confirms: deletion, leaving edit state and hiding
                        // the bar then follow in that order.
                        if (!isLeft) {
                            opt?.onDeleteClick()
                            opt?.onRequestUpdateToolbarState(false)
                            hideBottomViewAnim()
                        }
                    }
                }).show()
            } else {
                SDialog(bottomView.context, desc, content,
                    MyApplication.getContext().getString(R.string.cancel),
                    MyApplication.getContext().getString(R.string.sure), object : SDialog.SDialog2Listener {
                        override fun onClick(isLeft: Boolean, view: View?) {
                            if (!isLeft) {
                                opt?.onDeleteClick()
                                opt?.onRequestUpdateToolbarState(false)
                                hideBottomViewAnim()

                            }
                        }
                    }).show()
            }
        }
    }

    /**
     * Shows the shared rename dialog and prefills it with the given name, which may be null.
     */
    private fun showRenameDialog(name: String?) {
        if (renameDialog == null) {
            renameDialog = RenameDialog()
        }
        // The listener is replaced on every call, so only the newest presenter callback receives
        // clicks.
        renameDialog?.setRenameDialogListener(object : RenameDialog.RenameDialogListener {
            override fun onBtnClick(isRightBtn: Boolean, edittextStr: String) {
                if (isRightBtn) {
                    opt?.onRenameDialogClick(edittextStr)
                    opt?.onRequestUpdateToolbarState(false)
                    hideBottomViewAnim()
                }
            }

            override fun onRenameDialogDismiss() {
            }
        })
        // Needs bottomView's context to be an AppCompatActivity, because the cast fails for any
        // other context.
        renameDialog?.show(
            (bottomView.context as AppCompatActivity).supportFragmentManager,
            "SmartBrowserRenameDialog"
        )
        // The hint is set after show has been called on the dialog.
        renameDialog?.setRenameHint(name)
    }

}
