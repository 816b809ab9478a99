package com.renvivex.rtmq.im.jni;

/**
 * Voice message content; it adds nothing to BaseContent's extras string.
 */
public class VoiceContent extends BaseContent {
}
