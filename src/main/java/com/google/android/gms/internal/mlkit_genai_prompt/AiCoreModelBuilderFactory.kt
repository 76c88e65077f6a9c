package com.google.android.gms.internal.mlkit_genai_prompt

/** Makes builders that open a feature's model on an [AiCoreClient]. */
internal object AiCoreModelBuilderFactory {
    fun create(aiCoreClient: AiCoreClient) = Builder(aiCoreClient)

    class Builder(private val aiCoreClient: AiCoreClient) {
        private var feature: AiCoreFeature? = null

        fun setFeature(feature: AiCoreFeature) = apply { this.feature = feature }

        fun build(): AiCoreModel = aiCoreClient.openModel(checkNotNull(feature) { "No feature set" })
    }
}
