/*
 * Implements LocationListener with empty callbacks, so every location, status and provider event
 * it receives is ignored.
 */
package com.teltazo.common.location

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

class DummyLocationObserver : LocationListener {
    override fun onLocationChanged(newLocation: Location) {

    }

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
    }

    override fun onProviderEnabled(provider: String) {
    }

    override fun onProviderDisabled(provider: String) {
    }
}
