/*
 * Inserts an entry into the index map and deletes the file of any entry it replaces. It then trims
 * the map to 10 entries, deleting files of the first entries in LastAccessTimeComparator order.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

import android.content.Context
import android.util.Log

/** Adds a cache entry to a map. */
internal inline fun putCacheEntryLambda(
  targetMap: MutableMap<String, CacheMetadata>,
  cacheId: String,
  cacheManager: CacheManager,
  context: Context,
  cacheEntry: CacheMetadata
) {
  if (targetMap.containsKey(cacheId)) {
    Log.w("CacheManager", "Overwriting cache with id '$cacheId'.")
    cacheManager.deleteCacheFile(context, targetMap[cacheId]!!)
  }
  targetMap[cacheId] = cacheEntry

  // Evicts the least used entries beyond the limit of 10.
  if (targetMap.size > 10) {
    // With 12 entries, the first 2 in sorted order go. sortedWith builds a separate list, so
    // removing from targetMap inside forEach does not disturb the iteration.
    targetMap.values
      .sortedWith(LastAccessTimeComparator())
      .take(targetMap.size - 10)
      .forEach {
        Log.i("CacheManager", "Cache limit reached. Remove least used cache with id ${it.id}")
        cacheManager.deleteCacheFile(context, it)
        targetMap.remove(it.id)
      }
  }
}
