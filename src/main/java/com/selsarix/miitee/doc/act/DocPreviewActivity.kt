/*
 * Shows a preview of either one cloud file or already loaded preview data, and leaves the
 * rendering to a DocPreviewPresenter whose view is placed in the preview container. The launch
 * intent is read into fileData, previewData and from. When fileData is present the presenter loads
 * from it; otherwise it gets previewData directly. The presenter reports progress back through the
 * IDocPreviewCallback methods, which show or dismiss a loading dialog and set the file name and
 * share button. Lifecycle calls are passed on to the presenter, and the share button posts
 * EventBus events before closing the screen.
 */
package com.selsarix.miitee.doc.act

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.selsarix.miitee.R
import com.selsarix.miitee.base.BaseActivity
import com.selsarix.miitee.data.cloud.FileCategory
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.dialog.LoadingDialog
import com.selsarix.miitee.doc.preview.data.FilePreviewData
import com.selsarix.miitee.doc.preview.data.PreviewImgConfig
import com.selsarix.miitee.doc.preview.p.DocPreviewPresenter
import com.selsarix.miitee.event.PreviewBackEvent
import com.selsarix.miitee.event.ShareFileEvent
import com.selsarix.miitee.homepage.newcloud.CloudScene
import com.selsarix.miitee.meeting.start.JoinMeetingActivity
import com.selsarix.miitee.util.DimensUtils
import com.selsarix.miitee.util.StatusBarHelper
import com.selsarix.miitee.util.UI
import com.selsarix.miitee.util.doc.FileUtils
import com.selsarix.mitee.doc.preview.IDocPreviewCallback

import org.greenrobot.eventbus.EventBus

class DocPreviewActivity : BaseActivity(), IDocPreviewCallback{
    val TAG = "MiteeDoc"

    /**
     * The file to load. When it is non-null it takes precedence over previewData each time the
     * presenter is configured.
     */
    var fileData: FileData? = null
    /**
     * Starts as the intent's value and is replaced by the data reported in
     * onLoadPreviewDataSuccess; the share button sends whatever this holds when clicked.
     */
    var previewData: FilePreviewData? = null
    /**
     * Launch source. It is compared with CloudScene.ORDER_MEETING's name in judgeVertical and with
     * "shareDoc" when deciding whether the share button shows.
     */
    var from: String? = null

