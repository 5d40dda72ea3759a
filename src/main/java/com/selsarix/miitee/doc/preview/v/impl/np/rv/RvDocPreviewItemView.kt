/*
 * Wraps one inflated preview row and the image it shows. setData stores the URL, page and count,
 * and for image files changes the layout so the row fills the list and the picture is centred
 * vertically. loadImage reads the stored URL, so it must follow setData. It sends that URL to
 * Glide at the source's full size. recycle cancels the request and releases the image from the
 * ImageView.
 */
package com.selsarix.miitee.doc.preview.v.impl.np.rv

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.selsarix.miitee.R
import com.selsarix.miitee.data.cloud.FileCategory

class RvDocPreviewItemView(val context: Context, val parent: ViewGroup) {

    val TAG = "MiteeDoc"
    /**
     * Inflated against the parent so that its layout params resolve, but not attached to it; the
     * RecyclerView attaches the row itself.
     */
    var layout: ViewGroup = LayoutInflater.from(context).inflate(R.layout.rv_doc_preview_item, parent, false) as ViewGroup
    var imgView: ImageView = layout.findViewById(R.id.doc_photoView)
    val loadingDrawable = CircularProgressDrawable(context)

    var url: String? = null
    /**
     * page and count stay -1 until setData runs.
     */
    var page: Int = -1
    var count: Int = -1

    val view: View
        get() = layout


    fun setData(url: String?, page: Int, count: Int, fileCategory: FileCategory) {
        this.url = url
        this.page = page
        this.count = count
        Log.e(TAG,"fc = $fileCategory")

        // Only the IMAGE category changes the layout params; other categories keep the params from
        // the XML.
        if (fileCategory == FileCategory.IMAGE) {
            try {
                // The row fills the RecyclerView. Constraining the image's top and bottom to the
                // parent with wrap_content height centres it vertically.
                layout.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                val params =  imgView.layoutParams as ConstraintLayout.LayoutParams
                params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                params.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                imgView.layoutParams = params
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun loadImage() {
        // With a null URL, no request is made.
        url?.let {
            Log.d(TAG, "onBindViewHolder : pos=$page, load doc preview url: $it")
            // SIZE_ORIGINAL makes Glide decode at the source's full dimensions instead of fitting
            // the ImageView's bounds.
            Glide.with(context).load(url)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .into(imgView)
        }
    }

    fun recycle() {
        Glide.with(context).clear(imgView)
    }


    private val mRequestListener = object : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            Log.d(TAG, "img load failed, e=$e ，model = $model ,isFirstResource = $isFirstResource")
            // Returning false leaves failure handling to Glide's normal target path.
            return false
        }

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            Log.d(TAG, "img load success .")
            // Returning true tells Glide the resource was handled, so Glide does not set it on the
            // target.
            return true
        }
    }


}
