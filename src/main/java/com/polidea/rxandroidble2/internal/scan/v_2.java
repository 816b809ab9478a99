/*
 * Adapts a platform ScanRecord, available from API 21, to the g6.b_2 accessors by forwarding each
 * call to the matching ScanRecord getter. The one exception is g(), which on platforms below API
 * 29 passes the record's raw bytes to b and reads g() from what that returns.
 */
package com.polidea.rxandroidble2.internal.scan;

import android.bluetooth.le.ScanRecord;
import android.os.Build;
import android.os.ParcelUuid;
import android.util.SparseArray;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.RestrictTo;

import com.polidea.rxandroidble2.internal.util.b0_2;

import java.util.List;
import java.util.Map;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class v_2 implements g6.b_2 {

    public final ScanRecord a;
    /**
     * Used only by g(), and only on platforms below API 29.
     */
    public final b0_2 b;

    public v_2(ScanRecord scanRecord, b0_2 parser) {
        this.a = scanRecord;
        this.b = parser;
    }

    @Nullable
    @Override
    public String a() {
        return a.getDeviceName();
    }

    @Nullable
    @Override
    public byte[] b(int manufacturerId) {
        return a.getManufacturerSpecificData(manufacturerId);
    }

    @Override
    public SparseArray<byte[]> c() {
        // Since SDK Level 21 this scanRecord object has getManufacturerSpecificData() for the whole array.
        return a.getManufacturerSpecificData();
    }

    @Override
    public List<ParcelUuid> d() {
        return a.getServiceUuids();
    }

    @Override
    public Map<ParcelUuid, byte[]> e() {
        return a.getServiceData();
    }

    @Override
    public byte[] f() {
        return a.getBytes();
    }

    @Override
    public List<ParcelUuid> g() {
        // On older platforms the fallback re-reads the whole raw record on every call; no result
        // is kept between calls.
        final List<ParcelUuid> serviceSolicitationUuids;
        // getServiceSolicitationUuids was added to ScanRecord in API 29, so calling it on older
        // platforms would fail at run time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            serviceSolicitationUuids = a.getServiceSolicitationUuids();
        } else {
            // Older platforms do not expose solicitation UUIDs, so parse the raw bytes
            serviceSolicitationUuids = b.b(a.getBytes()).g();
        }
        return serviceSolicitationUuids;
    }

    @Nullable
    @Override
    public byte[] h(ParcelUuid serviceDataUuid) {
        return a.getServiceData(serviceDataUuid);
    }
}
