/*
 * clearViews empties the view; building it again is left to its owner.
 */
package com.selsarix.mitee.tv.connect.contract

/**
 * A view that can drop what it shows, to be built again.
 */
interface ResettableView {
    fun clearViews()
}
