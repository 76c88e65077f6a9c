/*
 * Fills in the request-specific steps of AbstractInferenceClient. createModel builds an AiCore
 * model bound to the given feature. generate casts the request to GenerateContentRequest and
 * passes it to ContentGenerationHelper without a prompt prefix, and toResult converts the returned
 * AiCore result.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

import com.google.mlkit.genai.common.StreamingCallback
import com.google.mlkit.genai.prompt.GenerateContentRequest

import java.util.concurrent.ExecutorService

/** Inference client that generates content for [GenerateContentRequest]s through AiCore. */
class GenerateContentExecutor(
    capabilities: Int,
    backgroundExecutor: ExecutorService?,
    eventLogger: InferenceEventLogger
) : AbstractInferenceClient(backgroundExecutor, capabilities, -1, eventLogger), AutoCloseable {

    override fun createModel(aiCoreClient: AiCoreClient, aiFeature: AiCoreFeature): AiCoreModel {
        val builder = AiCoreModelBuilderFactory.create(aiCoreClient)
        builder.setFeature(aiFeature)
        return AiCoreModelHandle.create(builder.build())
    }

    override fun generate(request: Any, callback: StreamingCallback?): Any? {
        // The cast throws ClassCastException for any request that is not a GenerateContentRequest,
        // and null stands in for the prompt prefix.
        return ContentGenerationHelper.generateContent(request as GenerateContentRequest, callback, null)
    }

    override fun toResult(aicoreResult: Any): Any? {
        return ContentGenerationHelper.toGenerateResult(aicoreResult as AiCoreResult)
    }
}
