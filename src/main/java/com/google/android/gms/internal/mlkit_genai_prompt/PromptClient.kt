/*
 * Implements GenerativeModel over the shared AiCoreClient: status and download go straight to it,
 * while generation and warmup go through a GenerateContentExecutor, and prefixed requests resolve
 * their cache through a PromptPrefixHelper first. One MlKitThreadPool backs the executor, the
 * prefix helper and the warmup coroutine.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import com.google.mlkit.common.sdkinternal.MlKitThreadPool
import com.google.mlkit.genai.common.StreamingCallback
import com.google.mlkit.genai.prompt.GenerateContentRequest
import com.google.mlkit.genai.prompt.GenerateContentResponse
import com.google.mlkit.genai.prompt.GenerativeModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * The prompt API's client on AICore: requests run on a [GenerateContentExecutor], those with a
 * prompt prefix through the prefix's cache.
 */
internal class PromptClient : GenerativeModel {
    private val backgroundExecutor = MlKitThreadPool()
    private val executor = GenerateContentExecutor(/* capabilities= */ 0, backgroundExecutor, InferenceEventLogger())
    private val prefixHelper = PromptPrefixHelper(backgroundExecutor)

    override suspend fun checkStatus() = AiCoreClient.instance.featureStatus

    /**
     * Emits each percentage from the client's download sequence in turn; the flow completes when
     * that sequence ends.
     */
    override fun download() = flow {
        for (percent in AiCoreClient.instance.download()) emit(percent)
    }

    override suspend fun generateContent(prompt: String) = generateContent(GenerateContentRequest(prompt), null)

    override suspend fun generateContent(request: GenerateContentRequest, callback: StreamingCallback?) =
        GenerateContentInternalReference(this)(request, callback)

    internal suspend fun generateContentInternal(
        request: GenerateContentRequest,
        callback: StreamingCallback?,
    ): GenerateContentResponse {
        // Without a prefix the request runs as is; with one, the model request is built by a
        // lambda that runPrepared calls, so the cache is opened as part of the run.
        val response =
            if (request.promptPrefix == null) executor.run(request, callback)
            else executor.runPrepared { PromptPrefixLambda(request, prefixHelper, callback)() }
        return response as GenerateContentResponse
    }

    override suspend fun warmup() = executor.warmup()

    /**
     * The coroutine gets the completer; the returned string only labels the future for debugging.
     */
    override fun warmupFuture(): ListenableFuture<Unit?> = CallbackToFutureAdapter.getFuture { completer ->
        CoroutineScope(backgroundExecutor.asCoroutineDispatcher()).launch { WarmupCompleterLambda(this@PromptClient, completer)() }
        "warmup"
    }

    /**
     * Null makes prefixContext fall back to the context GenAiInitProvider keeps, so this throws if
     * that provider has not run.
     */
    override suspend fun clearCaches() = prefixHelper.cacheManager().clear(prefixHelper.prefixContext(null))

    /** Drops the model and makes it again. */
    internal suspend fun retry() {
        executor.close()
        warmup()
    }
}
