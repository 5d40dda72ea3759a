/*
 * Prepares the phone app as a returning user finds it and opens its home the way the launcher
 * does.
 */
package com.selsarix.testing

import android.Manifest
import android.content.Intent
import com.selsarix.miitee.SplashActivity
import com.selsarix.miitee.homepage.MainActivity
import com.selsarix.mitee.user.utils.SpUtil
import com.selsarix.tvpi.module.guide.GuideActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The phone app as a returning user finds it: the guide seen, the agreement given, the mic and
 * storage allowed, signed in (PhoneUser); home() has the launcher open SplashActivity, which opens
 * the home.
 */
object PhoneApp {

    fun signIn(mobile: String = "13800000001") {
        val app = RuntimeEnvironment.getApplication()
        // Both flags are written before the sign-in and the launch, so the splash finds the guide
        // and the agreement already done. The grant covers the mic and storage permissions.
        SpUtil.putBoolean(app, GuideActivity.GUIDE_SHOW, true)
        SpUtil.putBoolean(app, MainActivity.KEY_IS_AGREE_AGREEMENT, true)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE)
        PhoneUser.signIn(mobile)
    }

    fun home(screens: Screens): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        screens.launch(SplashActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity::class.java))
        // follow(MainActivity) passes over any screen the splash starts first.
        return screens.follow(MainActivity::class.java)
    }
}
