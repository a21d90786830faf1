/*
 * Runs submitted tasks on one shared cached thread pool, which reuses idle threads and creates new
 * ones when all are busy.
 */
package com.jaltatia.vms.util

import java.util.concurrent.Executors

object BackgroundExecutor {

    private val executor = Executors.newCachedThreadPool()

    fun execute(runnable: Runnable) {
        executor.execute(runnable)
    }
}
