package com.selsarix.miitee.util.doc;

/**
 * DocumentUtil's file type lookup, under the name some screens use.
 */
public class FileTypeHelper extends DocumentUtil {
}
