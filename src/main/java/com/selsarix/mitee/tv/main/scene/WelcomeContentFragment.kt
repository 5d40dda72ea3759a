/*
 * Shows a welcome picture described by a WelcomeStatus and spins a loading icon while Glide
 * fetches it. The status comes from the "status" argument in onCreate, or later through
 * refreshView, which replaces it. onViewCreated finds the views, hides the spinner and binds any
 * status already held, so a status that arrives before the view exists is still shown. bindStatus
 * starts a load only when the fragment is added and the status is non-null. The shared listener
 * then stops the spinner on success or failure and puts the picture into the view itself.
 */
package com.selsarix.mitee.tv.main.scene

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.selsarix.miitee.pad.scene.TVBaseFragment
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.utils.screen.ScreenSize
import com.selsarix.mitee.tv.WelcomeTvActviity
import com.selsarix.mitee.tv.data.WelcomeStatus
import java.net.URLDecoder

class WelcomeContentFragment : TVBaseFragment() {

    /**
     * Written only by onCreate and refreshView; other classes can read the current status but not
     * set it.
     */
    var status: WelcomeStatus? = null
        private set
    private var welcomeImg: ImageView? = null
    private var loadingImg: ImageView? = null
    private var rotateAnim : RotateAnimation? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_layout_welcome_content
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.status = arguments?.getSerializable("status") as WelcomeStatus?
        initAnimation()
    }

    private fun initAnimation() {
        // The view turns a full 360 degrees about its own centre (0.5 of its width and height)
        // every 2000 ms. It repeats until hideLoading cancels it, and the same instance is reused
        // by each showLoading call.
        rotateAnim  = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotateAnim?.duration = 2000
        rotateAnim?.repeatCount = Animation.INFINITE
        rotateAnim?.repeatMode = Animation.RESTART
    }

    private fun showLoading() {
        loadingImg?.visibility = View.VISIBLE
        loadingImg?.startAnimation(rotateAnim)
    }

    private fun hideLoading() {
        // Cancelling stops the shared animation, and clearAnimation detaches it from the view.
        // Together they leave the icon still before it is hidden.
        rotateAnim?.cancel()
        loadingImg?.clearAnimation()
        loadingImg?.visibility = View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        welcomeImg = view.findViewById(R.id.welcome_content)
        loadingImg = view.findViewById(R.id.loading_img)
        loadingImg?.visibility = View.GONE
        status?.let { bindStatus(it) }
    }

    override fun refreshView(status: WelcomeStatus?) {
        Log.d(getLogTag(), "refreshData:" + status)
        this.status = status
        bindStatus(status)
    }

    private fun bindStatus(status: WelcomeStatus?) {
        Log.d(WelcomeTvActviity.TAG, "data =" + status + " isAdd = " + isAdded())
        // requireContext below throws when the fragment is not attached, so this isAdded check
        // guards both the first bind and later refreshView calls.
        if (isAdded && status != null) {
            showLoading()
            val screenWidth = ScreenSize.getWidth()
            val screenHeight = ScreenSize.getHeight()
            welcomeImg?.let {
                if (!TextUtils.isEmpty(status.welcomePic)){
                    // The decoded welcomePic gets a thumbnail suffix sized to the screen. For
                    // example, a 1920x1080 screen appends
                    // "&imageMogr2/thumbnail/1920x1080/pad/1/color/" followed by the fixed colour
                    // value.
                    val decodeUrl = URLDecoder.decode(status.welcomePic) + "&imageMogr2/thumbnail/" + screenWidth + "x" + screenHeight + "/pad/1/color/IzAwMDAwMA"
                    Log.d(WelcomeTvActviity.TAG, "decodeUrl=" + decodeUrl)
                    Glide.with(requireContext())
                        .load(decodeUrl)
                        .error(com.selsarix.mitee.R.drawable.doc_load_fail_bg)
                        .priority(Priority.HIGH)
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .timeout(15 * 1000)
                        .listener(imageListener)
                        .into(it)
                }
            }
        }
    }

    /**
     * Both callbacks return true, so Glide hands nothing to the target. This listener is the only
     * place where the spinner is hidden and the picture is set.
     */
    private val imageListener = object : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            Log.d(WelcomeTvActviity.TAG, "img load failed, e=" + e + " ，model = " + model + " ,isFirstResource = " + isFirstResource)
            hideLoading()
            return true  // 表示不需要ImageView 加载图片
        }

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            Log.d(WelcomeTvActviity.TAG, "onResourceReady resource=" + resource)
            hideLoading()
            welcomeImg?.setImageDrawable(resource)
            // The drawable goes in through setImageDrawable rather than through Glide's target, so
            // an animated GIF has to be started here.
            if (resource is GifDrawable){ //图片加载完成自动开始播放gif
                resource.start();
            }
            return true  // 表示不需要ImageView 加载图片
        }
    }

}
