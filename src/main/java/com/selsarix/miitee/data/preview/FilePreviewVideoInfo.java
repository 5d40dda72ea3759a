/*
 * Preview info carrying a list of playback URLs for a video.
 */
package com.selsarix.miitee.data.preview;

import java.io.Serializable;
import java.util.List;

public class FilePreviewVideoInfo extends FilePreviewInfo implements Serializable {

    public List<String> playUrlList;

}
