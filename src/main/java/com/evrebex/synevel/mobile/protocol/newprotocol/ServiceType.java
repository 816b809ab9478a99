/*
 * Shared string constants naming protocol services; the mirror pair differs only by suffix,
 * video_mirror.c versus video_mirror.s, as do both file-transfer names.
 */
package com.evrebex.synevel.mobile.protocol.newprotocol;

public interface ServiceType {
    String SERVICE_MIRROR = "video_mirror.c";

    String SERVICE_REMOTE_VIDEO = "video_mirror.s";

    String SERVICE_REMOTE_CONTROLLER = "remote_input.s";

    String SERVICE_MEDIA = "media_transfer.s";

    String SERVICE_PHOTO = "photo_transfer.s";

    String SERVICE_FILE_TRANSFER_SENDER = "file_transfer.sender";

    String SERVICE_FILE_TRANSFER_RECEIVER="file_transfer.receiver";

    String SERVICE_SESSION_AUDIT = "session_audit.client";
}
