/*
 * Pairs an i_2 operation over n_2 with an RxJava transformer from an Observable of n_2 to another
 * of the same type, both fixed at construction.
 */
package com.polidea.rxandroidble2.internal.scan;

import androidx.annotation.RestrictTo;

import com.polidea.rxandroidble2.internal.operations.i_2;

import io.reactivex.ObservableTransformer;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class x_2 {

    public final i_2<n_2> a;
    public final ObservableTransformer<n_2, n_2> b;

    public x_2(i_2<n_2> operation,
              ObservableTransformer<n_2, n_2> transformer) {
        this.a = operation;
        this.b = transformer;
    }
}
