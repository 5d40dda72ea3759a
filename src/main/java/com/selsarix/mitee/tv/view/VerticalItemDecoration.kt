package com.selsarix.mitee.tv.view

import com.selsarix.miitee.doc.adapter.CommonVerticalItemDecoration

/**
 * boundarySpace above the first and below the last item, centerSpace between the items.
 */
class VerticalItemDecoration(boundarySpace: Int, centerSpace: Int) :
    CommonVerticalItemDecoration(boundarySpace, centerSpace, boundarySpace)
