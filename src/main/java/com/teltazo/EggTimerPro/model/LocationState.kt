/*
 * Lists three outcomes of a location lookup, from valid to none found.
 */
package com.teltazo.EggTimerPro.model

enum class LocationState{
    ValidLocation,
    FoundButNotAccurate,
    NoLocationFound
}
