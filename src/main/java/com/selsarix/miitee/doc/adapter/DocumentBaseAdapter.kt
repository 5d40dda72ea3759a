package com.selsarix.miitee.doc.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selsarix.miitee.R
import com.selsarix.miitee.data.cloud.FileCategory
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.homepage.newcloud.RightIconStyle
import com.selsarix.miitee.util.doc.DocumentUtil
import com.selsarix.miitee.util.doc.FormatEnum
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The rows of a cloud file list: icon (a document's format icon, a picture's or video's cover),
 * name, date and size, and the creator when shown.
 */
abstract class DocumentBaseAdapter(layoutResId: Int) : BaseQuickAdapter<FileData, BaseViewHolder>(layoutResId) {

    @JvmField
    protected var style: RightIconStyle = RightIconStyle.SHOW_NORMAL

    @JvmField
    protected var showSelectIcon = true

    @JvmField
    protected var showDate = true

    @JvmField
    protected var showCreator = false

    @JvmField
    protected var selectIconRes = 0

    @JvmField
    protected var scene: String? = null

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    protected abstract fun baseInfoRootView(helper: BaseViewHolder): View

    fun setIconStyle(style: RightIconStyle) {
        this.style = style
    }

    fun setShowSelectIcon(show: Boolean) {
        showSelectIcon = show
    }

    fun setShowDate(showDate: Boolean) {
        this.showDate = showDate
    }

    fun setShowCreator(showDate: Boolean) {
        showCreator = showDate
    }

    fun setSelectIconRes(resId: Int) {
        selectIconRes = resId
    }

    fun setScene(scene: String) {
        this.scene = scene
    }

    override fun convert(holder: BaseViewHolder, item: FileData) {
        val icon: ImageView = holder.getView(R.id.item_doc_default_icon)
        val category = item.getFileCategory()
        if (category == FileCategory.IMAGE || category == FileCategory.VIDEO) {
            Glide.with(icon).load(item.cover ?: item.metaData?.presign_url).centerCrop()
                .placeholder(R.drawable.icon_doc_unknown).into(icon)
        } else {
            icon.setImageResource(FormatEnum.getFormat(DocumentUtil.getFileType(item.fileName)).icon)
        }
        holder.setGone(R.id.item_video_play, category != FileCategory.VIDEO)
        holder.setText(R.id.item_doc_title, if (category == FileCategory.URL) item.title else item.fileName)
        val date: TextView = holder.getView(R.id.item_doc_date)
        date.visibility = if (showDate) View.VISIBLE else View.GONE
        date.text = dateFormat.format(item.addTime) + "   " + if (item.file_size > 0) DocumentUtil.formetFileSize(item.file_size) else ""
        holder.setText(R.id.item_doc_creator, item.metaData?.creator_name ?: "")
        holder.setGone(R.id.item_doc_creator, !showCreator)
    }
}
