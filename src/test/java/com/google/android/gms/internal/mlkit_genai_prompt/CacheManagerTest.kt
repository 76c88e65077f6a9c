/*
 * Exercises CacheManager on the Robolectric application's cache dir: eviction past 10 entries,
 * access-time refresh on read, entries whose file is gone, an index reloaded by a fresh manager or
 * dropped when corrupt, and deleting one or all caches. Helpers read the index file directly.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

import java.io.File
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CacheManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val executor = Executors.newSingleThreadExecutor()
    private val cacheManager = CacheManager(executor)

    private fun index() = readCacheIndexLambda(cacheManager, app)

    /**
     * Resolves a key's cache file through the on-disk index; getValue throws when the key is
     * absent.
     */
    private fun file(key: String) = File(cacheManager.cacheDir(app), index().getValue(key).path)

    // Opens caches k0, k1, … for writing, 2 ms apart so that their access times differ, as the
    // prefix path does.
    private fun write(vararg keys: String) = runBlocking {
        for (key in keys) {
            Thread.sleep(2)
            cacheManager.openForWriting(app, key)!!.close()
        }
    }

    private fun read(key: String, manager: CacheManager = cacheManager) =
        runBlocking { manager.openForReading(app, key) }?.close() != null

    @Test
    fun eleventhWriteEvictsTheLeastRecentlyUsed() {
        write(*Array(10) { "k$it" })
        val oldest = file("k0")
        // The eleventh key takes the index past 10, so k0, the oldest, loses both its entry and
        // its file.
        write("k10")
        assertEquals(10, index().size)
        assertFalse("k0" in index())
        assertFalse(oldest.exists())
    }

    @Test
    fun readingRefreshesTheAccessTime() {
        write(*Array(10) { "k$it" })
        Thread.sleep(2)
        // After the pause, reading k0 makes it the most recent, so k1 is now the oldest and is
        // evicted instead.
        assertTrue(read("k0"))
        write("k10")
        assertTrue("k0" in index())
        assertFalse("k1" in index())
    }

    @Test
    fun aCacheWhoseFileIsGoneReadsAsNullAndLeavesTheIndex() {
        write("k0", "k1")
        assertTrue(file("k0").delete())
        assertFalse(read("k0"))
        // Waiting on an empty task on the single-thread executor lets work queued there earlier
        // finish first.
        executor.submit {}.get()
        assertEquals(setOf("k1"), index().keys)
    }

    @Test
    fun theIndexOutlivesTheManagerAndACorruptOneIsDropped() {
        write("k0")
        // A second manager on the same executor finds k0 from the index file alone.
        assertTrue(read("k0", CacheManager(executor)))
        cacheManager.indexFile(app).writeText("{not json")
        runBlocking { cacheManager.initializeCache(app) }
        assertFalse(read("k0"))
        assertFalse(cacheManager.indexFile(app).exists())
    }

    @Test
    fun deleteOneAndClearAllRemoveFilesAndEntries() {
        write("k0", "k1", "k2")
        val files = listOf("k0", "k1", "k2").map(::file)
        runBlocking { cacheManager.delete(app, "k0") }
        assertEquals(setOf("k1", "k2"), index().keys)
        assertFalse(files[0].exists())
        runBlocking { cacheManager.clear(app) }
        assertTrue(index().isEmpty())
        assertTrue(files.none { it.exists() })
    }
}
