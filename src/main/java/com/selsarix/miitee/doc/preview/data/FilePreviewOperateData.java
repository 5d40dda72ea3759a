/*
 * Serializable holder for a room id, a room code and a data string that travel together.
 */
package com.selsarix.miitee.doc.preview.data;

import java.io.Serializable;

public class FilePreviewOperateData implements Serializable {

    public static int serialVersionUID = 100;

    public String roomId;
    public String roomCode;
    public String data;
}
