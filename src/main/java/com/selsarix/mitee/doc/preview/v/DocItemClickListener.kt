/*
 * Receives clicks on a preview item, with the clicked view and its PreviewItemData.
 */
package com.selsarix.mitee.doc.preview.v

import android.view.View

import com.selsarix.mitee.doc.preview.m.PreviewItemData

interface DocItemClickListener {
    fun onClick(view: View?,data:PreviewItemData)
}
