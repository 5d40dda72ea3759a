package com.selsarix.mitee.component

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * A view showing the app's loading spinner; start() and stop() spin it.
 */
class MiiteeCommonLoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    private val loadingDrawable = LoadingDrawable(context)

    init {
        setImageDrawable(loadingDrawable)
    }

    fun start() = loadingDrawable.start()

    fun stop() = loadingDrawable.stop()
}
