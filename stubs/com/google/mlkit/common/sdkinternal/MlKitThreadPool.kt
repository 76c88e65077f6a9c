package com.google.mlkit.common.sdkinternal

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Stand-in for ML Kit common's thread pool, written from its callers: a cached pool of daemon
 * threads.
 */
class MlKitThreadPool : ExecutorService by Executors.newCachedThreadPool({ task ->
    Thread(task, "MlKitThreadPool").apply { isDaemon = true }
})
