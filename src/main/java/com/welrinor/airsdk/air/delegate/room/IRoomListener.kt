package com.welrinor.airsdk.air.delegate.room

import com.fenranor.maxme.model.MaxMediaPattern

/**
 * Room event callbacks; implementers handle server exit and per-pattern status strings.
 */
interface IRoomListener {

    //server terminated the conference
    fun onServerExit()
    // pattern room's status
    fun roomStatusChange(pattern:MaxMediaPattern,
                         status: String)
}
