/*
 * A full-screen transition that plays the switch_mode drawable and then calls
 * ModeSwitcher.enterMiiteeMode and finishes. onCreate registers with EventBus, sets the layout and
 * loads the drawable through Glide with the listener. The listener triggers exitMode when a WebP
 * animation has played once, at once for any other drawable, and on load failure. A
 * ModeSwitchSuccessEvent received on the main thread also finishes the activity. onDestroy
 * unregisters from EventBus.
 */
package com.selsarix.mitee.tv.mode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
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
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EnterMiiteeModeActivity : BaseTVActivity() {
    companion object {
        fun start(context: Context) {
            val starter = Intent()
            starter.setClass(context, EnterMiiteeModeActivity::class.java)
            // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
            // an Activity, such as a service or the application.
            if (context !is Activity) {
                starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(starter)
        }
    }

    private fun exitMode() {
        ModeSwitcher.enterMiiteeMode()
        finish()
    }

    /**
     * The delegate's value may be null. onCreate starts the load only when the view resolves.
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
            // Returning false lets Glide carry on with its normal handling of the target. On
            // success that means the drawable is set into the ImageView and its animation starts.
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
                // A drawable that is not WebP has no end-of-animation callback to wait for, so the
                // mode switch runs immediately.
                exitMode()
            }
            return false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any exception from EventBus registration is printed rather than aborting onCreate, so
        // the animation still loads.
        try {
            EventBus.getDefault().register(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        setContentView(R.layout.layout_enter_miitee_mode_anim)
        modeImage?.let {
            Glide.with(this)
                    .load(R.drawable.switch_mode)
                    .listener(listener)
                    .into(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onModeSwitchSuccessEvent(event: ModeSwitchSuccessEvent) {
        Log.e("MiteeTV", "modeSwitchActivity ModeSwitchSuccessEvent : $event")
        // Finishing here can close the screen before the animation's own exitMode call runs.
        finish()
    }
}
