package com.google.android.gms.internal.mlkit_genai_prompt

/** Updates access time for an existing cache entry. */
internal inline fun updateCacheEntryLambda(
  targetMap: MutableMap<String, zzmd>,
  cacheId: String,
  cacheManager: zzmz
) {
    // Unknown ids stay absent; only an existing entry is rebuilt with a new time.
    targetMap[cacheId]?.let {
        targetMap[cacheId] = zzmd(it.zzc(), it.zzd(), zzmz.zzb(cacheManager).zza())
    }
}
