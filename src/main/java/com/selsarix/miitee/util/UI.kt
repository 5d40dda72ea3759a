/*
 * Converts dp and sp to pixels from a density that is read again on every call, and launches
 * coroutines on the main or IO dispatcher. The companion object INSTANCE is itself a UI, so Kotlin
 * callers write UI.dp(4) and Java callers write UI.INSTANCE.dp(4). Call init once to fix the
 * resources used. Every other name hands on to dp, sp, dialogWidth, scaleDrawable, runOnMain or
 * launch, so a change in behavior belongs in those.
 */
package com.selsarix.miitee.util

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.gyf.immersionbar.ImmersionBar
import com.selsarix.mitee.user.UserGlobal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Shared by every UI instance, and holds only the application context, so an activity passed to
 * init is not kept alive.
 */
private var initContext: Context? = null

/**
 * dp/sp conversion and coroutine shortcuts. Sizes follow the density of the app context's
 * resources (so an adapted density applies), or the system's before there is one. The many
 * names callers use each hand on to dp, sp, runOnMain or launch.
 */
open class UI {
    companion object INSTANCE : UI()

    val instance: UI get() = this
    val helper: UI get() = this
    val scaler: UI get() = this
    val converter: UI get() = this

    /**
     * A later call replaces the stored context, and the application context is taken even when an
     * activity is passed.
     */
    fun init(context: Context) {
        initContext = context.applicationContext
    }

    /**
     * A getter rather than a stored value, so the next conversion sees a density set on the app's
     * resources after startup.
     */
    private val metrics: DisplayMetrics
        get() = ((initContext ?: UserGlobal.appContext)?.resources ?: Resources.getSystem()).displayMetrics

    fun dp(value: Float): Float = value * metrics.density
    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 3 at density 2.75 gives 8.25 +
     * 0.5 = 8.75, so 8, and 1 at density 1.5 gives 2.
     */
    fun dp(value: Int): Int = (value * metrics.density + 0.5f).toInt()
    /**
     * scaledDensity also carries the user's font size setting, so sp sizes grow with that setting
     * while dp sizes do not.
     */
    fun sp(value: Float): Float = value * metrics.scaledDensity
    fun sp(value: Int): Int = (value * metrics.scaledDensity + 0.5f).toInt()

    /**
     * From here on each name is another entry to dp or sp: the Int overloads round and the Float
     * ones do not.
     */
    fun getDp(value: Float) = dp(value)
    fun getDp(value: Int) = dp(value)
    fun dpToPx(value: Float) = dp(value)
    fun dpToPx(value: Int) = dp(value)
    fun dp2px(value: Float) = dp(value)
    fun dp2px(value: Int) = dp(value)
    fun toPx(value: Float) = dp(value)
    fun toPx(value: Int) = dp(value)
    fun scale(value: Float) = dp(value)
    fun scale(value: Int) = dp(value)
    fun px(value: Float) = dp(value)
    fun px(value: Int) = dp(value)
    fun flexAP(value: Int) = dp(value)
    fun dpInt(value: Int) = dp(value)
    fun dpToPxInt(value: Int) = dp(value)
    fun dpToPixelSize(value: Int) = dp(value)
    fun dpFloat(value: Float) = dp(value)
    fun dpF(value: Float) = dp(value)
    fun getSp(value: Float) = sp(value)
    fun spToPx(value: Float) = sp(value)
    fun sp2px(value: Int) = sp(value)

    /** A dialog width no wider than the window the fragment is shown in. */
    fun dialogWidth(fragment: Fragment, width: Int) = minOf(width, fragment.resources.displayMetrics.widthPixels)
    /**
     * These fragment overloads clamp and do not convert. The value is taken as pixels already:
     * 1200 on a window 1080 pixels wide gives 1080.
     */
    fun dp(fragment: Fragment, width: Int) = dialogWidth(fragment, width)
    fun dp2px(fragment: Fragment, width: Int) = dialogWidth(fragment, width)
    fun adjustWidth(fragment: Fragment, width: Int) = dialogWidth(fragment, width)
    fun fitDialogWidth(fragment: Fragment, width: Int) = dialogWidth(fragment, width)

