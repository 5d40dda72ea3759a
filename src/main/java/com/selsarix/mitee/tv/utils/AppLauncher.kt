/*
 * Builds an explicit or launcher intent for a package, copies the JSON params onto it as string
 * extras and starts it in a new task. Every failure becomes false.
 */
package com.selsarix.mitee.tv.utils

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import org.json.JSONObject

/**
 * Starts another app of the device: at its activity cls when given, else at its launcher entry.
 * params, a JSON object, become string extras. False when there is nothing to start.
 */
object AppLauncher {

    fun launchApp(context: Context, pkg: String, cls: String?, params: String?): Boolean {
        // With no cls the package's launcher intent is used; when the package has none, launchApp
        // returns false before anything is started.
        val intent = if (TextUtils.isEmpty(cls)) {
            context.packageManager.getLaunchIntentForPackage(pkg)
        } else {
            Intent().setClassName(pkg, cls!!)
        } ?: return false
        if (!TextUtils.isEmpty(params)) {
            try {
                val json = JSONObject(params!!)
                // Every value goes in as text: {"room":"12","n":5} gives the extras room="12" and
                // n="5".
                json.keys().forEach { intent.putExtra(it, json.optString(it)) }
            } catch (e: Exception) {
                // Bad params only lose the extras; the launch still goes ahead.
                Log.w("MiteeTV", "launch $pkg, params are not a JSON object: $params")
            }
        }
        // Required when context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            Log.w("MiteeTV", "launch $pkg failed: $e")
            false
        }
    }

    fun launch(context: Context, pkg: String, cls: String?, params: String?): Boolean =
        launchApp(context, pkg, cls, params)
}
