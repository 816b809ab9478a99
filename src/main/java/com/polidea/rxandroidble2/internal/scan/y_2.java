/*
 * Turns scan settings plus any number of scan filters, possibly none, into an x_2.
 */
package com.polidea.rxandroidble2.internal.scan;

import androidx.annotation.RestrictTo;

import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanSettings;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface y_2 {

    x_2 a(ScanSettings scanSettings, ScanFilter... filters);
}
