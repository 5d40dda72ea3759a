/*
 * Owns the list area of the cloud screen: it inflates a layout holding a load-state view, a
 * SpringView pull-to-refresh wrapper and a RecyclerView backed by CloudFileAdapter, and reports
 * user actions to the host ICloudPresenter and to an optional OnCloudOpCallback. The adapter's
 * data list holds the items and their isCheck flags; selection counts, select-all and
 * getSelectedData all read or write that list. setData tags items with a type matching curStyle,
 * compares them with the current list on the IO thread and posts setList to the UI thread only
 * when they differ, while insertFileData prepends items on the UI thread. Scrolling near the end
 * asks the host for more data, and pulling down asks for a refresh. setStyle swaps the layout
 * manager and decoration and retags every item.
 */
package com.selsarix.miitee.homepage.newcloud

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.alibaba.fastjson.JSON
import com.selsarix.miitee.R
import com.selsarix.miitee.base.mvvm.view.DefaultLoadStateView
import com.selsarix.miitee.cloud.ListUtil
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.doc.DocLinearLayoutManager
import com.selsarix.miitee.doc.adapter.CloudFileAdapter
import com.selsarix.miitee.doc.adapter.CommonVerticalItemDecoration
import com.selsarix.miitee.doc.adapter.GridItemDecoration
import com.selsarix.miitee.homepage.cloud.CommonHeader
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.http.data.room.BaseFileData
import com.selsarix.mitee.http.utils.MiteeIOThread
import com.selsarix.mitee.http.utils.MiteeUIThread
import com.liaoinstan.springview.widget.SpringView


const val START_PREVIEW_LOAD_PAGE_SIZE = 5

/**
 *
 *
 * 用于封装 item content view的业务处理
 *
 */
internal class ContentPrensenter : IContentPrensenter, CloudFileAdapter.OnItemClickListener {

    var context: Context
    private var contentLayout: ViewGroup? = null
    private var loadTipsView: DefaultLoadStateView? = null
    private var mSpringView: SpringView? = null
    internal var mAdapter: CloudFileAdapter? = null
    /**
     * Null until setHostPresenter; refresh, paging and selection reporting all go through it with
     * safe calls.
     */
    internal var prensenter: ICloudPresenter? = null
    private var mRecyclerView: RecyclerView? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    private var itemDecoration: RecyclerView.ItemDecoration? = null
    internal var curStyle = ContentStyle.LINEAR
    /**
     * When false, select-box taps and long presses skip local selection and go straight to the
     * callback.
     */
    private var enableMultiSelect = true //是否支持多选
    private var iconStyle = RightIconStyle.SHOW_NORMAL
    /**
     * Null until setCallback, so plain item clicks outside edit mode are dropped before then.
     */
    private var callback: CloudPresenter.OnCloudOpCallback? = null

