/*
 * Holds one FilePreviewFragment; initView commits a transaction that adds it into the container
 * view, found by the view's id.
 */
package com.selsarix.miitee.meeting.v2.file

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentManager

class FilePreviewPresenter(
    val context: Context,
    val fm: FragmentManager,
    val container: View
) {

    private val fragment = FilePreviewFragment()

    fun initView() {
        val transaction = fm.beginTransaction()
        transaction.add(container.id, fragment)
        transaction.commit()
    }
}
