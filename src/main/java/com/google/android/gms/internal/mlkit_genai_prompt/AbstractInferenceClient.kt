package com.google.android.gms.internal.mlkit_genai_prompt

import com.google.mlkit.common.sdkinternal.MlKitThreadPool
import com.google.mlkit.genai.common.StreamingCallback
import java.util.concurrent.ExecutorService
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Base of the AICore inference clients: the model is made once by [createModel], and each request
 * runs through [generate], the model and [toResult] on the background executor, each run told to
 * the event logger.
 */
abstract class AbstractInferenceClient(
    backgroundExecutor: ExecutorService?,
    private val capabilities: Int,
    private val featureId: Int,
    private val eventLogger: InferenceEventLogger,
) : AutoCloseable {
    private val dispatcher = (backgroundExecutor ?: MlKitThreadPool()).asCoroutineDispatcher()
    private var model: AiCoreModel? = null

    abstract fun createModel(aiCoreClient: AiCoreClient, aiFeature: AiCoreFeature): AiCoreModel

    /** Builds what the model runs for [request]. */
    abstract fun generate(request: Any, callback: StreamingCallback?): Any?

    abstract fun toResult(aicoreResult: Any): Any?

    @Synchronized
    private fun model(): AiCoreModel =
        model ?: AiCoreClient.instance.let { createModel(it, it.getFeature(featureId)) }.also { model = it }

    /** Makes the model unless it is made. */
    internal suspend fun warmup() {
        withContext(dispatcher) { model() }
    }

    internal suspend fun run(request: Any, callback: StreamingCallback?): Any? =
        runPrepared { generate(request, callback) }

    /** Runs what [prepare] builds on the model; the model is made first. */
    internal suspend fun runPrepared(prepare: suspend () -> Any?): Any? = withContext(dispatcher) {
        val start = System.currentTimeMillis()
        var success = false
        try {
            val model = model()
            toResult(model.run(prepare() as AiCoreModel.Request)).also { success = true }
        } finally {
            eventLogger.logInference(capabilities, success, System.currentTimeMillis() - start)
        }
    }

    /** Drops the model; the next request makes it again. */
    @Synchronized
    override fun close() {
        model = null
    }
}
