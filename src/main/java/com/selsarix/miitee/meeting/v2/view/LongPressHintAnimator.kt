/*
 * Builds animators without starting them, so the caller starts them. attach() takes their duration
 * from the platform's short animation time; before attach(), 200 ms is used.
 */
package com.selsarix.miitee.meeting.v2.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View

/**
 * The hint shown while the talk button is held: it grows in, and fades out when let go.
 */
class LongPressHintAnimator {
    private var duration = 200L

    fun attach(context: Context) {
        duration = context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
    }

    fun showAnimator(view: View?): Animator? {
        // A null view gives no animator.
        view ?: return null
        return AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f),
                ObjectAnimator.ofFloat(view, View.SCALE_X, 0.8f, 1f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.8f, 1f)
            )
            // The set's duration applies to all three children. Scale starts at 0.8, so the hint
            // grows by a fifth while it fades in.
            duration = this@LongPressHintAnimator.duration
        }
    }

    fun hideAnimator(view: View?): Animator? {
        view ?: return null
        // Only alpha goes back to 0; the scale is left where the show animation ended it.
        return ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f).apply {
            duration = this@LongPressHintAnimator.duration
        }
    }
}
