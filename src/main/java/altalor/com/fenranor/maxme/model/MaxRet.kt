/*
 * Open result holder with code 0, empty texts and an empty extras map.
 */
package altalor.com.fenranor.maxme.model

import java.util.HashMap

open class MaxRet {
    var code: Int = 0
    var msg: String = ""
    var desc: String = ""
    var extras: HashMap<String, String> = HashMap()
}
