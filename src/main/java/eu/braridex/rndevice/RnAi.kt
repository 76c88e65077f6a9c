package eu.braridex.rndevice

import android.content.Context
import com.google.mlkit.genai.prompt.Generation
import com.google.mlkit.genai.prompt.GenerativeModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * On-device generative AI helper built on the ML Kit GenAI Prompt API.
 *
 * Every call runs on the IO dispatcher and reports its result through
 * the supplied callback.
 */
object RnAi {

    /**
     * Cached client, created on first use and shared by status() and generate().
     */
    private var model: GenerativeModel? = null

    @Synchronized
    private fun client(): GenerativeModel {
        if (model == null) model = Generation.getClient()
        return model!!
    }

    /**
     * Reports the model status to [cb] as one of:
     *   "available"    — model ready, generate() will run inference
     *   "downloadable" — supported but not yet downloaded
     *   "downloading"  — a download is in progress
     *   "unavailable"  — any other status, or the check failed
     */
    @JvmStatic
    fun status(ctx: Context, cb: (String) -> Unit) {
        // Each call launches its own IO coroutine, so cb runs on an IO worker thread, not the
        // caller's.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val s = client().checkStatus()
                cb(when (s) {
                    1 -> "downloadable"
                    2 -> "downloading"
                    3 -> "available"
                    else -> "unavailable"
                })
            } catch (_: Throwable) {
                // Failures from creating the client or checking status are reported as
                // "unavailable", not rethrown.
                cb("unavailable")
            }
        }
    }

    /**
     * Generates a response for an instructions string plus a user prompt.
     * A non-blank `instructions` is prepended to `prompt`, separated by a
     * blank line. The first candidate's text is passed back.
     *
     * Calls back with (text, null) on success, (null, throwable) on error.
     */
    @JvmStatic
    fun generate(
        ctx: Context,
        instructions: String,
        prompt: String,
        cb: (String?, Throwable?) -> Unit,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val c = client()
                // Status 1: downloadable — fetch the model first.
                if (c.checkStatus() == 1) {
                    // Collecting suspends until the download flow completes.
                    c.download().collect { /* no-op */ }
                }
                // E.g. instructions "Be brief", prompt "Hi" gives "Be brief\n\nHi";
                // whitespace-only instructions send the prompt unchanged.
                val merged = if (instructions.isBlank()) prompt
                else instructions + "\n\n" + prompt
                val response = c.generateContent(merged)
                // No candidates or a null text yields (null, null), so callers must handle null
                // text without an error.
                val text = response.candidates.firstOrNull()?.text
                cb(text, null)
            } catch (t: Throwable) {
                cb(null, t)
            }
        }
    }
}
