package jobs

/**
 * Schedules runnables without blocking callers and checks or cancels Job instances.
 */
interface JobExecutor {

    /**
     * Runs [runnable] without blocking the caller.
     */
    fun execute(runnable: Runnable)

    /**
     * @return whether [job] has already been scheduled
     */
    fun isScheduled(job: Job): Boolean

    /**
     * @return whether [job] was cancelled
     */
    fun cancel(job: Job): Boolean

    /**
     * Submits [runnable] to be run without blocking the caller.
     */
    fun submit(runnable: Runnable)
}
