package com.selsarix.miitee.doc.preview.data;

/**
 * Whether document previews are enabled; a meeting turns them off while its containers show the
 * shared files.
 */
public class DocPreviewConfig {

    private static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        DocPreviewConfig.enabled = enabled;
    }
}
