/*
 * Answers permission questions by testing whether one exact permission string occurs in a list of
 * strings, plus one role check that compares an integer type against two IMeetingEngine.RoleType
 * constants. Every permission check first writes a LogHelper entry and then does a case-sensitive
 * equality search, so only presence matters and duplicates change nothing. The speaker checks for
 * self, others and all accept a nullable list and return false on null. The other list checks need
 * a non-null list, and canMuteOthers reads the permissions carried by a MemberInfo. Nothing is
 * kept between calls, so the checks can be called in any order.
 */
package com.fenranor.sdk.utils

import app.util.LogHelper
import com.fenranor.sdk.engine.meeting.IMeetingEngine
import com.fenranor.sdk.ui.memberlist.memberitem.IMemberItemView

object RoleUtils {
    /**
     * Log tag shared by every LogHelper.log call in this object.
     */
    private val TAG = "RoleUtils"
    fun isHost(type: Int?): Boolean {
        // A null type counts as not a host and is not logged. Only types ORGANIZER and HOST count as
        // host.
        if (type == null) return false
        LogHelper.log(TAG, "isHost type: $type")
        return type == IMeetingEngine.RoleType.ORGANIZER || type == IMeetingEngine.RoleType.HOST
    }

    /**
     * 我申请强制静音我自己
     */
    fun canMuteSelfSpeakerEnable(permissionlist: java.util.ArrayList<String>?) : Boolean{
        // Only the matching entries are logged: ["muteSelfSpeakerEnable"] when present, [] when
        // absent, and null when the list is null, because the safe call skips filter.
        LogHelper.log(TAG, "canMuteSelfSpeakerEnable: ${permissionlist?.filter {
            it == "muteSelfSpeakerEnable"
        }}")
        // The null check comes after logging, so a null list still leaves a log line before false
        // is returned.
        if (permissionlist == null) return false
        var bRet = false
        // find returns the first element equal to the key, or null. The match is exact, so
        // "MuteSelfSpeakerEnable" or a value with spaces around it does not count.
        val match: String? = permissionlist.find { s -> "muteSelfSpeakerEnable" == s }
        if (match != null) {
            bRet = true
        }
        return bRet
    }

    /**
     * 我申请取消强制静音我自己
     */
    fun canUnMuteSelfSpeakerEnable(permissionlist: java.util.ArrayList<String>?) : Boolean{
        LogHelper.log(TAG, "canUnMuteSelfSpeakerEnable: ${permissionlist?.filter {
            it == "unmuteSelfSpeakerEnable"
        }}")
        // Same null rule as the self-mute check: no list means no permission.
        if (permissionlist == null) return false
        var bRet = false
        // The key differs from the mute check only by the "un" prefix, so holding one of these
        // permissions says nothing about the other.
        val match: String? = permissionlist.find { s -> "unmuteSelfSpeakerEnable" == s }
        if (match != null) {
            bRet = true
        }
        return bRet
    }
    /**
     * 我可以强制静音别人
     */
    fun canMuteOtherSpeakerEnable(permissionlist: java.util.ArrayList<String>?) : Boolean{
        LogHelper.log(TAG, "canMuteOtherSpeakerEnable: ${permissionlist?.filter {
            it == "muteOtherSpeakerEnable"
        }}")
        if (permissionlist == null) return false
        var bRet = false
        // Looks only for "muteOtherSpeakerEnable". The "remoteAudioOperationEnable" entry that
        // canMuteOthers uses does not satisfy this check.
        val match: String? = permissionlist.find { s -> "muteOtherSpeakerEnable" == s }
        if (match != null) {
            bRet = true
        }
        return bRet
    }
    /**
     * 我可以取消强制静音别人
     */
    fun canUnMuteOtherSpeakerEnable(permissionlist: java.util.ArrayList<String>?) : Boolean{
        LogHelper.log(TAG, "canUnMuteOtherSpeakerEnable: ${permissionlist?.filter {
            it == "unmuteOtherSpeakerEnable"
        }}")
        if (permissionlist == null) return false
        var bRet = false
        val match: String? = permissionlist.find { s -> "unmuteOtherSpeakerEnable" == s }
        if (match != null) {
            bRet = true
        }
        return bRet
    }
    /**
     * 我可以强制静音所有人
     */
    fun canMuteAllSpeakerEnable(permissionlist: java.util.ArrayList<String>?) : Boolean{
        LogHelper.log(TAG, "canMuteAllSpeakerEnable: ${permissionlist?.filter {
            it == "muteAllSpeakerEnable"
        }}")
        if (permissionlist == null) return false
        var bRet = false
        // An empty list gives false here, just as a null list does.
        val match: String? = permissionlist.find { s -> "muteAllSpeakerEnable" == s }
        if (match != null) {
            bRet = true
        }
        return bRet
    }
    /**
     * 我可以取消强制静音所有人
     */
    fun canUnMuteAllSpeakerEnable(permissionlist: java.util.ArrayList<String>?) : Boolean{
        LogHelper.log(TAG, "canUnMuteAllSpeakerEnable: ${permissionlist?.filter {
            it == "unmuteAllSpeakerEnable"
        }}")
        if (permissionlist == null) return false
        var bRet = false
        val match: String? = permissionlist.find { s -> "unmuteAllSpeakerEnable" == s }
        if (match != null) {
            bRet = true
        }
        return bRet
    }
    /**
     * 我有权限对其他人静音
     */
    fun canMuteOthers(memberInfo: IMemberItemView.MemberInfo): Boolean {
        // Unlike the filtered logging above, this logs the member's whole permission list.
        LogHelper.log(TAG, "MemberInfo canMuteOthers: ${memberInfo.permissions}")
        // Returns at the first match, so the rest of the list is not scanned. An empty permissions
        // list falls through to false.
        memberInfo.permissions.forEach {
            if (it == "remoteAudioOperationEnable") {
                return true
            }
        }
        return false
    }
    /**
     * 远端人没有权限取消静音
     */
    fun isBanRemoteUnmute(permissionlist: java.util.ArrayList<String>): Boolean {
        // The parameter is non-null, so callers must pass a list. An empty list gives false.
        LogHelper.log(TAG, "isBanRemoteUnmute: $permissionlist")
        var bRet = false
        // The result is true exactly when "unmuteSelfEnable" is present, and false when it is
        // absent.
        val match: String? = permissionlist.find { s -> "unmuteSelfEnable" == s }
        if (match != null) {
            bRet = true
        }
        return bRet
    }

    /**
     * 远端人有权限取消静音
     */
    fun isRemoteAudioOperationEnable(permissionlist: java.util.ArrayList<String>): Boolean {
        LogHelper.log(TAG, "isRemoteAudioOperationEnable: $permissionlist")
        var bRet = false
        // Uses the same key as canMuteOthers, so for the same list both checks give the same
        // answer.
        val match: String? = permissionlist.find { s -> "remoteAudioOperationEnable" == s }
        if (match != null) {
            bRet = true
        }
        return bRet
    }

    /**
     * 远端人有权限关闭摄像头
     */
    fun isRemoteVideoOperationEnable(permissionlist: java.util.ArrayList<String>): Boolean {
        LogHelper.log(TAG, "isRemoteVideoOperationEnable: $permissionlist")
        var bRet = false
        // Video counterpart of the check above: true only when "remoteVideoOperationEnable" is
        // present.
        val match: String? = permissionlist.find { s -> "remoteVideoOperationEnable" == s }
        if (match != null) {
            bRet = true
        }
        return bRet
    }
    /**
     * 我可以取消静音
     */
    fun isLocalAudioOperationEnable(permissionlist: java.util.ArrayList<String>): Boolean {
        LogHelper.log(TAG, "isLocalAudioOperationEnable: $permissionlist")
        var bRet = false
        val match: String? = permissionlist.find { s -> "localAudioOperationEnable" == s }
        if (match != null) {
            bRet = true
        }
        return bRet
    }

    /**
     * 我可以开启摄像头
     */
    fun isLocalVideoOperationEnable(permissionlist: java.util.ArrayList<String>): Boolean {
        LogHelper.log(TAG, "isLocalVideoOperationEnable: $permissionlist")
        var bRet = false
        val match: String? = permissionlist.find { s -> "localVideoOperationEnable" == s }
        if (match != null) {
            bRet = true
        }
        return bRet
    }
    /**
     * 我可以强制打开别人的摄像头
     */
    fun isTurnOnVideoOtherEnable(permissionlist: java.util.ArrayList<String>): Boolean {
        LogHelper.log(TAG, "isturnOnVideoOtherEnable: $permissionlist")
        var bRet = false
        // The turn-on and turn-off video checks use separate keys, so a list may grant one without
        // the other.
        val match: String? = permissionlist.find { s -> "turnOnVideoOtherEnable" == s }
        if (match != null) {
            bRet = true
        }
        return bRet
    }
    /**
     * 我可以强制关闭我别人的摄像头
     */
    fun isTurnOffVideoOtherEnable(permissionlist: java.util.ArrayList<String>): Boolean {
        LogHelper.log(TAG, "isturnOffVideoOtherEnable: $permissionlist")
        var bRet = false
        val match: String? = permissionlist.find { s -> "turnOffVideoOtherEnable" == s }
        if (match != null) {
            bRet = true
        }
        return bRet
    }
    /**
     * 我申请打开我的摄像头
     */
    fun isTurnOnVideoSelfEnable(permissionlist: java.util.ArrayList<String>): Boolean {
        LogHelper.log(TAG, "isLocalVideoOperationEnable: $permissionlist")
        var bRet = false
        val match: String? = permissionlist.find { s -> "turnOnVideoSelfEnable" == s }
        if (match != null) {
            bRet = true
        }
        return bRet
    }
    /**
     * 我申请关闭我的摄像头
     */
    fun isTurnOffVideoSelfEnable(permissionlist: java.util.ArrayList<String>): Boolean {
        LogHelper.log(TAG, "isLocalVideoOperationEnable: $permissionlist")
        var bRet = false
        val match: String? = permissionlist.find { s -> "turnOffVideoSelfEnable" == s }
        if (match != null) {
            bRet = true
        }
        return bRet
    }
    /**
     * 管理员有权限一键全员静音
     */
    fun isMuteAllEnable(permissionlist: java.util.ArrayList<String>): Boolean {
        LogHelper.log(TAG, "isMuteAllEnable: $permissionlist")
        var bRet = false
        // Looks only for "muteAllEnable", which is a different key from the "muteAllSpeakerEnable"
        // used by canMuteAllSpeakerEnable.
        val match: String? = permissionlist.find { s -> "muteAllEnable" == s }
        if (match != null) {
            bRet = true
        }
        return bRet
    }
    /**
     * 管理员有权限修改名称
     */
    fun isChangeNickNameEnable(permissionlist: java.util.ArrayList<String>): Boolean {
        LogHelper.log(TAG, "isChangeNickNameEnable: $permissionlist")
        var bRet = false
        // The key tested is "allowSelfChangeNickname", which is not built from this function's
        // name.
        val match: String? = permissionlist.find { s -> "allowSelfChangeNickname" == s }
        if (match != null) {
            bRet = true
        }
        return bRet
    }
    /**
     * 我申请主讲人
     */
    fun isApplyHostEnable(permissionlist: java.util.ArrayList<String>): Boolean {
        // Logs only the matching "applyMasterEnable" entries, not the whole list.
        LogHelper.log(TAG, "applyMasterEnable: ${permissionlist.filter {
            it == "applyMasterEnable"
        }}")
        var bRet = false
        val match: String? = permissionlist.find { s -> "applyMasterEnable" == s }
        if (match != null) {
            bRet = true
        }
        return bRet
    }
    /**
     * 我是否有权限标注人
     */
    fun isMarkEnable(permissionlist: java.util.ArrayList<String>): Boolean {
        LogHelper.log(TAG, "isMarkEnable: $permissionlist")
        var bRet = false
        val match: String? = permissionlist.find { s -> "markEnable" == s }
        if (match != null) {
            bRet = true
        }
        return bRet
    }
    //我是否为置顶权限人
    fun canSetMemberTop(permissions: ArrayList<String>): Boolean {
        LogHelper.log(TAG, "canSetMemberTop ${permissions.filter {
            it == "stickyEndpointOnTop"
        }}")
        // Comparing find with null works like contains: true if at least one "stickyEndpointOnTop"
        // entry exists.
        return permissions.find {
            it == "stickyEndpointOnTop"
        } != null
    }
    //我是否有开启打开白板的权限
    fun isOpenWhiteBoardEnable(permissions: ArrayList<String>): Boolean {
        LogHelper.log(TAG, "isOpenWhiteBoardEnable: $permissions")
        // The open and close whiteboard permissions are checked separately, so holding
        // "openWhiteBoardEnable" does not imply that close is allowed.
        return permissions.find { s -> "openWhiteBoardEnable" == s } != null
    }
    //我是否有关闭白板的权限
    fun isCloseWhiteBoardEnable(permissions: ArrayList<String>): Boolean {
        LogHelper.log(TAG, "isCloseWhiteBoardEnable: $permissions")
        return permissions.find { s -> "closeWhiteBoardEnable" == s } != null
    }

    //我是否有开启屏幕共享的权限
    fun isOpenShareEnable(permissions: ArrayList<String>): Boolean {
        LogHelper.log(TAG, "isOpenShareEnable: $permissions")
        // Screen sharing follows the same split: open and close each need their own key.
        return permissions.find { s -> "openShareEnable" == s } != null
    }
    //我是否有关闭屏幕共享的权限
    fun isCloseShareEnable(permissions: ArrayList<String>): Boolean {
        LogHelper.log(TAG, "isCloseShareEnable: $permissions")
        return permissions.find { s -> "closeShareEnable" == s } != null
    }
}
