/*
 * Each time a broadcast arrives, works out whether a network connection is up and stores the
 * answer in MLComponentCenter.app's netInfo flag, then logs it. On Lollipop and later, every
 * network the ConnectivityManager knows is checked, and any connected one counts. On older
 * versions only the active network is checked, and it counts only if its type name is mobile,
 * Wi-Fi or one of two Ethernet names. The receiver keeps no state between broadcasts.
 */
package com.fenranor.sdk.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import app.util.LogHelper
import com.fenranor.sdk.component.MLComponentCenter

class MLNetWorkStateReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "MLNetWorkStateReceiver"

        /**
         * Compared exactly with NetworkInfo.typeName on the older path; any other type name counts
         * as no network.
         */
        private const val MOBILE = "MOBILE"
        private const val WIFI = "WIFI"
        private const val ETHERNET = "Ethernet"
        private const val ETHERNET2 = "Ethernet2"
    }

    override fun onReceive(context: Context, intent: Intent) {
        LogHelper.info(TAG, "onReceive net change")

        var isNetworkAvailable = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val conn = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val allNetworks = conn.allNetworks
            outSide@ for (network in allNetworks) {
                // A network can vanish between listing and lookup; a null info is skipped, not
                // treated as offline.
                val networkInfo = conn.getNetworkInfo(network) ?: continue
                if (networkInfo.isConnected) {
                    isNetworkAvailable = true
                    break@outSide
                }
            }
            // If app or netInfo is null, nothing is stored and the log below prints null.
            MLComponentCenter.app?.netInfo?.isNetworkAvailable = isNetworkAvailable
        } else {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = cm.activeNetworkInfo

            var isEthernetConnect = false
            var isWifiConnect = false
            var isMobileConnect = false

            // With no active network, or one not available, all three flags stay false and the
            // flag is set to false.
            if (networkInfo != null && networkInfo.isAvailable) {
                val name = networkInfo.typeName
                if (ETHERNET == name || ETHERNET2 == name) {
                    isEthernetConnect = networkInfo.isConnected
                } else if (WIFI == name) {
                    isWifiConnect = networkInfo.isConnected
                } else if (MOBILE == name) {
                    isMobileConnect = networkInfo.isConnected
                }
            }

            if (isEthernetConnect) {
                // 以太网
                MLComponentCenter.app?.netInfo?.isNetworkAvailable = true
            } else if (isWifiConnect) {
                // WiFI
                MLComponentCenter.app?.netInfo?.isNetworkAvailable = true
            } else if (isMobileConnect) {
                // 移动数据网络
                MLComponentCenter.app?.netInfo?.isNetworkAvailable = true
            } else {
                MLComponentCenter.app?.netInfo?.isNetworkAvailable = false
            }
        }

        // Logs the stored value read back, not the local result.
        LogHelper.debug(TAG, " isNetworkAvailable: " + MLComponentCenter.app?.netInfo?.isNetworkAvailable)
    }


}
