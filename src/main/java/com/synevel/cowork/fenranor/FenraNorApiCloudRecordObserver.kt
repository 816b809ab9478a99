/*
 * Receives cloud recording status updates and discards them, because onCloudRecordStatus has no
 * body.
 */
package com.synevel.cowork.fenranor

import com.fenranor.maxme.observer.MaxCloudRecordObserver

class FenraNorApiCloudRecordObserver : MaxCloudRecordObserver {

    override fun onCloudRecordStatus(status: Int, operatorUuid: String, reason: Int) {
    }
}
