/*
 * Resizes a context's display metrics so that dp layouts scale with the screen width, and offers
 * small window and broadcast helpers. adaptDensity rewrites the DisplayMetrics object held by the
 * context's resources, so every later dp conversion through those resources uses the new density.
 * adaptScreen applies it to both the activity and the application with the fixed 1920 width.
 */
package com.selsarix.miitee.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.Size

/**
 * Window and density helpers for screens built to a fixed design width.
 */
object ActivityUtils {
    /** The large screen's design width, in design pixels. */
    private const val DESIGN_WIDTH = 1920

    /**
     * Sets the density of the context's resources so that the screen width is designWidth dp;
     * text keeps the user's font scale.
     */
    fun adaptDensity(context: Context, designWidth: Int) {
        val metrics = context.resources.displayMetrics
        val system = Resources.getSystem().displayMetrics
        // On a 1280-pixel-wide window with designWidth 1920, density becomes 0.667, so 1920dp
        // fills the width.
        metrics.density = metrics.widthPixels.toFloat() / designWidth
        // The system's scaledDensity divided by its density is the user's font scale, which is
        // applied again on top of the new density.
        metrics.scaledDensity = metrics.density * (system.scaledDensity / system.density)
        // Derived from density: 0.667 times 160 truncates to 106.
        metrics.densityDpi = (metrics.density * DisplayMetrics.DENSITY_DEFAULT).toInt()
    }

    fun applyConfig(activity: Activity, designWidth: Int) = adaptDensity(activity, designWidth)

    /** Adapts the activity and the application, whose context inflates some views. */
    fun adaptScreen(activity: Activity, application: Context?) {
        adaptDensity(activity, DESIGN_WIDTH)
        application?.let { adaptDensity(it, DESIGN_WIDTH) }
    }

    fun updateStatusAndNavigationBar(activity: Activity, color: Int) {
        activity.window?.apply {
            statusBarColor = color
            navigationBarColor = color
        }
    }

    fun sendAction(context: Context, action: String) {
        // Sends an implicit broadcast with no extras to any receiver registered for the action.
        context.sendBroadcast(Intent(action))
    }

    /** The physical screen size in pixels. */
    fun getScreenInfo() = Resources.getSystem().displayMetrics.let { Size(it.widthPixels, it.heightPixels) }

    /**
     * True for a null, finishing or destroyed activity, so callers can skip UI work on a dead
     * screen.
     */
    fun isInvalid(activity: Activity?) = activity == null || activity.isFinishing || activity.isDestroyed
}
