/*
 * Bundles a cloud FileData, a room share-file record and preview data in one serializable object;
 * the preview data is transient, so Java serialization drops it.
 */
package com.selsarix.miitee.data.preview;

import com.selsarix.miitee.data.cloud.FileData;
import com.selsarix.miitee.doc.preview.data.FilePreviewData;
import com.selsarix.mitee.http.data.room.MiteeRoomShareFile;

import java.io.Serializable;

public class MiteeFileWrapperData implements Serializable {
    public FileData fileData;
    public transient FilePreviewData previewData;
    public MiteeRoomShareFile data;
}
