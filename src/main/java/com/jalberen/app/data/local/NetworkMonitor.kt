/*
 * Holds one app-wide StateFlow of online status. It starts from whether an active network exists
 * at construction, then follows onAvailable and onLost of a default-network callback that is never
 * unregistered.
 */
package com.jalberen.app.data.local

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Whether the device has a network, from the system's default-network callbacks.
 */
@Singleton
class NetworkMonitor @Inject constructor(@ApplicationContext context: Context) {
    /**
     * Non-null asserted, so construction throws if the service is unavailable.
     */
    private val connectivityManager = context.getSystemService(ConnectivityManager::class.java)!!

    private val _isOnline = MutableStateFlow(connectivityManager.activeNetwork != null)
    val isOnline: StateFlow<Boolean> = _isOnline.asStateFlow()

    init {
        connectivityManager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) { _isOnline.value = true }
            override fun onLost(network: Network) { _isOnline.value = false }
        })
    }
}
