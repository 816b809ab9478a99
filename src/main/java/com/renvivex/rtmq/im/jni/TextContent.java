/*
 * Text message content; it adds nothing to BaseContent's extras string.
 */
package com.renvivex.rtmq.im.jni;

public class TextContent extends BaseContent {
}
