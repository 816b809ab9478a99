package com.fenranor.maxme.observer

import com.fenranor.maxme.model.RoleDetail

/**
 * operationTime stamps each speaking and permit event, so an implementer can compare the values to
 * order them. onOptions delivers the option names with their values. onRole runs on entering the
 * room and again whenever roles change.
 */
interface MaxRoleObserver {

    /**permitSpeaking返回
     */
    fun onPermitSpeaking(operationTime: Long, uuid: String)
    /**
     * 强制发言返回
     */
    fun onMainVenue(operationTime:Long, uuid: String, fromUuid:String, fromUserId:String, fromNickname:String)
    /**
     * requestSpeaking
     */
    fun onRequestSpeaking(operationTime: Long, fromUuid: String)
    /**
     * rejectSpeaking
     */
    fun onRejectSpeaking(operationTime: Long, uuid: String)
    /**
     * revokeSpeakingRequest
     */
    fun onRevokeSpeakingRequest(operationTime: Long, fromUuid: String)
    /**
     * options
     */
    fun onOptions(operationTime: Long, fromUuid: String, options: Map<String, Int>)
    /**
     * permission
     */
    fun onPermissions(uuid: String, permissions :ArrayList<String>)
    /**role
    进入房间，角色改变的时候调用
     */
    fun onRole(roleDetails:Array<RoleDetail>)
    /**
     * nick_name
     */
    fun onNickname(uuid: String, nickname: String)
}
