/*
 * Hosts the app's home screen, a two-page ViewPager2 holding the home page and the cloud page,
 * switched only through a bottom navigation bar. onCreate builds the views, registers the share
 * SDKs and the EventBus subscriber, creates the fragments, and checks the stored token with the
 * server. Each onResume runs a gated chain: the user-agreement dialog blocks everything until
 * accepted, then the upgrade check runs and the user is either sent to login or gets the
 * storage-permission and account checks. RTC room callbacks and network events are forwarded to
 * the fragments held in mainFragment and cloudFragment.
 */
package com.selsarix.miitee.homepage

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.os.SystemClock
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2

import com.selsarix.miitee.R
import com.selsarix.miitee.base.BaseActivity
import com.selsarix.miitee.base.BaseRepositoryCallback
import com.selsarix.miitee.cloud.CloudManagerFactory
import com.selsarix.miitee.dialog.UserAgreementDialog
import com.selsarix.miitee.event.NetworkEvent
import com.selsarix.miitee.homepage.adapter.MainAdapter
import com.selsarix.miitee.homepage.newcloud.CloudPresenter
import com.selsarix.miitee.login.LoginActivity
import com.selsarix.miitee.login.account.SelsarixUserInfo
import com.selsarix.miitee.login.account.LogoutHelper
import com.selsarix.miitee.repository.Repository
import com.selsarix.miitee.repository.service.LoginRepository
import com.selsarix.miitee.rtc.MiteeEventManager
import com.selsarix.miitee.rtc.MiteeRTCListener
import com.selsarix.miitee.share.DingTalkHelper
import com.selsarix.miitee.share.ShareWechatEnterpriseHelper
import com.selsarix.miitee.upgrade.MiiteeUpgradeData
import com.selsarix.miitee.upgrade.MiiteeUpgradeHelper
import com.selsarix.miitee.util.NetworkUtils
import com.selsarix.miitee.util.StatusBarHelper
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.miitee.util.permission.PermissionListener
import com.selsarix.miitee.util.permission.PermissionsUtil
import com.selsarix.miitee.util.sp.SuperSpUtil
import com.selsarix.mitee.cloud.CloudFragment
import com.selsarix.mitee.http.utils.MiteeIOThread
import com.selsarix.mitee.user.UserInfoHelper
import com.selsarix.mitee.user.utils.SpUtil
import com.selsarix.trace.TraceablePage
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.selsarix.miitee.login.viewmodel.LoginViewModel
import com.tencent.wework.api.WWAPIFactory
import com.umeng.commonsdk.UMConfigure

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 主页，承载首页和云盘页
 */
open class MainActivity : BaseActivity(), TraceablePage, MiteeRTCListener {

    /**
     * Mutable so initTag can replace it; each log call reads it when it runs, so lines logged
     * before the change keep the old tag.
     */
    var TAG = "MiteeMain"

    private var bottomNavigationView: BottomNavigationView? = null
    private var viewPager: ViewPager2? = null
    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
     * the first press always land in the toast branch of onKeyDown.
     */
    private var exitTime: Long = 0
    /**
     * List order gives the page index: 0 is the home page and 1 is the cloud page. The navigation
     * bar uses each menu item's order as this index.
     */
    private val fragmentsList: MutableList<Fragment> = ArrayList()
    //首页
    private var mainFragment: MainFragment? = null

