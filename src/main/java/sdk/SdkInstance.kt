package sdk

import jobs.AsyncHandler
import jobs.Job
import logging.Logger

/**
 * One instance of the SDK: its app id, its logger and the handler that runs its jobs.
 */
class SdkInstance(val appId: String) {
    val logger = Logger
    val taskHandler = TaskHandler(logger)
}

/**
 * Runs the SDK's work: submitted jobs one at a time in submission order, executed blocks on a pool.
 */
class TaskHandler internal constructor(private val logger: Logger) {
    private val asyncHandler = AsyncHandler()

    fun submit(job: Job) {
        asyncHandler.submitJob(job) { logger.print { "Core_TaskHandler submit() : ${it.jobTag} completed" } }
    }

    fun execute(runnable: Runnable) {
        asyncHandler.execute(runnable)
    }
}
