/*
 * Builds an android.resource URI that names a resource by its package, type and entry names, in
 * that order, instead of by its numeric id.
 */
package com.teltazo.common.util

import android.content.Context
import android.net.Uri

object ResourceManager {

    fun getResourceUri(context: Context, resID: Int): Uri {
        return Uri.parse(
                "android.resource://" + context.resources.getResourcePackageName(resID) + '/'
                        + context.resources.getResourceTypeName(resID) + '/'
                        + context.resources.getResourceEntryName(resID)
        )
    }
}
