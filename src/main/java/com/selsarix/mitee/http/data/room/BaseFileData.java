/*
 * Empty serializable base type with no fields or methods of its own.
 */
package com.selsarix.mitee.http.data.room;

import java.io.Serializable;

public class BaseFileData implements Serializable {
}
