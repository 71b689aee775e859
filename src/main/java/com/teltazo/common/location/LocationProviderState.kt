/*
 * Outcomes of LocationProviderChecker.initialCheck, from fully usable to no provider.
 */
package com.teltazo.common.location

enum class LocationProviderState {
    Ok, AirplaneMode, WifiOff, NoNetworkConnection, OnlyGps, NoProvider
}
