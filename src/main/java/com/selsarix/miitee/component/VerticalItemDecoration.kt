package com.selsarix.miitee.component

import android.content.Context
import com.selsarix.miitee.doc.adapter.CommonVerticalItemDecoration

/**
 * space pixels between the items of a vertical list.
 */
class VerticalItemDecoration(context: Context, space: Int) : CommonVerticalItemDecoration(0, space, 0)
