package com.selsarix.mitee.container.item

import android.view.View
import com.selsarix.mitee.cos.data.CloudFile

interface ItemClickListener {
    fun onItemClick(view: View?, data: CloudFile)
}
