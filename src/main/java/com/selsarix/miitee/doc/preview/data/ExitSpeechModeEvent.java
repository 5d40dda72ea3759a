/*
 * Serializable event holding the page number and file key that `toString` prints, for sending or
 * logging when speech mode is left.
 */
package com.selsarix.miitee.doc.preview.data;

import java.io.Serializable;

public class ExitSpeechModeEvent implements Serializable{
    public int page;
    public String fileKey;

    @Override
    public String toString() {
        return "ExitSpeechModeEvent{" +
                "page=" + page +
                ", fileKey='" + fileKey +
                '}';
    }
}
