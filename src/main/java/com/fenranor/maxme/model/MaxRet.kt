/*
 * Open result holder whose code starts at 0 and whose text fields and extras start empty.
 */
package com.fenranor.maxme.model

import java.util.HashMap

open class MaxRet {
    var code: Int = 0
    var desc: String = ""
    var msg: String = ""
    var extras: HashMap<String, String> = HashMap<String, String>()
}
