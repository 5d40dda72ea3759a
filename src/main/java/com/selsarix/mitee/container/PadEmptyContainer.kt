/*
 * Shows the bound screen's nickname on the pad home page, and switches to a sharing layout whose
 * title names the sharer and the file category when a file preview is present. onViewCreated looks
 * up the views, routes clicks to the listener, applies the stored preview and starts a
 * screen-shadow request on the IO dispatcher. That request's support_speaker flag decides whether
 * the control button shows and where the end-user text is anchored. setShareScreenCornerVisible
 * stores the preview even before the view exists, and onRefresh calls it again while no sharer
 * name has been resolved.
 */
package com.selsarix.mitee.container

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope

import com.selsarix.miitee.util.UI
import com.selsarix.mitee.R
import com.selsarix.mitee.cos.data.FileCategory
import com.selsarix.mitee.cos.data.FilePreviewData
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.screen.bind.BindScreenManager
import com.selsarix.mitee.user.AppContextProvider
import com.selsarix.mitee.user.UserManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 平板镜像未共享投屏内容的首页
 */
class PadEmptyContainer : BaseEmptyContainer() {

	companion object {
	}

	/**
	 * View references filled in onViewCreated from container_user_screen; every use goes through
	 * ?. so a missing view is skipped.
	 */
	private var deviceNameText: TextView? = null
	private var connectScreenBtn: ImageView? = null
	private var whiteBoardBtn: ImageView? = null
	private var contentBtn: TextView? = null
	private var controlBtn: TextView? = null
	private var waitContentText: TextView? = null
	private var endUserText: TextView? = null

	private var extraBtn: TextView? = null

	/**
	 * Last preview given to setShareScreenCornerVisible; it can only be set inside the class, is
	 * cleared in onDestroy, and is reapplied by onViewCreated and onRefresh.
	 */
	var currentFilePreviewData: FilePreviewData? = null
		private set

	/**
	 * True while a preview is shown; it is assigned inside the main-thread coroutine, so it only
	 * changes when the fragment is added.
	 */
	var cornerVisible = false