    constructor(context: Context) {
        this.context = context
        curStyle = ContentStyle.LINEAR
        enableMultiSelect = true
        iconStyle = RightIconStyle.SHOW_NORMAL
        contentLayout = LayoutInflater.from(this.context).inflate(R.layout.layout_cloud_content, null) as ViewGroup
        loadTipsView = contentLayout?.findViewById(R.id.file_load_state_view)
        mSpringView = contentLayout?.findViewById(R.id.spring_view)
        mSpringView?.type = SpringView.Type.FOLLOW
        // A default header is added only if the layout did not already supply one.
        if (mSpringView?.header == null) {
            mSpringView?.header = CommonHeader()
        }
        mSpringView?.listener = object : SpringView.OnFreshListener {
            override fun onRefresh() {
                prensenter?.refreshData(false, 0)
            }

            // Left empty; loading more is triggered by the scroll listener below instead.
            override fun onLoadmore() {
            }
        }

        mAdapter = CloudFileAdapter()
        mAdapter?.setList(arrayListOf())
        mRecyclerView = contentLayout?.findViewById(R.id.doc_recyclerView)
        // Turning off change animations means the frequent notifyItemChanged calls from selection
        // redraw rows without a cross-fade.
        if (mRecyclerView?.itemAnimator is SimpleItemAnimator) {
            (mRecyclerView?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        layoutManager = DocLinearLayoutManager(this.context, RecyclerView.VERTICAL, false)
        mRecyclerView?.layoutManager = layoutManager

        // This decoration is replaced by setBottomHeight and setStyle, which is why it is kept in
        // a field.
        itemDecoration = CommonVerticalItemDecoration(0, 0, UI.getDp(60))
        mRecyclerView?.addItemDecoration(itemDecoration!!)
        mRecyclerView?.adapter = mAdapter
        mAdapter?.setOnDocItemClickListener(this)

        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)


                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager = recyclerView.layoutManager
                    var lastVisibleItem = RecyclerView.NO_POSITION
                    // GridLayoutManager is a subclass of LinearLayoutManager, so both branches
                    // make the same call; any other manager leaves NO_POSITION (-1).
                    if (layoutManager is GridLayoutManager) {
                        lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                    } else if (layoutManager is LinearLayoutManager) {
                        lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                    }
                    // Triggers when the last visible position is within the last four. Example:
                    // itemCount 20 gives a threshold of 15, so positions 16 to 19 load more. With
                    // fewer than four items even -1 passes (3 items: -1 > -2). It still needs
                    // hasMoreData to be true.
                    if (lastVisibleItem > layoutManager!!.itemCount - 5) {
                        Log.e("MiteeCloud", "start laod more :" + prensenter?.hasMoreData())
                        if (prensenter != null && prensenter?.hasMoreData() == true) {
                            prensenter?.loadMoreData(false)
                        }

                    }
                }

            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

            }
        })


    }

    override fun enableMultiSelect(enable: Boolean) {
        this.enableMultiSelect = enable
    }

    override fun setIconStyle(style: RightIconStyle) {
        iconStyle = style
        mAdapter?.setIconStyle(iconStyle)
    }

    /**
     * 判断，新数据与旧数据是否发生了改变
     */
    internal fun isDataChanged(oldList: MutableList<FileData>?, newList: MutableList<FileData>?): Boolean {
        // Both null counts as unchanged and exactly one null as changed. A size difference returns
        // early; otherwise the JSON text is compared, so order and every serialised field count.
        // Example: the same two files in swapped order count as changed.
        if (oldList == null && newList == null)
            return false
        if (oldList == null || newList == null)
            return true

        val oldSize = oldList!!.size
        val newSize = newList!!.size
        //元素个数改变了
        if (oldSize != newSize)
            return true

        return !TextUtils.equals(JSON.toJSONString(oldList), JSON.toJSONString(newList))
    }


    override fun setData(dataList: MutableList<FileData>?) {
        MiteeIOThread.execute {
            // The incoming items are retagged on the IO thread before the comparison, so their
            // type field already matches curStyle when it is serialised.
            dataList?.forEach {
                if (curStyle == ContentStyle.LINEAR)
                    it.type = 0
                else
                    it.type = 1
            }
            Log.e("MiteeCloud", "start setData size = ${dataList?.size}")
            // A null list counts as changed whenever the adapter holds a list, and is then passed
            // to setList as is.
            if (isDataChanged(mAdapter?.data, dataList)) {
                MiteeUIThread.execute {
                    mAdapter?.setList(dataList)
                }
            }
        }
    }

    override fun onLoadingStart() {
        loadTipsView?.showLoadingView()
    }

    override fun onLoadingFinish() {
        // Also ends the SpringView refresh or load animation, so a pull-to-refresh stops spinning
        // once loading ends.
        loadTipsView?.showLoadFinishView()
        mSpringView?.onFinishFreshAndLoad()
    }

    override fun getView(): ViewGroup? {
        return contentLayout
    }

    override fun getContentLayout(): View? {
        // Detaches the list from its current parent so the caller can add it to a new one; adding
        // a view that still has a parent throws.
        if (mRecyclerView?.parent != null) {
            (mRecyclerView?.parent as ViewGroup).removeView(mRecyclerView)
        }
        return mRecyclerView
    }

    override fun disableRefresh(disable: Boolean) {
        mSpringView?.setEnable(!disable)
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        mRecyclerView?.setPadding(left, top, right, bottom)
    }

    override fun setHostPresenter(p: ICloudPresenter): IBaseCloudPresenter {
        prensenter = p
        return super.setHostPresenter(p)
    }

    override fun selectAll(check: Boolean) {
        // Flags are set on the IO thread and every row is redrawn on the UI thread; an empty list
        // does nothing.
        if (!ListUtil.isEmpty(mAdapter?.data)) {
            MiteeIOThread.execute {
                mAdapter?.data?.let {
                    it.forEach { fileData ->
                        fileData.isCheck = check
                    }
                    MiteeUIThread.execute {
                        mAdapter?.notifyItemRangeChanged(0, it.size)
                    }
                }
            }

        }
    }


    override fun onItemClick(position: Int, data: FileData?) {
        if (data == null) return
        // In edit mode a tap toggles selection; otherwise the item goes to the callback, cast to
        // BaseFileData.
        if (prensenter?.isEditMode() == true) {
            selectClick(position, data)
        } else
            callback?.onItemClick(data as BaseFileData)
    }

    /**
     * Same routing as onLongClick: local toggle when multi-select is on, otherwise a direct
     * callback.
     */
    override fun onSelectClick(position: Int, data: FileData?) {
        if (enableMultiSelect) { // 支持多选
            if (data != null) {
                selectClick(position, data)
            }
        } else { // 不支持多选， 点击左侧的选择框直接回调
            if (data != null) {
                callback?.onSelectClick(data)
            }
        }
    }

    override fun onLongClick(position: Int, data: FileData?) {
        if (enableMultiSelect) { // 支持多选
            if (data != null) {
                selectClick(position, data)
            }
        } else { // 不支持多选， 长按直接回调
            if (data != null) {
                callback?.onSelectClick(data)
            }
        }
    }

    /**
     * Toggles the item, redraws its row and recounts by scanning the whole list. Example: with 10
     * items, tapping an unchecked one gives 1 of 10 and opens edit mode; tapping it again gives 0,
     * which resets the count and leaves edit mode.
     */
    private fun selectClick(position: Int, data: FileData) {

        data.isCheck = !data.isCheck
        Log.e("PPP", "click = position $position," + JSON.toJSONString(data))
        mAdapter?.notifyItemChanged(position)
        val selectedNum = getSelectedSize()
        if (selectedNum == 0) {
            prensenter?.updateSelectNum(0, 0)
            prensenter?.exitEditMode()
        } else {
            prensenter?.openEditMode()
            val fileNum = mAdapter?.data?.size
            if (fileNum != null)
                prensenter?.updateSelectNum(selectedNum, fileNum)
        }
    }

    /**
     * Builds a new list on every call by scanning all items in adapter order.
     */
    override fun getSelectedData(): List<FileData> {
        val selectData = arrayListOf<FileData>()
        val adapter = mAdapter
        if (!ListUtil.isEmpty(adapter?.data)) {
            adapter?.data?.forEach {
                if (it.isCheck) {
                    selectData.add(it)
                }
            }
        }
        return selectData
    }

    private fun getSelectedSize(): Int {
        return getSelectedData().size
    }

    override fun getData(): MutableList<FileData> {
        // Returns a new empty list when there is no adapter, so callers never get null.
        if (mAdapter == null)
            return arrayListOf()
        return mAdapter!!.data
    }

    override fun notifyItemRangeChanged(startIndex: Int, count: Int) {
        mAdapter?.notifyItemRangeChanged(startIndex, count)
    }

    override fun setSelectIconRes(resId: Int) {
        mAdapter?.setSelectIconRes(resId)
    }

    /**
     * The lock covers only posting the block; the insertion itself runs later on the UI thread.
     * With existing data the new items go to the front. Example: 8 existing and 2 inserted gives
     * the new ones positions 0 and 1, and the old ones shift to 2 through 9.
     */
    @Synchronized
    override fun insertFileData(dataList: MutableList<FileData>?) {
        if (dataList == null) return
        Log.e("APPA", "insert start dataList.size = ${dataList.size}")
        // Emptiness is read inside the posted block on the UI thread, where the list is changed.

        MiteeUIThread.execute {
            val isFirstSetData = ListUtil.isEmpty(mAdapter?.data)
            if (isFirstSetData) {
                // The first data to arrive hides the empty state and replaces the list instead of
                // inserting into it.
                prensenter?.showEmpty(false)
                mAdapter?.setList(dataList)
            } else {
                // 新数据插入到列表最前面
                mAdapter?.data?.addAll(0, dataList)

                Log.e("APPA", "insert end dataList.size = ${mAdapter?.data?.size}\uff0cisFirstSetData = $isFirstSetData")
                mAdapter?.notifyItemRangeInserted(0, dataList.size)
            }
        }
    }

    override fun setShowSelectIcon(show: Boolean) {
        // Changing the flag alone does not redraw rows, so every bound row is refreshed
        // afterwards.
        mAdapter?.setShowSelectIcon(show)
        val size = mAdapter?.data?.size
        if (size != null) {
            mAdapter?.notifyItemRangeChanged(0, size)
        }
    }

    override fun setShowCreator(show: Boolean) {
        mAdapter?.setShowCreator(showDate = show)
        val size = mAdapter?.data?.size
        if (size != null) {
            mAdapter?.notifyItemRangeChanged(0, size)
        }
    }

    override fun setShowDate(showDate: Boolean) {
        mAdapter?.setShowDate(showDate = showDate)
        val size = mAdapter?.data?.size
        if (size != null) {
            mAdapter?.notifyItemRangeChanged(0, size)
        }
    }

    /**
     * Same style returns early. The old decoration is removed before its field is replaced, since
     * only the field holds it. LINEAR rebuilds the constructor's manager and decoration; GRID uses
     * two columns with a GridItemDecoration. Items are retagged 0 or 1 and every row is rebound.
     */
    override fun setStyle(style: ContentStyle) {
        if (this.curStyle == style) return
        this.curStyle = style
        if (style == ContentStyle.LINEAR) {
            mRecyclerView?.removeItemDecoration(itemDecoration!!)
            layoutManager = DocLinearLayoutManager(context, RecyclerView.VERTICAL, false)
            mRecyclerView?.layoutManager = layoutManager
            itemDecoration = CommonVerticalItemDecoration(0, 0, UI.getDp(60))
            mRecyclerView?.addItemDecoration(itemDecoration!!)
            mAdapter?.data?.forEach {
                it.type = 0
            }
            mAdapter?.notifyItemRangeChanged(0, mAdapter?.data?.size ?: 0)

        } else if (style == ContentStyle.GRID) {

            mRecyclerView?.removeItemDecoration(itemDecoration!!)
            mRecyclerView?.layoutManager = androidx.recyclerview.widget.GridLayoutManager(context, 2)
            itemDecoration = GridItemDecoration(20, context.getColor(R.color.bg_f4f4f4))
            mRecyclerView?.addItemDecoration(itemDecoration!!)
            mAdapter?.data?.forEach {
                it.type = 1
            }
            mAdapter?.notifyItemRangeChanged(0, mAdapter?.data?.size ?: 0)

        }
    }

    override fun setCallback(callback: CloudPresenter.OnCloudOpCallback) {
        this.callback = callback
    }

    override fun setBottomHeight(height: Int) {
        // In LINEAR the bottom spacing is rebuilt with the new height; in GRID the same decoration
        // is removed and added again.
        mRecyclerView?.removeItemDecoration(itemDecoration!!)
        if (curStyle == ContentStyle.LINEAR)
            itemDecoration = CommonVerticalItemDecoration(0, 0, height)
        mRecyclerView?.addItemDecoration(itemDecoration!!)


    }


}
