/*
 * Fetches the ground elevation for a coordinate from a remote elevation service over HTTP,
 * returning null on any failure. getAltitude builds the query with latitude before longitude and
 * reads the whole XML response into a buffer. parseResult then cuts out the text between the
 * elevation tags and parses it as a Double.
 */
package com.teltazo.common.location

import com.teltazo.common.util.L

import java.io.BufferedInputStream
import java.net.HttpURLConnection
import java.net.URL

object GoogleElevationApi {

    private val tagOpen = "<elevation>"
    private val tagClose = "</elevation>"

    /**
     * This is a blocking network call, so callers must run it off the main thread. Any exception,
     * including a number parse failure, is logged and yields null.
     */
    fun getAltitude(longitude: Double?, latitude: Double?): Double? {

        var altitude: Double? = null

        val url = "http://maps.googleapis.com/maps/api/elevation/xml?locations=$latitude,$longitude&sensor=true"

        try {
            val obj = URL(url)
            val conn = obj.openConnection() as HttpURLConnection

            // optional default is GET
            conn.requestMethod = "GET"

            println("Response Code: " + conn.responseCode)

            val result = BufferedInputStream(conn.inputStream)
            val stringBuffer = StringBuffer()

            result.use {
                var next: Int = result.read()
                while (next != -1) {
                    // Each byte becomes one char, so only single-byte characters come through
                    // unchanged.
                    stringBuffer.append(next.toChar())
                    next = result.read()
                }
            }
            conn.disconnect()
            altitude = parseResult(stringBuffer)

        } catch (e: Exception) {
            L.error("Error on calling google API.${e.message}")
        }

        return altitude
    }

    private fun parseResult(stringBuffer: StringBuffer): Double? {

        // A response with no opening tag gives null.
        return  if (stringBuffer.indexOf(tagOpen) != -1) {

                    stringBuffer.substring(

                            stringBuffer.indexOf(tagOpen) + tagOpen.length,
                            stringBuffer.indexOf(tagClose)
                    ).toDouble()
                }
                else {
                    null
                }
    }

}
