package com.welrinor.airsdk.air.delegate;

/**
 * A delegate DelegateManager creates once and resets on release.
 */
public interface Delegate {
    default void reset() {
    }
}
