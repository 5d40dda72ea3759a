package com.selsarix.miitee.event;

import com.selsarix.miitee.data.cloud.FileData;
import com.selsarix.miitee.doc.preview.data.FilePreviewData;

import java.io.Serializable;

/**
 * A share in the meeting: a click on the share button (isClick), a preview to share, or a file
 * that another member shared.
 */
public class ShareFileEvent implements Serializable {
    public boolean isClick;
    public boolean isSelf;
    public FileData data;
    public FilePreviewData previewData;
}
