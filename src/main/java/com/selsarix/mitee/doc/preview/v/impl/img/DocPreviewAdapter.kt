/*
 * Feeds a RecyclerView of preview items and picks an item view class from each item's file
 * category. DOC and IMAGE items get a ScaleDocPreviewItemView, which receives the scale and click
 * listeners, the self-file flag and the scene. VIDEO items get a video view, and all other
 * categories get a plain DocPreviewItemView. Each bind records its holder in a position map.
 * getViewHolderAtPosition and setIsSelfFile use that map to reach live holders. Listeners, scene
 * and mustFullScreen are read while holders are created or bound, so views only see them after
 * they are set and the items are bound again.
 */
package com.selsarix.mitee.doc.preview.v.impl.img

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.selsarix.miitee.data.cloud.FileCategory
import com.selsarix.miitee.doc.preview.v.impl.np.BasePreviewItemView
import com.selsarix.miitee.doc.preview.v.impl.np.DocPreviewItemView
import com.selsarix.miitee.doc.preview.v.impl.np.ScaleDocPreviewItemView
import com.selsarix.miitee.doc.preview.v.impl.np.newscale.OnScaleListener
import com.selsarix.miitee.doc.preview.v.impl.np.video.VideoPreviewItemView
import com.selsarix.miitee.homepage.newcloud.CloudScene
import com.selsarix.mitee.doc.preview.m.PreviewItemData
import com.selsarix.mitee.doc.preview.v.DocItemClickListener

import java.util.HashMap
import java.util.LinkedList

class DocPreviewAdapter(val context: Context) :
    RecyclerView.Adapter<DocPreviewAdapter.BasePreviewVH>() {

    private val TAG = "MiteeCloud"

    /**
     * setData replaces the whole list, and positions index into it.
     */
    private var dataList: MutableList<PreviewItemData> = LinkedList()
    private var clickListener: DocItemClickListener? = null
    /**
     * This is read only in onCreateViewHolder, so a change affects only holders created
     * afterwards.
     */
    var mustFullScreen = false
    private var isSelfFile: Boolean = false
    private var curPosition: Int = -1;

    private var onScaleListener: OnScaleListener? = null

    private var scene: CloudScene? = null
    /**
     * Entries are overwritten on bind but never removed on recycle, so an entry can point to a
     * holder that now shows another position.
     */
    private var viewHolderMap: MutableMap<Int, BasePreviewVH> = HashMap()

    /**
     * The items are copied into this adapter's own list, and notifyDataSetChanged triggers a full
     * rebind.
     */
    fun setData(list: List<PreviewItemData>) {
        dataList.clear()
        dataList.addAll(list)
        curPosition = -1
        notifyDataSetChanged()
    }

    fun setItemClickListener(listener: DocItemClickListener?) {
        this.clickListener = listener;
    }

    fun setOnScaleListener(l: OnScaleListener?) {
        this.onScaleListener = l;
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BasePreviewVH {
        Log.e("TAG", "onCreateViewHolder viewType = $viewType")
        var basePreviewItemView: BasePreviewItemView
        val viewHolder: BasePreviewVH

        // The view type is the category ordinal from getItemViewType, so it is compared against
        // ordinals here.
        if (viewType == FileCategory.DOC.ordinal || viewType == FileCategory.IMAGE.ordinal) {
            basePreviewItemView = ScaleDocPreviewItemView(context, parent);
            val previewItemView = basePreviewItemView as ScaleDocPreviewItemView;
            previewItemView.setListener(onScaleListener);
            previewItemView.setClickListener(clickListener)
            previewItemView.setIsSelfFile(isSelfFile);
            previewItemView.setScene(scene)

            viewHolder = ImagePreviewVH((basePreviewItemView))

        } else if (viewType == FileCategory.VIDEO.ordinal) {
            
            basePreviewItemView = VideoPreviewItemView(context, parent)
            viewHolder = VideoPreviewVH(basePreviewItemView)

        } else {
            basePreviewItemView = DocPreviewItemView(context, parent)
            viewHolder = BasePreviewVH(basePreviewItemView)
        }

        // MATCH_PARENT on both axes makes each item fill the RecyclerView, which suits one item
        // per screen.
        if (mustFullScreen) {
            basePreviewItemView.getView().layoutParams = ViewGroup.LayoutParams(
                /* width = */ViewGroup.LayoutParams.MATCH_PARENT,
                /* height = */ViewGroup.LayoutParams.MATCH_PARENT
            );
        }
        return viewHolder
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Tying the view type to enum ordinal means a DOC item always maps to DOC.ordinal and gets
        // the scalable view.
        return dataList[position].fileCategory.ordinal
    }

    /**
     * A holder recycled and rebound elsewhere has a different adapterPosition, so its stale map
     * entry yields null instead of the wrong view.
     */
    fun getViewHolderAtPosition(position: Int): BasePreviewVH? {
        val holder = viewHolderMap.get(position)
        return if (holder != null && holder.adapterPosition == position) holder else null
    }

    override fun onBindViewHolder(holder: BasePreviewVH, position: Int) {
        // The item gets a 1-based page number and the total. Position 0 of 5 items shows page 1 of
        // 5.
        holder.item.setData(dataList[position], position + 1, dataList.size)
        holder.item.onBind()
        holder.item.getView().setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                Log.d(TAG, "item onClick : pos=${position}")
                clickListener?.onClick(view, dataList[position])
            }
        })
        viewHolderMap[position] = holder

        // Listeners and flags are applied again on bind because they may have changed since this
        // holder was created.
        if (holder.item is ScaleDocPreviewItemView) {
            val previewItemView = holder.item as ScaleDocPreviewItemView;
            previewItemView.setListener(onScaleListener);
            previewItemView.setClickListener(clickListener)
            previewItemView.setIsSelfFile(isSelfFile);
            previewItemView.setScene(scene)
        }
    }

    /**
     * Clearing the click listener stops a recycled view from reporting the item at the position it
     * held before.
     */
    override fun onViewRecycled(holder: BasePreviewVH) {
        super.onViewRecycled(holder)
        Log.d(TAG, "recycle item : ${holder.item.page}")
        holder.item.onRecycle()
        holder.item.getView().setOnClickListener(null)
    }

    open class BasePreviewVH(val item: BasePreviewItemView) :
        RecyclerView.ViewHolder(item.getView()) {
    }

    class ImagePreviewVH(val view: BasePreviewItemView) :
        BasePreviewVH(view) {
    }

    /**
     * Exposes the video view's loading indicator to code that holds this view-holder type.
     */
    class VideoPreviewVH(val v: VideoPreviewItemView) : BasePreviewVH(v) {
        fun hideLoading() {
            v?.hideLoading()
        }

        fun showLoading() {
            v?.showLoading()
        }
    }

    /**
     * The flag is stored for views created later and pushed to every mapped scalable view. Each
     * entry is wrapped in a try block, so one failing view does not stop the rest of the loop.
     */
    fun setIsSelfFile(selfFile: Boolean) {
        isSelfFile = selfFile;
        for (keyVlaue in viewHolderMap.entries) {
            try {
                if (keyVlaue.value.item is ScaleDocPreviewItemView) {
                    val previewItemView = keyVlaue.value.item as ScaleDocPreviewItemView;
                    previewItemView.setIsSelfFile(isSelfFile)
                }
            } catch (e: Exception) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only views created or bound after this call receive the new scene.
     */
    fun setScene(scene:CloudScene?){
        this.scene = scene
    }
}
