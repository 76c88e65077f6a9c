package com.google.android.gms.internal.mlkit_genai_prompt

import android.content.Context
import java.util.concurrent.ExecutorService

/** Resolves prompt prefixes to their caches, through the prompt-prefix [CacheManager]. */
internal class PromptPrefixHelper(private val executorService: ExecutorService) {
    /** [context], else the application context that [GenAiInitProvider] keeps. */
    suspend fun prefixContext(context: Context?): Context =
        context ?: GenAiInitProvider.appContext ?: throw IllegalStateException("GenAiInitProvider has not run")

    /** The prompt-prefix cache manager. */
    suspend fun cacheManager(): CacheManager = CacheManagerProvider.getInstance(executorService)

    /**
     * The cache of [promptPrefixString], open for reading when there is one, else a new one open for
     * writing; null without prefix text.
     */
    suspend fun prefixText(promptPrefixString: String?): PromptPrefixData? {
        if (promptPrefixString == null) return null
        val context = PrefixContextContinuation(this).run()
        val cacheManager = PrefixTextContinuation(this).run()
        val cached = cacheManager.openForReading(context, promptPrefixString)
        if (cached != null) return PromptPrefixData(promptPrefixString, cached, readable = true)
        return PromptPrefixData(promptPrefixString, cacheManager.openForWriting(context, promptPrefixString), readable = false)
    }

    /** Closes the cache of [prefix] and hands [result] on. */
    suspend fun prefixResult(prefix: PromptPrefixData?, result: Any?): Any? {
        prefix?.descriptor?.close()
        return result
    }
}
