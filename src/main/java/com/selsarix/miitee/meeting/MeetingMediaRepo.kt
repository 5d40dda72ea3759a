/*
 * Calls the share-file backend with the current user's access token and turns its answers into
 * FilePreviewData. fetch(roomId) takes the room's list and converts its first entry by parsing
 * media_uri and media_state. fetch(fileData, roomId) builds the data for a file this member picks.
 * Both paths end in fillFromShareToken, which turns a share token into presigned URLs, one per
 * document page. Failures are caught and become null results or data without URLs, not exceptions.
 */
package com.selsarix.miitee.meeting

import android.net.Uri
import android.text.TextUtils
import android.util.Log

import com.alibaba.fastjson.JSON
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.mitee.cos.data.FileCategory
import com.selsarix.mitee.cos.data.FilePreviewData
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.http.data.room.share.BaseMediaState
import com.selsarix.mitee.http.data.room.share.DlnaDmrMediaState
import com.selsarix.mitee.http.data.room.share.DocMediaState
import com.selsarix.mitee.http.data.room.share.ImageMediaState
import com.selsarix.mitee.http.data.room.share.ShareScreenMediaState
import com.selsarix.mitee.http.data.room.share.ShowingMediaData
import com.selsarix.mitee.http.data.room.share.VideoMediaState
import com.selsarix.mitee.http.data.room.share.WhiteBoardMediaState
import com.selsarix.mitee.tv.utils.getUniquePseudoId
import com.selsarix.mitee.user.UserManager

/**
 * What a room shows, read from the backend: the media shared into it (the one on top first) and,
 * for the top one, the preview data its container opens.
 */
class MeetingMediaRepo {

    object MediaDataFetcher {
        private const val TAG = "MiteeMedia"

        /**
         * The room's shared media with the one on top; null when the list can't be had.
         */
        @JvmStatic
        fun getShowingMedia(roomId: String?): Pair<ShowingMediaData?, List<ShowingMediaData>>? {
            // Any exception from the call is logged and treated like an unsuccessful response.
            val resp = try {
                ApiFactory.create(HttpConfig2.SHARE_FILE).getShowingMedia(UserManager.getUserInfo()?.access_token, roomId)
            } catch (e: Exception) {
                Log.d(TAG, "getShowingMedia failed : $e")
                null
            }
            if (resp == null || !resp.isSuccess) return null
            // A successful answer with no data gives an empty list and a null top entry, not null.
            val list = resp.data ?: emptyList()
            return Pair(list.firstOrNull(), list)
        }

        /**
         * The top media of the room as its container opens it, with the room's whole list.
         */
        @JvmStatic
        fun fetch(roomId: String?): Pair<FilePreviewData?, List<ShowingMediaData>?>? {
            // The result is null only when the list request failed. An empty room gives a pair of
            // null and an empty list.
            val media = getShowingMedia(roomId) ?: return null
            return Pair(media.first?.let { toPreviewData(it) }, media.second)
        }

        /**
         * A cloud file as this member opens it to share: the pages of a document, the picture or
         * the video, through the file's share link.
         */
        @JvmStatic
        fun fetch(fileData: FileData, roomId: String?): FilePreviewData? {
            val data = FilePreviewData()
            data.fileKey = fileData.file_key
            data.fileName = fileData.fileName ?: fileData.getMetaData()?.filename
            // A blank fileCategory falls back to the media_type in the file's metadata.
            val category = if (TextUtils.isEmpty(fileData.fileCategory)) fileData.getMetaData()?.media_type else fileData.fileCategory
            data.fileCategory = FileCategory.getFileCategory(category)
            data.isSelfShareFile = true
            // A failed share-link request leaves the token null, so fillFromShareToken returns at
            // once: the data then has no preview URLs and pageSize is not set here.
            val link = try {
                ApiFactory.create(HttpConfig2.SHARE_FILE).createShareUrl(UserManager.getUserInfo()?.access_token, fileData.file_key)
            } catch (e: Exception) {
                null
            }
            fillFromShareToken(data, link?.data?.token)
            Log.d(TAG, "fetch file ${fileData.file_key} in room $roomId, pages=${data.pageSize}")
            return data
        }

