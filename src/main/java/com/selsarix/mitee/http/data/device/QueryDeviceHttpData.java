/*
 * Serializable response holding one boolean flag named MiiteePad.
 */
package com.selsarix.mitee.http.data.device;

import java.io.Serializable;

public class QueryDeviceHttpData implements Serializable {

    //false表示不是，true表示是MiiteePad
    public boolean MiiteePad;

}
