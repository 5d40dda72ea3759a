package com.selsarix.mitee.http.data.screen;

import java.io.Serializable;

/**
 * Data of the screen bind-code call; no field of it is read.
 */
public class BindCode implements Serializable {
}
