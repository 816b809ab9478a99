/*
 * MaxCallback whose callback ignores the MaxRet it is given.
 */
package com.synevel.cowork.fenranor

import com.fenranor.maxme.model.MaxCallback
import com.fenranor.maxme.model.MaxRet

class FenraNorApiDestroyCallback : MaxCallback {

    override fun callback(ret: MaxRet) {
    }
}
