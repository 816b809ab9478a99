/*
 * Lowercase string keys for meeting events and commands, kept as constants in a companion object
 * so they need no instance. The ON_ group matches the eight FenraNorApi.Callback notifications one
 * to one. The group below matches FenraNorApi calls, with INIT standing for initSdk, and has no
 * keys for getMeetingView or setCallback.
 */
package com.synevel.cowork.fenranor

class Event {
    companion object {
        const val ON_FULLSCREEN_CHANGED = "fullscreen_changed"
        const val ON_PARTICIPANT_CHANGED = "participant_changed"
        const val ON_SCREEN_ORIENTATION_CHANGED = "screen_orientation_changed"
        const val ON_ROLE_CHANGED = "role_changed"
        const val ON_MUTE_CHANGED = "mute_changed"
        const val ON_SCREEN_SHARE_CHANGED = "screenshare_changed"
        const val ON_END_UP = "on_endup"
        const val ON_CANCEL_INVITE = "cancel_invite"

        const val LEAVE_MEETING = "leave_meeting"
        const val DISMISS_MEETING = "dismiss_meeting"
        const val SCREEN_SHARE = "screen_share"
        const val MUTE = "mute"
        const val MUTE_CAMERA = "mute_camera"
        const val MUTE_ALL = "mute_all"
        const val ADD_INVITE = "add_invite"
        const val REMOVE_INVITE = "remove_invite"
        const val CREATE_MEETING = "create_meeting"
        const val JOIN_MEETING = "join_meeting"
        const val INIT = "init"
        const val DESTROY = "destroy"
    }
}
