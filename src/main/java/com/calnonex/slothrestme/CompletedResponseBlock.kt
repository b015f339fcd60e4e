/*
 * A response block for one request that holds a single deferred task; initTask must run before
 * cancelRemainderTasks, or reading the lateinit field throws.
 */
package com.calnonex.slothrestme

import kotlinx.coroutines.Deferred

class CompletedResponseBlock(override var request: SlothRequest) : ResponseBlock {

    private lateinit var task: Deferred<*>

    internal fun initTask(job: Deferred<*>) {
        task = job
    }

    fun cancelRemainderTasks() {
        task.cancel()
    }

}
