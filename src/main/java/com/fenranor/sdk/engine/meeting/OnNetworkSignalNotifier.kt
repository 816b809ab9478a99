/*
 * Function object that, when applied to a network-detection observer, calls onNetworkSignalChanged
 * with the captured uuid and integer signal value.
 */
package com.fenranor.sdk.engine.meeting

internal class OnNetworkSignalNotifier(
    private val uuid: String,
    private val signal: Int
) : (IMeetingEngine.INetDetectionObserver) -> Unit {
    override fun invoke(observer: IMeetingEngine.INetDetectionObserver) {
        observer.onNetworkSignalChanged(uuid, signal)
    }
}
