// Stand-in for RxPermissions (served only outside Maven Central): the members the code calls.
package com.tbruyelle.rxpermissions3;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Only isGranted is given here; the library's request, requestEach and ensure methods are absent.
 */
public class RxPermissions {
    private final Object mHost;

    public RxPermissions(FragmentActivity activity) {
        mHost = activity;
    }

    public RxPermissions(Fragment fragment) {
        mHost = fragment;
    }

    public boolean isGranted(String permission) {
        Context context = mHost instanceof Fragment ? ((Fragment) mHost).requireContext() : (Context) mHost;
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
