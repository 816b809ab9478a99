/*
 * Shared-stream preference codes: getEnum returns CONTENT_SPEED_EXPERIENCE only for 1, and the
 * quality option for 0 or any other value.
 */
package com.fenranor.maxme.model;

/**
 * 共享流的体验选项：以清晰度为主还是以流畅度优先
 */
public enum MaxContentExperience {
    CONTENT_QUALITY_EXPERIENC(0), //清晰度优先
    CONTENT_SPEED_EXPERIENCE(1); //流畅度优先

    private int value = 0;
    private MaxContentExperience(int value) {
        this.value = value;
    }

    public static MaxContentExperience getEnum(int value) {
        switch (value) {
            case 1:
                return CONTENT_SPEED_EXPERIENCE;
            default:
                return CONTENT_QUALITY_EXPERIENC;
        }
    }
}
