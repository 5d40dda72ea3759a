/*
 * Shows a list of preview image URLs as pages in a horizontal ViewPager2, one page per URL.
 * onPreviewChanged rebuilds the CloudFile list from FilePreviewData and restores the saved scale,
 * offset, rotation and page into showState. It sends that state to ImageEventParser, then hands
 * the list to ImageContainerAdapter on the main thread and jumps to the initial page. The
 * adapter's scale callback writes gestures back into showState and posts OnScaleEvent, while
 * onDataUpdate and onDataChanged apply incoming ImageScaleEvent page and scale changes.
 * onViewCreated must run initViewPager before a preview is opened, because the pager and adapter
 * are lateinit.
 */
package com.selsarix.mitee.container

import android.graphics.Color
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.fastjson.JSON
import com.selsarix.miitee.event.ImageScaleEvent
import com.selsarix.miitee.event.NotifyImageEvent
import com.selsarix.miitee.event.OnScaleEvent
import com.selsarix.mitee.AppConfig2
import com.selsarix.mitee.R
import com.selsarix.mitee.component.ImageKey
import com.selsarix.mitee.container.image.ImageContainerAdapter
import com.selsarix.mitee.container.item.ItemClickListener
import com.selsarix.mitee.container.newscale.ScaleCallback
import com.selsarix.mitee.cos.data.CloudFile
import com.selsarix.mitee.cos.data.FileCategory
import com.selsarix.mitee.cos.data.FilePreviewData
import com.selsarix.mitee.http.data.room.body.ShowState
import com.selsarix.mitee.http.data.room.share.DocMediaState
import com.selsarix.mitee.http.data.room.share.ImageMediaState
import com.selsarix.mitee.event.ImageEventParser
import java.util.LinkedList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class ImageContainer : BaseContainer() {
    private lateinit var rootView: View
    private lateinit var viewPager: ViewPager2
    private lateinit var previewAdapter: ImageContainerAdapter
    /**
     * Replaced by previewData.showState on each preview and then changed in place by
     * restoreShowState and the scale callback.
     */
    private var showState: ShowState? = null
    private var previewData2: FilePreviewData? = null
    /**
     * Zero-based position, written only by onPageSelected.
     */
    private var page = 0;//当前页
    private var pageChangeListener: PageChangeListener? = null;
    /**
     * Cleared and refilled on each preview, and passed to the adapter again on configuration
     * changes.
     */
    private val items: MutableList<CloudFile> = LinkedList()

    /**
     * Creates an empty ShowState when the preview had none, then copies fields from mediaState
     * only when its type matches the category: ImageMediaState for IMAGE, or DocMediaState for
     * DOC, which also carries doc_page_num. Any other pairing leaves showState as it was. If a
     * field is null, the !! throws, and the exception is printed; fields copied before it keep
     * their new values.
     */
    private fun restoreShowState() {

        if (showState == null) {
            showState = ShowState()
        }
        try {
            val state = previewData2?.mediaState
            if (previewData2?.fileCategory == FileCategory.IMAGE) {
                if (state != null && state is ImageMediaState) {
                    showState?.offset_x = (state as ImageMediaState?)?.offset_x!!
                    showState?.offset_y = (state as ImageMediaState?)?.offset_y!!
                    showState?.scale = (state as ImageMediaState?)?.scale!!
                    showState?.rotate = (state as ImageMediaState?)?.rotate!!
                }
            } else if (previewData2?.fileCategory == FileCategory.DOC) {
                if (state != null && state is DocMediaState) {
                    showState?.offset_x = (state as DocMediaState?)?.offset_x!!
                    showState?.offset_y = (state as DocMediaState?)?.offset_y!!
                    showState?.scale = (state as DocMediaState?)?.scale!!
                    showState?.rotate = (state as DocMediaState?)?.rotate!!
                    showState?.doc_page_num = (state as DocMediaState?)?.doc_page_num!!
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    private fun initViewPager() = viewPager.run {
        orientation = ViewPager2.ORIENTATION_HORIZONTAL
        previewAdapter = ImageContainerAdapter(requireContext())
        previewAdapter.setMeetingDetail(meetingDetail)
        previewAdapter.setScaleListener(object : ScaleCallback {
            override fun onScaleChanged(isScaled: Boolean, event: NotifyImageEvent?) {
                EventBus.getDefault().post(OnScaleEvent(isScaled));
                // OnScaleEvent is posted either way, but showState is only updated when both it
                // and the event exist.
                if (showState != null && event != null) {
                    showState?.scale = event.scale;
                    showState?.offset_x = event.offset_x;
                    showState?.offset_y = event.offset_y;
                    showState?.rotate = event.rotate;
                    showState?.doc_page_num = event.page;
                }
            }

        })
        previewAdapter.setMatchParent(true);
        adapter = previewAdapter
        // Keeps one page built on each side of the current one.
        offscreenPageLimit = 1;
        setPageTransformer(null);
        registerOnPageChangeCallback(pageChangeCallback);
        previewAdapter.setItemClickListener(object : ItemClickListener {
            override fun onItemClick(view: View?, data: CloudFile) {
                // Each tap on an item flips isResumeEnabled and reports the new value to the base
                // listener.
                isResumeEnabled = !isResumeEnabled
                listener?.onResumeEnabled(isResumeEnabled)
            }

        })

    }

    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            Log.d(logTag, "onPageScrollStateChanged, state=$state, IDLE=${ViewPager2.SCROLL_STATE_IDLE}");
            // Reports only when scrolling settles, so page already holds the position from
            // onPageSelected; the count is items.size, not the adapter's count.
            if (state == ViewPager2.SCROLL_STATE_IDLE) pageChangeListener?.onPageChanged(page, items.size);
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            Log.d(logTag, "onPageSelected, position=$position");
            page = position;
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.d(logTag, "image container onConfigurationChanged ")
        // Re-sends the current items so the adapter rebinds its pages after rotation or other
        // configuration changes.
        previewAdapter.setItems(items);
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.container_image, null)
        if (AppConfig2.holder.isDarkMode) {
            rootView.setBackgroundColor(Color.parseColor("#222222"))
        }
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Relies on onViewCreated having created previewAdapter.
        previewAdapter.releaseItems();
    }

    override fun onResume() {
        super.onResume()
        onIndexChanged(Color.BLACK)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewPager = rootView.findViewById(R.id.viewPager)
        Log.d(logTag, "viewPager = ${viewPager}")
        initViewPager()
        val pageTips = rootView.findViewById<TextView>(R.id.pageTips)
    }

    fun getPageChangeListener(): ImageContainer.PageChangeListener? {
        return pageChangeListener
    }

    /**
     * 返回是否是可以切换的页码
     */
    private fun isSwitchablePage(index: Int): Boolean {
        // Index is zero-based and has no lower bound. With 5 items and current item 2, index 4
        // passes, while 2 (current) and 5 (out of range) fail.
        return index < (viewPager.adapter?.itemCount ?: 0) && index != viewPager.currentItem
    }

    interface PageChangeListener {
        fun onPageChanged(page: Int, count: Int);
    }

    fun setListener(listener: PageChangeListener?) {
        this.pageChangeListener = listener
    }

    override fun onPreviewChanged(previewData: FilePreviewData?, isActive: Boolean) {
        Log.e(logTag, "open imageCotnainer data  = " + previewData)
        // A null preview leaves the previous items and state in place.
        if (previewData == null) {
            return
        }

        items.clear();
        previewData2 = previewData;
        // Holds the preview's own ShowState object, so later gesture updates change that object.
        showState = previewData.showState
        restoreShowState()
        Log.e("MScale", "start showState = " + JSON.toJSONString(showState));
        // Cleared before the setData messages below are sent.
        ImageEventParser.reset()

        Log.e(logTag, "file cate = " + previewData.fileCategory)
//        认为只有doc有翻页的权利 文件翻页的时候
        viewPager.isUserInputEnabled = ((previewData.fileCategory == FileCategory.DOC) && isActive)
        previewAdapter.setScaleEnabled(isActive);
        previewAdapter.setCloudScene(scene)
        // Page index counts from 0 and becomes each item's index2.
        var index = 0;

        for (url in previewData.previewUrlList) {
            val item = CloudFile().apply {
                url2 = url
                index2 = index++
                fileCategory = previewData.fileCategory
                previewUrl = url
                width = previewData.imgWidth
                height = previewData.imgHeight
            }
            items.add(item);
            if (showState != null) {
                // For DOC, only the item whose index2 equals doc_page_num - 1 gets setData; for
                // example, doc_page_num 3 matches index 2. For IMAGE, every item gets it. The page
                // sent is at least 1, so a doc_page_num of 0 goes out as 1.
                if (item.index2 == showState!!.doc_page_num - 1 || previewData.fileCategory == FileCategory.IMAGE) {
                    ImageEventParser.send("setData",
                        ImageKey(url).key,
                        showState!!.scale,
                        showState!!.offset_x,
                        showState!!.offset_y,
                        Math.max(showState!!.doc_page_num, 1))
                }
            }
            Log.d(logTag, "index=${item.index2}, url=${item.previewUrl},cate = ${item.fileCategory}")
        }

        // setCurrentItem is posted to the pager's queue, so it runs after this block has handed
        // over the new items.
        lifecycleScope.launch(Dispatchers.Main) {
            previewAdapter.setItems(items)
            Log.d(logTag, "openPreview initPage=${previewData.initPage}(from 1), pageSize=${viewPager.adapter?.itemCount}(from 0)")
            // initPage counts from 1. For example, initPage 4 selects item 3, but only when that
            // item exists and is not already current. A value of 0 or less always goes to the
            // first page.
            if (previewData.initPage > 0) {
                if (isSwitchablePage(previewData.initPage - 1)) {
                    Log.d(logTag, "setCurrentItem(${previewData.initPage - 1})")
                    viewPager.post {
                        viewPager.setCurrentItem(previewData.initPage - 1, false)
                    }
                }
            } else {
                viewPager.post {
                    viewPager.setCurrentItem(0, false)
                }
            }
        }
    }

    override fun onDataUpdate(data: Any?) {
        if (data is ImageScaleEvent) {
            val page = data.page
            Log.d(logTag, "other user change to page $page(from 1), pageSize=${viewPager.adapter?.itemCount}(from 0)")
            // The incoming page counts from 1. The scale event is applied even when the page is
            // not switched.
            if (isSwitchablePage(page - 1)) {
                viewPager.setCurrentItem(page - 1, false)
            }
            applyScaleEvent(data)
        }
    }

    override fun onDataChanged(data: Any?) {
        if (data is ImageScaleEvent) {
            val page = data.page
            Log.d(logTag, "onUserOperate change to page ${page}(from 1), pageSize=${viewPager.adapter?.itemCount}(from 0)")
            Log.e("AABB", "onUserOperate change to page ${page}(from 1), pageSize=${viewPager.adapter?.itemCount}(from 0)")
            // Same page handling as onDataUpdate: the page counts from 1, and the scale event is
            // applied whether or not the switch happens.
            if (isSwitchablePage(page - 1)) {
                viewPager.setCurrentItem(page - 1, false)
            }
            applyScaleEvent(data)
        }
    }

    private fun applyScaleEvent(event: ImageScaleEvent) {
        // The adapter applies the event's scale and position to its pages.
        previewAdapter.onScaleEvent(event)
    }

    fun onHide() {}
}
