package com.selsarix.mitee.container

import android.content.Context
import com.selsarix.mitee.AppConfig2
import com.selsarix.mitee.container.sharescreen.MiiteeRtcMixerContainer
import com.selsarix.mitee.container.sharescreen.SelfShareScreenContainer
import com.selsarix.mitee.container.sharescreen.ShareScreenContainer
import com.selsarix.mitee.container.sharescreen.WebShareScreenContainer
import com.selsarix.mitee.container.video.DlnaDmrVideoContainer
import com.selsarix.mitee.container.video.TVVideoContainer
import com.selsarix.mitee.container.video.VideoContainer
import com.selsarix.mitee.container.whiteboard.WhiteBoardContainer
import com.selsarix.mitee.cos.data.FileCategory
import com.selsarix.mitee.cos.data.FilePreviewData

/**
 * Picks the container for what is shown, keeping one container of each kind: asked again for the
 * same kind it gives the same one, so that a new file of the same kind only refreshes it. Nothing
 * shared gives the empty container of the device.
 */
class ContainerFactory {
    private val containers = HashMap<Class<out BaseContainer>, BaseContainer>()

    fun create(context: Context, data: FilePreviewData?): BaseContainer {
        val kind: Class<out BaseContainer> = when (data?.fileCategory) {
            FileCategory.DOC, FileCategory.IMAGE -> ImageContainer::class.java
            FileCategory.VIDEO -> if (AppConfig2.holder.isTv()) TVVideoContainer::class.java else VideoContainer::class.java
            FileCategory.DLNA_DMR -> DlnaDmrVideoContainer::class.java
            // a share that offers WebRTC goes to the mixer
            FileCategory.SHARE_SCREEN ->
                if (data.webrtcid.isNullOrEmpty()) ShareScreenContainer::class.java else MiiteeRtcMixerContainer::class.java
            FileCategory.SHARE_SCREEN_SELF -> SelfShareScreenContainer::class.java
            FileCategory.WEB_SHARE_SCREEN -> WebShareScreenContainer::class.java
            FileCategory.WHITE_BOARD -> WhiteBoardContainer::class.java
            else -> emptyKind()
        }
        return containers.getOrPut(kind) { kind.newInstance() }
    }

    private fun emptyKind(): Class<out BaseContainer> = when {
        AppConfig2.holder.isPad() -> PadEmptyContainer::class.java
        AppConfig2.holder.isTv() -> TVEmptyContainerNew::class.java
        else -> EmptyContainer::class.java
    }
}
