/*
 * Implements MaxBenefitObserver with an empty onBenefitMsg, so any benefit message delivered here
 * is dropped.
 */
package com.synevel.cowork.fenranor

import com.fenranor.maxme.model.MaxBenefitInfo
import com.fenranor.maxme.model.MaxBenefitMsgType
import com.fenranor.maxme.observer.MaxBenefitObserver

class FenraNorApiBenefitObserver : MaxBenefitObserver {

    override fun onBenefitMsg(type: MaxBenefitMsgType, msg: MaxBenefitInfo) {
    }
}
