package eu.braridex.rndevice

import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** Starts a call with a callback and waits up to 10 s for what the callback is given. */
internal fun <T> await(start: ((T) -> Unit) -> Unit): T =
    CompletableFuture<T>().also { f -> start { f.complete(it) } }.get(10, TimeUnit.SECONDS)
