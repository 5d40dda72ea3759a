/*
 * Plays the exit_anim drawable full screen, then calls ModeSwitcher.exitMiiteeMode and finishes.
 * It reuses the layout and image id from EnterMiiteeModeActivity and follows the same listener
 * flow, with no EventBus. start adds FLAG_ACTIVITY_NEW_TASK when launched from a context that is
 * not an Activity.
 */
package com.selsarix.mitee.tv.mode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.selsarix.mitee.component.BaseTVActivity
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.utils.UI

class ExitMiiteeModeActivity : BaseTVActivity() {
    companion object {
        fun start(context: Context) {
            val starter = Intent()
            starter.setClass(context, ExitMiiteeModeActivity::class.java)
            if (context !is Activity) {
                starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(starter)
        }
    }

    private fun exitMode() {
        ModeSwitcher.exitMiiteeMode()
        finish()
    }
    /**
     * The id carries the "enter" name because the layout set in onCreate is
     * layout_enter_miitee_mode_anim.
     */
    private val modeImage by UI.capture<ImageView>(this, R.id.enter_mitee_mode_iv)

    private val listener = object : RequestListener<Drawable?> {
        override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable?>?,
                isFirstResource: Boolean
        ): Boolean {
            exitMode()
            // A failed load still switches the mode and closes. Returning false leaves the failure
            // to Glide's default handling of the target.
            return false
        }

        override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable?>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
        ): Boolean {

            if (resource is WebpDrawable) {
                // play the animation once, then continue when it ends
                resource.setLoopCount(1)
                resource.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                    override fun onAnimationEnd(drawable: Drawable?) {
                        super.onAnimationEnd(drawable)
                        (resource as WebpDrawable).unregisterAnimationCallback(this)
                        exitMode()
                    }
                })
            } else {
                // Static drawables switch the mode at once, since no animation end will arrive.
                exitMode()
            }
            // false lets Glide set the drawable into the ImageView, which is what starts the WebP
            // animation playing.
            return false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_enter_miitee_mode_anim)
        modeImage?.let {
            Glide.with(this)
                    .load(R.drawable.exit_anim)
                    .listener(listener)
                    .into(it)
        }
    }
}
