package com.google.android.gms.internal.mlkit_genai_prompt

/** The client's handle on a model of the service, which runs one request at a time. */
internal class AiCoreModelHandle private constructor(private val model: AiCoreModel) : AiCoreModel {
    @Synchronized
    override fun run(request: AiCoreModel.Request) = model.run(request)

    companion object {
        fun create(model: AiCoreModel): AiCoreModel = AiCoreModelHandle(model)
    }
}
