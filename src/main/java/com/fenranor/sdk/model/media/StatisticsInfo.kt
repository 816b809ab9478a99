/*
 * Holds one user's call statistics, split into audio, video and desktop items, each for sending
 * and receiving. Common fields such as jitter, loss, codec and bitrate sit in the abstract base,
 * audio adds level, and video adds width and height. Byte counters go through the set methods,
 * which work out bitrate from the change against the stored counter. Callers must therefore pass
 * running totals in order, together with the interval since the previous call. The desktop items
 * are vals and cannot be replaced, unlike the other four.
 */
package com.fenranor.sdk.model.media

class StatisticsInfo {
    abstract class Item {
        var uid: String = ""
        var activeId: String = ""
        var jitter = 0L
        var packetLoss = 0L
        var totalFractionLoss = 0L
        var fractionLoss = 0L
        // Computed by subclasses from the byte counter delta: bytes * 8 / 1024 per interval
        var bitrate: Double = 0.0
            /**
             * Code outside this module cannot assign bitrate, so there it changes only through the
             * byte-counter setters.
             */
            internal set
        var codec: String = ""
    }

    class UserStatistics {
        var videoSendItem: VideoSendItem = VideoSendItem()
        var videoReceiveItem: VideoReceiveItem = VideoReceiveItem()
        var audioSendItem: AudioSendItem = AudioSendItem()
        var audioReceiveItem: AudioReceiveItem = AudioReceiveItem()
        val desktopSendItem = VideoSendItem()
        val desktopReceiveItem = VideoReceiveItem()
    }

    abstract class AudioItem : Item() {
        var level = 0
    }

    abstract class VideoItem : Item() {
        var width = 0
        var height = 0
    }

    class AudioSendItem : AudioItem() {
        var bytesSent: Long = 0L
            internal set
        var packetSent = 0L
        var rtt = 0
        fun setBytesSent(bytesSent: Long, timeInterval: Int) {
            // For example, a stored 0, a new 128000 and an interval of 2 give 64000 * 8 / 1024 =
            // 500.0. The first call after construction therefore measures from zero. An interval
            // of 0 gives Infinity, or NaN if the counter did not move.
            bitrate = ((bytesSent - this.bytesSent) / timeInterval.toDouble()) * 8 / 1024
            this.bytesSent = bytesSent
        }
    }

    class AudioReceiveItem : AudioItem() {
        var bytesRcvd: Long = 0L
            internal set
        var packetRcvd = 0L
        var jitterBuffer = 0L
        fun setBytesRcvd(bytesRcvd: Long, timeInterval: Int) {
            bitrate = ((bytesRcvd - this.bytesRcvd) / timeInterval.toDouble()) * 8 / 1024
            this.bytesRcvd = bytesRcvd
        }
    }

    class VideoSendItem : VideoItem() {
        /**
         * Unlike the other byte counters, this one has a public setter, and assigning it directly
         * leaves bitrate unchanged.
         */
        var bytesSent = 0L
        var packetSent: Long = 0
        var framerateSent: Long = 0
        var nackRcvd: Long = 0
        var rtt = 0
        var preferredBitrate: Long = 0
        fun setBytesSent(bytesSent: Long, timeInterval: Int) {
            bitrate = ((bytesSent - this.bytesSent) / timeInterval.toDouble()) * 8 / 1024
            this.bytesSent = bytesSent
        }
    }

    class VideoReceiveItem : VideoItem() {
        var bytesRcvd: Long = 0L
            internal set
        var packetRcvd: Long = 0
        var framerateRcvd: Long = 0
        var framerateRender: Long = 0
        var nackSent: Long = 0
        fun setBytesRcvd(bytesRcvd: Long, timeInterval: Int) {
            bitrate = ((bytesRcvd - this.bytesRcvd) / timeInterval.toDouble()) * 8 / 1024
            this.bytesRcvd = bytesRcvd
        }
    }
}
