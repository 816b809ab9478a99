/*
 * Stores advertisement fields that have already been parsed and answers the g6.b_2 accessors
 * straight from them. The constructor only copies references into final fields, and the accessors
 * return those stored objects or entries looked up in them, so callers share any list, map or
 * array that was passed in.
 */
package com.polidea.rxandroidble2.internal.scan;

import android.os.ParcelUuid;
import android.util.SparseArray;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.util.List;
import java.util.Map;

/**
 * 扫描解析时用到的，SDK 自己定义的一个数据对象
 */

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class u_2 implements g6.b_2 {

    /**
     * May be null; d() returns it unchanged, so callers of d() must handle null.
     */
    @Nullable
    public final List<ParcelUuid> a;

    @Nullable
    public final List<ParcelUuid> b;

    /**
     * Must be non-null because b(int) calls get on it without a check; a manufacturer id with no
     * entry then yields null.
     */
    public final SparseArray<byte[]> c;

    public final Map<ParcelUuid, byte[]> d;

    public final String e;

    public final byte[] f;

    public u_2(
            @Nullable List<ParcelUuid> serviceUuids,
            @Nullable List<ParcelUuid> serviceSolicitationUuids,
            SparseArray<byte[]> manufacturerDataArray,
            Map<ParcelUuid, byte[]> serviceDataMap,
            int advertiseFlags,
            int txPowerLevel,
            String deviceName,
            byte[] bytes
    ) {
        this.a = serviceUuids;
        this.b = serviceSolicitationUuids;
        this.c = manufacturerDataArray;
        this.d = serviceDataMap;
        this.e = deviceName;
        this.f = bytes;
    }

    @Nullable
    @Override
    public String a() {
        return e;
    }

    @Nullable
    @Override
    public byte[] b(int manufacturerId) {
        return c.get(manufacturerId);
    }

    @Override
    public SparseArray<byte[]> c() {
        return c;
    }

    @Nullable
    @Override
    public List<ParcelUuid> d() {
        return a;
    }

    @Override
    public Map<ParcelUuid, byte[]> e() {
        return d;
    }

    @Override
    public byte[] f() {
        return f;
    }

    @Nullable
    @Override
    public List<ParcelUuid> g() {
        return b;
    }

    @Nullable
    @Override
    public byte[] h(ParcelUuid serviceDataUuid) {
        // A null key short-circuits to null before the map is touched; otherwise a UUID with no
        // entry also gives null, and d itself must be non-null.
        return (serviceDataUuid == null) ? null : d.get(serviceDataUuid);
    }
}
