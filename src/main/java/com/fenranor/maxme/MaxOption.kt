package com.fenranor.maxme

/**
 * Everything defaults to false except hardware encoding and the mobile flag. logPath accepts null
 * but starts as an empty string.
 */
class MaxOption {
    // Enable print log to Logcat.
    var bEnableConsoleLog: Boolean = false
    // Enable print log to File.
    var bEnableLog: Boolean = false
    // Store encrypted logs
    var bEnableEncryptedLog: Boolean = false
    // Local log save path
    var logPath: String? = ""
    // Use external content source.
    var bExternalContent: Boolean = false
    // Use external audio source.
    var bExternalAudio: Boolean = false
    // Create internal audio playback thread
    var bInternalAudioPlayThread: Boolean = false
    // Capture video from camera of external engine.
    var bExternalEncodeCamera: Boolean = false
    // Send external YUV video.
    var bExternalVideoYUV: Boolean = false
    // Send external H264 video.
    var bExternalVideoH264: Boolean = false
    // Use hardware video encoding on Android.
    var bVideoHardwareEncodeAndroid: Boolean = true
    // Running on a mobile platform.
    var bMobilePlatform: Boolean = true
}
