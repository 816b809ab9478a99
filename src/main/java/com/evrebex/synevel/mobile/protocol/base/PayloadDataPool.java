/*
 * Static pool of up to 12 PayloadData objects shared by all callers: obtain builds the pool on
 * first use and takes an object, recycle returns one, and release empties it so the next obtain
 * refills it.
 */
package com.evrebex.synevel.mobile.protocol.base;

import com.evrebex.synevel.screensharesdk.common.utils.RLog;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class PayloadDataPool {

    private final static String TAG = "PayloadDataPool";
    private final static int MAX_POOL_SIZE = 12;

    private static LinkedBlockingDeque<PayloadData> sPool;

    private PayloadDataPool() {

    }

    public static PayloadData obtain() {
        LinkedBlockingDeque<PayloadData> pool;
        synchronized (PayloadDataPool.class) {
            if (sPool == null) {
                sPool = new LinkedBlockingDeque<>(MAX_POOL_SIZE);
                for (int i = 0; i < MAX_POOL_SIZE; i++) {
                    sPool.add(new PayloadData());
                }
            }
            pool = sPool;
        }

        try {
            // Waits up to two seconds for a returned object; if none arrives or the wait is
            // interrupted, a fresh unpooled PayloadData is made instead.
            PayloadData data = pool.poll(2, TimeUnit.SECONDS);
            if (data != null) {
                return data;
            } else {
                return new PayloadData();
            }
        } catch (InterruptedException e) {
            RLog.d(TAG, "Get PayloadData object from pool error: " + e.getMessage());
            return new PayloadData();
        }
    }

    public static void recycle(PayloadData object) {
        // add throws on a full deque, and a released pool throws too; either way the object is
        // dropped and only a stack trace is printed.
        try {
            sPool.add(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void release() {
        if (sPool != null) {
            sPool.clear();
            sPool = null;
        }
    }

    public static int size() {
        return sPool == null ? 0 : sPool.size();
    }
}
