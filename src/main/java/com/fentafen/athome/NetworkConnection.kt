/*
 * Publishes network availability as LiveData. A ConnectivityManager callback posts true when a
 * matching network becomes available and false when one is lost. Nothing is observed until
 * registerCallback is called, and unregisterCallback stops the updates, so callers must pair the
 * two. Before the first callback the LiveData holds no value.
 */
package com.fentafen.athome

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import com.fentafen.athome.util.AnalyticsHelper

class NetworkConnection(private val context: Context) : LiveData<Boolean>(), LifecycleObserver {

    private var connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * Uses postValue rather than setValue because these callbacks are not delivered on the main
     * thread.
     */
    private val networkCallback: ConnectivityManager.NetworkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            postValue(true)
        }
        override fun onLost(network: Network) {
            super.onLost(network)
            postValue(false)
        }
    }

    fun registerCallback(){
            // A request listing several transports matches a network that has any one of them, so
            // cellular, Wi-Fi and Ethernet all count.
            val builder =  NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            // Registration can throw, for instance when the same callback is already registered or
            // the app has too many requests. The failure is only logged, and no value is posted.
            try {
                connectivityManager.registerNetworkCallback(builder.build(), networkCallback)
            }catch (e:Exception){
                AnalyticsHelper.info( "Too many request", "Max limit 100"+e)
            }
    }

    fun unregisterCallback(){
        // Unregistering a callback that is not registered throws; the error is logged, so
        // unbalanced calls do not crash.
        try {
            connectivityManager.unregisterNetworkCallback(networkCallback)
        }catch (e: Exception){
           AnalyticsHelper.info("Unregister Connectivity", e.toString())
        }
    }
}
