/*
 * Abstract parcelable base for device descriptions; subclasses report a TYPE and a string
 * encoding, and clazzName records the concrete subclass's name.
 */
package com.selsarix.miitee.data;

import android.os.Parcelable;

public abstract class DeviceInfo implements Parcelable {

    public final String clazzName = this.getClass().getName();

    public enum TYPE{
        TV, PAD, PHONE, THIRD
    }

    public abstract TYPE type();

    public abstract String encode();


}
