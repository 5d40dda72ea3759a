/*
 * Sets up the cloud storage client and sends file pre-create requests. createPersonalSpace fetches
 * the personal space, parses its bucket info and hands off to createTmpToken, which asks for
 * temporary credentials and builds the CosXmlService. Both paths end by setting isInit under lock
 * and calling notifyAll, whether or not they succeeded, so isInit means "an attempt finished".
 * checkPreCondition waits on that monitor, then retries whichever step left bucket info or the
 * token missing. getNetDiskActiveStatus blocks the caller for up to 10 seconds on an IO executor
 * and caches the answer.
 */
package com.selsarix.miitee.cloud;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.selsarix.miitee.data.BaseResp;
import com.selsarix.miitee.data.cloud.BucketInfo;
import com.selsarix.miitee.data.cloud.COSInfo;
import com.selsarix.miitee.data.cloud.FilePreDataResp;
import com.selsarix.miitee.data.cloud.NetDiskStatusBean;
import com.selsarix.miitee.data.cloud.PersonalSpaceData;
import com.selsarix.miitee.network.NetWorkManager;
import com.selsarix.miitee.network.ObserverAdapter;
import com.selsarix.miitee.network.ResponseTransformer;
import com.selsarix.mitee.http.utils.MiteeExecutors;
import com.google.gson.Gson;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class PreCreateHelper {

    private final Gson gson = new Gson();
    private final Context mContext;
    private COSInfo cosInfo;
    private BucketInfo mBucketInfo;
    private static final String TAG = "SmartPre";
    /**
     * Becomes true after the first finished attempt, successful or not, and is never reset here;
     * checkPreCondition waits on it.
     */
    private volatile boolean isInit = false;
    private CosXmlService mCosXmlService;
    private final Object lock = new Object();
    /**
     * Marks a fetch in progress so that createPersonalSpace returns at once while it is set; it is
     * cleared on every finishing path.
     */
    private final AtomicBoolean isLoading = new AtomicBoolean(false);
    private NetDiskStatusBean mDiskStatusBean;
    private boolean isCreateTokenSuccess = false;
    /**
     * Static and public, so the space id from the latest successful fetch is visible to all
     * instances and callers.
     */
    public static String SPACE_ID = "";

    public PreCreateHelper(Context context) {
        mContext = context;
    }


    /**
     * Blocking network calls run on the caller's thread; checkCondition true forces a refetch even
     * when already initialised.
     */
    public void createPersonalSpace(boolean createToken, boolean checkCondition, String tag) {
        Log.e(TAG, tag + ",isInit = " + isInit + " ,isCreateTokenSuccess = " + isCreateTokenSuccess + " ,isLoading = " + isLoading.get());

        // Skips the whole fetch only when the caller accepts the current state and both init and
        // token creation have succeeded.
        if (!checkCondition && isInit && isCreateTokenSuccess) {
            isLoading.set(false);
            return;
        }
        // The get and the set are two separate steps, so this guards against re-entry, not against
        // two threads that pass the check together.
        if (isLoading.get()) return;
        isLoading.set(true);
        long now = System.currentTimeMillis();

        Log.d(TAG, tag + " start createPersonalSpace" + " createToken = " + createToken);
        BaseResp<PersonalSpaceData> baseResp = null;
        Map<String, String> queryMap = CloudUtils.getQueryMap(null);
        try {
            baseResp = NetWorkManager.getInstance().getSkyworthIotService().getPersonalSpace(queryMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed or thrown request becomes an empty response whose data is null, which routes
        // into the final else branch and still signals waiters.
        if (baseResp == null) baseResp = new BaseResp<>();
        PersonalSpaceData spaceData = baseResp.data;
        Log.d(TAG, "createPersonalSpace data = " + spaceData);
        if (spaceData != null) {
            SPACE_ID = spaceData.space_id;
            // Credentials are requested only when the server returned bucket info and the caller
            // asked for a token; otherwise initialisation ends here.
            if (!TextUtils.isEmpty(spaceData.bucket_info) && createToken) {
                try {
                    mBucketInfo = gson.fromJson(spaceData.bucket_info, BucketInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();

                    // Waiters are woken here, but createTmpToken below still runs, with
                    // mBucketInfo left at its earlier value (null on a first attempt, so the
                    // default region is used).
                    synchronized (lock) {
                        isInit = true;
                        lock.notifyAll();
                    }
                }
                // createTmpToken clears isLoading and notifies waiters itself, so this branch does
                // neither.
                createTmpToken();
            } else {
                isLoading.set(false);
                synchronized (lock) {
                    isInit = true;
                    lock.notifyAll();
                }
            }
        } else {
            isLoading.set(false);
            synchronized (lock) {
                isInit = true;
                lock.notifyAll();
            }
        }
        Log.d(TAG, " end createPersonalSpace success" + " cost = " + (System.currentTimeMillis() - now));
    }

    private void createTmpToken() {
        // Cleared first so that a thrown or rejected request leaves the token marked as failed.
        isCreateTokenSuccess = false;
        BaseResp<COSInfo> baseResp = null;
        Map<String, String> queryMap = CloudUtils.getQueryMap(null);
        try {
            baseResp = NetWorkManager.getInstance().getSkyworthIotService().createTmpTokenV2(queryMap, RequestBody.create(MediaType.parse("application/json"), "{}"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "createTmpToken = " + baseResp);
        if (baseResp != null) {
            cosInfo = baseResp.data;
            // The service is rebuilt from whatever data arrived, before the success test on the
            // next line.
            mCosXmlService = createCosXmlService(cosInfo);
            // Success needs code 0 plus a non-empty secret id and a non-empty secret key.
            isCreateTokenSuccess = baseResp.code == 0 && baseResp.data != null && !TextUtils.isEmpty(baseResp.data.tmp_secret_id) && !TextUtils.isEmpty(baseResp.data.tmp_secret_key);
        }
        // isLoading is cleared in the same locked block that sets isInit, so a woken waiter sees
        // both.
        synchronized (lock) {
            isLoading.set(false);
            isInit = true;
            lock.notifyAll();
        }
    }

    /**
     * Mutates the caller's map. A String replace_flag moves into extraMap for the query. The cast
     * throws ClassCastException for any other non-null type. filterMap then moves total_file_size,
     * file_category and file_keys into that same extraMap, which becomes the JSON body. Keys left
     * in map are not sent.
     */
    public void preCreate(Map<String, Object> map, ObserverAdapter<FilePreDataResp> observerAdapter) {
        Map<String, Object> extraMap = new HashMap<>();
        String replaceFlag = (String) map.get("replace_flag");
        if (!TextUtils.isEmpty(replaceFlag)) {
            extraMap.put("replace_flag", replaceFlag);
            map.remove("replace_flag");
        }
        Map<String, String> queryMap = CloudUtils.getQueryMap(extraMap);
        Map<String, Object> bodyMap = filterMap(map, extraMap, new String[]{"total_file_size", "file_category", "file_keys"});
        Log.d(TAG, "after filter map  = " + extraMap);
        final String json = gson.toJson(bodyMap);
        NetWorkManager.getInstance().getSkyworthIotService().preCreate(queryMap, RequestBody.create(MediaType.parse("application/json"), json))
                .compose(ResponseTransformer.handResultWithNoBaserResp())
                .subscribe(observerAdapter);
    }

    /**
     * Moves each listed key that is present from reqMap to targetMap, even when its value is null,
     * and returns targetMap. A null reqMap returns targetMap unchanged.
     */
    private Map<String, Object> filterMap(Map<String, Object> reqMap, Map<String, Object> targetMap, String[] keys) {
        if (reqMap == null) {
            Log.d(TAG, "reqMap is null");
            return targetMap;
        }

        for (String k : keys) {
            if (reqMap.containsKey(k)) {
                targetMap.put(k, reqMap.get(k));
                reqMap.remove(k);
            }
        }
        return targetMap;
    }

    public CosXmlService getCosXmlService() {
        return mCosXmlService;
    }

    public void onDestroy() {
    }

    public boolean isInit() {
        return isInit;
    }

    /**
     * Only a non-null cached bean skips the request. The callable yields null on a non-zero code
     * or any parse error, and a timeout after 10 seconds leaves the field null.
     */
    public boolean getNetDiskActiveStatus() {
        if (mDiskStatusBean == null) {
            Callable<NetDiskStatusBean> callable = () -> {
                Map<String, String> queryMap = CloudUtils.getQueryMap(null);
                Log.d("SmartPre", " queryMap = " + queryMap);
                ResponseBody responseBody = NetWorkManager.getInstance().getSkyworthIotService().getNetDiskActiveStatus(queryMap);
                try {
                    String resp = responseBody.string();
                    Log.d("SmartPre", "resp = " + resp);
                    NetDiskStatusBean netDiskStatusBean = JSONObject.parseObject(resp, NetDiskStatusBean.class);
                    return netDiskStatusBean.code != 0 ? null : netDiskStatusBean;
                } catch (Exception e) {
                    Log.d("SmartPre", " netdisk err = " + e);
                    e.printStackTrace();
                }
                return null;
            };
            Future<NetDiskStatusBean> netDiskStatusBeanFuture = MiteeExecutors.ioExecutor().submit(callable);
            try {
                this.mDiskStatusBean = netDiskStatusBeanFuture.get(10, TimeUnit.SECONDS);
            } catch (Exception e) {
                Log.d("SmartPre", " netdisk err = " + e);
                e.printStackTrace();
            }
        }
        Log.d("SmartPre", " mDiskStatusBean => " + mDiskStatusBean);
        // An unknown status counts as active. Clearing the cache makes the next call query again.
        if (mDiskStatusBean == null || mDiskStatusBean.data == null) {
            mDiskStatusBean = null;
            return true;
        }

        // Only is_active equal to 1 counts as active; any other value returns false.
        return mDiskStatusBean.data.is_active == 1;
    }

    public COSInfo getCosInfo() {
        return cosInfo;
    }

    /**
     * Uses the parsed bucket's region, or the literal "COS_REGION" when no bucket info was parsed.
     * Requests use HTTPS, and the given credentials back the session.
     */
    private CosXmlService createCosXmlService(COSInfo cosInfo) {
        String region = mBucketInfo != null ? mBucketInfo.region : "COS_REGION";
        Log.d(TAG, "createCosXmlService bucket = " + mBucketInfo + " cosinfo = " + cosInfo);
        CosXmlServiceConfig cosXmlServiceConfig = new CosXmlServiceConfig.Builder().setRegion(region).isHttps(true).builder();
        return new CosXmlService(mContext, cosXmlServiceConfig, new MySessionCredentialProvider(cosInfo));
    }

    /**
     * Blocks until some initialisation attempt has finished, waking at least every 3 seconds. An
     * interrupt is logged and the wait continues.
     */
    public void checkPreCondition(String logMsg) {
        Log.d(TAG, "checkPreCondition  => " + "isInit = " + isInit + " ,threadName =  " + Thread.currentThread().getName());
        synchronized (lock) {
            while (!isInit) {
                try {
                    Log.d(TAG, "checkPreCondition  => " + logMsg);
                    lock.wait(3000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.d(TAG, "timeout => " + e);
                }
            }
            Log.d(TAG, logMsg + " call method in  " + Thread.currentThread().getName());

            if (!isInit) {
                Log.d(TAG, logMsg + " Must be initialized first !!!" + Thread.currentThread().getName());
            }
            // Retry initialization when bucket info or the temporary token is missing
            if (getBucketInfo() == null) {
                // Runs synchronously while this thread holds lock; the monitor is reentrant, so
                // its notifyAll calls do not block. It still returns at once if isLoading is set.
                createPersonalSpace(true, true, "init failed");
            } else if (!isCreateTokenSuccess) {
                createTmpToken();
            }

        }

    }

    public final BucketInfo getBucketInfo() {
        return mBucketInfo;
    }

    /**
     * Seeds or clears the status cache; passing null makes the next getNetDiskActiveStatus query
     * the server.
     */
    public void setNetStatusBean(NetDiskStatusBean netStatusBean) {
        this.mDiskStatusBean = netStatusBean;
    }
}
