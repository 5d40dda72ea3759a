/*
 * Builds one CcLogData record per call and sends it through HomeHttpMethod on MiteeIOThread. The
 * record has a header describing the app, the device and the logged-in user, and a payload holding
 * a single event. The data object is stored as is, so it can be a map or a user-info object.
 */
package com.selsarix.miitee.log.log;

import com.selsarix.miitee.login.account.SelsarixUserInfo;
import com.selsarix.miitee.network.http.home.CcLogData;
import com.selsarix.miitee.network.http.home.HomeHttpMethod;
import com.selsarix.miitee.repository.Repository;
import com.selsarix.miitee.repository.service.LoginRepository;
import com.selsarix.miitee.util.Utils;
import com.selsarix.miitee.util.logger.SmartConstans;
import com.selsarix.mitee.http.utils.MiteeIOThread;
import com.selsarix.mitee.user.UserGlobal;

import java.util.ArrayList;

public class PayloadEvent {


    /**
     * Time values and user info are read on the calling thread; only the network submit is
     * deferred.
     */
    public static void submit(String tag, String event, Object data) {
        CcLogData ccLogData = new CcLogData();

        ccLogData.header = createHeader(tag);

        ccLogData.payload = new CcLogData.XPlayload();
        ccLogData.payload.events = new ArrayList<>();
        ccLogData.payload.events.add(new CcLogData.XEvents());

        ccLogData.payload.events.get(0).data = data;
        ccLogData.payload.events.get(0).eventTime = System.currentTimeMillis();
        ccLogData.payload.events.get(0).eventName = event;
        // The anonymous Runnable captures ccLogData, so that local must stay effectively final.
        MiteeIOThread.execute(new Runnable() {
            @Override
            public void run() {
                HomeHttpMethod.getInstance().submitLog(ccLogData);
            }
        });
    }


    private static CcLogData.XHeader createHeader(String tag) {
        CcLogData.XHeader header = new CcLogData.XHeader();
        header.tag = tag;
        // The event's eventTime is read later, after this header is built, so the two times can
        // differ by a few milliseconds.
        header.timestamp = System.currentTimeMillis();
        header.client = new CcLogData.XClient();
        header.client.appVersion = String.valueOf(SmartConstans.getBuildInfo().versionCode);
        header.client.appVersionName = SmartConstans.getBuildInfo().displayVerName;
        header.client.sysVersion = "Android" + SmartConstans.getPhoneInfo().androidVersion;
        header.client.pkg = UserGlobal.appContext.getPackageName();
        header.client.did = Utils.getUniquePsuedoID();
        header.client.brand = SmartConstans.getPhoneInfo().brand;
        header.client.model = SmartConstans.getPhoneInfo().model;

        SelsarixUserInfo selsarixUserInfo = Repository.get(LoginRepository.class).querySelsarixUserInfo();
        // With no logged-in user, tel and userId stay unset while the rest of the header is still
        // filled.
        if (null != selsarixUserInfo) {
            header.client.tel = selsarixUserInfo.mobile;
            header.client.userId = selsarixUserInfo.open_id;
        }

        header.client.deviceType = "mobile-android";

        return header;
    }
}
