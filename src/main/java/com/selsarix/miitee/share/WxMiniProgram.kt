/*
 * Opens a WeChat mini program by its user name and optional page path, using the WeChat app id
 * from SmartConstans. It creates an API object on each call, checks that WeChat is installed, and
 * sends a launch request.
 */
package com.selsarix.miitee.share

import android.content.Context
import android.text.TextUtils
import com.selsarix.miitee.R
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.miitee.util.logger.SmartConstans
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WxMiniProgram {
    companion object {
        fun startWxMiniProgram(context: Context, userName: String?, path: String?) {
            // TextUtils.isEmpty is true for both null and "", so either value returns before any
            // API object is created.
            if (TextUtils.isEmpty(userName)) return
            val wxApi: IWXAPI = WXAPIFactory.createWXAPI(
                context,
                SmartConstans.getBusinessInfo().APPID_WECHAT
            )
            if (!wxApi.isWXAppInstalled()) {
                ToastUtils.getInstance()
                    .showGlobalShort(context.getString(R.string.miitee_install_chat_app))
                return
            }

            val req = WXLaunchMiniProgram.Req()
            req.userName = userName // 小程序原始id
            req.path = path // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
            // Always asks for the release build of the mini program.
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE // 可选打开 开发版，体验版和正式版
            // The send result is ignored, so callers get no feedback on whether the launch
            // succeeded.
            wxApi.sendReq(req)
        }
    }

}
