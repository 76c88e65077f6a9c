/*
 * Opens an indexed cache file read-only. Before opening, it refreshes the entry's last access time
 * through cacheManager.updateEntries. A missing file starts deleteEntryAsync for the key and gives
 * null, and so does any IOException from the open.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

import android.content.Context
import android.os.ParcelFileDescriptor
import android.util.Log

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

/** Opens a cache for reading. */
internal suspend inline fun openCacheForReadingLambda(
  cacheEntry: CacheMetadata,
  cacheManager: CacheManager,
  context: Context
): ParcelFileDescriptor? {
  val cacheKey = cacheEntry.id
  // cacheEntry.path is resolved relative to the cache directory.
  val cacheFile = File(cacheManager.cacheDir(context), cacheEntry.path)
  return try {
    if (!cacheFile.exists()) {
      Log.w("CacheManager", "Cache file not found for id: $cacheKey. Cleaning up index.")
      // cacheManager.deleteEntryAsync runs before the throw, matching the log's promise to clean up
      // the index.
      cacheManager.deleteEntryAsync(context, cacheKey)
      throw FileNotFoundException("Cache file not found for id: $cacheKey")
    }
    cacheManager.updateEntries(context) { map ->
      updateCacheEntryLambda(map, cacheKey, cacheManager)
    }
    ParcelFileDescriptor.open(cacheFile, ParcelFileDescriptor.MODE_READ_ONLY)
  } catch (e: IOException) {
    Log.e("CacheManager", "Failed to open cache for reading", e)
    // The FileNotFoundException thrown above is an IOException, so a missing file also ends here
    // with null.
    null
  }
}
