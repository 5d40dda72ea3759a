/*
 * Stores two boolean flags, a dev-user flag and a developer-mode flag, in one private
 * SharedPreferences file that is reached through the application context held by HttpConfig. Each
 * flag has a reader and a writer. The readers return false when no context is set or when the key
 * was never written. The writers do nothing without a context, so a flag set before that context
 * is assigned is not saved.
 */
package com.selsarix.miitee.advance.dev

import android.content.Context

import com.selsarix.mitee.http.utils.HttpConfig

class DevUserUtils {
    companion object {
        private const val NAMESPACE = "mitee_config"
        /**
         * Each flag has its own key in the same file, so writing one never changes the other.
         */
        private const val SAVE_KEY = "mitee_dev_user_flag_new"
        private const val MODE_KEY = "mitee_developer_mode_flag"

        fun isDevUser(): Boolean {
            if (HttpConfig.appContext == null) {
                return false
            }
            val sp = HttpConfig.appContext.getSharedPreferences(NAMESPACE, Context.MODE_PRIVATE)
            return sp.getBoolean(SAVE_KEY, false)
        }

        fun changeDevUser(isDev: Boolean) {
            if (HttpConfig.appContext == null) {
                return
            }
            val sp = HttpConfig.appContext.getSharedPreferences(NAMESPACE, Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putBoolean(SAVE_KEY, isDev)
            editor.apply()
            editor.commit()
        }

        fun isDeveloperModeOn(): Boolean {
            if (HttpConfig.appContext == null) {
                return false
            }
            val sp = HttpConfig.appContext.getSharedPreferences(NAMESPACE, Context.MODE_PRIVATE)
            return sp.getBoolean(MODE_KEY, false)
        }

        fun setDeveloperMode(on: Boolean) {
            if (HttpConfig.appContext == null) {
                return
            }
            val sp = HttpConfig.appContext.getSharedPreferences(NAMESPACE, Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putBoolean(MODE_KEY, on)
            editor.apply()
            editor.commit()
        }
    }

}
