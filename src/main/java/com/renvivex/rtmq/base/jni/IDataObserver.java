package com.renvivex.rtmq.base.jni;

/**
 * Data packets received on the base connection.
 */
public interface IDataObserver {

    void recvCallback(byte[] msg, RtmqContext context);
}
