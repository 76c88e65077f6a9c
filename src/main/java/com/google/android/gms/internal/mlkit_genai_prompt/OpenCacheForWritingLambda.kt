package com.google.android.gms.internal.mlkit_genai_prompt

import android.content.Context
import android.os.ParcelFileDescriptor
import android.util.Log

import java.io.File
import java.io.IOException

/** Opens a cache for writing. */
internal suspend inline fun openCacheForWritingLambda(
  cacheKey: String,
  cacheManager: zzmz,
  context: Context
): ParcelFileDescriptor? {
  val cacheId = zzmz.zzq(cacheManager)
  val cacheFile = File(zzmz.zzc(cacheManager, context), cacheId)
  val cacheEntry =
    zzmd(cacheKey, cacheId, zzmz.zzb(cacheManager).zza())
  // The entry is indexed before the file is opened, so eviction can run even when opening fails.
  zzmz.zzi(cacheManager, context) { index ->
    putCacheEntryLambda(index, cacheKey, cacheManager, context, cacheEntry)
  }
  return try {
    ParcelFileDescriptor.open(cacheFile, ParcelFileDescriptor.MODE_WRITE_ONLY or ParcelFileDescriptor.MODE_CREATE)
  } catch (e: IOException) {
    Log.e("CacheManager", "Failed to open cache for writing", e)
    // A failed open passes cacheKey to zzmz.zze, the call the read path uses to clean up the
    // index.
    zzmz.zze(cacheManager, context, cacheKey)
    null
  }
}
