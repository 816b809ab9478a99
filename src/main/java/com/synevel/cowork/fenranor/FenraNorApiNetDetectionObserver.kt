/*
 * Accepts network detection progress and its JSON report, then ignores both.
 */
package com.synevel.cowork.fenranor

import com.fenranor.maxme.observer.MaxNetDetectionObserver

class FenraNorApiNetDetectionObserver : MaxNetDetectionObserver {

    override fun onChecking(percent: Int, json: String) {
    }
}