    //云盘
    private var cloudFragment: CloudFragment? = null
    /**
     * Created on the first showDialogs and reused afterwards, so later resumes reuse the same
     * helper and callback instead of building new ones.
     */
    private var upgrade : MiiteeUpgradeHelper? = null
    /**
     * Kept across resumes so that a resume while the dialog is already up finds the same instance
     * and does not stack a second dialog.
     */
    private var userAgreementDialog: UserAgreementDialog? = null
    private var mainMiteeHelper: MainMiteeHelper? = null
    /**
     * KEY_IS_AGREE_AGREEMENT is written to both SpUtil and SuperSpUtil, and either store alone
     * counts as agreement.
     */
    companion object {
        val KEY_IS_AGREE_AGREEMENT = "isAgreeAgreement"
        /**
         * The NEW_TASK flag is added for non-Activity contexts because Android requires it when an
         * activity is started from outside an activity task.
         */
        fun start(context: Context) {
            val intent = Intent()
            intent.setClass(context, MainActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * The call order matters: initViews must come before loadContent, or the ViewPager is still
     * null when the adapter is attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "MainActivity onCreate...")
        SystemClock.uptimeMillis()
        super.onCreate(savedInstanceState)
        initViews()
        initWechatEnterprise()
        initDingTalk()
        // Registered here and unregistered in onDestroy; the two calls must stay paired to keep
        // EventBus from holding a destroyed activity.
        EventBus.getDefault().register(this)
        LogoutHelper.getInstance().registerKickOff()
        // This must follow initViews, which assigns the ViewPager that receives the adapter.
        loadContent()
    }

    /**
     * A subclass (the pad's home) names its log lines before onCreate.
     */
    fun initTag(tag: String) {
        TAG = tag
    }

    /**
     * Open so a subclass can swap the layout. An override that skips initView leaves viewPager
     * null, and initAndUpdateFragment then throws on viewPager!!.
     */
    open fun initViews() {
        setContentView(R.layout.activity_main)
        StatusBarHelper.translucent(window)
        StatusBarHelper.setStatusBarLightMode(this as Activity)
        initView()
    }

    open fun loadContent() {
        initAndUpdateFragment()
        loadData()
    }

    /**
     * Only refreshes the stored account; the page content itself comes from the fragments.
     */
    fun loadData() {
        checkAccountToken()
    }

    /**
     * Joins or creates a meeting from a typed id; made once and kept.
     */
    fun getMainMiteeHelper(): MainMiteeHelper? {
        if (mainMiteeHelper == null) {
            mainMiteeHelper = MainMiteeHelper(this)
        }
        return mainMiteeHelper
    }

    /**
     * The returned API object is handed to ShareWechatEnterpriseHelper so that later shares reuse
     * this registered instance.
     */
    private fun initWechatEnterprise() {
        val api = WWAPIFactory.createWWAPI(this)
        api.registerApp("WECOM_APP_SCHEMA_PLACEHOLDER")
        ShareWechatEnterpriseHelper.setIWWAPI(api)
    }

    private fun initDingTalk() {
        DingTalkHelper.initDingTalk(this)
    }

    override fun onNewIntent(intent: Intent?) {
        Log.d(TAG, "MainActivity onNewIntent...")
        super.onNewIntent(intent)
        // Without setIntent, getIntent would keep returning the intent that first created this
        // single instance.
        setIntent(intent)
    }

    override fun onResume() {
        Log.d(TAG, "MainActivity onResume...")
        super.onResume()
        // Runs the dialog chain on every resume, so returning from LoginActivity or the agreement
        // flow picks up where it stopped.
        showDialogs()
        // Registered here and removed in onPause, so room callbacks reach the fragments only while
        // this screen is in the foreground.
        MiteeEventManager.getInstance().registerEvent(this)
    }

    override fun onPause() {
        Log.d(TAG, "MainActivity onPause...")
        super.onPause()
        MiteeEventManager.getInstance().unRegisterEvent(this)
    }

    override fun onStop() {
        super.onStop()
        Log.d(TAG, "MainActivity onStop...")
    }

    override fun onDestroy() {
        Log.d(TAG, "MainActivity onDestroy...")
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: NetworkEvent?) {
        Log.d(TAG, "on NetworkEvent")
        // Any state without Wi-Fi, mobile data included, cancels all tasks of the cloud manager.
        if (!NetworkUtils.isWifiConnected(this)) {
            Log.d(TAG, "NetworkEvent: wifi disconnect")
            CloudManagerFactory.getCloudManager(0).onCancelAllTask()
        } else {
            // Safe-calls cover events that arrive before initAndUpdateFragment has created the
            // fragments.
            mainFragment?.onNetConnect()
            cloudFragment?.onNetConnect()
        }
    }

    override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
    }

    override fun onEnterRoom(result: Long) {
    }

    override fun onExitRoom(reason: Int) {
    }

