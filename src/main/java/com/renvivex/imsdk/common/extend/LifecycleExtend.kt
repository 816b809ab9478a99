/*
 * Registers a one-shot callback that runs when the owner reaches ON_DESTROY and then removes its
 * own observer; a null owner means nothing is registered.
 */
package com.renvivex.imsdk.common.extend

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

fun LifecycleOwner?.runOnDestroy(unit: () -> Unit) {
    this?.lifecycle?.addObserver(object : LifecycleEventObserver {

        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                unit.invoke()
                source.lifecycle.removeObserver(this)
            }
        }
    })
}
