package utils

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.Context
import sdk.SdkInstance

/** The SDK's scheduled jobs on JobScheduler. */
object JobUtils {
    /** The SDK's jobs evaluate local data only, so they need no network. */
    fun applyJobConstraints(context: Context, builder: JobInfo.Builder) {
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
    }

    /** Cancels the job with that id; -1, no job, is left alone. */
    fun cancelJob(context: Context, sdkInstance: SdkInstance, jobId: Int) {
        if (jobId == -1) return
        sdkInstance.logger.print { "Core_JobUtils cancelJob() : $jobId" }
        (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).cancel(jobId)
    }
}
