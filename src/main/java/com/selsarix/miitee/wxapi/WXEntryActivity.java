/*
 * Receives WeChat SDK callbacks. An SDK handle is created with the app's WeChat app id and fed the
 * launching intent, and also any later intent. Requests are only logged. A successful response
 * saves the auth code, state, language, country and a timestamp in the wx_auth preferences, and
 * posts the same values as a WechatLoginEvent on the default EventBus. Cancelled, denied and other
 * results post nothing. The activity finishes after every request and response.
 */
package com.selsarix.miitee.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.selsarix.miitee.login.third.wechat.WechatLoginEvent;
import com.selsarix.miitee.util.logger.SmartConstans;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

  static final String TAG = "MiteeWx";
  private IWXAPI api;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    api = WXAPIFactory.createWXAPI(this, SmartConstans.getBusinessInfo().APPID_WECHAT);
    api.handleIntent(getIntent(), this);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    // setIntent keeps getIntent() matching the intent being handled; api must already exist from
    // onCreate.
    setIntent(intent);
    api.handleIntent(intent, this);
  }

  @Override
  public void onReq(BaseReq req) {
    Log.d(TAG, "onReq : " + req);
    finish();
  }

  @Override
  public void onResp(BaseResp resp) {
    Log.d(TAG, "onResp : " + resp);

    switch (resp.errCode) {
      case BaseResp.ErrCode.ERR_OK:
        Log.d(TAG, "ERR_OK");
        onWxAuthLogin(resp);
        break;
      case BaseResp.ErrCode.ERR_USER_CANCEL:
        Log.d(TAG, "ERR_USER_CANCEL");
        break;
      case BaseResp.ErrCode.ERR_AUTH_DENIED:
        Log.d(TAG, "ERR_AUTH_DENIED");
        break;
    }
    // Runs for every error code, including ones not listed, so the activity closes after any
    // response.
    finish();
  }

  private void onWxAuthLogin(BaseResp resp) {
    // If the response is not a SendAuth.Resp, the four fields stay empty strings and are still
    // saved and posted.
    String code = "", state = "", lang = "", country = "";
    if (resp instanceof SendAuth.Resp) {
      SendAuth.Resp authResp = ((SendAuth.Resp) resp);

      code = authResp.code;
      state = authResp.state;
      lang = authResp.lang;
      country = authResp.country;
    }

    SharedPreferences sp = getSharedPreferences("wx_auth", MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    editor.putString("code", code);
    editor.putString("state", state);
    editor.putString("lang", lang);
    editor.putString("country", country);
    editor.putLong("timestamp", System.currentTimeMillis());
    // apply updates the in-memory preferences at once and writes to disk in the background, so
    // code reading wx_auth after the event sees the new values.
    editor.apply();

    Log.d(TAG, "onWxAuthLogin, state=" + state + ", lang=" + lang
        + ", country=" + country);

    WechatLoginEvent event = new WechatLoginEvent();
    event.code = code;
    event.state = state;
    event.lang = lang;
    event.country = country;

    // Subscribers get the values just saved; the timestamp exists only in the preferences.
    EventBus.getDefault().post(event);
  }
}
