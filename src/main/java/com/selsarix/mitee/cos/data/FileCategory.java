/*
 * Enumerates kinds of shared content, each tagged with a numeric id, a name, a scheme and an
 * authority; getFileCategory maps a name string back to its constant.
 */
package com.selsarix.mitee.cos.data;

import android.text.TextUtils;

public enum FileCategory {
  DOC(1, "document", "document", "miitee"),
  IMAGE(2, "image", "image", "miitee"),
  VIDEO(3, "video", "video", "miitee"),
  DLNA_DMR(4, "dlna_dmr", "video", "dlna"),
  URL(5, "url", "link", "link"),
  CLOUD(6, "cloud", "unknown", "unknown"),
  SHARE_SCREEN(7, "screen_share", "rtcv", "trtc"),
  UNKNOWN(8, "unknown", "unknown", "unknown"),
  SHARE_SCREEN_SELF(9, "screen_share_self", "rtcv", "trtc"),
  @Deprecated WEB_SHARE_SCREEN(10, "web_screen_share", "rtcv", "trtc"),
  WHITE_BOARD(11, "white_board", "whiteboard", "whiteboard"),
  ;

  public int category_id;
  public String category_name;
  public String scheme;
  public String authority;

  FileCategory(int category_id, String category_name, String scheme, String authority) {
    this.category_id = category_id;
    this.category_name = category_name;
    this.scheme = scheme;
    this.authority = authority;
  }

  /**
   * Scans values() in declaration order for an exact, case-sensitive name match; no constant has a
   * null name, so null or unmatched input returns UNKNOWN.
   */
  public static FileCategory getFileCategory(String category) {
    for (FileCategory fileCategory : FileCategory.values()) {
      if (TextUtils.equals(category, fileCategory.category_name)) {
        return fileCategory;
      }
    }
    return FileCategory.UNKNOWN;
  }
}
