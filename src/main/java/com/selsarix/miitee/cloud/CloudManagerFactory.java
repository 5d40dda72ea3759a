/*
 * Hands out an ICloudManager chosen by cloud type, plus a fixed CloudManager instance.
 * getCloudManager looks in the map first and falls back to getManager, which builds the manager
 * lazily under double-checked locking. It stores the result in both the volatile field and the
 * map.
 */
package com.selsarix.miitee.cloud;

import android.util.ArrayMap;
import android.util.Log;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CloudManagerFactory {
    static final String TAG = "CloudManagerFactory";

    @IntDef(value = {
            ICloudType.TENCENT
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ICloudType {
        int TENCENT = 0;
    }

    static final ArrayMap<Integer, ICloudManager> sManagerMaps = new ArrayMap<>();

    /**
     * Holds the single manager once it is built; from then on getManager returns it for any sort.
     */
    static volatile ICloudManager manager;

    private static final CloudManager cloudManager = new CloudManager();

    public static CloudManager getInstance() {
        return cloudManager;
    }

    public static ICloudManager getCloudManager() {
        return getCloudManager(ICloudType.TENCENT);
    }

    public static ICloudManager getCloudManager(@ICloudType int sort) {
        ICloudManager iCloudManager = null;
        if ((iCloudManager = sManagerMaps.get(sort)) == null) {
            iCloudManager = getManager(sort);
        }
        return iCloudManager;
    }

    private static ICloudManager getManager(@ICloudType int sort) {
        if (manager == null) {
            synchronized (CloudManagerFactory.class) {
                if (manager == null) {
                    // TENCENT is the only declared type, so any other int gets a
                    // DefaultCloudManager.
                    switch (sort) {
                        case ICloudType.TENCENT:
                            manager = new TencentCloudManager();
                            break;
                        default:
                            manager = new DefaultCloudManager();
                            break;
                    }
                    // Registers the manager under the first requested sort, so later lookups for
                    // that sort skip the lock.
                    sManagerMaps.put(sort, manager);
                }
            }
        }
        return manager;
    }

    /**
     * Fallback that ignores the file name and only logs each pause, resume or cancel call.
     */
    static class DefaultCloudManager implements ICloudManager {

        @Override
        public void onPause(String fileName) {
            Log.d(TAG, "DefaultCloudManager onPause");
        }

        @Override
        public void onResume(String fileName) {
            Log.d(TAG, "DefaultCloudManager onResume");
        }

        @Override
        public void onCancel(String fileName) {
            Log.d(TAG, "DefaultCloudManager onCancel");
        }
    }
}
