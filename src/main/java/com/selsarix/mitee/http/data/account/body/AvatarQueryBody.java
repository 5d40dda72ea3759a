/*
 * Serializable holder for a whole file's contents as one byte array.
 */
package com.selsarix.mitee.http.data.account.body;

import java.io.Serializable;

public class AvatarQueryBody implements Serializable {
    public byte[] fileBytes;
}
