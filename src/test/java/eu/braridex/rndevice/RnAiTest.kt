/*
 * Tests RnAi and the prompt client with the featureStatus of AiCoreClient.instance set directly:
 * status strings, generation that downloads first and merges instructions, error reporting, a
 * prompt prefix cached on first use and read on the second, and both forms of warmup.
 */
package eu.braridex.rndevice

import com.google.android.gms.internal.mlkit_genai_prompt.AiCoreClient
import com.google.android.gms.internal.mlkit_genai_prompt.GenAiInitProvider
import com.google.mlkit.genai.prompt.GenerateContentRequest
import com.google.mlkit.genai.prompt.Generation
import com.google.mlkit.genai.prompt.PromptPrefix
import java.io.File
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RnAiTest {
    private val app = RuntimeEnvironment.getApplication()
    private val aiCore = AiCoreClient.instance

    private fun status() = await<String> { RnAi.status(app, it) }

    private fun generate(instructions: String, prompt: String) =
        await<Pair<String?, Throwable?>> { cb -> RnAi.generate(app, instructions, prompt) { t, e -> cb(t to e) } }

    @Test
    fun statusFollowsTheModel() {
        aiCore.featureStatus = 1
        assertEquals("downloadable", status())
        // While the download emits 0 percent the status reads downloading; once the flow completes
        // it reads available.
        runBlocking { Generation.getClient().download().collect { if (it == 0) assertEquals("downloading", status()) } }
        assertEquals("available", status())
        aiCore.featureStatus = 0
        assertEquals("unavailable", status())
    }

    @Test
    fun generateDownloadsFirstAndMergesInstructions() {
        aiCore.featureStatus = 1
        // Generating at status 1 downloads first, which leaves status 3; the text is the
        // instructions, a blank line and the prompt, all reversed.
        assertEquals("iH\n\nfeirb eB" to null, generate("Be brief", "Hi"))
        assertEquals(3, aiCore.featureStatus)
        // Blank instructions are left out, so only the reversed prompt comes back.
        assertEquals("iH" to null, generate(" ", "Hi"))
    }

    @Test
    fun generateReportsErrors() {
        aiCore.featureStatus = 0
        val (text, error) = generate("Be brief", "Hi")
        assertNull(text)
        assertNotNull(error)
    }

    @Test
    fun prefixStateIsWrittenThenRead() {
        // The prefix cache needs the application context that the provider keeps when it is
        // created.
        Robolectric.setupContentProvider(GenAiInitProvider::class.java)
        aiCore.featureStatus = 3
        val client = Generation.getClient()
        val request = GenerateContentRequest("Hi", PromptPrefix("You are terse."))
        val index = File(app.cacheDir, "prompt_prefix_cache/index.json")
        fun cachePath() = JSONArray(index.readText()).getJSONObject(0).getString("path")
        val paths = (1..2).map {
            val streamed = StringBuilder()
            val response = runBlocking { client.generateContent(request) { streamed.append(it) } }
            // Response and stream agree: the prefix and prompt are joined with no separator, then
            // reversed.
            assertEquals("iH.esret era uoY", response.candidates.single().text)
            assertEquals("iH.esret era uoY", streamed.toString())
            val path = cachePath()
            // Both runs leave the prefix text in the cache file.
            assertEquals("You are terse.", File(index.parentFile, path).readText())
            path
        }
        // The second request read the first one's cache rather than writing a new one.
        assertEquals(paths[0], paths[1])
        runBlocking { client.clearCaches() }
        // Clearing leaves the index as an empty JSON array rather than deleting it, and removes
        // the cache file.
        assertEquals("[]", index.readText())
        assertFalse(File(index.parentFile, paths[0]).exists())
    }

    @Test
    fun warmupSuspendsOrCompletesAFuture() {
        aiCore.featureStatus = 3
        runBlocking { Generation.getClient().warmup() }
        // The future completes with null after warmup; with the feature unavailable, get wraps the
        // failure in an ExecutionException.
        assertNull(Generation.getClient().warmupFuture().get(10, TimeUnit.SECONDS))
        aiCore.featureStatus = 0
        assertThrows(ExecutionException::class.java) { Generation.getClient().warmupFuture().get(10, TimeUnit.SECONDS) }
    }
}
