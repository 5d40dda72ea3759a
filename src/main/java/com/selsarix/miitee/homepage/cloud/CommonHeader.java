/*
 * Pull-to-refresh header for a SpringView container that drives a Lottie animation. While the user
 * drags, onDropAnim maps the pull distance to frames 0 to 36. onStartAnim then loops frames 36 to
 * 111 during the refresh, and onFinishAnim stops it and restores the 0 to 36 range for the next
 * pull. getView must run first, because the other callbacks use the view it stores.
 */
package com.selsarix.miitee.homepage.cloud;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.selsarix.miitee.R;
import com.liaoinstan.springview.container.BaseHeader;

public class CommonHeader extends BaseHeader {

    private static final String TAG = CommonHeader.class.getSimpleName();
    private AnimationDrawable animationRefresh;
    private LottieAnimationView lottieAnimationView;

    @Override
    public View getView(LayoutInflater inflater, ViewGroup viewGroup) {
        // attachToRoot is true, so the returned view is the container itself and the lookup below
        // searches inside it.
        View view = inflater.inflate(R.layout.common_header_layout, viewGroup, true);
        lottieAnimationView = (LottieAnimationView) view.findViewById(R.id.loading_animation_view);
        lottieAnimationView.setAnimation("lottie/pull_refresh_loading.json");
        lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
        return view;
    }

    @Override
    public void onPreDrag(View rootView) {

    }

    @Override
    public void onDropAnim(View rootView, int dy) {
        // Converts the pull distance to a percentage of the root height, divides it by three and
        // caps it at frame 36. For example, dy 300 on a 600-pixel root gives 50, then frame 16.
        // Integer division truncates each step.
        int progress = dy * 100 / (rootView.getHeight());
        int realProgress = progress / 3;
        if (realProgress > 36){
            realProgress = 36;
        }
        lottieAnimationView.setFrame(realProgress);
    }

    @Override
    public void onLimitDes(View rootView, boolean upORdown) {

    }

    @Override
    public void onStartAnim() {
        // Loops only the range after the pull frames, so playback continues from where dragging
        // can reach at most.
        lottieAnimationView.setMinAndMaxFrame(36, 111);
        lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
        lottieAnimationView.playAnimation();
    }

    @Override
    public void onFinishAnim() {
        lottieAnimationView.cancelAnimation();
        // Restores the 0 to 36 range so that setFrame during the next drag is not clamped to the
        // loading range.
        lottieAnimationView.setMinAndMaxFrame(0, 36);
    }
}
