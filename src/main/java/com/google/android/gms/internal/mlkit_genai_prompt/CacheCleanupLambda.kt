/*
 * Within a single updateEntries call, walks the entry map and tries to delete each entry's file,
 * dropping the entry only when deleteCacheFile throws no IOException. Entries whose deletion fails
 * stay in the map and are logged.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

import android.content.Context
import android.util.Log
import java.io.IOException

/** Deletes the file of every cache entry and drops each entry whose file was deleted. */
internal class CacheCleanupLambda(
    private val cacheManager: CacheManager,
    private val context: Context,
) {
    suspend fun run() {
        cacheManager.updateEntries(context) { map ->
            val iterator = map.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                try {
                    cacheManager.deleteCacheFile(context, entry.value)
                    // Removing through the iterator, not the map, lets entries be dropped during
                    // the walk without a ConcurrentModificationException.
                    iterator.remove()
                } catch (e: IOException) {
                    Log.e("CacheManager", "Failed to delete cache file: " + entry.value.path, e)
                }
            }
        }
    }
}
