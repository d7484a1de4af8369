package jobs

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import logging.Logger

/**
 * Runs work either on a cached thread pool or on a single background thread.
 */
class AsyncHandler {
    private val name = "Core_AsyncHandler"
    /**
     * Threads are created on demand and idle ones reused, so executeJob calls can run
     * concurrently.
     */
    private val cachedPool: ExecutorService = Executors.newCachedThreadPool()
    private val singleThread: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Hands [runnable] to [cachedPool]; a failure to schedule it is logged.
     */
    fun execute(runnable: Runnable) {
        // The catch covers scheduling only; the runnable itself runs later on a pool thread.
        try {
            cachedPool.execute(runnable)
        } catch (t: Throwable) {
            Logger.log(1, t) { "$name execute() : " }
        }
    }

    private fun runJobForExecute(job: Job, onComplete: (Job) -> Unit) {
        // onComplete runs only when the job returns normally; a thrown exception skips it.
        job.runnable.run()
        onComplete(job)
    }

    fun executeJob(job: Job, onComplete: (Job) -> Unit) {
        execute(Runnable {
            runJobForExecute(job, onComplete)
        })
    }

    /**
     * Queues [runnable] on [singleThread], which runs tasks one at a time in submission order;
     * a failure to schedule it is logged.
     */
    fun submit(runnable: Runnable) {
        try {
            singleThread.submit(runnable)
        } catch (t: Throwable) {
            Logger.log(1, t) { "$name submit() : " }
        }
    }

    private fun runJobForSubmit(job: Job, onComplete: (Job) -> Unit) {
        // Runs on the single thread, so onComplete finishes before the next queued task starts.
        job.runnable.run()
        onComplete(job)
    }

    fun submitJob(job: Job, onComplete: (Job) -> Unit) {
        submit(Runnable {
            runJobForSubmit(job, onComplete)
        })
    }
}
