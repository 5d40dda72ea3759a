/*
 * Serializable response data holding a single integer, update_count.
 */
package com.selsarix.mitee.http.data.device;

import java.io.Serializable;

public class ScreenModifyData implements Serializable {

    public int update_count;

}
