package com.google.android.gms.internal.mlkit_genai_prompt

import android.os.ParcelFileDescriptor
import com.google.mlkit.genai.common.StreamingCallback

/*
 * Stand-in for AICore, the device service that holds the on-device model and can't run here. It
 * has one model: a feature status, a download that makes it available, and a run that computes the
 * reply from the request's text (the prefix and prompt reversed), streams it a word at a time, and
 * reads or writes the prompt prefix's state through the given descriptor.
 */

/** The device's AICore service. */
class AiCoreClient private constructor() {
    /** 1 downloadable, 2 downloading, 3 available, anything else unavailable. */
    @Volatile var featureStatus = 1

    fun getFeature(id: Int) = AiCoreFeature(id)

    /** Downloads the model when it is downloadable, yielding the progress in percent. */
    fun download(): Sequence<Int> = sequence {
        if (featureStatus != 1) return@sequence
        featureStatus = 2
        for (percent in 0..100 step 25) yield(percent)
        featureStatus = 3
    }

    fun openModel(feature: AiCoreFeature): AiCoreModel {
        checkAvailable()
        return StandInModel()
    }

    internal fun checkAvailable() = check(featureStatus == 3) { "Model is not available: status $featureStatus" }

    companion object {
        @JvmStatic val instance = AiCoreClient()
    }
}

class AiCoreFeature(val id: Int)

class AiCoreResult(val text: String)

/** A model open on the service. */
interface AiCoreModel {
    /** The prompt, and a prefix whose state is read from [prefixState] or written to it. */
    class Request(
        val text: String,
        val prefixText: String?,
        val prefixState: ParcelFileDescriptor?,
        val readPrefixState: Boolean,
        val callback: StreamingCallback?,
    )

    fun run(request: Request): AiCoreResult
}

private class StandInModel : AiCoreModel {
    override fun run(request: AiCoreModel.Request): AiCoreResult {
        AiCoreClient.instance.checkAvailable()
        val state = request.prefixState
        // The descriptor is the service's own, so the streams close it.
        val prefix = when {
            state == null -> request.prefixText.orEmpty()
            request.readPrefixState -> ParcelFileDescriptor.AutoCloseInputStream(state).reader().use { it.readText() }
            else -> request.prefixText.orEmpty().also { text ->
                ParcelFileDescriptor.AutoCloseOutputStream(state).writer().use { it.write(text) }
            }
        }
        val reply = (prefix + request.text).reversed()
        for (piece in Regex("\\S+\\s*|\\s+").findAll(reply)) request.callback?.onNewText(piece.value)
        return AiCoreResult(reply)
    }
}
