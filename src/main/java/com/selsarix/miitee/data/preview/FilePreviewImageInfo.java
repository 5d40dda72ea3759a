/*
 * Preview info that carries a list of image URLs, a dstType and deprecated default dimensions of
 * 1280 by 720.
 */
package com.selsarix.miitee.data.preview;

import java.io.Serializable;
import java.util.List;

public class FilePreviewImageInfo extends FilePreviewInfo implements Serializable {

    public String dstType;
    public List<String> imgUrlList;

    @Deprecated
    public int w = 1280;

    @Deprecated
    public int h = 720;
}
