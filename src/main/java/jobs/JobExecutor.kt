package jobs

/**
 * Schedules runnables without blocking callers and checks or cancels Job instances.
 */
interface JobExecutor {

    /**
     * Runs [topRunnable] without blocking the caller.
     */
    fun execute(topRunnable: Runnable)

    /**
     * @return whether [currentJob] has already been scheduled
     */
    fun isScheduled(currentJob: Job): Boolean

    /**
     * @return whether [currentJob] was cancelled
     */
    fun cancel(currentJob: Job): Boolean

    /**
     * Submits [topRunnable] to be run without blocking the caller.
     */
    fun submit(topRunnable: Runnable)
}