    fun isLandscape(context: Context) =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    fun statusBarHeight(activity: Activity) = ImmersionBar.getStatusBarHeight(activity)
    fun topOffset(activity: Activity) = statusBarHeight(activity)
    fun getNavigationBarHeight(activity: Activity) = ImmersionBar.getNavigationBarHeight(activity)
    fun hasNavigationBar(context: Context) = ImmersionBar.hasNavigationBar(context)

    /** The bottom inset the window keeps clear of, such as a gesture bar. */
    fun getBottomOffset(activity: Activity) =
        activity.window?.decorView?.rootWindowInsets?.stableInsetBottom ?: 0

    /**
     * Draws the drawable into a bitmap of its intrinsic size times scale: 48 by 48 at scale 1.5
     * gives a 72 by 72 bitmap.
     */
    fun scaleDrawable(context: Context, drawable: Drawable, scale: Float): Drawable {
        val width = (drawable.intrinsicWidth * scale).toInt()
        val height = (drawable.intrinsicHeight * scale).toInt()
        // A drawable with no intrinsic size reports -1, and a tiny scale truncates to 0; in both
        // cases the original object comes back untouched.
        if (width <= 0 || height <= 0) return drawable
        return BitmapDrawable(context.resources, drawable.toBitmap(width, height))
    }

    fun zoomDrawableImage(context: Context, drawable: Drawable, scale: Float) = scaleDrawable(context, drawable, scale)

    /** Runs block on the main thread within scope. */
    fun runOnMain(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job =
        scope.launch(Dispatchers.Main, block = block)
    /**
     * A lifecycle owner's scope is cancelled when the owner is destroyed, so the block stops
     * together with the screen.
     */
    fun runOnMain(owner: LifecycleOwner, block: suspend CoroutineScope.() -> Unit) = runOnMain(owner.lifecycleScope, block)
    /**
     * Dispatchers.Main posts the block even when it is called on the main thread, so the block
     * starts only after the caller returns; every runOn, launch and post name below behaves the
     * same way.
     */
    fun runOnUi(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit) = runOnMain(scope, block)
    fun runOnUi(owner: LifecycleOwner, block: suspend CoroutineScope.() -> Unit) = runOnMain(owner, block)
    fun runOnUI(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit) = runOnMain(scope, block)
    fun runOnUiIn(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit) = runOnMain(scope, block)
    fun postUi(owner: LifecycleOwner, block: suspend CoroutineScope.() -> Unit) = runOnMain(owner, block)
    fun postUi(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit) = runOnMain(scope, block)
    fun launchOnMain(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit) = runOnMain(scope, block)
    fun launchOnMain(owner: LifecycleOwner, block: suspend CoroutineScope.() -> Unit) = runOnMain(owner, block)
    fun launchMain(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit) = runOnMain(scope, block)
    fun launchUi(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit) = runOnMain(scope, block)
    fun uiLaunch(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit) = runOnMain(scope, block)
    fun launchOnUi(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit) = runOnMain(scope, block)
    fun launchInScope(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit) = runOnMain(scope, block)
    fun launchOn(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit) = runOnMain(scope, block)
    fun launchNow(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit) = runOnMain(scope, block)
    fun launchSafely(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit) = runOnMain(scope, block)
    fun launchJob(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit) = runOnMain(scope, block)
    fun runInScope(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit) = runOnMain(scope, block)

    /** Runs block off the main thread within scope, for blocking work such as HTTP calls. */
    fun launch(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job =
        scope.launch(Dispatchers.IO, block = block)
    /**
     * Work on Dispatchers.IO must switch back to Main before it touches views; the owner form also
     * ends with the lifecycle.
     */
    fun launch(owner: LifecycleOwner, block: suspend CoroutineScope.() -> Unit) = launch(owner.lifecycleScope, block)
    fun launchIo(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit) = launch(scope, block)
    fun launchIn(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit) = launch(scope, block)
    fun runAsync(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit) = launch(scope, block)
    fun runOnBackground(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit) = launch(scope, block)
}
