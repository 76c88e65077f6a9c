package com.google.android.gms.internal.mlkit_genai_prompt

import android.content.Context
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.IOException
import java.time.Clock
import java.util.UUID
import java.util.concurrent.ExecutorService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray

/**
 * Keeps the prompt-prefix caches: a file each in a folder under the app's cache dir, listed by
 * prefix text in a JSON index of at most 10 entries.
 */
internal class CacheManager(executorService: ExecutorService) {
    private val scope = CoroutineScope(executorService.asCoroutineDispatcher())
    private val entries = mutableMapOf<String, CacheMetadata>()
    // Guards entries and the index file.
    private val lock = Mutex()
    @Volatile private var initialized = false
    val clock: Clock = Clock.systemUTC()

    fun cacheDir(context: Context) = File(context.cacheDir, "prompt_prefix_cache").apply { mkdirs() }

    fun indexFile(context: Context) = File(cacheDir(context), "index.json")

    fun newCacheId() = UUID.randomUUID().toString()

    /** Replaces the entries with those of the index file. */
    suspend fun initializeCache(context: Context) {
        lock.withLock { clearAndPutAll(entries, readCacheIndexLambda(this, context)) }
    }

    /** Runs [block] on the entries and saves the index, under one lock. */
    suspend fun updateEntries(
        context: Context,
        block: suspend (MutableMap<String, CacheMetadata>) -> Any?,
    ): Any? = lock.withLock { updateMapThenSaveLambda(entries, block, this, context) }

    fun saveIndex(context: Context, map: Map<String, CacheMetadata>) {
        indexFile(context).writeText(JSONArray(map.values.map { it.toJson() }).toString())
    }

    fun deleteCacheFile(context: Context, entry: CacheMetadata) {
        val file = File(cacheDir(context), entry.path)
        if (!file.delete() && file.exists()) throw IOException("Could not delete " + file.path)
    }

    fun deleteEntryAsync(context: Context, key: String) =
        scope.launch { DeleteEntryAsyncLambda(this@CacheManager, context, key).run() }

    /** Indexes a new cache for [key] and opens its file for writing. */
    suspend fun openForWriting(context: Context, key: String): ParcelFileDescriptor? {
        initializeOnce(context)
        return openCacheForWritingLambda(key, this, context)
    }

    /** Opens the cache of [key] for reading; null when there is none. */
    suspend fun openForReading(context: Context, key: String): ParcelFileDescriptor? {
        initializeOnce(context)
        val entry = lock.withLock { getMapEntryLambda(entries, key) } ?: return null
        return openCacheForReadingLambda(entry, this, context)
    }

    suspend fun delete(context: Context, key: String) {
        initializeOnce(context)
        DeleteEntryAsyncLambda(this, context, key).run()
    }

    suspend fun clear(context: Context) {
        initializeOnce(context)
        CacheCleanupLambda(this, context).run()
    }

    private suspend fun initializeOnce(context: Context) {
        if (initialized) return
        InitializeCacheLambda(this, context).run()
        initialized = true
    }

    companion object {
        @Volatile var instance: CacheManager? = null
    }
}

/** Orders cache entries least recently accessed first. */
internal class LastAccessTimeComparator : Comparator<CacheMetadata> {
    override fun compare(a: CacheMetadata, b: CacheMetadata) = a.lastAccessTime.compareTo(b.lastAccessTime)
}
