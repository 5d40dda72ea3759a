/*
 * A serializable event holding a URI, a state and a volume, each an optional string that may be
 * null.
 */
package com.selsarix.mitee.dlna.dmr;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class DmrAVControlEvent implements Serializable {

  public @Nullable String uri;
  public @Nullable String state;
  /**
   * 音量
   */
  public @Nullable String volume;

  @Override public String toString() {
    return "DmrAVControlEvent{" +
        "uri='" + uri + '\'' +
        ", state='" + state + '\'' +
        ", volume='" + volume + '\'' +
        '}';
  }
}
