/*
 * Shows a list of cloud files in a RecyclerView, choosing a zoomable item view for documents and
 * images and a video item view for videos based on the file category's ordinal. The scale
 * listener, click listener, scale flag, scene and meeting details are kept in fields and pushed
 * onto each ScaleItemView both when it is created and each time it is bound, so a setter called
 * later reaches a recycled view at its next bind. Bound holders are kept in a map keyed by
 * position, so setScaleEnabled and onScaleEvent can reach views already on screen.
 */
package com.selsarix.mitee.container.image

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.miitee.data.MeetingDetailInfo
import com.selsarix.miitee.event.ImageScaleEvent
import com.selsarix.mitee.CloudScene
import com.selsarix.mitee.container.item.BaseItemView
import com.selsarix.mitee.container.item.ItemClickListener
import com.selsarix.mitee.container.item.ScaleItemView
import com.selsarix.mitee.container.newscale.ScaleCallback
import com.selsarix.mitee.container.video.VideoItemView
import com.selsarix.mitee.cos.data.CloudFile
import com.selsarix.mitee.cos.data.FileCategory
import java.util.LinkedList

class ImageContainerAdapter(private val context: Context) :
    RecyclerView.Adapter<ImageContainerAdapter.BasePreviewVH>() {
    private var items: MutableList<CloudFile> = LinkedList()
    private var itemClickListener: ItemClickListener? = null
    private var scaleListener: ScaleCallback? = null
    private var matchParent: Boolean = false
    /**
     * Maps each adapter position to the holder last bound there; onBindViewHolder drops a holder's
     * old entry before storing it again, so each holder sits under at most one position.
     */
    private val viewHolders: MutableMap<Int, BasePreviewVH> = HashMap()

    //记录下已bind的item
    private val boundItems: MutableSet<BaseItemView> = HashSet()
    /**
     * Passed to ScaleItemView.setSelfFile for every document or image item.
     */
    private var scaleEnabled = false
    private var cloudScene: CloudScene? = null;
    private var meetingDetail: MeetingDetailInfo? = null
    /**
     * The holder's itemView is the view its BaseItemView returns; the subclasses only record which
     * kind of item was built.
     */
    open class BasePreviewVH(val item: BaseItemView) : RecyclerView.ViewHolder(item.getView())

    class VideoPreviewVH(view: VideoItemView) : BasePreviewVH(view)

    class ImagePreviewVH(val imageItem: BaseItemView) : BasePreviewVH(imageItem)

    companion object {
        /**
         * Looks up the file at the position captured when the click listener was set and hands it
         * to the registered listener; with no listener the click is only logged.
         */
        private fun onItemClick(adapter: ImageContainerAdapter, position: Int, view: View) {
            Log.d(adapter.logTag, "item onClick : pos=" + position)
            adapter.itemClickListener?.onItemClick(view, adapter.items[position])
        }
    }

    private val logTag = "MiteeContainer"

    /**
     * Copies the caller's list into the adapter's own list, then redraws every row.
     */
    fun setItems(list: List<CloudFile>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Only read in onCreateViewHolder, so it affects views created after the call, not ones
     * already built.
     */
    fun setMatchParent(value: Boolean) {
        matchParent = value
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The view type is the FileCategory ordinal; for example, a VIDEO file yields
     * FileCategory.VIDEO.ordinal, which onCreateViewHolder turns into a VideoItemView.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].fileCategory.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BasePreviewVH {
        Log.e(logTag, "onCreateViewHolder viewType = $viewType")
        val itemView: BaseItemView
        val vh: BasePreviewVH
        // DOC and IMAGE share the zoomable view; any other category except VIDEO also gets a
        // ScaleItemView, but in a plain BasePreviewVH, so onScaleEvent skips it while
        // onBindViewHolder still configures it.
        if (viewType == FileCategory.DOC.ordinal || viewType == FileCategory.IMAGE.ordinal) {
            itemView = ScaleItemView(context, parent);
            itemView.setMoveListener(scaleListener);
            itemView.setImageClickListener(itemClickListener)
            itemView.setSelfFile(scaleEnabled)
            itemView.setScene(cloudScene)
            itemView.setMeetingInfo(meetingDetail)
            vh = ImagePreviewVH(itemView)

        } else if (viewType == FileCategory.VIDEO.ordinal) {
            itemView = VideoItemView(context, parent);
            vh = VideoPreviewVH(itemView)
        } else {
            itemView = ScaleItemView(context, parent);
            vh = BasePreviewVH(itemView)
        }
        if (matchParent) {
            itemView.getView().layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        return vh
    }

    fun setItemClickListener(l: ItemClickListener?) {
        itemClickListener = l
    }

    fun setScaleListener(l: ScaleCallback?) {
        scaleListener = l
    }

    override fun onBindViewHolder(holder: BasePreviewVH, position: Int) {
        val item = holder.item
        // Passes a one-based page number and the total count; for example, the first of five files
        // binds as 1 of 5.
        item.bindData(items[position], position + 1, items.size)
        item.refreshView()
        // The set ignores duplicates, so a reused view is recorded once.
        if (!boundItems.contains(item)) {
            boundItems.add(item)
        }
        item.getView().setOnClickListener { view -> onItemClick(this, position, view) }
        // Removing by value drops the entry the holder had under its previous position.
        viewHolders.values.remove(holder)
        viewHolders[position] = holder
        val baseItem = holder.item
        // Settings are applied again here because the setters only change fields, and a recycled
        // ScaleItemView may still carry the values it had when it was created.
        if (baseItem is ScaleItemView) {
            baseItem.setMoveListener(scaleListener);
            baseItem.setImageClickListener(itemClickListener)
            baseItem.setSelfFile(scaleEnabled)
            baseItem.setMeetingInfo(meetingDetail)
            baseItem.setScene(cloudScene)
        }
    }

    /**
     * Releases every item view bound so far, including ones since recycled; the set itself is not
     * emptied.
     */
    fun releaseItems() {
        for (item in boundItems) {
            item.release()
        }
    }

    /**
     * Removing the click listener stops the recycled view from reporting the position it was last
     * bound at.
     */
    override fun onViewRecycled(holder: BasePreviewVH) {
        super.onViewRecycled(holder)
        Log.d(logTag, "recycle item : " + holder.item.getIndex())
        holder.item.onRecycled()
        holder.item.getView().setOnClickListener(null)
    }

    /**
     * Stores the flag for later binds and applies it at once to each mapped holder; an exception
     * from one item is printed and the loop goes on to the next.
     */
    fun setScaleEnabled(enabled: Boolean) {
        scaleEnabled = enabled
        viewHolders.forEach {
            try {
                val item = it.value.item
                if (item is ScaleItemView) {
                    item.setSelfFile(scaleEnabled)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Like the other setters, this reaches existing items only when they are next bound.
     */
    fun setCloudScene(cloudScene: CloudScene?) {
        this.cloudScene = cloudScene
    }

    /**
     * Event pages are one-based, so page 3 targets position 2, and page 0 or below maps to
     * position 0; only a holder currently mapped there and built as an ImagePreviewVH receives the
     * event.
     */
    fun onScaleEvent(opt: ImageScaleEvent) {
        val targetPage = opt.page
        val targetPos = Math.max(targetPage - 1, 0)
        val holder = viewHolders.get(targetPos);
            if (holder is ImagePreviewVH) {
                val item = holder.imageItem
                if (item is ScaleItemView) {
                    item.applyScaleEvent("onOtherUserOperate", opt)
                }
            }
    }

    fun setMeetingDetail(meetingDetail: MeetingDetailInfo?) {
        this.meetingDetail = meetingDetail
    }
}
