package com.zalvovan.uiview.internal.util

import java.util.ArrayDeque
import java.util.concurrent.CountDownLatch

/**
 * Handed to the callback that WebViewUtil.toSync waits on: resume queues the value and opens the
 * latch.
 */
class Continuation<T>(private val deque: ArrayDeque<T>, private val latch: CountDownLatch) {

    fun resume(value: T) {
        deque.add(value)
        latch.countDown()
    }
}
