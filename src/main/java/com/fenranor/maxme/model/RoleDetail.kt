package com.fenranor.maxme.model

/**
 * 用户
 * @property uuid 用户唯一编号
 * @property fromUuid 发送方唯一编号
 * @property role 用户角色
 */
class RoleDetail {
    var uuid: String = ""
    var fromUuid: String = ""
    /**
     * role starts as a new MaxRole, so it is never null on construction.
     */
    var role: MaxRole = MaxRole()
}
