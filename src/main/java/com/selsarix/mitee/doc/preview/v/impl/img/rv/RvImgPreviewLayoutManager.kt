package com.selsarix.mitee.doc.preview.v.impl.img.rv

import com.selsarix.miitee.doc.DocLinearLayoutManager

/**
 * The vertical list of a document's pages.
 */
typealias RvImgPreviewLayoutManager = DocLinearLayoutManager
