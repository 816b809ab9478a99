/*
 * Extends MaxRet with a nullable devices string list, initially null.
 */
package altalor.com.fenranor.maxme

import altalor.com.fenranor.maxme.model.MaxRet

class MaxDeviceRet : MaxRet() {
    var devices: List<String>? = null
}
