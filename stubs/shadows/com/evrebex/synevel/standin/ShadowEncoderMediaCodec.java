// Stand-in for a MediaCodec encoder's input surface (Robolectric's codec has only buffer input): frames drawn into it are encoded;
// and, as on the platform, a callback set after configure() still puts the codec in asynchronous mode.
package com.evrebex.synevel.standin;

import android.media.MediaCodec;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

@Implements(MediaCodec.class)
public class ShadowEncoderMediaCodec extends ShadowMediaCodec {
    private static final Map<Surface, ShadowEncoderMediaCodec> INPUT_SURFACES = Collections.synchronizedMap(new IdentityHashMap<>());

    @RealObject
    private MediaCodec codec;
    private int frames;
    private long startNs;

    static ShadowEncoderMediaCodec forInputSurface(Surface surface) {
        return INPUT_SURFACES.get(surface);
    }

    @Implementation
    protected void native_setCallback(MediaCodec.Callback callback) {
        super.native_setCallback(callback);
        ReflectionHelpers.setField(ShadowMediaCodec.class, this, "isAsync", callback != null);
    }

    @Implementation
    protected Surface createInputSurface() {
        Surface surface = new Surface();
        INPUT_SURFACES.put(surface, this);
        return surface;
    }

    /**
     * Encodes one frame drawn into the input surface: it takes an input buffer the codec has made
     * available, as the platform's surface input does, and queues the frame with its time.
     */
    synchronized void encodeFrame() {
        List<Integer> available = ReflectionHelpers.getField(this, "inputBuffersPendingQueuing");
        Integer index;
        synchronized (available) {
            index = available.isEmpty() ? null : new ArrayList<>(available).get(0);
        }
        if (index == null) {
            return;
        }
        try {
            if (frames == 0) {
                startNs = System.nanoTime();
            }
            byte[] frame = ("frame " + frames).getBytes(StandardCharsets.US_ASCII);
            ByteBuffer input = codec.getInputBuffer(index);
            input.clear();
            input.put(frame);
            codec.queueInputBuffer(index, 0, frame.length, (System.nanoTime() - startNs) / 1000,
                    frames == 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            frames++;
        } catch (IllegalStateException e) {
            // the codec was stopped or released meanwhile: the frame is dropped
        }
    }
}
