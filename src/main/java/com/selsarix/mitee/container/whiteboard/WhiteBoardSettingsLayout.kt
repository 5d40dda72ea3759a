/*
 * A whiteboard toolbar that inflates a row of pen, eraser, move, undo, redo, clear and save
 * buttons and sends each debounced click through onClick, which reports user actions to the host
 * through callback as an integer code plus optional BoardData. The pen, eraser, clear and save
 * popups are built on first use, kept in fields, reused later, and placed from the on-screen
 * rectangles of toolbar views. The host must call applySyncState with true before any click has an
 * effect, and it pushes undo/redo availability and save-popup content back in through the update
 * and save methods.
 */
package com.selsarix.mitee.container.whiteboard

import android.Manifest
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import com.selsarix.miitee.util.ToastHelper
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.AppConfig2
import com.selsarix.mitee.AppServices
import com.selsarix.mitee.R
import com.selsarix.mitee.screen.ScreenMetrics
import com.selsarix.mitee.tv.utils.TvUtils
import java.io.Serializable

open class WhiteBoardSettingsLayout(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Secondary constructor for code and XML inflation; it passes 0 as defStyleAttr.
     */
    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0)

    lateinit var settingsLayout: ViewGroup
    lateinit var eraserBtn: ImageButton
    lateinit var penBtn: ImageButton
    lateinit var moveBtn: ImageButton
    lateinit var undoBtn: ImageButton
    lateinit var redoBtn: ImageButton
    lateinit var saveBtn: ImageButton
    lateinit var clearCanvasBtn: ImageButton

    /**
     * Holds whichever of pen, move or eraser is the current mode; onClick clears its selected
     * state before selecting the new one, and bindViews starts it at penBtn.
     */
    var lastClickView: View? = null
    /**
     * Gate the undo and redo clicks; only updateUndoState and updateRedoState change them.
     */
    var canUndo = false
    var canRedo = false
    /**
     * While false, onClick only shows a toast, so every button is inert until
     * applySyncState(true).
     */
    var syncCompleted = false
    var savePopupWindow: SavePopWindow? = null

    var penPopWindow: PenPopWindow? = null
    var eraserPopupWindow: EraserPopWindow? = null
    var clearPopupWindow: ClearPopWindow? = null

    open class BoardData : Serializable
    data class PenData(var size: Int, var color: String, var isChecked: Boolean) : BoardData()
    /**
     * updateEraserIcon treats type 1 as the normal eraser icon and any other value as the
     * paragraph icon.
     */
    data class EraserData(var type: Int) : BoardData()

    /**
     * One PenData per colors entry, rebuilt by fillPenData; it is handed to PenPopWindow only when
     * that popup is first created.
     */
    val dataList = mutableListOf<PenData>()
    var checkedIndex = WhiteBoardSdk.DEFAULT_CHECKED_INDEX

    /**
     * Action codes sent from this class are 1 pen chosen, 3 move, 4 undo, 5 redo, 6 save and 7
     * clear confirmed; the default ignores them all.
     */
    var callback: (Int, BoardData?) -> Unit = { _, _ -> }

    var saveAnchorView: View? = null

    /**
     * This runs inside the primary constructor, so an override of getLayoutId or bindViews runs
     * before a subclass's own fields are initialized.
     */
    init {
        val view = inflate(context, getLayoutId(), this)
        bindViews(view)
    }

    open fun getLayoutId(): Int = R.layout.layout_white_board_settings

    companion object {
        /**
         * The list order fixes the indices that fillPenData stores in checkedIndex.
         */
        private val colors = mutableListOf(
            "#FFFFFFFF",
            "#FF000000",
            "#FFFF0000",
            "#FFFF8900",
            "#FF00EAE8",
            "#FF00CF9D",
            "#FF2EDC00",
            "#FFF5E100",
            "#FF10A9FF",
            "#FF1B68FF",
            "#FF6F4CFF",
            "#FFAC38FF"
        )

        /**
         * 获取画笔颜色列表
         * @return 颜色字符串列表
         */
        fun getColors(): List<String> = colors
    }

    /**
     * Recomputed on each read; on a TV build running on a TV device it is 0.3351 of the screen
     * width less UI.scale(50), e.g. 1920 wide with scale(50)=50 gives (1870 × 0.3351) = 626.6,
     * truncated to 626.
     */
    val qrCodeSide: Int
        get() = if (AppConfig2.holder.isTv() && TvUtils.instance.isTvDevice()) {
            ((ScreenMetrics.getScreenWidth(context) - UI.scale(50)) * 0.3351).toInt()
        } else {
            UI.scale(240)
        }

    open fun bindViews(view: View) {
        settingsLayout = view.findViewById(R.id.settings_container)
        penBtn = view.findViewById(R.id.pen_setting_btn)
        eraserBtn = view.findViewById(R.id.eraser_setting_btn)
        moveBtn = view.findViewById(R.id.move_canvas_btn)
        undoBtn = view.findViewById(R.id.undo_btn)
        redoBtn = view.findViewById(R.id.redo_btn)
        saveBtn = view.findViewById(R.id.save_btn)
        clearCanvasBtn = view.findViewById(R.id.clear_canvas_btn)

        // 保存按钮的锚点
        saveAnchorView = view.findViewById(R.id.save_popup_anchor)

        // 初始化Undo/Redo按钮状态（默认禁用）
        undoBtn.alpha = 0.4f
        // 0.4 alpha is the disabled look, the same value updateUndoState and updateRedoState use
        // for false.
        redoBtn.alpha = 0.4f
        undoBtn.isEnabled = false
        redoBtn.isEnabled = false

        // 设置点击事件，添加防抖动机制
        setDebouncedClickListener(penBtn, this)
        setDebouncedClickListener(eraserBtn, this)
        setDebouncedClickListener(moveBtn, this)
        setDebouncedClickListener(undoBtn, this)
        setDebouncedClickListener(redoBtn, this)
        setDebouncedClickListener(clearCanvasBtn, this)
        setDebouncedClickListener(saveBtn, this)

        // 延迟设置默认选中状态
        penBtn.post {
            selectPenButton()
        }
        lastClickView = penBtn
    }

    override fun onClick(view: View?) {
        // Blocks every button, including undo and redo, until history sync is reported done.
        if (!syncCompleted){
            ToastHelper.get().show("历史数据同步中")
            return
        }
        // Only these three are mode buttons; undo, redo, clear and save leave the selection as it
        // is.
        if (view == penBtn || view == moveBtn || view == eraserBtn) {
            lastClickView?.isSelected = false
            view?.isSelected = true

            // When leaving eraser mode, eraserBtn has just been deselected, so updateEraserIcon
            // sets the white tint; clicking eraser again reselects it first and keeps the
            // highlight. With no eraser popup yet, type 1 is assumed.
            if (lastClickView==eraserBtn){
                updateEraserIcon(eraserPopupWindow?.getSelectedEraser()?:EraserData(1), "reset")
            }

            lastClickView = view
        }

        when (view) {
            penBtn -> {
                // A showing popup is not shown a second time.
                if (penPopWindow?.isShowing() == true) return
                if (penPopWindow == null) {
                    penPopWindow = PenPopWindow(context)
                    // An empty list means applySyncState never filled it; "#ffffff" matches the
                    // first color case-insensitively, so checkedIndex becomes 0.
                    if (dataList.isEmpty()) {
                        fillPenData("#ffffff", 10)
                    }
                    penPopWindow?.setData(dataList, checkedIndex)
                    // Each dismissal reports code 1 with the pen the popup currently has selected.
                    penPopWindow?.setOnDismissListener {
                        callback.invoke(1, penPopWindow?.getSelectedPen())
                    }
                }
                showPenPopup(AppConfig2.holder.isPad())
            }

            eraserBtn -> {
                if (eraserPopupWindow?.isShowing() == true) return
                if (eraserPopupWindow == null) {
                    // Both variants receive callback directly, so eraser choices reach the host
                    // without passing through this class.
                    eraserPopupWindow = if (AppConfig2.holder.isPad()){
                        EraserPopWindow(context, callback)
                    } else {
                        BasicEraserPopWindow(context, callback)
                    }
                } else {
                    // 刷新样式
                    eraserPopupWindow?.refreshStyles()
                }
                // eraserBtn was selected just above, so the icon gets the highlight tint here.
                updateEraserIcon(eraserPopupWindow!!.getSelectedEraser(), "click")
                showEraserPopup(AppConfig2.holder.isPad())
            }

            moveBtn -> {
                callback.invoke(3, null)
            }

            undoBtn -> {
                if (canUndo) {
                    callback.invoke(4, null)
                }
            }

            redoBtn -> {
                if (canRedo) {
                    callback.invoke(5, null)
                }
            }

            clearCanvasBtn -> {
                if (clearPopupWindow?.isShowing() == true) return
                if (clearPopupWindow == null) {
                    clearPopupWindow = ClearPopWindow(context = context) {
                        callback.invoke(7, null)
                    }
                }
                showClearPopup()
            }

            saveBtn -> {
                // With no permission service, the save button does nothing.
                val permissionRequest = AppServices.permissionRequest()
                permissionRequest?.request(
                    context,
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    // 权限允许时显示保存弹窗
                    if (it) {
                        // This returns only from the permission lambda.
                        if (savePopupWindow?.isShowing() == true) return@request
                        if (savePopupWindow == null) {
                            // The popup built here is kept for later clicks, so the device kind is
                            // checked once; the TV variant reports null data while the others
                            // report a BoardData.
                            savePopupWindow = if (AppConfig2.holder.isTv() && TvUtils.instance.isTvDevice()) {
                                TvSavePopWindow(context = context) { callback.invoke(6, null) }
                            } else if (AppConfig2.holder.isPad()){
                                PadSavePopWindow(context = context) { callback.invoke(6, BoardData()) }
                            } else {
                                SavePopWindow(context = context) { callback.invoke(6, BoardData()) }
                            }
                        }
                        positionSavePopup(AppConfig2.holder.isPad())
                        // Code 6 is sent each time the popup is opened, apart from whatever the
                        // popup itself reports.
                        callback.invoke(6, null)
                    }
                }

            }
        }
    }

    /** 选中画笔按钮
     * */
    private fun selectPenButton() {
        penBtn.isSelected = true
    }

    /**
     * Matching is whole-string and case-insensitive: "#ffff0000" checks index 2, while a six-digit
     * "#ff0000" matches nothing, so every entry is unchecked and checkedIndex keeps its previous
     * value. A null size becomes 10 for every entry.
     */
    private fun fillPenData(color: String?, size: Int?) {
        dataList.clear()
        for (value in colors.withIndex()) {
            var checked = false

            // 判断颜色是否为当前选择的颜色
            if (color != null) {
                if (color.equals(value.value, true)) {
                    checked = true
                }
            }
            if (checked) {
                this.checkedIndex = value.index
            }
            var data = PenData(size ?: 10, value.value, checked)
            dataList.add(data)
        }
    }

    /**
     * Enables the button and sets it to full alpha when true, or disables it at 0.4 alpha when
     * false.
     */
    fun updateUndoState(b: Boolean) {
        canUndo = b
        undoBtn.isEnabled = b
        undoBtn.alpha = if (b) 1.0f else 0.4f
    }

    fun updateRedoState(b: Boolean) {
        canRedo = b
        redoBtn.isEnabled = b
        redoBtn.alpha = if (b) 1.0f else 0.4f
    }

    /**
     * A false value blocks clicks again but leaves dataList as it was.
     */
    fun applySyncState(syncCompleted: Boolean, penColor: String?, strokeSize: Int?) {
        Log.e("MiteeBoard", "color = $penColor,mHistoryDataSyncCompleted =$syncCompleted")
        this.syncCompleted = syncCompleted

        // 历史数据同步完成后填充画笔数据
        if (this.syncCompleted) {
            fillPenData(penColor, strokeSize)
        }
    }

    fun dismissSavePopup() {
        savePopupWindow?.dismiss()
    }

    /**
     * This only refreshes a popup that is already showing; it never opens one.
     */
    fun showSavePopup() {
        if (isSavePopupShowing()) {
            savePopupWindow?.refresh()
        }
    }

    /** The picture is up and its code shown, or it failed: the popup stops waiting. */
    fun hideSavePopup() {
        savePopupWindow?.hideLoading()
    }

    fun resetSavePopup() {
        if (isSavePopupShowing()) {
            savePopupWindow?.reset()
        }
    }

    fun setQrBitmap(bitmap: Bitmap?) {
        if (isSavePopupShowing()) {
            savePopupWindow?.setQrBitmap(bitmap)
        }
    }

    fun updateSavePopup(shouldShowApp: Boolean) {
        if (isSavePopupShowing()) {
            savePopupWindow?.update(shouldShowApp)
        }
    }

    fun isSavePopupShowing(): Boolean = savePopupWindow?.isShowing() == true

    /**
     * On pad, x comes from the save button's left edge and y is measured up from the screen
     * bottom; on phone, the popup is top-anchored at x = scale(76), scale(172) above the anchor
     * view's bottom.
     */
    open fun positionSavePopup(isPad: Boolean) {
        val settingsRect = getScreenRect(saveAnchorView)
        val saveBtnRect = getScreenRect(saveBtn)

        if (isPad) {
            // PAD 设备逻辑：以 saveBtn 左侧为基准
            val xOfPopup = saveBtnRect.left - UI.scale(19)
            val yOfPopup = UI.scale(80 - 24)
            savePopupWindow?.showAtLocation(saveBtn, Gravity.BOTTOM or Gravity.START, xOfPopup, yOfPopup)
        } else {
            // PHONE 设备逻辑：以 saveAnchor 底部为基准
            val yOfPopup = settingsRect.bottom - UI.scale(120 + 52)
            savePopupWindow?.showAtLocation(saveBtn, Gravity.START or Gravity.TOP, UI.scale(76), yOfPopup)
        }
    }

    /**
     * Restores pen mode and the plain eraser icon without going through onClick, so no sync check
     * runs and no callback fires.
     */
    fun resetToPen() {
        eraserBtn.setImageResource(R.drawable.icon_eraser_normal)
        eraserBtn.imageTintList = ColorStateList.valueOf(Color.WHITE)
        lastClickView?.isSelected = false
        penBtn.isSelected = true
        lastClickView = penBtn
    }

    // 显示画笔弹窗
    open fun showPenPopup(isPad: Boolean) {
        // Gravity.BOTTOM makes y a distance up from the screen bottom, while x is offset from the
        // toolbar's left edge.
        val settingsRect = getScreenRect(settingsLayout)

        penPopWindow?.let {
            if (isPad) {
                // 平板逻辑
                val x = settingsRect.left - UI.scale(64)
                val y = UI.scale(80 - 24)
                it.showAtLocation(penBtn, Gravity.BOTTOM or Gravity.START, x, y)
            } else {
                // 手机逻辑
                val x = settingsRect.left - UI.scale(75)
                val y = UI.scale(120 - 51)
                it.showAtLocation(penBtn, Gravity.BOTTOM or Gravity.START, x, y)
            }
        }
    }

    // 显示橡皮擦弹窗
    open fun showEraserPopup(isPad: Boolean) {
        val settingsRect = getScreenRect(settingsLayout)

        eraserPopupWindow?.let {
            if (isPad) {
                // 平板逻辑
                val x = settingsRect.left - UI.scale(14)
                val y = UI.scale(80 - 24)
                it.showAtLocation(eraserBtn, Gravity.BOTTOM or Gravity.START, x, y)
            } else {
                // 手机逻辑
                val x = settingsRect.left + UI.scale(8)
                val y = UI.scale(120 - 51)
                it.showAtLocation(eraserBtn, Gravity.BOTTOM or Gravity.START, x, y)
            }
        }
    }

    /**
     * Top-anchored at a fixed x, with y scale(56) above the toolbar's bottom edge.
     */
    open fun showClearPopup() {
        val settingsRect = getScreenRect(settingsLayout)

        clearPopupWindow?.let { clearPopupWindow ->
            val x = UI.scale(80 - 4)
            val y = settingsRect.bottom - UI.scale(80 - 24)
            clearPopupWindow.showAtLocation(clearCanvasBtn, Gravity.START or Gravity.TOP, x, y)
        }
    }

    /**
     * The bounds are measured on the first call and cached, so later moves or resizes of this view
     * are not seen; the result is true only for a point outside while eraser mode is active.
     */
    fun isTouchOutside(x: Float, y: Float): Boolean {
        if (viewBounds == null) {
            viewBounds = RectF(getScreenRect(this))
        }

        return viewBounds!!.contains(x, y).not() && eraserBtn.isSelected
    }

    private var viewBounds: RectF? = null

    // 添加防抖动的点击监听器
    fun setDebouncedClickListener(button: ImageButton, listener: View.OnClickListener) {
        // Captured per call, so each button keeps its own time: clicks at 1000 and 1200 ms drop
        // the second, yet 1350 passes because a dropped click does not reset the time.
        var lastClickTime = 0L
        button.setOnClickListener { view ->
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastClickTime >= 300) { // 300ms的防抖动时间
                lastClickTime = currentTime
                listener.onClick(button)
            } else {
                Log.e("MiteeBoard", "duplicate click ")
            }
        }
    }

    /**
     * A null view yields an all-zero Rect; width and height are read as they are, so a view not
     * yet laid out gives a zero-size rectangle.
     */
    private fun getScreenRect(view: View?): Rect {
        if (view == null) {
            return Rect()
        }
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return Rect(
            location[0],
            location[1],
            location[0] + view.width,
            location[1] + view.height
        )
    }


    fun dismissAllPopups() {
        savePopupWindow?.dismiss()
        penPopWindow?.dismiss()
        eraserPopupWindow?.dismiss()
        clearPopupWindow?.dismiss()
    }


    /**
     * The popups are dismissed with the view, but their fields stay set and are reused if the view
     * is attached again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        dismissAllPopups()
    }

    /**
     * The icon follows the eraser type, while the tint follows whether eraserBtn is selected at
     * the moment of the call, so callers must set the selection first.
     */
    fun updateEraserIcon(selected: EraserData, from: String) {
        val eraserId = selected.type
        val isEraserSelected = eraserId == 1
        val wasEraserSelected = eraserBtn.isSelected

        if (isEraserSelected) {
            eraserBtn.setImageResource(R.drawable.icon_eraser_normal)
        } else {
            eraserBtn.setImageResource(R.drawable.icon_eraser_paragraph)
        }

        if (wasEraserSelected) {
            eraserBtn.imageTintList = ColorStateList.valueOf(EraserPopWindow.getHighlightColor())
        } else {
            eraserBtn.imageTintList = ColorStateList.valueOf(Color.WHITE)
        }
    }

}
