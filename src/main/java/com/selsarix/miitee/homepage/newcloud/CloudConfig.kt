/*
 * Serializable set of options that CloudPresenter's constructors copy. The defaults give a netdisk
 * document list with select buttons, dates and multi-select.
 */
package com.selsarix.miitee.homepage.newcloud

import com.selsarix.miitee.data.cloud.FileCategory

import java.io.Serializable

class CloudConfig : Serializable {
    var scene: CloudScene = CloudScene.NETDISK
    var fileCategory: FileCategory = FileCategory.DOC
    var style : RightIconStyle = RightIconStyle.SHOW_NORMAL
    var showSelectBtn: Boolean = true
    var selectIconRes: Int = 0
    var showDate: Boolean = true
    var showCreator: Boolean = false
    var enableMultiSelect = true
}
