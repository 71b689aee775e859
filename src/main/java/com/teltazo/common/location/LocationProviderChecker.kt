/*
 * Reports which location providers are enabled and, when the network provider is on, the state of
 * connectivity. getProvider lists enabled providers GPS first, the order LocationService polls
 * them in. initialCheck maps provider and connectivity settings to a LocationProviderState for an
 * activity to act on.
 */
package com.teltazo.common.location

import android.app.Activity
import android.content.Context
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.provider.Settings

class LocationProviderChecker(private val locationManager: LocationManager) {

    /**
     * True when GPS or network, or both, are enabled.
     */
    fun isProviderAvailable(): Boolean = getProvider().isNotEmpty()

    fun getProvider(): List<String>{

        val provider = mutableListOf<String>()

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            provider.add(LocationManager.GPS_PROVIDER)
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
            provider.add(LocationManager.NETWORK_PROVIDER)
        }
        return provider
    }

    /**
     * With the network provider enabled, the checks run airplane mode, then Wi-Fi, then any
     * connection, and the first failure is returned, so airplane mode masks a Wi-Fi problem.
     * Without it, GPS alone decides between OnlyGps and NoProvider.
     */
    fun initialCheck(activity: Activity): LocationProviderState{
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return when {
                !confirmAirplaneModeOff(activity) -> LocationProviderState.AirplaneMode
                !confirmWiFiAvailable(activity) -> LocationProviderState.WifiOff
                !isNetworkAvailable(activity) -> LocationProviderState.NoNetworkConnection
                else -> LocationProviderState.Ok
            }
        }

        return when {
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) -> LocationProviderState.OnlyGps
            else -> LocationProviderState.NoProvider
        }
    }

    /**
     * True only with an active network that is connected.
     */
    private fun isNetworkAvailable(activity: Activity): Boolean {
        val systemService = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = systemService.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    /**
     * Needs Wi-Fi networking reported available and the Wi-Fi radio enabled.
     */
    private fun confirmWiFiAvailable(activity: Activity): Boolean {
        val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        if (networkInfo.isAvailable) {
            val wifiManager = activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            return wifiManager.isWifiEnabled
        }
        return false
    }

    /**
     * A missing setting defaults to 0, which counts as off.
     */
    private fun confirmAirplaneModeOff(activity: Activity) : Boolean {
        val airplaneMode = Settings.System.getInt(
                activity.contentResolver,
                Settings.System.AIRPLANE_MODE_ON,
                0)
        return airplaneMode == 0
    }
}
