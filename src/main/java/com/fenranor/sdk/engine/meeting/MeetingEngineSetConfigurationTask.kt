/*
 * Runs as a Callable that fetches the MaxApiEngine configuration and calls enableAec(false) on it;
 * the !! throws NullPointerException when configuration() returns null.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.MaxApiEngine

import java.util.concurrent.Callable

internal object MeetingEngineSetConfigurationTask : Callable<Unit> {
    override fun call() {
        val configuration = MaxApiEngine.configuration()!!
        configuration.enableAec(false)
    }
}
