/*
 * Makes CommonHorizontalItemDecoration available under this package and name.
 */
package com.selsarix.miitee.component

typealias HorizontalItemDecoration = com.selsarix.miitee.doc.adapter.CommonHorizontalItemDecoration