	/**
	 * Nickname of the room member whose uid equals the preview's userId; null or empty makes
	 * onRefresh run the lookup again.
	 */
	var sharer: String? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(R.layout.container_user_screen, container, false)
	}

	override fun onDestroy() {
		super.onDestroy()
		sharer = null
		currentFilePreviewData = null
	}

	override fun onResume() {
		super.onResume()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		waitContentText = view.findViewById(R.id.wait_content)
		deviceNameText = view.findViewById(R.id.device_name)
		connectScreenBtn = view.findViewById(R.id.connectScreenBtn)
		whiteBoardBtn = view.findViewById(R.id.whiteBoardBtn)
		controlBtn = view.findViewById(R.id.controlBtn)
		contentBtn = view.findViewById(R.id.contentBtn)
		endUserText = view.findViewById(R.id.endUser)

		deviceNameText?.text = BindScreenManager.getBindScreen()?.extra?.nickname

		contentBtn?.setOnClickListener {
			listener?.onContentClick()
		}
		whiteBoardBtn?.setOnClickListener {
			listener?.onWhiteBoardClick()
		}


		connectScreenBtn?.setOnClickListener {
			listener?.onConnectScreenClick()
		}
		extraBtn?.setOnClickListener {
			listener?.onExtraClick()
		}
		controlBtn?.setOnClickListener {
			// The button is tinted before the listener gets the clicked view.
			setControlBtnTint("#33ffffff")
			listener?.onControlScreen(it)
		}

		endUserText?.setOnClickListener {
			listener?.onExtraClick()
		}

		// Calls made before the view existed only stored the preview, so the layout is brought up
		// to date here.
		setShareScreenCornerVisible(currentFilePreviewData)
		fetchScreenShadow()
	}

	private fun fetchScreenShadow() {
		lifecycleScope.launch(Dispatchers.IO) {
			// No request is made when there is no bound screen or it has no screen_uid; a null
			// response is ignored without logging.
			BindScreenManager.getBindScreen()?.screen_uid?.let { screenUid ->
				val res = ApiFactory.create(HttpConfig2.defaultConfig)
					.getScreenShadow(UserManager.getCurrentUser()?.access_token, screenUid)

				if (res != null) {
					val shadowData = res.data
					// All four checks must pass; any failure only logs the response and leaves the
					// control button unchanged.
					if (res.isSuccess && shadowData != null && !TextUtils.isEmpty(shadowData.shadow_reported) && shadowData.shadowReport != null) {
						try {
							val shadowReport = shadowData.shadowReport
							Log.d(logTag, "get shadow data = $shadowReport")
							shadowReport?.support_speaker?.let {
								// Only the exact string "1" counts as speaker support; a null
								// support_speaker leaves the button as it is. The called method
								// moves to the main thread itself.
								updateScreenControlBtnVisible(TextUtils.equals(it, "1"))
							}
						} catch (e: Exception) {
							Log.d(logTag, "get screen shadow e : $e")
						}
					} else {
						Log.d(logTag, "get screen shadow failed : $res")
					}
				}
			}
		}
	}

	@SuppressLint("SetTextI18n")
	fun setShareScreenCornerVisible(filePreviewData: FilePreviewData?) {
		// Reset so a nickname from an earlier preview is never shown for a new one.
		sharer = null
		currentFilePreviewData = filePreviewData
		// When the fragment is not added, only the two fields above change and the views are
		// untouched.
		if (isAdded) {
			lifecycleScope.launch(Dispatchers.Main) {
				cornerVisible = filePreviewData != null
				Log.d(
					logTag,
					"setShareScreenCornerVisible cornerVisible=$cornerVisible isAdd=${isAdded} currentFilePreviewData?.userId=${filePreviewData?.userId}"
				)
				val layoutParams =
					deviceNameText?.layoutParams as ConstraintLayout.LayoutParams
				// Sharing layout: title below guideline2 at 23sp with the content button;
				// otherwise title below guideline3 at 28sp with the wait text.
				if (cornerVisible) {
					layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
					layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
					layoutParams.topToBottom = R.id.guideline2
					deviceNameText?.textSize = 23.0f
					deviceNameText?.layoutParams = layoutParams
					contentBtn?.visibility = View.VISIBLE
					waitContentText?.visibility = View.GONE

					// The first member with a matching uid wins; a null member list or no match
					// leaves sharer null, and the title is then built without a name.
					filePreviewData?.userId?.let { userId ->
						if (member?.members != null) {
							for (roomMember in member?.members!!) {
								Log.d(logTag, "it=${roomMember.uid} userId=$userId")
								if (TextUtils.equals(roomMember.uid, userId)) {
									sharer = roomMember.nickname
									break
								}
							}
						}
						Log.d(logTag, "sharer=$sharer")
						deviceNameText?.text =
							buildShareTitle(sharer, filePreviewData.fileCategory)
					}
				} else {
					layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
					layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
					layoutParams.topToBottom = R.id.guideline3
					deviceNameText?.textSize = 28.0f
					deviceNameText?.layoutParams = layoutParams
					contentBtn?.visibility = View.GONE
					deviceNameText?.text =
						BindScreenManager.getBindScreen()?.extra?.nickname

					waitContentText?.visibility = View.VISIBLE
				}
			}
		}
	}

	fun setControlBtnTint(colorString: String) {
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse.
		val colorStateList = ColorStateList.valueOf(Color.parseColor(colorString))
		controlBtn?.backgroundTintList = colorStateList
	}

	fun updateScreenControlBtnVisible(supportSpeaker: Boolean) {
		Log.d(logTag, "updateScreenControlBtnVisible: ${supportSpeaker}")
		lifecycleScope.launch(Dispatchers.Main) {
			val layoutParams = endUserText?.layoutParams as ConstraintLayout.LayoutParams
			// With speaker support the end-user text is anchored to the control button's start
			// with a 24dp end margin; without it, to the parent's end.
			if (supportSpeaker) {
				controlBtn?.visibility = View.VISIBLE
				layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
				layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
				layoutParams.endToStart = R.id.controlBtn
				layoutParams.marginEnd = UI.dp2px(24)
				endUserText?.layoutParams = layoutParams
			} else {
				controlBtn?.visibility = View.GONE
				layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
				layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
				layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
				endUserText?.layoutParams = layoutParams
			}
		}
	}

	fun updateVoiceIcon(mic: Boolean, speaker: Boolean) {
		lifecycleScope.launch(Dispatchers.Main) {
		}
	}

	private fun buildShareTitle(
		sharerName: String?,
		category: FileCategory
	): String? {
		// A null or empty name gives prefix plus category; otherwise the name comes first with a
		// space, e.g. name N, prefix P, category C gives "N PC".
		return if (TextUtils.isEmpty(sharerName)) {
			val sharerTip = AppContextProvider.appContext.getString(R.string.pad_share_prefix)
			val name = getFileCategoryName(category)
			sharerTip + name
		} else {
			val sharerTip = AppContextProvider.appContext.getString(R.string.pad_share_prefix)
			val name = getFileCategoryName(category)
			"${sharerName!!} $sharerTip$name"
		}
	}

	/**
	 * Maps a category to its label; all three share-screen variants share one label, and any other
	 * value falls back to the unknown label.
	 */
	private fun getFileCategoryName(category: FileCategory): String {
		return AppContextProvider.appContext.getString(
			when (category) {
				FileCategory.DOC -> R.string.file_category_doc
				FileCategory.IMAGE -> R.string.file_category_image
				FileCategory.VIDEO -> R.string.file_category_video
				FileCategory.DLNA_DMR -> R.string.file_category_dlna_dmr
				FileCategory.SHARE_SCREEN, FileCategory.SHARE_SCREEN_SELF, FileCategory.WEB_SHARE_SCREEN -> R.string.file_category_share_screen
				FileCategory.URL -> R.string.file_category_url
				FileCategory.CLOUD -> R.string.file_category_cloud
				FileCategory.WHITE_BOARD -> R.string.file_category_whiteboard
				else -> {
					R.string.file_category_unknown
				}
			}
		)
	}

	override fun onRefresh() {

		Log.d(logTag, "onMemberListLoaded...sharer=${sharer}, currentFilePreviewData=${currentFilePreviewData}")
		// Only retries while no sharer name is known and a preview is stored, so the title can
		// pick up the nickname once the member list holds it.
		if (TextUtils.isEmpty(sharer)) {
			currentFilePreviewData?.let {
				setShareScreenCornerVisible(it)
			}
		}
	}

	override fun onPreviewChanged(data: FilePreviewData?, active: Boolean) {
	}

	fun onStateChanged() {
	}

}
