/*
 * Within a single updateEntries call, takes the entry for key out of the map and, if there was
 * one, deletes its file; a missing key changes nothing. If deletion throws IOException, the error
 * is logged, but the entry stays removed.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

import android.content.Context
import android.util.Log
import java.io.IOException

/** Removes the cache entry stored under [key] and deletes its file. */
internal class DeleteEntryAsyncLambda(
    private val cacheManager: CacheManager,
    private val context: Context,
    private val key: String,
) {
    suspend fun run() {
        cacheManager.updateEntries(context) { map ->
            val entry = map.remove(key)
            if (entry != null) {
                try {
                    cacheManager.deleteCacheFile(context, entry)
                } catch (e: IOException) {
                    Log.e("CacheManager", "Failed to delete cache", e)
                }
            }
        }
    }
}
