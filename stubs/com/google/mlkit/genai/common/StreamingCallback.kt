package com.google.mlkit.genai.common

/** Stand-in for ML Kit genai-common's callback, written from its callers: gets text as it streams. */
fun interface StreamingCallback {
    fun onNewText(text: String)
}
