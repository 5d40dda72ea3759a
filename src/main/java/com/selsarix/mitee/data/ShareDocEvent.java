/*
 * A serializable event carrying only the URL of a shared document; the no-argument constructor
 * leaves it null.
 */
package com.selsarix.mitee.data;

import java.io.Serializable;

public class ShareDocEvent implements Serializable {
  public String url;//分享的文档地址

  public ShareDocEvent() { }

  public ShareDocEvent(String url) {
    this.url = url;
  }

  @Override public String toString() {
    return "ShareDocEvent{" +
        "url='" + url + '\'' +
        '}';
  }
}
