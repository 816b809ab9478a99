/*
 * Pairs two uuid strings with a role that defaults to a fresh MaxRole.
 */
package altalor.com.fenranor.maxme.model

class RoleDetail {
    var uuid: String = ""
    var fromUuid: String = ""
    var role: MaxRole =
        MaxRole()
}
