/*
 * The two layouts the file list can use, switched by setStyle.
 */
package com.selsarix.miitee.homepage.newcloud

enum class ContentStyle {
    LINEAR,GRID
}
