package com.selsarix.mitee.http.data.screen;

import java.io.Serializable;

/**
 * Data of the screen valid-code call; no field of it is read.
 */
public class ValidCode implements Serializable {
}
