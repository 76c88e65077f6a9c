package com.google.mlkit.genai.prompt

import com.google.common.util.concurrent.ListenableFuture
import com.google.mlkit.genai.common.StreamingCallback
import kotlinx.coroutines.flow.Flow

/** Generates content with the device's on-device model. */
interface GenerativeModel {
    /** 1 downloadable, 2 downloading, 3 available, anything else unavailable. */
    suspend fun checkStatus(): Int

    /** Downloads the model; emits its progress in percent and completes once the model is there. */
    fun download(): Flow<Int>

    suspend fun generateContent(prompt: String): GenerateContentResponse

    /**
     * Generates content for [request], giving [callback] the text as it streams. A prompt prefix's
     * state is cached on disk: written on its first use, read after.
     */
    suspend fun generateContent(
        request: GenerateContentRequest,
        callback: StreamingCallback?,
    ): GenerateContentResponse

    /** Makes the model ready, so that the first request doesn't wait for it. */
    suspend fun warmup()

    /** [warmup] as a future, for Java callers. */
    fun warmupFuture(): ListenableFuture<Unit?>

    /** Deletes every cached prompt prefix. */
    suspend fun clearCaches()
}
