/*
 * Keeps an in-memory list of the media currently shown in a room and refreshes it on request.
 * refresh() drops any pending fetch and posts a new one after 200 ms through ThreadUtils. That
 * fetch replaces the list contents under a ReentrantLock and then notifies the listener on the
 * main dispatcher. Readers take a copied snapshot through getMediaList().
 */
package com.selsarix.miitee.meeting

import android.text.TextUtils
import android.util.Log

import com.selsarix.mitee.http.data.room.share.ShowingMediaData
import com.selsarix.mitee.http.utils.ThreadUtils

import java.util.LinkedList
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ShareMediaListHelper(private val roomId: String?) {

    private val tag = "MiteeMedia"

    val mediaList = LinkedList<ShowingMediaData>()
    private val lock = ReentrantLock()

    var listener: MediaListListener? = null

    /**
     * With a null or empty roomId nothing is fetched and the list keeps its old contents.
     */
    private val mediaListRunnable = Runnable {
        Log.d(tag, "start getShareMediaList, roomId=${roomId}")
        if (TextUtils.isEmpty(roomId)) {
            return@Runnable
        }
        val showingMedia = MeetingMediaRepo.MediaDataFetcher.getShowingMedia(roomId)
        lock.withLock {
            // The lock is reentrant, so this nested acquisition does not block. A null fetch
            // result or null second leaves the list empty.
            clearMediaList()
            showingMedia?.second?.forEach {
                mediaList.add(it)
            }
            // The listener runs asynchronously on the main dispatcher, after the refill has
            // already happened.
            GlobalScope.launch(Dispatchers.Main) {
                listener?.onUpdated()
            }
        }
    }

    // Drops a pending request and schedules a new one, so rapid calls collapse into one
    private fun schedule() {
        ThreadUtils.removeCallbacks(mediaListRunnable)
        ThreadUtils.postDelayed(200, mediaListRunnable)
    }

    private fun clearMediaList() {
        lock.withLock {
            mediaList.clear()
        }
    }

    fun refresh() {
        schedule()
    }

    fun getMediaList(): List<ShowingMediaData> {
        // The copy is made under the lock, so the caller iterates a snapshot that a later refill
        // cannot change.
        return lock.withLock { mediaList.toList() }
    }

    interface MediaListListener {
        fun onUpdated()
    }
}
