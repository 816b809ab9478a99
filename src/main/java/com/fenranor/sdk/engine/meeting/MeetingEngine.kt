package com.fenranor.sdk.engine.meeting

/**
 * File-private, so it cannot clash with TAG constants in other files.
 */
private const val TAG = "MeetingEngine"
