/*
 * Adds nothing to BaseHeadView; the shorter constructors fill in null attributes and a zero style
 * attribute and forward to it.
 */
package com.selsarix.miitee.meeting.view

import android.content.Context
import android.util.AttributeSet

import com.selsarix.miitee.meeting.view.base.BaseHeadView

class MeetingDocHeadView : BaseHeadView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attributeSet, defStyleAttr, defStyleRes)
}
