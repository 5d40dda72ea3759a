/*
 * A serializable event naming a URI to open and whether the sender is the DMR owner; isDmrOwner
 * stays false unless the two-argument constructor sets it.
 */
package com.selsarix.mitee.dlna.dmr;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class DmrAVOpenEvent implements Serializable {
  public @Nullable String uri;

  public boolean isDmrOwner = false;

  public DmrAVOpenEvent() { }

  public DmrAVOpenEvent(String uri) {
    this.uri = uri;
  }

  public DmrAVOpenEvent(String uri, boolean isDmrOwner) {
    this.uri = uri;
    this.isDmrOwner = isDmrOwner;
  }

  @Override public String toString() {
    return "DmrAVTransportURIEvent{" +
        "uri='" + uri + '\'' +
        '}';
  }
}
