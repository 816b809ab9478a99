/*
 * Camera preview callback that hands each frame's bytes to a listener. When the host's handler
 * field is set, it also posts one message to that handler before the hand-off and another after
 * it.
 */
package com.huawei.hms.scankit.p;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import com.synevel.logger.R;

public final class p_2 implements Camera.PreviewCallback {
    private o_2 b;
    private e_2.d_2 a;

    public p_2(o_2 previewHost, e_2.d_2 frameListener) {
        this.a = frameListener;
        this.b = previewHost;
    }

    @Override
    public final void onPreviewFrame(byte[] frameData, Camera camera) {
        // The field is read once, so both messages reach the same handler even if the field
        // changes meanwhile.
        final Handler handler = b.b;
        if (handler == null) {
            a.a(frameData);
        } else {
            // Signal the handler before and after the frame is handed on
            Message.obtain(handler, R.interpolator.btn_radio_to_on_mtrl_animation_interpolator_0, "MLKitCamera").sendToTarget();
            a.a(frameData);
            Message.obtain(handler, R.interpolator.fast_out_slow_in).sendToTarget();
        }
    }
}