        /**
         * media_uri is {scheme}://{authority}/{src}?{params}: the scheme and authority name the
         * category, src is a share link's token (documents, pictures, videos), a cast's address
         * (DLNA) or empty with its own parameters (screens, whiteboards).
         */
        private fun toPreviewData(media: ShowingMediaData): FilePreviewData {
            val uri = Uri.parse(media.media_uri ?: "")
            // The path after the leading slash is decoded and parsed again as a URI of its own. An
            // encoded query inside it, such as uid and streamid, can then be read with
            // getQueryParameter. For documents, src.path is the share token.
            val src = Uri.parse(Uri.decode(uri.encodedPath?.removePrefix("/") ?: ""))
            val data = FilePreviewData()
            data.media_id = media.id
            data.media_uri = media.media_uri
            data.fileName = media.title
            data.nickname = media.sharer?.nickname ?: media.sharer_name
            // The category is the first FileCategory whose scheme and authority both equal the
            // URI's. No match gives UNKNOWN, which the when below leaves with no URLs or ids.
            data.fileCategory = FileCategory.values().firstOrNull { TextUtils.equals(it.scheme, uri.scheme) && TextUtils.equals(it.authority, uri.host) } ?: FileCategory.UNKNOWN
            // The file counts as this member's own only if the sharer's uid is non-empty and
            // equals the IM user's uid, and the sharer's did equals this device's pseudo id. The
            // same account on another device therefore counts as someone else.
            data.isSelfShareFile = !TextUtils.isEmpty(media.sharer?.uid) && TextUtils.equals(media.sharer?.uid, UserManager.getImUserInfo()?.uid) &&
                    TextUtils.equals(media.sharer?.did, getUniquePseudoId())
            data.mediaState = parseState(data.fileCategory, media.media_state)
            when (data.fileCategory) {
                FileCategory.DOC, FileCategory.IMAGE, FileCategory.VIDEO -> fillFromShareToken(data, src.path)
                FileCategory.DLNA_DMR -> data.previewUrlList.add(src.toString())
                FileCategory.SHARE_SCREEN, FileCategory.SHARE_SCREEN_SELF, FileCategory.WEB_SHARE_SCREEN -> {
                    data.userId = src.getQueryParameter("uid")
                    data.streamid = src.getQueryParameter("streamid")
                }
                FileCategory.WHITE_BOARD -> {
                    data.imuid = src.getQueryParameter("uid")
                    data.wbRoomId = src.getQueryParameter("wbRoomId")
                }
                else -> {
                }
            }
            (data.mediaState as? DocMediaState)?.let { data.initPage = it.doc_page_num - 1 }
            return data
        }

        /**
         * A document shows its pages as the backend renders them, one URL a page; a picture or a
         * video is its one file URL.
         */
        private fun fillFromShareToken(data: FilePreviewData, token: String?) {
            // An empty or null token leaves data untouched.
            if (TextUtils.isEmpty(token)) return
            val detail = try {
                ApiFactory.create(HttpConfig2.SHARE_FILE).getShareFileDetail(token)?.data?.details?.firstOrNull()
            } catch (e: Exception) {
                Log.d(TAG, "getShareFileDetail failed : $e")
                null
            } ?: return
            val url = detail.presign_url ?: return
            // A fileKey already set, as in fetch(fileData), is kept; the detail's key only fills a
            // gap.
            data.fileKey = data.fileKey ?: detail.file_key
            if (data.fileCategory == FileCategory.DOC) {
                // At least one page is listed, even when the metadata lacks page_count or gives 0.
                val pages = Math.max(detail.getMetaData()?.page_count ?: 0, 1)
                // The preview parameters join with & when the presigned URL already has a query
                // and with ? otherwise. For 3 pages the items end in page=1, page=2 and page=3.
                val pageUrl = url + (if (url.contains("?")) "&" else "?") + "ci-process=doc-preview&dstType=jpg&page="
                for (page in 1..pages) data.addItem(pageUrl + page)
            } else {
                data.addItem(url)
            }
            // pageSize counts the whole of previewUrlList, including any URLs it held before this
            // call.
            data.pageSize = data.previewUrlList.size
        }

        /**
         * Picks the state class from the category and parses the JSON with fastjson. An empty
         * state, a category without a state class or malformed JSON all give null.
         */
        private fun parseState(category: FileCategory, state: String?): BaseMediaState? {
            if (TextUtils.isEmpty(state)) return null
            val clazz = when (category) {
                FileCategory.DOC -> DocMediaState::class.java
                FileCategory.IMAGE -> ImageMediaState::class.java
                FileCategory.VIDEO -> VideoMediaState::class.java
                FileCategory.DLNA_DMR -> DlnaDmrMediaState::class.java
                FileCategory.WHITE_BOARD -> WhiteBoardMediaState::class.java
                FileCategory.SHARE_SCREEN, FileCategory.SHARE_SCREEN_SELF, FileCategory.WEB_SHARE_SCREEN -> ShareScreenMediaState::class.java
                else -> return null
            }
            return try {
                JSON.parseObject(state, clazz)
            } catch (e: Exception) {
                null
            }
        }
    }
}
