/*
 * Reads and writes strings through SpUtil in a separate preference file named by FILE.
 */
package com.selsarix.miitee.util.sp

import android.content.Context
import com.selsarix.mitee.user.utils.SpUtil

/**
 * Settings kept in a file of their own, apart from SpUtil's, so a key may hold a string here and
 * a boolean there.
 */
object SuperSpUtil {
    /**
     * Renaming this file loses every value stored under the old name.
     */
    private const val FILE = "mitee_super_sp"

    @JvmStatic
    fun putString(context: Context, key: String, value: String?) = SpUtil.putString(context, key, value, FILE)

    @JvmStatic
    fun getString(context: Context, key: String): String = SpUtil.getString(context, key, FILE)
}
