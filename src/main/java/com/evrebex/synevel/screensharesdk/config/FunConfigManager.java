/*
 * Keeps one shared registry of SDK manager objects, each stored under its class's simple name, and
 * creates them lazily on first request. get looks up the key without locking and falls back to
 * create, which rechecks under the instance lock and builds the manager by reflection. disConnect
 * destroys every registered manager except DiscoverManager instances and drops a fixed set of
 * keys. release does the same and then empties the map, so later calls to get build fresh
 * instances.
 */
package com.evrebex.synevel.screensharesdk.config;

import com.evrebex.synevel.screensharesdk.CameraMirrorManager;
import com.evrebex.synevel.screensharesdk.ScreenShare;
import com.evrebex.synevel.screensharesdk.SessionAuditManager;
import com.evrebex.synevel.screensharesdk.bluetooth.BTManager;
import com.evrebex.synevel.screensharesdk.callback.IManager;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.discover.DiscoverManager;
import com.evrebex.synevel.screensharesdk.fileshare.FileTransferReceiverManager;
import com.evrebex.synevel.screensharesdk.fileshare.FileTransferSenderManager;
import com.evrebex.synevel.screensharesdk.media.MediaCastManager;
import com.evrebex.synevel.screensharesdk.photo.PhotoCastManager;
import com.evrebex.synevel.screensharesdk.remotecontrol.RemoteControlManager;
import com.evrebex.synevel.screensharesdk.verify.VerifyManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FunConfigManager {
    private static final String TAG = "FunConfigManager";

    private final Map<String, IManager> mMap;
    /**
     * Written only inside the double-checked block below; volatile so a thread that sees it
     * non-null also sees the map set by the constructor.
     */
    private volatile static FunConfigManager sInstance;

    public static FunConfigManager getInstance() {
        if (sInstance == null) {
            // The lock is the ScreenShare class object, not this class, so it is shared with any
            // other code that synchronizes on ScreenShare.class.
            synchronized (ScreenShare.class) {
                if (sInstance == null) {
                    sInstance = new FunConfigManager();
                }
            }
        }
        return sInstance;
    }

    private FunConfigManager() {
        mMap = new ConcurrentHashMap<>();
    }

    private boolean isNotDestroy(IManager manager) {
        return manager instanceof DiscoverManager;
    }

    public synchronized void disConnect() {
        if (mMap.isEmpty()) {
            return;
        }
        for (Map.Entry<String, IManager> entry : mMap.entrySet()) {
            IManager manager = entry.getValue();
            // DiscoverManager instances are neither destroyed here nor among the keys removed
            // below, so they survive a disconnect with their map entry intact.
            if (isNotDestroy(manager)) {
                continue;
            }
            entry.getValue().destroy();
        }
        // Only these keys are dropped; a destroyed manager stored under any other key stays in the
        // map, and get keeps returning that same object until release clears it.
        mMap.remove(FileTransferSenderManager.class.getSimpleName());
        mMap.remove(FileTransferReceiverManager.class.getSimpleName());
        mMap.remove(RemoteControlManager.class.getSimpleName());
        mMap.remove(SessionAuditManager.class.getSimpleName());
        mMap.remove(BTManager.class.getSimpleName());
        mMap.remove(PhotoCastManager.class.getSimpleName());
        mMap.remove(MediaCastManager.class.getSimpleName());
        mMap.remove(CameraMirrorManager.class.getSimpleName());
        mMap.remove(VerifyManager.class.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    public <T extends IManager> T get(Class<T> clazz) {
        // Lock-free fast path; two threads that both miss here reach create, whose synchronized
        // recheck makes them share one instance.
        Object ret = mMap.get(clazz.getSimpleName());
        return ret != null ? (T) ret : create(clazz);
    }

    @SuppressWarnings("unchecked")
    private synchronized <T extends IManager> T create(Class<T> clazz) {
        try {
            String key = clazz.getSimpleName();
            Object ret = mMap.get(key);
            if (ret != null) {
                return (T) ret;
            }
            // Needs an accessible no-argument constructor; otherwise the reflective call throws,
            // the exception is logged, and get returns null.
            T newInstance = clazz.newInstance();
            if (newInstance != null) {
                mMap.put(key, newInstance);
                return newInstance;
            }
        } catch (Exception e) {
            e.printStackTrace();
            RLog.e(TAG, "get: " + clazz + " " + e);
        }
        return null;
    }

    /**
     * The key must equal the class's simple name for get or remove to find the entry; a null key
     * or manager makes ConcurrentHashMap throw, which is caught and logged, leaving the map
     * unchanged.
     */
    public void put(String key, IManager iManager) {
        try {
            mMap.put(key, iManager);
        } catch (Exception e) {
            RLog.e(TAG, "put error: " + e.getMessage());
        }
    }

    public void release() {
        disConnect();
        mMap.clear();
    }

    public boolean remove(Class<?> clazz) {
        String classNameKey = clazz.getSimpleName();
        Object ret = mMap.get(classNameKey);
        if (ret != null) {
            ret = mMap.remove(classNameKey);
            if (ret != null) {
                return true;
            }
        }
        return false;
    }
}
