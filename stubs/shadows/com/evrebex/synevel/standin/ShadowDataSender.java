// Stand-in for the natives of com.evrebex.synevel.crcp.video.sender.DataSender (libcrcp_bundle): encoded frames go to the receiver.
package com.evrebex.synevel.standin;

import com.evrebex.synevel.crcp.video.sender.DataSender;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(DataSender.class)
public class ShadowDataSender {
    @RealObject
    private DataSender real;

    /** False when the mirror this sender belonged to has ended. */
    @Implementation
    protected boolean sendData(byte[] data, int size, long timestamp) {
        long handle = ReflectionHelpers.getField(real, "instance");
        String sessionId = ShadowMirrorSender.SENDERS.get(handle);
        Receiver receiver = Links.receiver(sessionId);
        return receiver != null && receiver.frame(sessionId, size);
    }
}
