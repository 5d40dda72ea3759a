/*
 * Holds the four strings of one share. WebShare's setters write into it, and being Serializable it
 * can travel in an Intent or Bundle.
 */
package com.selsarix.miitee.share;

import java.io.Serializable;

/**
 * What a share hands to the other app: a title and text, the shared file's path or link, and a
 * thumbnail path or url.
 */
public class ShareObject implements Serializable {
    public String title;
    public String text;
    public String uri;
    public String thumb;
}
