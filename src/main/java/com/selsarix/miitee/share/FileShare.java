/*
 * Sends a local file to a WeChat chat through the WeChat open SDK. The static shareFile first
 * checks that WeChat is installed, then builds a ShareObject titled with the file name and hands
 * it to shareFileToWeiXin. The share override goes straight to shareFileToWeiXin with the object's
 * uri, skipping that check and ignoring the requested media. The message always targets a single
 * chat session and takes its title from the ShareObject.
 */
package com.selsarix.miitee.share;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.selsarix.miitee.R;
import com.selsarix.miitee.util.ToastUtils;
import com.selsarix.miitee.util.logger.SmartConstans;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * 分享文件
 *
 */
public class FileShare extends MyShare {

    public FileShare(@NonNull ShareObject shareObject) {
        super(shareObject);
    }

    @Override
    public void share(Activity activity, SHARE_MEDIA media) {
        shareFileToWeiXin(activity, shareObject.uri);
    }

    /**
     * Shares a local file to a WeChat chat; without WeChat the user is asked to install it.
     */
    public static void shareFile(Context context, String filePath) {
        if (!WXAPIFactory.createWXAPI(context, SmartConstans.getBusinessInfo().APPID_WECHAT).isWXAppInstalled()) {
            ToastUtils.getInstance().showGlobalShort(context.getString(R.string.miitee_install_chat_app));
            return;
        }
        ShareObject shareObject = new ShareObject();
        shareObject.title = new File(filePath).getName();
        shareObject.uri = filePath;
        new FileShare(shareObject).shareFileToWeiXin(context, filePath);
    }

    /**
     * 分享文件
     */
    public void shareFileToWeiXin(Context context, String filePath){
        // A new API handle is created on each call with the app id from the business info.
        IWXAPI api = WXAPIFactory.createWXAPI(context, SmartConstans.getBusinessInfo().APPID_WECHAT);

        WXFileObject fileObject = new WXFileObject();
        fileObject.filePath = filePath;

        WXMediaMessage mediaMessage = new WXMediaMessage(fileObject);

        mediaMessage.title = shareObject.title;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction string that identifies this
        // request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = mediaMessage;
        // WXSceneSession sends the file to a chat instead of another WeChat scene.
        req.scene = SendMessageToWX.Req.WXSceneSession;

        api.sendReq(req);
    }

    private byte[] inputStreamToByte(String filePath){
        //将文件转换成byte数组存放到文件数据流里面.
        try {
            FileInputStream fin = new FileInputStream(filePath);
            ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
            int ch = 0;
            while((ch = fin.read()) != -1) {
                swapStream.write(ch);
            }
            byte[] datas = swapStream.toByteArray();
            swapStream.close();
            return datas;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
