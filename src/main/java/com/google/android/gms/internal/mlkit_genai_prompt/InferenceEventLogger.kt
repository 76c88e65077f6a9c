/*
 * Writes one debug log line per inference, with its capabilities value, outcome and latency in
 * milliseconds.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

import android.util.Log

/** Logs how each inference went. */
class InferenceEventLogger {
    fun logInference(capabilities: Int, success: Boolean, latencyMs: Long) {
        Log.d("InferenceEventLogger", "capabilities=$capabilities success=$success latency=${latencyMs}ms")
    }
}
