package com.selsarix.mitee.tv.connect.view.connectanim

import android.content.Context
import android.widget.FrameLayout

import com.selsarix.mitee.tv.utils.UI

class ConnectLayout(context: Context) : FrameLayout(context) {
  private val items = ArrayList<AnimItemView>()
  // The delayed starts of the first three items, kept so that stopAll can take back those not run yet.
  private val starts = List(3) { i -> Runnable { items[i].startLoading() } }

  init {
    val lp1 = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    layoutParams = lp1
    val size = 4  //主动添加4个
    // All four items share one params object: scaled 1920x2160, shifted down by scaled 1080.
    val lp = LayoutParams(UI.scaledSize(1920), UI.scaledSize(2160))
    lp.topMargin = UI.scaledSize(1080)
    for (i in 1..size) {
      val itemView = AnimItemView(context)
      addView(itemView, lp)
      items.add(itemView)
    }
  }

  //依次延迟启动前三个动画
  fun startSequence() {
    // Delays are in milliseconds. The indexes rely on init having added four items.
    postDelayed(starts[0], 1000)
    postDelayed(starts[1], 2000)
    postDelayed(starts[2], 3000)
  }

  fun stopAll() {
    starts.forEach { removeCallbacks(it) }
    for (item in items) {
      item.stopLoading()
    }
  }

}
