/*
 * Finds network services of one fixed DNS-SD type and resolves them one at a time, keeping a list
 * of resolved services keyed by service name for subclasses to react to. Call initializeNsd before
 * discoverServices so the resolve listener exists when the first service is found. A found service
 * either starts a resolve at once or waits in a queue. Each resolve callback, success or failure,
 * pulls the next queued service, and the busy flag is cleared only once the queue is empty. Lost
 * services are dropped from both the queue and the resolved list before the subclass is told.
 */
package com.evrebex.synevel.mobile.modules.devices.pinCode

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo

import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

abstract class AbsNsdHelper(val context: Context) {

    companion object {
        const val NSD_SERVICE_TYPE = "_maxhubmobile._tcp."
    }

    /**
     * May be null when the system service is unavailable; every call through it uses ?. and then
     * does nothing.
     */
    val nsdManager = context.getSystemService(Context.NSD_SERVICE) as NsdManager?
    private var resolveListener: NsdManager.ResolveListener? = null
    private var discoveryListener: NsdManager.DiscoveryListener? = null
    /**
     * True while a resolve is running, so services found in the meantime go to the queue rather
     * than starting a second resolve.
     */
    private var resolveListenerBusy: AtomicBoolean = AtomicBoolean(false)
    private var pendingNsdServices: ConcurrentLinkedQueue<NsdServiceInfo> = ConcurrentLinkedQueue()
    /**
     * This is a synchronized wrapper, but the remove-then-add steps below also lock on the list
     * itself, so each of them runs as one unit for any other code locking the same list.
     */
    var resolvedNsdServices: MutableList<NsdServiceInfo> = Collections.synchronizedList(ArrayList())

    private fun initializeDiscoveryListener() {
        discoveryListener = object : NsdManager.DiscoveryListener {
            override fun onDiscoveryStarted(regType: String) {
            }

            override fun onServiceFound(service: NsdServiceInfo) {
                if (service.serviceType == NSD_SERVICE_TYPE) {
                    // Only the caller that flips false to true starts a resolve. Example: A, B and
                    // C are found in quick succession. A resolves now while B and C queue. A's
                    // success then polls B, B's success polls C, and C's success finds the queue
                    // empty and clears the flag.
                    if (resolveListenerBusy.compareAndSet(false, true)) {
                        nsdManager?.resolveService(service, resolveListener)
                    } else {
                        pendingNsdServices.add(service)
                    }
                }
            }

            override fun onServiceLost(service: NsdServiceInfo) {
                // Matching is by service name only, so every queued or resolved entry with that
                // name is removed.
                pendingNsdServices.removeIf {
                    it.serviceName == service.serviceName
                }
                synchronized(resolvedNsdServices) {
                    resolvedNsdServices.removeIf {
                        it.serviceName == service.serviceName
                    }
                }
                onNsdServiceLost(service)
            }

            override fun onDiscoveryStopped(serviceType: String) {
            }

            override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
                try {
                    // stopDiscovery clears discoveryListener, so a later discoverServices starts
                    // with a fresh listener.
                    stopDiscovery()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {
                try {
                    nsdManager?.stopServiceDiscovery(this)
                    println("Unreached")
                } catch (e: Exception) {
                    println("Caught Exception")
                }
            }
        }
    }

    private fun initializeResolveListener() {
        resolveListener = object : NsdManager.ResolveListener {
            override fun onResolveFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
                try {
                    // A failed resolve still advances the queue. Without this the busy flag would
                    // stay set and every later find would only be queued.
                    resolveNextInQueue()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onServiceResolved(service: NsdServiceInfo) {
                try {
                    synchronized(resolvedNsdServices) {
                        // Replacing by name keeps at most one entry per service name, holding the
                        // most recently resolved info.
                        resolvedNsdServices.removeIf {
                            it.serviceName == service.serviceName
                        }
                        resolvedNsdServices.add(service)
                    }
                    onNsdServiceResolved(service)
                    resolveNextInQueue()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun resolveNextInQueue() {
        try {
            val nextServiceInfo = pendingNsdServices.poll()
            if (nextServiceInfo != null) {
                nsdManager?.resolveService(nextServiceInfo, resolveListener)
            } else {
                // The queue is empty, so the flag is released and the next found service resolves
                // directly.
                resolveListenerBusy.set(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun discoverServices() {
        try {
            // Any earlier discovery is stopped first, so repeated calls leave one active listener
            // rather than stacking them.
            stopDiscovery()
            initializeDiscoveryListener()
            nsdManager?.discoverServices(
                NSD_SERVICE_TYPE,
                NsdManager.PROTOCOL_DNS_SD,
                discoveryListener
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    abstract fun onNsdServiceLost(service: NsdServiceInfo)

    /**
     * Called when the [NsdManager.ResolveListener.onServiceResolved] callback is invoked.
     *
     *
     * Override this abstract function to handle a successfully resolved service.
     */
    abstract fun onNsdServiceResolved(service: NsdServiceInfo)

    /**
     * Instantiates and sets the [.resolveListener] member.
     */
    fun initializeNsd() {
        initializeResolveListener()
    }

    fun stopDiscovery() {
        try {
            discoveryListener?.let {
                nsdManager?.stopServiceDiscovery(it)
                // The listener is cleared only after a stop that did not throw; if
                // stopServiceDiscovery throws, the old listener is kept.
                discoveryListener = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
