/*
 * Helpers that slide a view vertically with its ViewPropertyAnimator. The slide either runs over
 * 300 ms and sets a final visibility, or jumps at once. SimpleAnimatorImpl is a listener base with
 * empty callbacks, so callers override only what they need.
 */
package com.selsarix.miitee.meeting.view;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.annotation.Nullable;

public class SimpleAnimUtil {
    /**
     * 竖向移动动画
     *
     * @param v
     * @param distance distance > 0 向下移动  distance < 0 向上移动
     * @param needHide
     */
    public static void verticalAnim(final View v, final float distance, final boolean needHide) {
        if (null == v) return;
        // The view is made visible before moving so a hidden view can slide in. translationY is an
        // absolute target, so passing the same distance twice leaves the view in place.
        v.setVisibility(View.VISIBLE);
        final ViewPropertyAnimator animator = v.animate();
        if (null != animator) {
            // Cancelling first stops any running animation on the view, so the new target and this
            // listener take over.
            animator.cancel();
            animator.translationY(distance).setDuration(300).setListener(new SimpleAnimatorImpl() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (needHide) {
                        v.setVisibility(View.INVISIBLE);
                    } else {
                        v.setVisibility(View.VISIBLE);
                    }
                }
            }).start();
        }
    }

    public static void verticalAnimImmediately(final View v, final float distance) {
        if (null == v) return;
        final ViewPropertyAnimator animator = v.animate();
        if (null != animator) {
            animator.cancel();
            // A duration of 0 moves the view to the target without a visible slide. Setting a
            // listener here also replaces any one left on the view's animator by verticalAnim.
            animator.translationY(distance).setDuration(0).setListener(new SimpleAnimatorImpl() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            }).start();
        }
    }

    public static class SimpleAnimatorImpl implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation, boolean isReverse) {

        }

        @Override
        public void onAnimationEnd(Animator animation, boolean isReverse) {

        }

        public void onAnimationStart(@Nullable Animator animation) {
        }

        public void onAnimationEnd(@Nullable Animator animation) {
        }

        public void onAnimationCancel(@Nullable Animator animation) {
        }

        public void onAnimationRepeat(@Nullable Animator animation) {
        }

    }
}
