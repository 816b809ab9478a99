/*
 * One abstract callback that hands an implementer each benefit message with its type.
 */
package com.fenranor.maxme.observer

import com.fenranor.maxme.model.MaxBenefitInfo
import com.fenranor.maxme.model.MaxBenefitMsgType

interface MaxBenefitObserver {
    fun onBenefitMsg(type: MaxBenefitMsgType, msg: MaxBenefitInfo)
}