    override fun onSaveInstanceState(outState: Bundle) {
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun initView() {
        viewPager = findViewById(R.id.view_pager)
        // Swiping is disabled so the page can change only through the navigation bar, which keeps
        // the bar and the page in step.
        viewPager?.isUserInputEnabled = false
        //bottomNavigationView
        bottomNavigationView = findViewById(R.id.navView)
        // A null tint list keeps each icon's own colours instead of the bar's tint.
        bottomNavigationView?.itemIconTintList = null
        bottomNavigationView?.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                // item.order is the page index. For example, an item with order 1 jumps straight
                // to cloudFragment at index 1, with no scroll animation.
                viewPager?.setCurrentItem(item.order, false)
                return true
            }
        })
    }

    private fun showDialogs() {
        // The chain stops while the agreement dialog is pending; onAgreeClick calls showDialogs
        // again so the upgrade check and login check run after agreement.
        if (showAgreementDialog()) return
        showUpgradeDialog()
        checkLogin()
    }
    /**
     * 每次启动检查AccessToken是否有效
     */
    private fun checkAccountToken() {
        val accessToken = UserInfoHelper.getSelsarixToken()
        // Without a stored token there is nothing to check, and no request is sent.
        if (TextUtils.isEmpty(accessToken)) {
            return
        }
        Log.d(TAG,"checkAccountToken start")
        Repository.get(LoginRepository::class.java)
            .getSelsarixUserInfo(accessToken!!)
            .setCallback(object : BaseRepositoryCallback<SelsarixUserInfo>(20121) {
                override fun onSuccess(data: SelsarixUserInfo) {
                    super.onSuccess(data)
                    Log.d(TAG,"checkAccountToken onSuccess")
                    Log.d(TAG,"checkAccountToken onSuccess: userInfo = ${data}")
                    // If the server returns an empty token or the literal "null", the local token
                    // is kept and saved again. For example, access_token "null" becomes the stored
                    // token before the user info is saved.
                    if (TextUtils.isEmpty(data.access_token) ||
                        "null".equals(data.access_token, ignoreCase = true)
                    ) {
                        data.access_token = accessToken
                        UserInfoHelper.saveSelsarixToken(accessToken)
                    }
                    Repository.get(LoginRepository::class.java).saveSelsarixUserInfo(data)
                }

                // A failure only goes to the base callback; the stored token and user info stay
                // unchanged.
                override fun onFailed(error: Throwable?) {
                    super.onFailed(error)
                }
            })
    }
    /**
     * 显示用户协议弹窗
     *
     * @return true - dialog show;　false - has confirm agreement
     */
    private fun showAgreementDialog(): Boolean {
        val isAgreedAgreement = isAgreementGrant()
        Log.d(TAG, "showAgreementDialog, isAgreedAgreemen=$isAgreedAgreement")
        if (!isAgreedAgreement) {
            if (userAgreementDialog == null) {
                userAgreementDialog = UserAgreementDialog()
                userAgreementDialog?.setUserAgreementListener(object : UserAgreementDialog.UserAgreementListener {
                    override fun onAgreeClick() {
                        Log.d(TAG, "onAgreeClick")
                        // The flag is written to both stores, matching isAgreementGrant, which
                        // accepts either one.
                        SpUtil.putBoolean( this@MainActivity, KEY_IS_AGREE_AGREEMENT, true)
                        SuperSpUtil.putString( this@MainActivity, KEY_IS_AGREE_AGREEMENT,"true"
                        )
                        //友盟SDK初始化
                        UMConfigure.init(applicationContext, UMConfigure.DEVICE_TYPE_PHONE, null)
                        // Re-enters the chain; this time showAgreementDialog returns false, so the
                        // upgrade check and login check follow.
                        showDialogs()
                    }
                })
            }
            // isAdded stops the same fragment instance from being shown twice when a resume fires
            // while the dialog is up.
            if (userAgreementDialog != null && !userAgreementDialog!!.isAdded) {
                userAgreementDialog?.show(supportFragmentManager, "UserAgreementDialog")
            }
            // Returns true even when the dialog was already visible, so the rest of the chain
            // still waits.
            return true
        }
        return false
    }

    /**
     * 根据SP存储读取用户协议确认状态
     */
    private fun isAgreementGrant(): Boolean {
        // Agreement counts if either the boolean in SpUtil is true or the string in SuperSpUtil
        // equals "true".
        return SpUtil.getBoolean(this, KEY_IS_AGREE_AGREEMENT, false) ||
                "true" == SuperSpUtil.getString(this, KEY_IS_AGREE_AGREEMENT)
    }

    private fun checkLogin() {
        // Being logged in means only that a non-empty token is stored; the token is not checked
        // here.
        if (!isLogin()) {
            Log.d(TAG, "not login now, start login")
            LoginActivity.start(this)
        } else {
            onLogin()
        }
    }

    /**
     * Public so code outside this class can resume the logged-in path. The account check runs on
     * MiteeIOThread rather than the main thread.
     */
    fun onLogin() {
        checkStoragePermission()
        MiteeIOThread.execute { LoginViewModel.checkMiteeUser(UserInfoHelper.getSelsarixToken(), true) }
    }

    protected fun isLogin(): Boolean {
        return !TextUtils.isEmpty(UserInfoHelper.getSelsarixToken())
    }

    private fun checkStoragePermission() {
        // Once a denial is stored as "denied", the request is never shown again. A "granted" value
        // does not stop the check, but hasPermission then skips the request.
        if ("denied" == SpUtil.getString(this, "main_permission_read_storage")) {
            Log.d(TAG, "MainActivity READ_EXTERNAL_STORAGE permission denied!")
            return
        }
        if (!PermissionsUtil.getInstance().hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionsUtil.getInstance().requestPermission(this, object : PermissionListener {
                override fun permissionGranted(permission: Array<String>) {
                    Log.d(TAG, "MainActivity READ_EXTERNAL_STORAGE permission granted")
                    SpUtil.putString(this@MainActivity, "main_permission_read_storage", "granted")
                }

                override fun permissionDenied(permission: Array<String>) {
                    Log.d(TAG, "MainActivity READ_EXTERNAL_STORAGE request permission denied!")
                    SpUtil.putString(this@MainActivity, "main_permission_read_storage", "denied")
                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    private fun showUpgradeDialog() {
        if(upgrade == null) {
            upgrade = MiiteeUpgradeHelper(this)
            upgrade?.setCallback(object : MiiteeUpgradeHelper.MiiteeUpgradeCallback {
                override fun onUpgradeCheckResult(data: MiiteeUpgradeData?) {
                    Log.d(TAG, "onUpgradeCheckResult : $data")
                    // Switches to the main thread before touching the fragment, whatever thread
                    // the helper calls back on. lifecycleScope drops the work once the activity is
                    // destroyed.
                    lifecycleScope.launch(Dispatchers.Main){
                        mainFragment?.onCheckUpgradeResult(data);
                    }
                }
            })
        }
        // Runs on every showDialogs pass, so each resume after agreement starts a new check.
        upgrade?.checkUpgrade(false)
    }

    private fun createNotificationSettingsIntent(): Intent {
        val intent = Intent()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0 (API level 26) or higher
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Android 5.0 (API level 21) to Android 7.x (API level 25)
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", applicationInfo.uid)
        } else {
            // Android versions prior to 5.0 (API level 21)
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", packageName, null)
        }
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        return intent
    }

    /**
     * Called once from loadContent. Each call appends two fragments, and their order in
     * fragmentsList fixes the page indices.
     */
    private fun initAndUpdateFragment(){
        mainFragment = MainFragment()
        fragmentsList.add(mainFragment!!)

        cloudFragment = CloudFragment()
        // The cloud fragment gets its lifecycle owner and presenter before it is handed to the
        // adapter.
        cloudFragment?.setLifeCycle(this)
        cloudFragment?.setPresenter(CloudPresenter(this))
        fragmentsList.add(cloudFragment!!)


        //显示不同页面
        val mainpageAdapter = MainAdapter(supportFragmentManager, lifecycle, fragmentsList)
        viewPager!!.setAdapter(mainpageAdapter)
    }

    fun getMainFragment(): MainFragment? {
        return mainFragment
    }

    /**
     * Swaps only the reference used for event forwarding; the fragment already in fragmentsList
     * and the adapter is left as it is.
     */
    fun setMainFragment(mainFragment: MainFragment?) {
        this.mainFragment = mainFragment
    }

    fun getCloudFragment(): CloudFragment? {
        return cloudFragment
    }

    fun setCloudFragment(cloudFragment: CloudFragment?) {
        this.cloudFragment = cloudFragment
    }

    /**
     * Entering, leaving and dismissing a room all lead to the same refresh on the home page.
     */
    override fun onRemoteUserEnterRoom(userId: String?) {
        mainFragment?.onRemoteUserRoomChange()
    }

    override fun onRemoteUserLeaveRoom(userId: String?, reason: Int) {
        mainFragment?.onRemoteUserRoomChange()
    }

    override fun onRoomDismiss(roomId: String?, rtcRoomId: String?) {
        mainFragment?.onRemoteUserRoomChange()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // Two back presses within 2000 ms leave the app. For example, a press at t=10000 with
            // exitTime 0 shows the toast and sets exitTime to 10000; a press at 11500 (a gap of
            // 1500) goes home, while a press at 12500 (a gap of 2500) would show the toast again.
            if (System.currentTimeMillis() - exitTime > 2000) {
                ToastUtils.getInstance().showGlobalShort(getString(R.string.miitee_click_again_logout))
                exitTime = System.currentTimeMillis()
            } else {
                try {
                    // 如果需要保持应用后台运行，可调用 Home 操作
                    val home = Intent(Intent.ACTION_MAIN)
                    home.addCategory(Intent.CATEGORY_HOME)
                    home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    // Going to the home screen leaves this activity alive in the background
                    // instead of finishing it.
                    startActivity(home)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    // If the home intent cannot be started, the activity is finished and the
                    // process ends.
                    finish()
                    System.exit(0)
                }
            }
            // Back presses are consumed here in both branches, so the default back handling never
            // runs.
            return true
        }
        return false
    }


}
