/*
 * Image message content; it adds nothing to BaseContent's extras string.
 */
package com.renvivex.rtmq.im.jni;

public class ImageContent extends BaseContent {
}
