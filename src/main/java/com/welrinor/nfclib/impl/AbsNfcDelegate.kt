/*
 * Wraps the device NfcAdapter as the NDEF API. init fetches the adapter, creates the NDEF delegate
 * and registers a receiver that passes each adapter state change on to the registered status
 * listeners. makeActivityEnableForeground must run before enableForegroundDispatch, which does
 * nothing while no pending intent exists. release unregisters the receiver and shuts down the
 * executor.
 */
package com.welrinor.nfclib.impl

import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.os.Handler
import android.os.Looper

import com.welrinor.nfclib.callback.INfcStatusListener

import com.welrinor.nfclib.api.NdefNfcApi

import com.welrinor.nfclib.impl.ndef.NdefDelegate

import java.util.ArrayList
import java.util.concurrent.Executors

open class AbsNfcDelegate : NdefNfcApi {

    private var nfcAdapter: NfcAdapter? = null
    lateinit var context: Context
    private var nfcStatusReceiver: StatusReceiver? = null
    lateinit var ndefDelegate: NdefDelegate
        private set
    private var mPendingIntent: PendingIntent? = null

    /**
     * After release shuts it down, new submissions are rejected.
     */
    var executor = Executors.newFixedThreadPool(2)

    val handle = Handler(Looper.getMainLooper())
    override fun disableForegroundDispatch(activity: Activity) {
        if (isSupportNfc() && nfcAdapter != null)
            nfcAdapter!!.disableForegroundDispatch(activity)
    }

    override fun enableForegroundDispatch(activity: Activity) {
        if (mPendingIntent != null && isSupportNfc() && nfcAdapter != null)
            // Null filters and tech lists route every tag found while the activity is in the
            // foreground to the pending intent.
            nfcAdapter!!.enableForegroundDispatch(activity, mPendingIntent, null, null)
    }

    internal fun init(context: Context): AbsNfcDelegate {
        this.context = context
        // getDefaultAdapter returns null without NFC hardware, so isSupportNfc turns false and the
        // adapter calls are skipped.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this.context)
        ndefDelegate = NdefDelegate()
        val filter = IntentFilter()
        filter.addAction(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)
        nfcStatusReceiver = StatusReceiver()
        context.registerReceiver(nfcStatusReceiver, filter)
        return this
    }

    override fun isEnable(): Boolean {
        return if (nfcAdapter == null) {
            false
        } else nfcAdapter!!.isEnabled
    }

    override fun isIntentSupportNfc(intent: Intent): Boolean {
        val action = intent.action
        return NfcAdapter.ACTION_TAG_DISCOVERED == action || NfcAdapter.ACTION_NDEF_DISCOVERED == action
    }

    override fun isSupportNfc(): Boolean {
        return nfcAdapter != null
    }

    override fun makeActivityEnableForeground(context: Context) {
        if (isSupportNfc()) {
            // The intent targets the caller's own class. SINGLE_TOP redelivers a tag to the
            // running instance through onNewIntent, and FLAG_MUTABLE lets the system attach the
            // tag extras.
            mPendingIntent = PendingIntent.getActivity(
                context, 0, Intent(
                    context, context.javaClass
                ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE
            )
        }
    }

    private val mNfcStatusListener: MutableList<INfcStatusListener> = ArrayList()
    fun registerNfcStatusListener(listener: INfcStatusListener) {
        // Duplicates are ignored, so each listener hears a state change once.
        if (!mNfcStatusListener.contains(listener)) {
            mNfcStatusListener.add(listener)
        }
    }

    fun unRegisterNfcStatusListener(listener: INfcStatusListener) {
        mNfcStatusListener.remove(listener)
    }

    override fun release() {
        // A failed unregister is swallowed so that the executor shutdown still runs.
        try {
            if (nfcStatusReceiver != null)
                context.unregisterReceiver(nfcStatusReceiver)
        } catch (e: Exception) {
        }
        executor.shutdown()
    }

    inner class StatusReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // A missing extra gives -1. Any state but STATE_ON, including the turning-on and
            // turning-off states, is reported as false.
            val state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, -1)
            for (listener in mNfcStatusListener) {
                listener.onNfcStatus(state == NfcAdapter.STATE_ON)
            }
        }
    }
}
