// Stand-in for the camera library's encoder output callback (the library is not served by any registry).
package com.tdcq.cameralib.codec;

public interface IEncodeListener {
    void onEncodeData(byte[] data, int type, int index);
}
