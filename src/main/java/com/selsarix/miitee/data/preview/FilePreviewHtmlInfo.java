/*
 * Preview info whose content is reached through a single accessUrl string.
 */
package com.selsarix.miitee.data.preview;

import java.io.Serializable;

public class FilePreviewHtmlInfo extends FilePreviewInfo implements Serializable {

    public String accessUrl;
}
