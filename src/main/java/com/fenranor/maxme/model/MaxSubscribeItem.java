package com.fenranor.maxme.model;

/**
 * One video subscription in a batch passed to RoomJNI.subscribeVideos.
 */
public class MaxSubscribeItem {
}