    lateinit var presenter: DocPreviewPresenter
    lateinit var previewContainer: FrameLayout
    lateinit var back: View
    lateinit var shareDoc: Button
    lateinit var fileNameTv: TextView
    /**
     * Created on the first load start and reused for later loads.
     */
    var loading : LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.translucent(this)
        StatusBarHelper.setStatusBarLightMode(this)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // parseIntent must run before initView, because initDocPreviewView reads fileData,
        // previewData and from to set up the presenter.
        parseIntent()
        initView()
        // The preview area is the device height less 44 dp; the width is copied from
        // PreviewImgConfig.SCREEN_W.
        PreviewImgConfig.PREVIEW_HEIGHT = DimensUtils.getDeviceHeight(this) - UI.getDp(44)
        PreviewImgConfig.PREVIEW_WIDTH = PreviewImgConfig.SCREEN_W
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Without setIntent, parseIntent would read the activity's first intent instead of the new
        // one.
        setIntent(intent)
        parseIntent()
        // handle again
        presenter.setFileData(fileData)
        // The same precedence as at startup: with fileData present, preview data is cleared and
        // updateUI gets false; with preview data only, updateUI gets true.
        presenter.setPreviewData(if (fileData != null) null else previewData)
        presenter.updateUI(fileData == null)
    }

    private fun parseIntent() {
        val intent = intent
        // The extras are nested in a Bundle under "bundle", as start() writes them. A missing
        // bundle leaves both fileData and previewData null.
        val bundle = intent.getBundleExtra("bundle");
        fileData = bundle?.getParcelable("fileData");
        previewData = bundle?.getParcelable("previewData")
        from = intent.getStringExtra(DocPreviewActivity.KEY_FROM)
        Log.d(TAG, "cos_file_key=" + fileData?.metaData?.cos_file_key + ", fileId=" + fileData?.fileId + ", filePath=" + fileData?.path + ", from=" + from);
        Log.d(TAG, "fileData=" + fileData);
    }

    private fun initView() {
        this.setContentView(R.layout.ss_doc_preview_activity)

        val mBack: ImageView = findViewById(R.id.back)
        mBack.setOnClickListener {
            finish()
        }
        val joinTips: TextView = this.findViewById(R.id.title)
        joinTips.text = this.getString(R.string.miitee_doc_preview)

        val joinButton : Button = this.findViewById(R.id.joinButton)
        joinButton.setOnClickListener {
            JoinMeetingActivity.start(
                joinButton.context,
                getString(R.string.miitee_screen_meeting),
                true,
                fileData
            )
        }

        fileNameTv = findViewById(R.id.preview_filename_tv)

        joinButton.visibility = View.GONE

        initDocPreviewView()
    }

    /**
     * The checks run in order and the first match wins. An ORDER_MEETING launch of an image gives
     * true; a VIDEO category gives false; otherwise metaData.media_type equal to VIDEO gives
     * false. For example, a null category with media_type VIDEO returns false, and a null fileData
     * returns true.
     */
    private fun judgeVertical():Boolean{
        Log.e(TAG, "judgeVertical fileData?.fileCategory = "+fileData?.fileCategory)
        if (TextUtils.equals(CloudScene.ORDER_MEETING.name, from)
            && (TextUtils.equals(fileData?.fileCategory?:null, FileCategory.IMAGE.category_name))){
            return true
        }
        if (TextUtils.equals(fileData?.fileCategory?:null, FileCategory.VIDEO.category_name)){
            return false
        }

        var isVertical = true
        fileData?.let {
            val metaData = it.metaData
            if (metaData != null &&
                TextUtils.equals(
                    metaData.media_type,
                    FileCategory.VIDEO.category_name
                )
            ){
                isVertical = false
            }
        }
        return isVertical
    }

    private fun initDocPreviewView() {
        previewContainer = findViewById(R.id.doc_preview_container);
        presenter = DocPreviewPresenter(this);
        // The presenter is created, given its orientation and callback, and only then has its view
        // added to the container.
        presenter!!.create(this);
        val vertical = judgeVertical();
        Log.e(TAG, "set vertical =" + vertical);
        presenter!!.useVertical(vertical);
        presenter!!.setCallback(this);
        presenter!!.setIsSelfShareFile(true)
        previewContainer.addView(presenter!!.getView());

        shareDoc = findViewById(R.id.shareDoc)
        shareDoc.setOnClickListener {
            //发分享的消息
            Log.d(TAG, "shareDoc onClick.")

            // previewData is read at click time, so after a successful load it is the presenter's
            // reported data, not the intent's.
            EventBus.getDefault()?.post(ShareFileEvent().apply {
                this.previewData = this@DocPreviewActivity.previewData
                this.isSelf = true
            });

            // After the share event a back event is posted, and the activity closes.
            EventBus.getDefault()?.post(PreviewBackEvent(true))

            finish()
        }

        // This is the only branch choice between loading by file and showing given preview data;
        // updateUI's flag marks the preview-data case.
        fileData?.apply {
            presenter!!.setFileData(fileData)
            presenter!!.setPreviewData(null)
            presenter!!.updateUI(false)
        } ?: kotlin.run {
            // The share button is made visible only here, in the preview-data case, and
            // onLoadPreviewDataSuccess may hide it again.
            shareDoc.visibility = View.VISIBLE
            presenter.setFileData(null)
            presenter.setPreviewData(previewData)
            presenter.updateUI(true)
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.resume();
    }

    override fun onPause() {
        super.onPause()
        presenter.pause();
    }

    override fun onDestroy() {
        // The presenter is torn down before the activity's own destruction.
        presenter.destroy();
        super.onDestroy()
    }

    override fun onLoadPreviewDataStart(fileData: FileData?) {
        Log.d(TAG, "onLoadPreviewDataStart " + fileData)
        // runOnUiThread runs the block at once on the main thread, or else posts it there, so the
        // dialog is only touched on the UI thread.
        runOnUiThread {
            if ( loading ==null){
                loading = LoadingDialog(this)
            }
            loading?.setTitle(getString(R.string.miitee_opening)+ fileData?.fileName);
            loading?.show();
        }
    }
    override fun onLoadPreviewDataSuccess(fileData: FileData?, previewData: FilePreviewData) {
        Log.d(TAG, from + " onLoadPreviewDataSuccess " + fileData)
        // This is stored outside the posted block, so it is already set when the UI update runs.
        this.previewData = previewData
        runOnUiThread {
            // On success the button shows only for a "shareDoc" launch, which overrides the
            // visibility set during setup.
            shareDoc.visibility = if (TextUtils.equals("shareDoc", from)) {
                View.VISIBLE
            } else View.GONE
            // The name comes from fileData, or else from previewData when fileData is null. An
            // empty preview name leaves fileNameS empty and the text view unchanged.
            val fileNameS:String
            if (fileData != null) {
                fileNameS = fileData.fileName
                fileNameTv.text = fileNameS
            } else {
                if (previewData == null || TextUtils.isEmpty(previewData.fileName)) {
                    fileNameS = ""
                } else {
                    fileNameS = previewData.fileName.toString()
                    fileNameTv.text = fileNameS
                }
            }
            // The name view shows only when a name was found and FileUtils.isDoc accepts
            // fileData's name. When fileData is null, isDoc receives null.
            if (TextUtils.isEmpty(fileNameS)){
                fileNameTv.visibility = View.GONE
            } else if (FileUtils.isDoc(fileData?.fileName)) {
                fileNameTv.visibility = View.VISIBLE
            } else {
                fileNameTv.visibility = View.GONE
            }
            loading?.dismiss()
        }
    }
    override fun onLoadPreviewDataFail(reason: String) {
        // The log shows the activity's fileData field, because this callback receives no file.
        Log.d(TAG, "onLoadPreviewDataFail " + fileData)
        runOnUiThread {
            // A failed load hides the name and closes the dialog; the presenter's view stays in
            // place.
            fileNameTv.visibility = View.GONE
            loading?.dismiss()
        }
    };

    override fun onPreviewFileStart(fileData: FileData?, page: Int, pageSize: Int) {
        Log.d(TAG, "onPreviewFileStart " + fileData + ", page=" + page + ", pageSize=" + pageSize)
    }
    override fun onPreviewFileSuccess(fileData: FileData?, page: Int, pageSize: Int) {
        Log.d(TAG, "onPreviewFileSuccess " + fileData + ", page=" + page + ", pageSize=" + pageSize)
    }
    override fun onPreviewFileFail(fileData: FileData?, page: Int, pageSize: Int, reason: String) {
        Log.d(TAG, "onPreviewFileFail " + fileData + ", page=" + page + ", pageSize=" + pageSize)
    }
    override fun onPreviewFileScaleChanged(scale: Float, x: Float, y: Float) {
        Log.d(TAG, "onPreviewFileScaleChanged")
    }
    override fun onPreviewClose(manualClose: Boolean){
        Log.d(TAG, "onPreviewClose, manualClose=" + manualClose)
    }
    override fun onPreviewPageChange(page: Int, fileData: FileData?, previewData: FilePreviewData?,state: Int){
    }

    companion object {
        /**
         * The intent extra key for the launch source read by parseIntent.
         */
        val KEY_FROM = "KEY_FROM"

        /**
         * Packs fileData and previewData into a nested Bundle under "bundle", which is the layout
         * parseIntent expects. Either may be null.
         */
        fun start(context: Context, fileData: FileData?, from: String?, previewData: FilePreviewData? = null) {
            Log.d(BaseActivity.TAG, "start doc preview, ctx=" + context)
            try {
                val intent = Intent()
                intent.setClass(context, DocPreviewActivity::class.java)

                val bundle = Bundle()
                bundle.putParcelable("fileData", fileData);
                bundle.putParcelable("previewData", previewData);

                intent.putExtra("bundle",bundle)
                intent.putExtra(DocPreviewActivity.KEY_FROM, from)
                // NEW_TASK lets a non-Activity context, such as an application context, start this
                // screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent)
            } catch (e: Exception) {
                Log.d(BaseActivity.TAG, "start doc preview fail : " + e)
                e.printStackTrace()
            }
        }
    }
}
