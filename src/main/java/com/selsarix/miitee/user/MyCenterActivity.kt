/*
 * Shows the account center screen, with rows for the user's profile, usual screens, update check
 * and about info, plus a logout button. onCreate registers the activity as a LargeScreenHelper
 * listener, builds the views and then starts the update-helper setup and the screen-list load;
 * onDestroy unregisters it. Each onResume refreshes the profile row and runs a silent update
 * check. The needShowUpgradeToast flag separates a tapped check from the automatic one, so only a
 * tap shows the "already latest" dialog. Async results update the rows on the main thread.
 */
package com.selsarix.miitee.user

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.selsarix.miitee.R
import com.selsarix.miitee.about.AboutActivity
import com.selsarix.miitee.base.BaseActivity
import com.selsarix.miitee.dialog.SDialog
import com.selsarix.miitee.login.UserInfoActivity
import com.selsarix.miitee.login.account.LogoutHelper
import com.selsarix.miitee.login.view.CommonTitleBar
import com.selsarix.miitee.newscan.LargeScreenHelper
import com.selsarix.miitee.newscan.MyUsuallyScreenActivity
import com.selsarix.miitee.upgrade.MiiteeUpgradeData
import com.selsarix.miitee.upgrade.MiiteeUpgradeHelper
import com.selsarix.miitee.util.UI
import com.selsarix.miitee.util.logger.SmartConstans
import com.selsarix.mitee.http.data.room.MiteeLargeScreenData
import com.selsarix.mitee.user.UserInfoHelper
import com.gyf.immersionbar.ImmersionBar

