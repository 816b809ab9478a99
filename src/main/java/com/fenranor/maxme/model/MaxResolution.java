package com.fenranor.maxme.model;

/**
 * Video resolution tiers for capture, preview and subscriptions.
 */
public enum MaxResolution {
    RESOLUTION_AUTO,
    RESOLUTION_180,
    RESOLUTION_360,
    RESOLUTION_720,
    RESOLUTION_1080
}
