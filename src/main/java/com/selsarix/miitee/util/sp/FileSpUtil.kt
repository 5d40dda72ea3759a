/*
 * Stores cloud-file preferences through SpUtil under one fixed file name, so every read and write
 * here touches that file only.
 */
package com.selsarix.miitee.util.sp

import android.content.Context
import com.selsarix.mitee.user.utils.SpUtil

/**
 * Cloud-file settings (search history, sync times), kept in a file of their own so that clear()
 * drops them alone.
 */
object FileSpUtil {
    /**
     * Changing this name leaves every value saved under the old name out of reach.
     */
    private const val FILE = "mitee_file_sp"

    @JvmStatic
    fun putString(context: Context, key: String, value: String?) = SpUtil.putString(context, key, value, FILE)

    @JvmStatic
    fun getString(context: Context, key: String): String = SpUtil.getString(context, key, FILE)

    @JvmStatic
    fun putLong(context: Context, key: String, value: Long) = SpUtil.putLong(context, key, value, FILE)

    @JvmStatic
    fun getLong(context: Context, key: String, defValue: Long): Long = SpUtil.getLong(context, key, defValue, FILE)

    @JvmStatic
    fun remove(context: Context, key: String) = SpUtil.remove(context, key, FILE)

    @JvmStatic
    fun clear(context: Context) = SpUtil.clear(context, FILE)
}
