/*
 * Gives CommonHorizontalItemDecoration a name in this package; nothing is added.
 */
package com.selsarix.mitee.tv.view

typealias HorizontalItemDecoration = com.selsarix.miitee.doc.adapter.CommonHorizontalItemDecoration
