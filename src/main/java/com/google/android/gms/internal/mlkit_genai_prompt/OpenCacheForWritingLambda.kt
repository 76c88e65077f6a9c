package com.google.android.gms.internal.mlkit_genai_prompt

import android.content.Context
import android.os.ParcelFileDescriptor
import android.util.Log

import java.io.File
import java.io.IOException

/** Opens a cache for writing. */
internal suspend inline fun openCacheForWritingLambda(
  cacheKey: String,
  cacheManager: CacheManager,
  context: Context
): ParcelFileDescriptor? {
  val cacheId = cacheManager.newCacheId()
  val cacheFile = File(cacheManager.cacheDir(context), cacheId)
  val cacheEntry =
    CacheMetadata(cacheKey, cacheId, cacheManager.clock.millis())
  // The entry is indexed before the file is opened, so eviction can run even when opening fails.
  cacheManager.updateEntries(context) { index ->
    putCacheEntryLambda(index, cacheKey, cacheManager, context, cacheEntry)
  }
  return try {
    ParcelFileDescriptor.open(cacheFile, ParcelFileDescriptor.MODE_WRITE_ONLY or ParcelFileDescriptor.MODE_CREATE)
  } catch (e: IOException) {
    Log.e("CacheManager", "Failed to open cache for writing", e)
    // A failed open passes cacheKey to cacheManager.deleteEntryAsync, the call the read path uses to
    // clean up the index.
    cacheManager.deleteEntryAsync(context, cacheKey)
    null
  }
}
