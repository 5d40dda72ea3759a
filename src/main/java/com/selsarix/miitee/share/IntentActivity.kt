/*
 * Accepts send and view intents from other apps and routes each kind toward an upload dialog.
 * handleIntent picks a path by action and content: videos go to VideoIntent, text with a link goes
 * to showLink, and streams go to showFiles. The last two end in the companion's show, which marks
 * the files for upload, stores them on the IO thread and opens ShareFileDialogFragment.
 * handleShareIntent can also be called from other screens, but there it only opens WeChat mini
 * programs; it accepts files only when called from this activity.
 */
package com.selsarix.miitee.share

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.MimeTypeMap
import androidx.appcompat.app.AppCompatActivity
import com.selsarix.miitee.R
import com.selsarix.miitee.cloud.FileDBManager
import com.selsarix.miitee.cloud.FileDataMaker
import com.selsarix.miitee.data.cloud.FileCategory
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.data.cloud.FileSyncState
import com.selsarix.miitee.homepage.cloud.DocumentSourceDialogFragment
import com.selsarix.miitee.homepage.cloud.ShareUriTool
import com.selsarix.miitee.login.UserInfoCenter
import com.selsarix.miitee.share.intent.TextIntent
import com.selsarix.miitee.share.intent.VideoIntent
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.miitee.util.doc.DocumentUtil
import com.selsarix.mitee.http.utils.MiteeIOThread
import java.io.File
import java.util.UUID

/**
 * Takes what other apps send or open with the app: videos (VideoIntent), documents and pictures,
 * and links in text, into the dialog that uploads them to the signed-in user's cloud. Closes with
 * the dialog, or at once when there is nothing it can take.
 */
class IntentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a fresh launch handles the intent, so a recreated activity does not add the same
        // files again. When nothing is taken, the activity closes.
        if (savedInstanceState == null && !handleIntent(intent)) {
            finish()
        }
    }

    private fun handleIntent(intent: Intent): Boolean {
        // Without a signed-in account nothing is taken, and onCreate finishes at once.
        if (UserInfoCenter.getInstance().selsarixUserInfo == null) {
            return false
        }
        val multi = intent.action == Intent.ACTION_SEND_MULTIPLE
        return when (intent.action) {
            Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE -> when {
                // The video check comes first, so a video stream never reaches showFiles.
                intent.type?.startsWith("video/") == true -> VideoIntent.handleVideoIntent(this, intent, referrer, multi)
                // A send without EXTRA_STREAM is treated as text, and it must contain a link to be
                // taken.
                !intent.hasExtra(Intent.EXTRA_STREAM) -> showLink(intent.getStringExtra(Intent.EXTRA_TEXT))
                multi -> showFiles(intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM) ?: emptyList())
                else -> showFiles(listOfNotNull(intent.getParcelableExtra(Intent.EXTRA_STREAM)))
            }
            Intent.ACTION_VIEW -> intent.data?.let { handleShareIntent(this, it) } ?: false
            else -> false
        }
    }

    private fun showFiles(uris: List<Uri>): Boolean {
        val files = ArrayList<FileData>()
        for (uri in uris) {
            val path = if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
                // A content uri is resolved to a file path by two helpers in turn. A uri whose
                // path cannot be found is skipped.
                DocumentSourceDialogFragment.getFileFromContentUri(uri, this) ?: ShareUriTool.parseContentPath(this, uri)
            } else uri.path
            path ?: continue
            // The type falls back from the resolver to the MIME type of the extension, then to an
            // empty string, which is handled as a document.
            val type = contentResolver.getType(uri)
                ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(DocumentUtil.getFileType(path)) ?: ""
            val data = if (type.startsWith("image/")) {
                FileDataMaker.createImageFileData(path)
            } else {
                // Documents whose format comes back null are dropped. For example, a shared .png
                // plus such a document yields one image entry.
                FileDataMaker.createDocFileData(File(path), "").takeIf { it.format != null }
            }
            data?.let { files.add(it) }
        }
        if (files.isEmpty()) {
            ToastUtils.getInstance().showGlobalLong(getString(R.string.miitee_unsupport_format))
            return false
        }
        show(this, ArrayList(files))
        return true
    }

    /**
     * A link in shared text becomes a link file: the .link file holds the url.
     */
    private fun showLink(text: String?): Boolean {
        val url = TextIntent.findUrlInText(text) ?: return false
        val file = File(cacheDir, FileDataMaker.getLinkFileName(url))
        file.writeText(url)
        val data = FileData()
        data.fileCategory = FileCategory.URL.category_name
        data.webUrl = url
        // The title is the whole shared text, not only the link.
        data.title = text
        data.fileName = file.name
        data.path = file.absolutePath
        data.size = file.length()
        data.file_size = file.length()
        data.fileId = UUID.randomUUID().toString()
        data.addTime = System.currentTimeMillis()
        show(this, arrayListOf<FileData?>(data))
        return true
    }

    companion object {

        /**
         * The files that could be read go into the user's file table marked for upload, as the
         * cloud tab adds a file, and the dialog offers to upload them.
         */
        @JvmStatic
        fun show(activity: AppCompatActivity, files: ArrayList<FileData?>) {
            val taken = ArrayList(files.filterNotNull())
            // The state is set before both the table write and the bundle, so the dialog and the
            // stored rows agree. The write is asynchronous and may finish after the dialog opens.
            taken.forEach { it.syncState = FileSyncState.UPLOADING }
            MiteeIOThread.execute { taken.forEach { FileDBManager.getInstance().addFileData(it) } }
            val bundle = Bundle()
            bundle.putParcelableArrayList("fileList", taken)
            ShareFileDialogFragment.newInstance(bundle).show(activity.supportFragmentManager, ShareFileDialogFragment.TAG)
        }

        /**
         * Opens what a uri stands for: a file goes to the upload dialog (from this activity), a
         * mini program link {original id}/{page path} (e.g. miniprogram://gh_abc/pages/index/index)
         * goes to WeChat. False when the uri names neither.
         */
        @JvmStatic
        fun handleShareIntent(context: Context?, uri: Uri): Boolean {
            context ?: return false
            if (uri.scheme == ContentResolver.SCHEME_CONTENT || uri.scheme == ContentResolver.SCHEME_FILE) {
                // A file uri is refused from any other context, since showFiles belongs to this
                // activity.
                return context is IntentActivity && context.showFiles(listOf(uri))
            }
            // Any other scheme with an authority goes to WeChat. The authority becomes the user
            // name, and the path without its leading slash, plus any query, becomes the page, e.g.
            // gh_abc and pages/index/index?id=1.
            val userName = uri.authority ?: return false
            val path = uri.path?.removePrefix("/") + (uri.encodedQuery?.let { "?$it" } ?: "")
            WxMiniProgram.startWxMiniProgram(context, userName, path)
            return true
        }
    }
}
