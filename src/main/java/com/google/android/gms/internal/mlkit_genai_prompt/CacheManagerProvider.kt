/*
 * Lazily creates the shared CacheManager with double-checked locking. The unlocked read skips the
 * lock once an instance exists, and the second read under the lock keeps two threads from both
 * constructing one.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

import com.google.mlkit.common.sdkinternal.MlKitThreadPool
import java.util.concurrent.ExecutorService

/** Provides access to the singleton CacheManager instance. */
internal object CacheManagerProvider {
    fun getInstance(executorService: ExecutorService?): CacheManager {
        var localInstance = CacheManager.instance
        if (localInstance == null) {
            synchronized(this) {
                localInstance = CacheManager.instance
                if (localInstance == null) {
                    // A null executor falls back to a new MlKitThreadPool. Once an instance
                    // exists, later calls return it and ignore their argument.
                    localInstance = CacheManager(executorService ?: MlKitThreadPool())
                    CacheManager.instance = localInstance
                }
            }
        }
        return localInstance!!
    }
}
