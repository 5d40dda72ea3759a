/*
 * A click listener base that filters clicks before calling onSingleClick. A click within 300 ms of
 * the last accepted one is dropped. When there is no connection, a network-error toast is shown
 * instead, using the tip if one was given.
 */
package com.selsarix.miitee.widget;

import android.text.TextUtils;
import android.view.View;

import com.selsarix.miitee.R;
import com.selsarix.miitee.util.ToastUtils;
import com.selsarix.miitee.util.network.NetworkUtil;

public abstract class OnSingleClickListener implements View.OnClickListener {
  // 两次点击按钮之间的点击间隔不能少于300毫秒
  private static final int MIN_CLICK_DELAY_TIME = 300;
  /**
   * Starts at 0, so the first click always passes the interval check.
   */
  private long lastClickTime;
  private String tip;

  public OnSingleClickListener() {
  }

  public OnSingleClickListener(String tip) {
    this.tip = tip;
  }

  @Override
  public void onClick(View v) {
    long currentTime = System.currentTimeMillis();
    if ((currentTime - lastClickTime) < MIN_CLICK_DELAY_TIME) {
      return;
    }
    // This is recorded before the network check, so an offline click also opens a new 300 ms
    // window. For example, with clicks at 1000 and 1200 ms, only the first is handled.
    lastClickTime = currentTime;
    if (!NetworkUtil.isConnected(v.getContext())) {
      if (TextUtils.isEmpty(tip)) {
        ToastUtils.getInstance().showNetErr(R.string.loadtips_network_err);
      } else {
        ToastUtils.getInstance().showNetErr(tip);
      }
      return;
    }
    onSingleClick(v);
  }

  public abstract void onSingleClick(View v);
}