import android.content.Intent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MyCenterActivity : BaseActivity(), View.OnClickListener,
	LargeScreenHelper.onLargeScreenListListener {

	val TAG = "MiteeCenter"

	private var titleBar: CommonTitleBar? = null
	private var userinfoLayout: SettingsItemLayout? = null
	private var usuallyScreenLayout: SettingsItemLayout? = null
	private var checkUpgradeLayout: SettingsItemLayout? = null
	private var aboutLayout: SettingsItemLayout? = null
	private var logoutTv: TextView? = null

	private var exitDialog: SDialog? = null
	private var upgradeHelper: MiiteeUpgradeHelper? = null
	/**
	 * True only between a tap on the update row and the next result, so the automatic check in
	 * onResume never pops the latest-version dialog.
	 */
	private var needShowUpgradeToast = false
	/**
	 * Created once and reused on later taps.
	 */
	private var latestDialog: UpgradeLatestTipsDialog? = null

	private val clickListener =
		CommonTitleBar.OnClickListener { position: CommonTitleBar.ClickPosition? ->
			when (position) {
				// Only the left title button has an action; other positions are ignored.
				CommonTitleBar.ClickPosition.LEFT -> finish()
				else -> {}
			}
		}


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_my_center)
		ImmersionBar.with(this).statusBarDarkFont(true).init()
		// Registered before initData triggers loadScreenList, so this activity is a listener when
		// the list loads.
		LargeScreenHelper.instance.register(this)
		// Views are looked up before initData, so the async callbacks have rows to update; until
		// then the safe calls skip the update.
		initView()
		initData()
	}

	fun initView() {
		titleBar = findViewById(R.id.title_bar)
		titleBar?.setOnClickListener(clickListener)
		userinfoLayout = findViewById(R.id.user_info_item)
		usuallyScreenLayout = findViewById(R.id.usually_screen_item)
		checkUpgradeLayout = findViewById(R.id.check_upgrade_item)
		aboutLayout = findViewById(R.id.about_item)
		logoutTv = findViewById(R.id.tv_logout)

		userinfoLayout?.setOnClickListener(this)
		usuallyScreenLayout?.setOnClickListener(this)
		checkUpgradeLayout?.setOnClickListener(this)
		aboutLayout?.setOnClickListener(this)
		logoutTv?.setOnClickListener(this)
		aboutLayout?.setRightText("V " + SmartConstans.getBuildInfo().displayVerName)
	}

	fun initData() {
		upgradeHelper = MiiteeUpgradeHelper(this)
		upgradeHelper?.setCallback(object : MiiteeUpgradeHelper.MiiteeUpgradeCallback {
			override fun onUpgradeCheckResult(data: MiiteeUpgradeData?) {
				Log.d(TAG, "onUpgradeCheckResult : $data")
				// Result UI work is moved to the main thread in the lifecycle scope, so it runs on
				// the UI thread and is cancelled once the activity is destroyed.
				lifecycleScope.launch(Dispatchers.Main) {
					dismissLoading()
					// A null result is treated as "no newer version": the row is cleared, and the
					// dialog appears only if the check came from a tap.
					if (data == null) {
						if (needShowUpgradeToast) {
							if (latestDialog == null) {
								latestDialog = UpgradeLatestTipsDialog()
							}
							latestDialog?.show(
								this@MyCenterActivity.supportFragmentManager,
								UpgradeLatestTipsDialog::class.java.simpleName
							)
							needShowUpgradeToast = false
						}
						setUpgradeText(false)
					} else {
						setUpgradeText(true)
					}
					needShowUpgradeToast = false
				}
			}
		})
		LargeScreenHelper.instance.loadScreenList(false)
	}

	private fun checkUpgrade() {
		// Runs on every resume without showing loading; needShowUpgradeToast stays false, so only
		// the row's text changes.
		upgradeHelper?.checkUpgrade(true)
	}

	private fun setUpgradeText(hasNewVersion: Boolean) {
		if (hasNewVersion) {
			checkUpgradeLayout?.setRightText(getString(R.string.miitee_found_new_version))
			checkUpgradeLayout?.setRightTextLeftIcon(createRedDot())
		} else {
			checkUpgradeLayout?.setRightText("")
			checkUpgradeLayout?.setRightTextLeftIcon(null)
		}
	}

	/**
	 * A 4dp red oval; setSize gives it the intrinsic size that
	 * setCompoundDrawablesWithIntrinsicBounds uses when placing it beside the row's right text.
	 */
	private fun createRedDot(): Drawable {
		val drawable = GradientDrawable()
		drawable.shape = GradientDrawable.OVAL
		drawable.setColor(ContextCompat.getColor(this, R.color.miitee_join_err))
		drawable.setSize(UI.getDp(4), UI.getDp(4))
		drawable.setBounds(0, 0, UI.getDp(4), UI.getDp(4))
		return drawable
	}

	override fun onResume() {
		super.onResume()
		setUserinfo()
		checkUpgrade()
	}

	override fun onPause() {
		super.onPause()
		// Hides the spinner if the user leaves mid-check; the later result calls dismissLoading
		// again.
		dismissLoading()
	}

	override fun onDestroy() {
		super.onDestroy()
		LargeScreenHelper.instance.unregister(this)
	}

	/**
	 * Re-read on each resume, so profile edits made in UserInfoActivity show on return. With no
	 * user info the row is left unchanged.
	 */
	fun setUserinfo() {
		val userInfo = UserInfoHelper.getImUserInfo()
		if (userInfo != null) {
			val avatar = userInfo.avatar
			if (TextUtils.isEmpty(avatar)) {
				userinfoLayout?.setLeftIcon(R.drawable.icon_mine_default_unhead)
			} else {
				// An avatar starting with neither scheme leaves the icon as it was, although the
				// nickname is still set.
				if (avatar.startsWith("https")) {
					userinfoLayout?.setLeftIcon(avatar)
				} else {
					// Plain http avatars are loaded over https instead
					if (avatar.startsWith("http")) {
						// replaceFirst changes only the first "http", which is the scheme here
						// because the string starts with it; "http:" becomes "https:".
						val httpsAvatar = avatar.replaceFirst("http".toRegex(), "https")
						userinfoLayout?.setLeftIcon(httpsAvatar)
					}
				}
			}
			userinfoLayout?.setLeftText(userInfo.nickname)
		}
	}

	override fun onClick(v: View?) {
		// Any click cancels a pending "latest" dialog; only the update row sets the flag back to
		// true below.
		needShowUpgradeToast = false
		// Rows are matched by reference against the views stored in initView.
		if (v == userinfoLayout) {
			val userInfoIntent = Intent(this, UserInfoActivity::class.java)
			this.startActivity(userInfoIntent)
		} else if (v == usuallyScreenLayout) {
			this.startActivity(Intent(this, MyUsuallyScreenActivity::class.java))
		} else if (v == checkUpgradeLayout) {
			showLoading()
			needShowUpgradeToast = true
			upgradeHelper?.checkUpgrade(true)
		} else if (v == aboutLayout) {
			AboutActivity.start(this)
		} else if (v == logoutTv) {
			logoutAccount()
		}
	}

	private fun logoutAccount() {
		val title = getString(R.string.miitee_are_you_sure_logout)
		// "Miitee" fills the format placeholder in the localized warning text.
		val content = String.format(getString(R.string.miitee_logout_can_not_use), "Miitee")
		val cancel = getString(R.string.cancel)
		val sure = getString(R.string.sure)
		val listener: SDialog.SDialog2Listener = object : SDialog.SDialog2Listener {
			override fun onClick(isLeft: Boolean, view: View?) {
				// The left (cancel) button only closes the dialog; the right one logs out and
				// closes this screen.
				if (isLeft) {
					exitDialog?.dismiss()
				} else {
					LogoutHelper.logout()
					finish()
				}
			}
		}
		// A new dialog is built on each tap and replaces the stored reference.
		exitDialog = SDialog(
			this,
			title,
			content,
			cancel,
			sure,
			R.color.color_black_a80,
			R.color.color_FFFF326C,
			listener
		)
		exitDialog?.show()
	}

	override fun onDataLoaded(list: List<MiteeLargeScreenData>) {
		// An empty list leaves the row's previous count text in place.
		if (list.size > 0) {
			usuallyScreenLayout?.setRightText(getString(R.string.use_screen_count, list.size))
		}
	}

	/**
	 * Loading state from LargeScreenHelper is not shown on this screen.
	 */
	override fun onLoadStart(showLoading: Boolean) {
	}

	override fun onLoadFinish(showLoading: Boolean) {
	}
}
