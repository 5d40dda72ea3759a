/*
 * Builds a test screen that places a CloudPresenter's view in a FrameLayout and overlays a
 * horizontal row of buttons to drive it at runtime. The presenter is created and configured first,
 * then its view is attached, and the buttons are added last so they draw above it. Each button
 * calls one presenter operation: switching the scene to normal meeting, installing a custom top
 * presenter, or toggling grid and linear content. The fifth button opens an order-config dialog.
 * All listeners reach the presenter through the nullable field, so they do nothing if it is null.
 */
package com.selsarix.miitee.homepage.newcloud

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.selsarix.miitee.R
import com.selsarix.miitee.base.BaseActivity
import com.selsarix.miitee.order.OrderConfigDialogFragment
import com.selsarix.mitee.cloud.CloudListDialog
import com.gyf.immersionbar.ImmersionBar

class TestCloud: BaseActivity() {

    /**
     * Kept as a field so the click listeners created in onCreate can reach the presenter after
     * onCreate returns; null until then.
     */
    var p: CloudPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // White status bar with dark icons, and fitsSystemWindows keeps the content from drawing
        // beneath it.
        ImmersionBar.with(this).statusBarColor(R.color.white)
            .statusBarDarkFont(true)
            .fitsSystemWindows(true)
            .init()

        // Starts in the netdisk scene with the select button hidden; changMode switches the scene
        // later.
        p = CloudPresenter(this, CloudConfig().apply {
            showSelectBtn = false
            scene = CloudScene.NETDISK
        })
        p?.setTopBarBgColor(resources.getColor(R.color.white))
        p?.disableRefresh(true)
        var container = FrameLayout(this)
        setContentView(container)
        // The view is attached only when getView returns non-null.
        if (p?.getView() != null) {
            container.addView(p?.getView())
        }

        var l = LinearLayout(this)
        l.orientation = LinearLayout.HORIZONTAL

        var b = Button(this)
        b.text = "CHANGE MODE"
        b.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                p?.changMode(CloudScene.NORMAL_MEETING)
            }

        })
        var btnTop = Button(this)
        btnTop.text = "CHANGE TOP"
        btnTop.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Anonymous top presenter whose only content is a plain TextView.
                var topP = object: BaseCloudTopPresenter() {
                    override fun getView(): View {
                        var t = TextView(this@TestCloud)
                        t.text = "test top"
                        return t
                    }
                }
                // The host is set on the top presenter before setTopPresenter installs it, so it
                // already has its host when installed.
                p?.let { topP.setHostPresenter(it) }
                p?.setTopPresenter(topP)
            }
        })
        var btnGrid = Button(this)
        btnGrid.text = "CHANGE GRID"
        btnGrid.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                p?.setContentStyle(ContentStyle.GRID)
            }
        })

        var btnLinear = Button(this)
        btnLinear.text = "CHANGE LINEAR"
        btnLinear.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                p?.setContentStyle(ContentStyle.LINEAR)
            }
        })

        var dialog = CloudListDialog()
        dialog.setCloudPresenter(CloudPresenter(this, CloudConfig().apply {
            showSelectBtn = false
            scene = CloudScene.NORMAL_MEETING
        }))

        var btnDialog = Button(this)
        btnDialog.text = "SHOW DIALOG"
        btnDialog.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                var d = OrderConfigDialogFragment()

                // Shown on the activity's own fragment manager under the tag "test".
                d.show(this@TestCloud.supportFragmentManager, "test")
            }
        })

        // The row spans the full width and is centred vertically; it is added after the presenter
        // view, so FrameLayout draws it on top.
        container.addView(l, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))

        // A weight of 1 on each of the five buttons splits the row's leftover width equally among
        // them.
        l.addView(b, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        l.addView(btnTop, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        l.addView(btnGrid, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        l.addView(btnLinear, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        l.addView(btnDialog, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
    }
}
