// Stand-in for the system's screen-capture grant (MediaProjectionManager.getMediaProjection), which Robolectric lacks.
package com.welrinor.airsdk.standin;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;

/**
 * A consent the user granted (RESULT_OK with its data) gives a projection; the system side of it
 * (IMediaProjection) accepts every call and lets it capture the screen and the sound.
 */
@Implements(MediaProjectionManager.class)
public class ShadowMediaProjectionManager {

    @Implementation
    protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
        if (resultCode != Activity.RESULT_OK || resultData == null) {
            return null;
        }
        IMediaProjection system = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? method.getName().startsWith("canProject") : type == int.class ? 0 : null;
                });
        return new MediaProjection(RuntimeEnvironment.getApplication(), system);
    }
}
