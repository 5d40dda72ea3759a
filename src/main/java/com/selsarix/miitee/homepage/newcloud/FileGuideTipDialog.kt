/*
 * Shows a guide-tip dialog whose close icon dismisses it and whose title text comes from a string
 * resource, with two character ranges tinted in the common theme color.
 */
package com.selsarix.miitee.homepage.newcloud

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.selsarix.miitee.dialog.CommonDialogFragment
import com.tencent.trtc.screenshare.R

class FileGuideTipDialog: CommonDialogFragment() {
    override fun getLayoutId(): Int {
        return R.layout.dialog_file_tip
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.iv_close).setOnClickListener {
            dismissAllowingStateLoss()
        }
        val textView = view.findViewById<TextView>(R.id.tv_title1)
        val text = getString(R.string.file_guide_tip)
        val spannableString = SpannableString(text)

        val colorSpan1 = ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.mitee_common_color))
        // Two separate span objects are needed because attaching the same span instance again only
        // moves it to the new range.
        val colorSpan2 = ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.mitee_common_color))
        // The ranges cover characters 0–5 and 7–11 because the end index is exclusive. The string
        // must be at least 12 characters long, or setSpan throws.
        spannableString.setSpan(colorSpan1, 0, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        spannableString.setSpan(colorSpan2, 7, 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        textView.text = spannableString
    }
}
